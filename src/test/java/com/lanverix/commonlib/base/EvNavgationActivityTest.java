/*
 * Uses a minimal EvNavgationActivity subclass with its own content layout to check the base
 * screen's prompts and its event-bus lifetime. Showing the retry prompt hides the content, and the
 * retry button reaches the subclass's onRetryButtonClick. Showing the empty prompt from a worker
 * thread takes effect on the main thread and hides retry. The second test posts an AppEvent before
 * and after destroy and expects the subclass to receive only the first.
 */
package com.lanverix.commonlib.base;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evtevel.dianwu.R;
import com.evtevel.dianwu.base.AppEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EvNavgationActivityTest {
    public static class Screen extends EvNavgationActivity {
        int retries;
        final List<Integer> events = new ArrayList<>();

        @Override
        public void findViews() {
            super.findViews();
            setCustomerContentLayout(R.layout.layout_upgrade_dialog);
        }

        @Override
        public void onRetryButtonClick() {
            retries++;
        }

        /**
         * The subclass does no bus registration itself, so receiving events relies on the base
         * screen registering it.
         */
        public void onEventMainThread(AppEvent event) {
            events.add(event.eventType);
        }
    }

    @Test
    public void promptsCoverTheContentAndRetryReachesTheScreen() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        View content = screen.vNavgationContentContainer;
        // The retry button's parent is the retry prompt as a whole, and its visibility is what
        // changes.
        View retry = (View) screen.findViewById(R.id.empty_btn_retry).getParent();
        // The child at index 3 of the content's parent is taken as the empty prompt in this
        // layout.
        View empty = ((ViewGroup) content.getParent()).getChildAt(3);
        assertEquals(View.VISIBLE, content.getVisibility());

        screen.showRetry();
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());
        screen.findViewById(R.id.empty_btn_retry).performClick();
        assertEquals(1, screen.retries);

        // showEmpty is called off the main thread; the join and the looper idle let the change
        // apply before visibility is checked.
        Thread worker = new Thread(() -> screen.mEmptyPromptManager.showEmpty());
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void screenTakesBusEventsOnlyWhileItLives() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        AppEvent event = new AppEvent();
        event.eventType = AppEvent.EVENT_MESSAGE_COUNT;
        EventBus.getDefault().post(event);
        shadowOf(Looper.getMainLooper()).idle();
        // destroy must unregister the screen, so the second post is not counted.
        controller.destroy();
        EventBus.getDefault().post(event);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().events.size());
    }
}
