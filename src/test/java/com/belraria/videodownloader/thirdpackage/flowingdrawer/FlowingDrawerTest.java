/*
 * Drives a FlowingDrawer under Robolectric with synthetic touches and checks the exact sequence of
 * states it reports. drawer() builds a drawer with two empty child frames, a 300 px menu and bezel
 * touch mode, and wires a listener that appends each new state to the shared states list. touch()
 * sends one-point events, and idle() runs the main looper forward so animations finish before the
 * list is checked.
 */
package com.belraria.videodownloader.thirdpackage.flowingdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlowingDrawerTest {
    /**
     * JUnit makes a fresh test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<Integer> states = new ArrayList<>();

    private FlowingDrawer drawer() {
        Context ctx = RuntimeEnvironment.getApplication();
        FlowingDrawer drawer = new FlowingDrawer(ctx, null);
        drawer.addView(new FrameLayout(ctx));
        drawer.addView(new FrameLayout(ctx));
        drawer.setMenuSize(300);
        drawer.setTouchMode(ElasticDrawer.TOUCH_MODE_BEZEL);
        drawer.setOnDrawerStateChangeListener(new ElasticDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                states.add(newState);
            }

            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {
            }
        });
        return drawer;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean touch(FlowingDrawer drawer, int action, float x) {
        // Down and event times are both 0 and y is fixed at 100; the result is whether the drawer
        // consumed the event.
        return drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
    }

    @Test
    public void dragFromTheEdgeOpensAndTapBesideCloses() {
        FlowingDrawer drawer = drawer();
        // A press at x=100, away from the left edge, is expected not to be consumed in bezel mode.
        assertFalse(touch(drawer, MotionEvent.ACTION_DOWN, 100));
        touch(drawer, MotionEvent.ACTION_DOWN, 10);
        touch(drawer, MotionEvent.ACTION_MOVE, 250);
        touch(drawer, MotionEvent.ACTION_UP, 250);
        idle(1000);
        assertEquals(Arrays.asList(6, 8), states);
        // x=500 lies beside the 300 px menu, so this tap is meant to close it.
        touch(drawer, MotionEvent.ACTION_DOWN, 500);
        touch(drawer, MotionEvent.ACTION_UP, 500);
        idle(1000);
        assertEquals(Arrays.asList(6, 8, 1, 0), states);
    }
}
