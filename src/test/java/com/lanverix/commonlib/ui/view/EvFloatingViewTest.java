/*
 * Robolectric tests for EvFloatingView, which shows its content in a window of its own, placed by
 * a gravity built from the align flags and by x/y offsets built from the margin. The first test
 * checks placement, the show animation, and the order of show and hide callbacks. It also checks
 * that hide() leaves the view showing until its animation ends, and that an outside touch hides
 * it. The second test checks the offsets on a centred axis. Both tests use idle() to move the main
 * looper's clock on so that animations and posted callbacks finish.
 */
package com.lanverix.commonlib.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanverix.commonlib.ui.EvMargin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EvFloatingViewTest {
    @Test
    public void showsPlacesAndHides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        List<String> events = new ArrayList<>();
        EvFloatingView fv = new EvFloatingView(activity);
        TextView content = new TextView(activity);
        content.setText("hello");
        fv.setContentView(content);
        fv.setOnShowListener(v -> events.add("show"));
        fv.setOnHideListener(v -> events.add("hide"));
        fv.setMargin(new EvMargin(10, 20, 30, 40));
        // The test expects 0x20 | 0x80 to become Gravity.RIGHT | Gravity.BOTTOM, as the assertions
        // after show() require.
        fv.setAlign(0x20 | 0x80);
        fv.setAlign(0x01); // outer align: refused, right-bottom stays

        fv.show();
        View root = fv._getRootView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, lp.gravity);
        // With right-bottom gravity the offsets are measured in from those edges: the right margin
        // (30) and the bottom margin (40) of EvMargin(10, 20, 30, 40).
        assertEquals(30, lp.x);
        assertEquals(40, lp.y);
        assertNotNull(root.getParent()); // its own window (ViewRootImpl)
        assertNotNull(content.getAnimation()); // default scale/fade show animation
        // The events list is checked only after the looper has run for a second, so the show
        // animation and its callback have had time to finish.
        idle();
        assertEquals("[show]", events.toString());

        fv.hide();
        assertTrue(fv.isShow()); // until the hide animation ends
        idle();
        assertFalse(fv.isShow());
        assertNull(root.getParent());

        // Align 0 gives Gravity.CENTER; the same root view is shown again, so its layout params
        // are read again.
        fv.setAlign(0);
        fv.show();
        assertEquals(Gravity.CENTER, ((WindowManager.LayoutParams) root.getLayoutParams()).gravity);
        long t = SystemClock.uptimeMillis();
        // An ACTION_OUTSIDE event, like the one the window manager sends for a touch outside the
        // window, must hide the view just as hide() does, adding the second hide event.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        idle();
        assertFalse(fv.isShow());
        assertEquals("[show, hide, show, hide]", events.toString());
    }

    @Test
    public void centredAxisIsOffsetByHalfTheMarginDifference() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EvFloatingView fv = new EvFloatingView(activity);
        fv.setContentView(new TextView(activity));
        fv.setMargin(new EvMargin(20, 10, 20, 30));
        fv.show();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) fv._getRootView().getLayoutParams();
        assertEquals(0, lp.x);   // equal left and right margins: still centred
        // On a centred axis the offset is half the margin difference: x = (20 - 20) / 2 = 0, and y
        // = (10 - 30) / 2 = -10, which moves the view 10 up.
        assertEquals(-10, lp.y); // 10 from the top, 30 from the bottom: 10 up
        // The following asserts read the lp fetched earlier, so setAlign on a shown view must
        // update that same params object.
        fv.setAlign(0x02);       // inner left, centred vertically
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, lp.gravity);
        // The left edge now uses the left margin, 20 in full; the vertical axis stays centred at
        // -10.
        assertEquals(20, lp.x);
        assertEquals(-10, lp.y);
        fv.setMargin(new EvMargin(30, 10, 10, 10));
        fv.setAlign(0x80);       // inner bottom, centred horizontally
        // Horizontally centred: (30 - 10) / 2 = 10; the bottom edge uses the bottom margin, 10.
        assertEquals(10, lp.x);
        assertEquals(10, lp.y);
    }

    /**
     * Moves the paused main looper's clock on by one second and runs every message and animation
     * frame due in that time; the tests assume every animation here ends within it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
