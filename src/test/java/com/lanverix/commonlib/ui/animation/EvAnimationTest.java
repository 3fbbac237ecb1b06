/*
 * Runs the animation classes on real views inside an Activity, recording start, stop and repeat
 * listener calls as strings, and advances the paused main looper by fixed durations. A flip must
 * hide and detach the first view and show the second, whether it finishes or is stopped midway. A
 * basic animation with repeat count 2 must repeat twice before stopping. Fade-move out and in must
 * mirror each other's translation and leave the view hidden or shown. Dummy animations animate no
 * view; the tests check how they report repeats and stops, including when a listener stops them.
 */
package com.lanverix.commonlib.ui.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.lanverix.commonlib.ui.animation.EvAniFadeMove.EvAniFadeMoveDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EvAnimationTest {
    /**
     * Field initialisers run for each test, so every test gets a new activity, root and event
     * list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout root = new FrameLayout(activity);
    private final List<String> events = new ArrayList<>();

    private View addView() {
        View v = new View(activity);
        root.addView(v, new FrameLayout.LayoutParams(100, 100));
        return v;
    }

    /**
     * Start and stop are recorded for every animation; repeat listeners are added only where a
     * test needs them.
     */
    private void record(EvAnimation ani) {
        ani.addOnStartListener(a -> events.add("start"));
        ani.addOnStopListener(a -> events.add("stop"));
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task due by then, which is
     * what drives the animations forward.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void flipTurnsViewAIntoViewB() {
        activity.setContentView(root);
        View a = addView(), b = addView();
        EvAniFlip flip = new EvAniFlip(a, b);
        record(flip);
        flip.startAnimation();
        // Right after start, b is gone and only start has fired; the views change over when the
        // flip finishes.
        assertEquals(View.GONE, b.getVisibility());
        assertEquals("[start]", events.toString());
        idle(1000);
        assertEquals(View.GONE, a.getVisibility());
        // Finishing removes a from its parent as well as hiding it.
        assertNull(a.getParent());
        assertEquals(View.VISIBLE, b.getVisibility());
        assertEquals("[start, stop]", events.toString());
    }

    @Test
    public void flipStoppedMidwayEndsFlipped() {
        activity.setContentView(root);
        View a = addView(), b = addView();
        EvAniFlip flip = new EvAniFlip(a, b);
        record(flip);
        flip.startAnimation();
        // Stopping after 20 ms still gives the flipped end state at once, with a detached and b
        // visible.
        idle(20);
        flip.stopAnimation();
        assertNull(a.getParent());
        assertEquals(View.VISIBLE, b.getVisibility());
        idle(1000);
        assertEquals("[start, stop]", events.toString());
    }

    @Test
    public void basicAnimationRepeatsThenStops() {
        activity.setContentView(root);
        EvBasicAnimation ani = new EvBasicAnimation();
        ani.setViewToAnimate(addView());
        // Repeat count 2 with reverse mode gives three runs, so two repeat events come before the
        // single stop.
        ani.setRepeatCount(2);
        ani.setRepeatMode(EvAnimation.RepeatMode.Reverse);
        record(ani);
        ani.addOnRepeatListener(x -> events.add("repeat"));
        ani.startAnimation();
        idle(2000);
        assertEquals("[start, repeat, repeat, stop]", events.toString());
    }

    @Test
    public void fadeMoveOutHidesAndInShows() {
        activity.setContentView(root);
        View v = addView();
        // Lets the view be laid out first; the out animation's horizontal target is then expected
        // to be non-zero.
        idle(10);
        EvAniFadeMove out = new EvAniFadeMove(EvAniFadeMoveDirection.Out);
        out.setViewToAnimate(v);
        record(out);
        out.startAnimation();
        assertNotEquals(0f, out.translatePixelXTo);
        assertEquals(1.2f, out.scaleXTo, 0f);
        idle(1000);
        assertEquals(View.INVISIBLE, v.getVisibility());

        EvAniFadeMove in = new EvAniFadeMove(EvAniFadeMoveDirection.In);
        in.setViewToAnimate(v);
        record(in);
        in.startAnimation();
        assertEquals(View.VISIBLE, v.getVisibility());
        // The in animation starts where the out animation ended, so the view returns along the
        // same path.
        assertEquals(out.translatePixelXTo, in.translatePixelXFrom, 0f);
        idle(1000);
        assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals("[start, stop, start, stop]", events.toString());
    }

    /**
     * A dummy animation has no view to animate. As the endless test shows, with useDelay false its
     * start and first repeat fire synchronously inside startAnimation.
     */
    private EvAnimation dummy(int repeatCount, boolean useDelay) {
        EvAnimation ani = new EvAnimation();
        ani.setDummyAnimation(true);
        ani.setDummyAnimationUseDelay(useDelay);
        ani.setRepeatCount(repeatCount);
        record(ani);
        ani.addOnRepeatListener(x -> events.add("repeat"));
        return ani;
    }

    @Test
    public void endlessDummyWithoutDelayRunsUntilStopped() {
        EvAnimation ani = dummy(-1, false);
        ani.startAnimation();
        // Start and the first repeat have already fired inside startAnimation; the endless run
        // ends only with an explicit stop.
        assertEquals("[start, repeat]", events.toString());
        ani.stopAnimation();
        assertEquals("[start, repeat, stop]", events.toString());
    }

    @Test
    public void dummyStoppedByItsListenerStopsOnce() {
        EvAnimation onRepeat = dummy(2, true);
        // Stopping from inside the repeat listener ends the run with one stop and no second
        // repeat, although two repeats were allowed.
        onRepeat.addOnRepeatListener(EvAnimation::stopAnimation);
        onRepeat.startAnimation();
        idle(2000);
        assertEquals("[start, repeat, stop]", events.toString());

        events.clear();
        EvAnimation onStart = dummy(0, true);
        // Stopping from the start listener gives a single stop and no repeat.
        onStart.addOnStartListener(EvAnimation::stopAnimation);
        onStart.startAnimation();
        idle(2000);
        assertEquals("[start, stop]", events.toString());
    }
}
