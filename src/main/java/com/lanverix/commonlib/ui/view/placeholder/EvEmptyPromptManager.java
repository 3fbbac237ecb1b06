/*
 * Wraps an existing view in an EvEmptyPromptView that sits in the same place in its parent, then
 * passes the four show calls on to that wrapper. The constructor takes the view out of its parent,
 * adds it as the wrapper's full-size content, puts the wrapper back at the old index with the old
 * layout params, and then inflates the three prompt layouts. A show call runs at once on the main
 * thread and is posted to the wrapper otherwise.
 */
package com.lanverix.commonlib.ui.view.placeholder;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanverix.commonlib.base.EvLoadingStatuChange;
import com.evtevel.dianwu.R;

/**
 * Puts an EvEmptyPromptView in the place of a view (the place holder), with that view as its
 * content, base_loading, base_retry and BASE_EMPTY_LAYOUT_ID as its prompts. The show calls may
 * come from any thread.
 */
public class EvEmptyPromptManager implements EvLoadingStatuChange {
    /**
     * This is static and not final, so it can be set before a manager is built; each constructor
     * reads it once.
     */
    public static int BASE_EMPTY_LAYOUT_ID = R.layout.layout_common_empty;

    private final EvEmptyPromptView vPromptView;

    public EvEmptyPromptManager(Object placeHolder, final Runnable onRetry) {
        // The place holder must be a View that has a ViewGroup parent, or the casts and getParent
        // fail.
        View content = (View) placeHolder;
        ViewGroup parent = (ViewGroup) content.getParent();
        // The index and params are read before the removal, so the wrapper keeps the view's
        // position among its siblings and its old size.
        int index = parent.indexOfChild(content);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        parent.removeView(content);
        vPromptView = new EvEmptyPromptView(content.getContext());
        vPromptView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(vPromptView, index, params);
        vPromptView.setLoadingView(R.layout.base_loading);
        vPromptView.setRetryView(R.layout.base_retry);
        vPromptView.setEmptyView(BASE_EMPTY_LAYOUT_ID);
        // One of the inflated layouts or the content must hold empty_btn_retry, or this call
        // throws.
        vPromptView.findViewById(R.id.empty_btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry.run();
            }
        });
        vPromptView.showContent();
    }

    private void onUiThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            // Posting hands the action to the view's UI thread, and actions posted from one thread
            // keep their order.
            vPromptView.post(action);
        }
    }

    @Override
    public void showLoading() {
        onUiThread(vPromptView::showLoading);
    }

    @Override
    public void showRetry() {
        onUiThread(vPromptView::showRetry);
    }

    @Override
    public void showContent() {
        onUiThread(vPromptView::showContent);
    }

    @Override
    public void showEmpty() {
        onUiThread(vPromptView::showEmpty);
    }
}
