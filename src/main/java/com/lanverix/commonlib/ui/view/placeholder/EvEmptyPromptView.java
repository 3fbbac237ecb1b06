package com.lanverix.commonlib.ui.view.placeholder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a loading, a retry and an empty view, each inflated from a layout, over its other
 * children (the content). Each show call shows exactly one of the four.
 */
public class EvEmptyPromptView extends FrameLayout {
    private View vLoading;
    private View vRetry;
    private View vEmpty;

    public EvEmptyPromptView(Context context) {
        super(context);
    }

    public EvEmptyPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingView(int layoutId) {
        vLoading = replace(vLoading, layoutId);
    }

    public void setRetryView(int layoutId) {
        vRetry = replace(vRetry, layoutId);
    }

    public void setEmptyView(int layoutId) {
        vEmpty = replace(vEmpty, layoutId);
    }

    private View replace(View old, int layoutId) {
        if (old != null) {
            removeView(old);
        }
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        view.setVisibility(GONE);
        addView(view);
        return view;
    }

    public void showLoading() {
        show(vLoading);
    }

    public void showRetry() {
        show(vRetry);
    }

    public void showEmpty() {
        show(vEmpty);
    }

    public void showContent() {
        show(null);
    }

    /**
     * Shows the prompt view given, or the content when it is null, and hides the rest.
     */
    private void show(View prompt) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isPrompt = child == vLoading || child == vRetry || child == vEmpty;
            child.setVisibility((isPrompt ? child == prompt : prompt == null) ? VISIBLE : GONE);
        }
    }
}
