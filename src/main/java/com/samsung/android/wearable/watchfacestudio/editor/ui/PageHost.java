/*
 * Runs the option editor. onCreate takes the option sets from the intent, or else from the watch
 * face's saved settings, and gives them to the page list, scroll indicator, page dots and pager. A
 * single ActionButtonController drives the shared action button for the current page, and syncPage
 * swaps in a new controller when the page's option set changes. The controller's click handler
 * stores the chosen value under the set's key and then calls finishedListener.
 */
package com.samsung.android.wearable.watchfacestudio.editor.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import app.watch.face.WatchfaceContext;

import com.wearable.common.R;
import com.wearable.common.model.data.ValueModel;
import com.wearable.common.option.OptionSet;
import com.wearable.editor.app.main.ui.indicator.PageIndicatorViews;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The editor screen: one page per option set of the watch face. A click on the action button
 * saves the selected value as the watch face's setting.
 */
public class PageHost extends FragmentActivity {
    /**
     * Optional ArrayList of {@link OptionSet} to edit; without it the watch face's own settings.
     */
    public static final String EXTRA_OPTION_SETS = "option_sets";

    public List<OptionSet> optionSets;
    public View contentView;
    public ViewPager2 pager;
    public PageListView pageList;
    public ScrollIndicatorView scrollIndicator;
    public Button button;
    public PageIndicatorViews indicators;
    public EditorViewModel viewModel;
    public ActionButtonController actionButtonController;
    public EditorActions.OnFinishedListener finishedListener = EmptyCallback.INSTANCE;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_host);
        contentView = findViewById(R.id.contentView);
        pager = findViewById(R.id.pager);
        pageList = findViewById(R.id.pageList);
        scrollIndicator = findViewById(R.id.scrollIndicator);
        button = findViewById(R.id.actionButton);

        // The extra must hold a List of OptionSet; the cast is unchecked, which is why onCreate
        // suppresses the warning.
        optionSets = (List<OptionSet>) getIntent().getSerializableExtra(EXTRA_OPTION_SETS);
        if (optionSets == null) {
            optionSets = watchFaceOptionSets();
        }
        // This is created before controllerFor is first called, because every controller is built
        // with this view model.
        viewModel = new ViewModelProvider(this).get(EditorViewModel.class);
        new ViewModelProvider(this).get(OverlayViewModel.class).showFocusIndicator(this);

        pageList.setPages(optionSets);
        pageList.addOnScrollListener(new ScrollProgressListener(this));
        scrollIndicator.pageCount = optionSets.size();
        indicators = new PageIndicatorViews(findViewById(R.id.indicators), optionSets.size(),
                getColor(R.color.colorPrimary));
        // The first page owns the button at start, so an empty list of option sets throws here.
        actionButtonController = controllerFor(optionSets.get(0));
        pager.setAdapter(new PageFragmentAdapter(this, this));
        pager.registerOnPageChangeCallback(new PageTransitionCallback(this, indicators));
    }

    /**
     * Scrolls the page list to the selected page and gives the action button to its option set.
     */
    public void syncPage(PageListView list, ViewPager2 pager, int page) {
        list.smoothScrollToPosition(page);
        OptionSet options = optionSets.get(page);
        // The sets are compared by reference: a page whose set already owns the button keeps its
        // controller, and only a different set gets a new one.
        if (actionButtonController.valueSource.options != options) {
            actionButtonController = controllerFor(options);
        }
        actionButtonController.state.setShown(true);
    }

    private ActionButtonController controllerFor(OptionSet options) {
        // The click handler captures this option set and reads the chosen value only at click
        // time. It saves that value under the set's key, then calls finishedListener.
        return new ActionButtonController(button, viewModel, new SelectedValueSource(options), v -> {
            // Saved where the watch face reads its settings (its config) on its next start.
            WatchfaceContext.saveConfig(this, options.key, viewModel.getChosenValue().getValue());
            finishedListener.onFinished();
        }, options.hideButton);
    }

    /**
     * The watch face's editable settings, each starting at its saved value (else at the first
     * option, the watch face's default).
     */
    public List<OptionSet> watchFaceOptionSets() {
        // This is the same preferences file that WatchFaceLoader.config checks before it applies a
        // face's own defaults.
        SharedPreferences config = getSharedPreferences(WatchfaceContext.PREFERENCES, MODE_PRIVATE);
        List<ValueModel> goals = Arrays.asList(new ValueModel("6000 steps", 6000),
                new ValueModel("8000 steps", 8000), new ValueModel("10000 steps", 10000));
        List<ValueModel> intervals = Arrays.asList(new ValueModel("Every 10 min", 600000L),
                new ValueModel("Every 30 min", 1800000L), new ValueModel("Manual", -1L));
        List<OptionSet> sets = new ArrayList<>();
        // Example: if nothing is saved, getInt returns 0, which matches no goal, so index 0 (6000
        // steps) is selected; a saved 8000 gives index 1.
        sets.add(new OptionSet("STEP_GOAL", goals, indexOf(goals, config.getInt("STEP_GOAL", 0)), false));
        // Interval values are Long so that the boxed result of getLong can equal them; the default
        // 0L matches none, so the first interval is chosen.
        sets.add(new OptionSet("HR_MEASURING_TIME_INTERVAL", intervals,
                indexOf(intervals, config.getLong("HR_MEASURING_TIME_INTERVAL", 0L)), false));
        return sets;
    }

    /**
     * Returns the index of the first option whose value is equal by equals, so the boxed types
     * must match: Integer 6000 never equals Long 6000L. No match, including a null value, gives 0.
     */
    private static int indexOf(List<ValueModel> models, Object value) {
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).value.equals(value)) {
                return i;
            }
        }
        return 0;
    }
}
