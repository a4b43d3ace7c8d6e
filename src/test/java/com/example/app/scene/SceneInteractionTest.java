/*
 * Checks how a scene tree answers input and data: taps are resolved by a backward traversal that
 * hit-tests only selectable nodes, an ExpressionNode shows or hides its subtree as a registry
 * field changes, the condition grammar parses and evaluates or rejects strings, and a
 * TimedAnimation reports its start and end to listeners. The tap helper reads its answer from the
 * shared root.touchedNode, which it clears first.
 */
package com.example.app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.animation.LinearInterpolator;

import com.example.app.TouchEvent;
import com.example.app.action.component.Selectable;
import com.example.app.data.expression.ExpressionDef;

import app.watch.face.data.LocaleRegistry;
import app.watch.face.data.core.FieldKey;
import app.watch.face.data.core.FieldValue;
import watch.animation.FrameTimer;
import watch.animation.TimedAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Stack;

/** Touch, expressions and component events. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneInteractionTest {

    /**
     * Starts the traversal with an identity matrix on the stack, so node transforms compose from
     * screen space. Only nodes that root.isSelectable accepts are hit-tested, and the hit node is
     * read back from root.touchedNode.
     */
    static Layer tap(RootNode root, int x, int y) {
        Stack<Matrix> matrices = new Stack<>();
        matrices.push(new Matrix());
        // Clearing the field first makes a miss return null instead of the node from an earlier
        // tap.
        root.touchedNode = null;
        TouchEvent event = new TouchEvent("TAP", x, y);
        root.traverseBackward((n, m) -> root.hitTest(event, new Point(x, y), n, m), root::isSelectable, matrices);
        return root.touchedNode;
    }

    @Test
    public void tapRunsTheTopmostTappableLayersActionAndAMissDoesNothing() {
        SceneRenderer sr = SceneDrawTest.scene();
        List<String> actions = new ArrayList<>();
        Layer group = new GroupNode(sr.rootNode) { };
        // The group's bounds offset its children, which places the button's local 10,10 at screen
        // 30,30.
        group.setBounds(20, 20, 80, 80);
        Layer button = SceneDrawTest.rect(group, 10, 10, 30, 30, Color.RED);    // screen 30..60
        button.addListener(new Selectable("next", actions::add));
        Layer over = SceneDrawTest.rect(sr.rootNode, 50, 50, 30, 30, Color.BLUE); // screen 50..80
        Selectable overTap = new Selectable("over", actions::add);
        over.addListener(overTap);
        SceneDrawTest.rect(sr.rootNode, 0, 0, 100, 100, Color.GREEN);            // topmost, not tappable

        // The point 35,40 lies inside the button (30..60) but not inside over (50..80). The green
        // rect covers it, but it has no listener, so it is never hit.
        assertSame(button, tap(sr.rootNode, 35, 40));
        assertSame(over, tap(sr.rootNode, 55, 55));                             // later layer is on top
        // The point 10,90 is outside both tappable rects.
        assertNull(tap(sr.rootNode, 10, 90));
        // Each hit fires its Selectable's action once, so the list records the taps in order, and
        // the miss adds nothing.
        assertEquals(List.of("next", "over"), actions);

        overTap.onEvent("DISABLE");                                            // no longer accepts touch
        // Once over is disabled, the tap at 55,55 falls through to the button beneath it, which
        // covers 30..60.
        assertSame(button, tap(sr.rootNode, 55, 55));
        button.setVisible(false);
        // With the button hidden, nothing selectable remains under 55,55.
        assertNull(tap(sr.rootNode, 55, 55));
        assertEquals(List.of("next", "over", "next"), actions);
    }

    @Test
    public void expressionShowsAndHidesItsSubtreeAsTheFieldChanges() {
        SceneRenderer sr = SceneDrawTest.scene();
        LocaleRegistry registry = new LocaleRegistry();
        FieldKey battery = new FieldKey("BATTERY_TEST");
        registry.setValue(battery, new FieldValue(10));
        // With the field at 10, the condition 10 > 50 is false, so the node starts hidden.
        ExpressionNode node = new ExpressionNode(sr.rootNode, new ExpressionDef("[BATTERY_TEST] > 50"), registry);
        SceneDrawTest.rect(node, 0, 0, 20, 20, Color.RED);
        List<String> events = new ArrayList<>();
        node.addListener(e -> events.add(e));
        int[] redraws = {0};
        // Counts redraw requests. The final value of 2 means one request for each visibility flip
        // (to 80, then to 20) and none at construction.
        node.callback = () -> redraws[0]++;
        EnumSet<SceneLayer> all = EnumSet.allOf(SceneLayer.class);

        assertFalse(node.visible);
        SceneDrawTest.assertPixel(Color.BLACK, SceneDrawTest.draw(sr, all), 10, 10);
        registry.setValue(battery, new FieldValue(80));
        assertTrue(node.isVisibleAndEnabled());
        SceneDrawTest.assertPixel(Color.RED, SceneDrawTest.draw(sr, all), 10, 10);
        registry.setValue(battery, new FieldValue(20));
        assertFalse(node.visible);
        SceneDrawTest.assertPixel(Color.BLACK, SceneDrawTest.draw(sr, all), 10, 10);
        // The listener gets ENABLE when the condition turns true and DISABLE when it turns false.
        assertEquals(List.of("ENABLE", "DISABLE"), events);
        assertEquals(2, redraws[0]);

        // turning false while an ancestor hides it, it stays hidden once the ancestor shows
        registry.setValue(battery, new FieldValue(80));
        // The value goes to 80, which shows the node, before the root is hidden. The drop to 20
        // then happens while an ancestor is hidden.
        sr.rootNode.setVisible(false);
        registry.setValue(battery, new FieldValue(20));
        sr.rootNode.setVisible(true);
        assertFalse(node.isVisibleAndEnabled());
    }

    @Test
    public void conditionGrammar() {
        ExpressionDef e = new ExpressionDef("[a] > 1 || [b] == 2 && !([c] <= -1.5)");
        // Field names come out in the order their brackets appear.
        assertEquals(List.of("a", "b", "c"), e.fieldNames);
        assertFalse(e.isTrue());                     // unset fields count as 0
        e.setValue("b", 2);
        // Tracing with b=2 and c=0: [b] == 2 is true and !(0 <= -1.5) is true, so the && side is
        // true even though a is 0.
        assertTrue(e.isTrue());                      // && binds tighter than ||
        e.setValue("c", -2);
        // With c=-2, [c] <= -1.5 holds, so its negation and the whole && are false. Since a is
        // still 0, the result is false.
        assertFalse(e.isTrue());
        e.setValue("a", 3);
        // When a is 3, the left side of || is enough on its own.
        assertTrue(e.isTrue());
        // Each string is malformed: a missing right operand, an unclosed parenthesis, trailing
        // tokens, and an unclosed bracket.
        for (String bad : new String[]{"[a] >", "([a] > 1", "[a] > 1 junk", "[a"}) {
            try {
                new ExpressionDef(bad);
                // AssertionError is not an IllegalArgumentException, so it escapes the catch and
                // fails the test.
                throw new AssertionError("accepted " + bad);
            } catch (IllegalArgumentException expected) {
                // rejected as it should be
            }
        }
    }

    @Test
    public void animationStartAndEndReachItsComponents() {
        TimedAnimation animation = new TimedAnimation(new FrameTimer(), 1f, new LinearInterpolator(), 0, "NONE", 15);
        List<String> events = new ArrayList<>();
        animation.addListener(e -> events.add(e));
        animation.start();
        animation.finish(true);
        // Calling start and then finish(true) must deliver exactly START and then END to a
        // listener added beforehand.
        assertEquals(List.of("START", "END"), events);
    }
}
