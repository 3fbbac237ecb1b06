/*
 * Checks AppBaseLazyFragment through Page, a subclass whose lazily built layout holds a content
 * TextView and an EvEmptyPromptView with id message_empty. The fragment is added while its visible
 * hint is false, so it has no content view until the hint turns true. After that, showLoading,
 * showEmpty, showRetry and showContent each make one state visible and hide the others, and the
 * retry button reaches onRetryButtonClick.
 */
package com.evtevel.dianwu.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtevel.dianwu.R;
import com.lanverix.commonlib.ui.view.placeholder.EvEmptyPromptView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AppBaseLazyFragmentTest {
    /**
     * getEmptyContentView hands the base class content as the view to hide while a prompt shows;
     * retries counts retry clicks.
     */
    public static class Page extends AppBaseLazyFragment {
        TextView content;
        int retries;

        @Override
        protected void onCreateViewLazy(Bundle savedInstanceState) {
            super.onCreateViewLazy(savedInstanceState);
            FrameLayout root = new FrameLayout(getActivity());
            content = new TextView(getActivity());
            root.addView(content);
            EvEmptyPromptView prompt = new EvEmptyPromptView(getActivity());
            prompt.setId(R.id.message_empty);
            root.addView(prompt);
            setContentView(root);
        }

        @Override
        protected View getEmptyContentView() {
            return content;
        }

        @Override
        protected void onRetryButtonClick() {
            retries++;
        }
    }

    @Test
    public void contentIsMadeWhenFirstShownAndPromptsSwitchIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Page page = new Page();
        // The hint is false before the add, so lazy creation is held back and getContentView stays
        // null.
        page.setUserVisibleHint(false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertNull(page.getContentView());

        page.setUserVisibleHint(true);
        // Within the prompt, the first child is the loading view, the second is the empty view,
        // and the retry button's parent is the retry view.
        View loading = page.vEmptyPromptView.getChildAt(0);
        View retry = (View) page.vEmptyPromptView.findViewById(R.id.empty_btn_retry).getParent();
        View empty = page.vEmptyPromptView.getChildAt(1);
        assertEquals(View.VISIBLE, page.content.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());

        page.showLoading();
        assertEquals(View.GONE, page.content.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        page.showEmpty();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        page.showRetry();
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        // Clicking the button inside the retry view reaches Page.onRetryButtonClick, taking
        // retries from 0 to 1.
        retry.findViewById(R.id.empty_btn_retry).performClick();
        assertEquals(1, page.retries);
        page.showContent();
        assertEquals(View.VISIBLE, page.content.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
    }
}
