/*
 * Drives the editor activity PageHost under Robolectric and checks what a user sees on screen and
 * what ends up saved. open sets the activity up and drains the main looper, so posted work such as
 * fragment transactions and layout has run before anything is asserted. touch replays a finger
 * gesture through the root view, so the real dispatch path decides whether a touch becomes a
 * selection, a scroll or a page turn. The tests read state through PageHost's fields (pager,
 * indicators, button, pageList, viewModel) and, for saved settings, the shared preferences file,
 * so they depend on those fields staying reachable from this package.
 */
package com.wearable.editor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.watch.face.EditorHost;
import app.watch.face.WatchfaceContext;
import app.watch.face.data.LocaleRegistry;
import app.watch.face.data.core.DataType;
import app.watch.face.data.core.FieldValue;
import app.watch.model.HealthModel;

import com.samsung.android.wearable.watchfacestudio.editor.VerticalOptionView;
import com.samsung.android.wearable.watchfacestudio.editor.ui.PageHost;
import com.samsung.android.wearable.watchfacestudio.editor.ui.PulsingOverlayFragment;
import com.wearable.common.R;
import com.wearable.common.model.data.ValueModel;
import com.wearable.common.option.OptionSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The editor screen (PageHost) as a user meets it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h360dp-round-mdpi")
public class EditorTest {

    /**
     * A null intent opens the editor with whatever option sets PageHost falls back to when no
     * extra is given.
     */
    private static PageHost open(Intent intent) {
        PageHost host = Robolectric.buildActivity(PageHost.class, intent).setup().get();
        // Without this idle, tasks the activity posts during setup would still be queued when the
        // caller starts asserting.
        shadowOf(getMainLooper()).idle();
        return host;
    }

    /** A touch through the window: DOWN at the view's centre, moved dy in steps, then lastAction. */
    private static void touch(View view, int dy, int lastAction) {
        // Coordinates are taken in window space because the events go to the root view, which
        // routes them down by position; view-local coordinates would hit the wrong child.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten MOVE events 16 ms apart spread dy evenly, for example dy -90 gives offsets -9, -18 …
        // -90, so a nonzero dy arrives as a gradual drag and dy 0 keeps the finger still.
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(
                    MotionEvent.obtain(now, now + 16 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        // The last event lands at the full dy 200 ms after DOWN; ACTION_CANCEL here imitates a
        // parent taking the gesture over, and ACTION_UP imitates a finger lift.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, lastAction, x, y + dy, 0));
        // Three seconds of looper time lets settle scrolls, page changes and click callbacks
        // posted by the gesture finish before the caller asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void opensOnFirstPageWithPulsingFocusIndicatorAndFirstDot() {
        // The controller is kept, unlike in open, so the activity can be paused and resumed later
        // in this test.
        ActivityController<PageHost> controller = Robolectric.buildActivity(PageHost.class).setup();
        PageHost host = controller.get();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, host.pager.getCurrentItem());
        PulsingOverlayFragment page =
                (PulsingOverlayFragment) host.getSupportFragmentManager().findFragmentByTag("f0");
        FrameLayout slot = page.getView().findViewById(R.id.complication_layout);
        // The focus indicator is expected as the first child of the complication slot, with both a
        // drawable and a color filter (tint) set.
        ImageView focus = (ImageView) slot.getChildAt(0);
        assertNotNull(focus.getDrawable());
        assertNotNull(focus.getColorFilter());
        // back on screen the pulse starts again: down to transparent and back
        List<Float> alphas = new ArrayList<>();
        // Records the view's alpha on every animator frame, so the minimum shows whether the pulse
        // went all the way down to transparent.
        page.pulseAnimator.addUpdateListener(a -> alphas.add(focus.getAlpha()));
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        // The 0.05 tolerance allows for the sampled frame nearest zero not being exactly zero.
        assertEquals(0f, Collections.min(alphas), 0.05f);
        assertEquals(1f, focus.getAlpha(), 0.05f);

        // Page 0 state: its own dot shown at full alpha, the next dot hidden, the end indicator
        // hidden and the confirm button shown.
        assertEquals(View.VISIBLE, host.indicators.views.get(0).getVisibility());
        assertEquals(1f, host.indicators.views.get(0).getAlpha(), 0f);
        assertEquals(View.INVISIBLE, host.indicators.views.get(1).getVisibility());
        assertEquals(View.INVISIBLE, host.indicators.endIndicator.getVisibility());
        assertEquals(View.VISIBLE, host.button.getVisibility());
    }

    @Test
    public void swipeToSecondPageMovesDotsAndPageList() {
        PageHost host = open(null);
        // -250 px is well over half of the 360 px page, so on release the pager is expected to
        // settle on page 1 rather than snap back.
        host.pager.beginFakeDrag();
        host.pager.fakeDragBy(-250);
        host.pager.endFakeDrag();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(1, host.pager.getCurrentItem());
        assertEquals(View.INVISIBLE, host.indicators.views.get(0).getVisibility());
        assertEquals(View.VISIBLE, host.indicators.views.get(1).getVisibility());
        assertEquals(1f, host.indicators.views.get(1).getAlpha(), 0f);
        assertEquals(View.VISIBLE, host.indicators.endIndicator.getVisibility());
        // The page change must also reach the vertical page list (position 1, scroll offset 1.0)
        // and hand the second option set to the action button's value source; assertSame checks
        // that it is the same object, not an equal copy.
        assertEquals(1, host.pageList.getCurrentPosition());
        assertEquals(1f, host.scrollIndicator.offset, 0f);
        assertSame(host.optionSets.get(1), host.actionButtonController.valueSource.options);
    }

    @Test
    public void touchedOptionIsSavedOnClickAndTheWatchFaceUsesIt() {
        PageHost host = open(null);
        // The option list for page 0; its children are the option rows, and child 0 is the one
        // selected at start.
        VerticalOptionView options =
                (VerticalOptionView) host.pageList.getLayoutManager().findViewByPosition(0);
        // a touch taken over by a scroll selects nothing
        touch(options.getChildAt(1), 0, MotionEvent.ACTION_CANCEL);
        // After the cancelled touch, the starting selection on child 0 still holds.
        assertTrue(options.getChildAt(0).isSelected());
        // A still tap ending in UP selects child 2 and clears child 0, so only one option is
        // selected at a time.
        touch(options.getChildAt(2), 0, MotionEvent.ACTION_UP);
        assertTrue(options.getChildAt(2).isSelected());
        assertFalse(options.getChildAt(0).isSelected());

        // The click stores the chosen value, 10000 for the third option of the default set, and
        // marks the page done.
        host.button.performClick();
        assertEquals(10000, host.viewModel.getChosenValue().getValue());
        assertTrue(host.viewModel.pageDone.getValue());

        // the watch face started afterwards reads the goal: 5000 steps of 10000
        EditorHost watchFace = new EditorHost(RuntimeEnvironment.getApplication(), null,
                new LocaleRegistry(), EditorHost.HostMode.WATCHFACE);
        HealthModel health = new HealthModel(RuntimeEnvironment.getApplication(), true,
                new WatchfaceContext.ModelContext(new WatchfaceContext(watchFace)), watchFace.registry);
        // The model is connected to the step count type before a value is given, which is the
        // order this check keeps.
        health.onConnected(DataType.HEALTH_STEP_COUNT);
        health.setValue(DataType.HEALTH_STEP_COUNT, new FieldValue("5000"));
        assertEquals(10000, health.stepGoal);
        // 5000 steps of a 10000 goal: 5000 * 100 / 10000 = 50.
        assertEquals(50, health.stepPercent);
    }

    @Test
    public void dragOnPageListTurnsThePagerAndOkSavesItsSetting() {
        PageHost host = open(null);
        VerticalOptionView options =
                (VerticalOptionView) host.pageList.getLayoutManager().findViewByPosition(0);
        // a drag up that starts on an option selects nothing and brings up the next page
        touch(options.getChildAt(1), -90, MotionEvent.ACTION_UP);
        assertTrue(options.getChildAt(0).isSelected());
        assertEquals(1, host.pageList.getCurrentPosition());
        assertEquals(1, host.pager.getCurrentItem());
        assertEquals(View.VISIBLE, host.indicators.views.get(1).getVisibility());

        // OK on page 1 saves only that page's setting, the heart rate measuring interval of 600000
        // ms (ten minutes); the step goal page was never confirmed, so STEP_GOAL must be absent.
        host.button.performClick();
        SharedPreferences config = host.getSharedPreferences(WatchfaceContext.PREFERENCES, Context.MODE_PRIVATE);
        // A default of 0 makes a missing key fail the comparison instead of passing.
        assertEquals(600000L, config.getLong("HR_MEASURING_TIME_INTERVAL", 0));
        assertFalse(config.contains("STEP_GOAL"));
    }

    @Test
    public void optionSetWithHiddenButtonShowsNone() {
        // Two sets on the same key with one value each; by what is asserted, true as the fourth
        // argument hides the button and false shows it.
        List<ValueModel> values = List.of(new ValueModel("8000", 8000));
        ArrayList<OptionSet> sets = new ArrayList<>(List.of(
                new OptionSet("STEP_GOAL", values, 0, true), new OptionSet("STEP_GOAL", values, 0, false)));
        // The list is an ArrayList, which putExtra takes as a Serializable.
        PageHost host = open(new Intent(RuntimeEnvironment.getApplication(), PageHost.class)
                .putExtra(PageHost.EXTRA_OPTION_SETS, sets));
        assertEquals(View.GONE, host.button.getVisibility());
        // A page with no button counts as done at once, since there is nothing to click.
        assertTrue(host.viewModel.pageDone.getValue());

        // the next page has a button again, not yet clicked
        host.pager.setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, host.button.getVisibility());
        assertFalse(host.viewModel.pageDone.getValue());
    }
}
