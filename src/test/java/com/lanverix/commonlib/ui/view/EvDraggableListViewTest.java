/*
 * Drives EvDraggableListView with synthetic touch events over three 100 px rows and records each
 * adapter and fling callback as a string. A long press starts a drag. Moving 60 px down asks
 * whether row 0 may swap with row 1 and, when allowed, swaps them in the EvListAdapter. When the
 * swap is refused the row stays put, and releasing far enough to the side reports a fling. Setting
 * an ArrayAdapter is refused with UnsupportedOperationException.
 */
package com.lanverix.commonlib.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EvDraggableListViewTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Read by isSwapEnabled at the moment the list asks, so changing it between drags changes the
     * answer.
     */
    private boolean swapEnabled = true;
    private EvDraggableListView list;

    @Test
    public void dragSwapsRowsAndSidewaysReleaseFlings() {
        // Runs any AsyncTask work on the calling thread so that it finishes within the looper
        // idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new EvDraggableListView(activity);
        List<View> rows = new ArrayList<>();
        for (String s : new String[] {"a", "b", "c"}) {
            TextView row = new TextView(activity);
            row.setText(s);
            row.setLayoutParams(new AbsListView.LayoutParams(-1, 100));
            rows.add(row);
        }
        EvListAdapter adapter = new EvListAdapter(rows);
        list.setAdapter(adapter);
        list.setDraggableListViewAdapter(new EvDraggableListView.IEvDraggableListViewAdapter() {
            public void onStartDragging(int i) { events.add("start " + i); }
            public void onStopDragging(int i) { events.add("stop " + i); }
            public boolean isDragEnabled(int i) { return true; }
            // Records from and to as two digits, so "ask 01" means row 0 moving into row 1.
            public boolean isSwapEnabled(int from, int to) { events.add("ask " + from + to); return swapEnabled; }
            public void onItemSwapped(int from, int to) { events.add("swapped " + from + to); }
        });
        list.setOnFlingListener(new EvDraggableListView.IEvDraggableListOnFlingListener() {
            public void onFlingLeft(int i) { events.add("left " + i); }
            public void onFlingRight(int i) { events.add("right " + i); }
        });
        activity.setContentView(list);
        // Lets the list lay out its rows before any touch, so touch positions map to rows.
        idle(100);

        drag(50, 10, 10, 60); // long press on row 0, down by 60 px of a 100 px row
        // The drag starts at row 0, the swap is asked for and made, and the stop reports the row's
        // new position, 1.
        assertEquals("[start 0, ask 01, swapped 01, stop 1]", events.toString());
        assertEquals(1, adapter.indexOf(rows.get(0)));
        assertEquals(View.VISIBLE, rows.get(0).getVisibility());

        events.clear();
        swapEnabled = false;
        float w = list.getWidth();
        // y 150 falls in the second 100 px row, which now holds a, so the drag starts at index 1
        // and asks about index 2.
        drag(150, 10, 10 + 0.4f * w, 60); // refused swap, then released 40% of the width to the right
        assertEquals("[start 1, ask 12, stop 1, right 1]", events.toString());
        assertEquals(1, adapter.indexOf(rows.get(0)));
        assertFalse(list.isDragging());

        assertThrows(UnsupportedOperationException.class,
                () -> list.setAdapter(new ArrayAdapter<String>(activity, 0)));
    }

    /**
     * Press, wait for the long press and the delayed drag start, then move and release at the same
     * point, so the release position decides both the swap and the fling.
     */
    private void drag(float y, float x, float toX, float dy) {
        list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        idle(1000); // long press, then the delayed drag start
        list.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, toX, y + dy));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, toX, y + dy));
        idle(100);
    }

    private static MotionEvent event(int action, float x, float y) {
        // Down time and event time are both the current uptime, with metaState 0.
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
