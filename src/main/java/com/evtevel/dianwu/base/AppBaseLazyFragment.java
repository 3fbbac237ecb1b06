/*
 * Base lazy fragment that wires an optional placeholder view (id message_empty) into the content
 * layout and switches it between loading, retry, empty and content states through the
 * EvLoadingStatuChange methods. Whenever a content view is set, the placeholder is looked up,
 * given its three layouts and a retry button that calls onRetryButtonClick, and left showing
 * content. Each show method also hides the subclass view from getEmptyContentView, except
 * showContent, which makes it visible. Page analytics start and end on the lazy start and stop
 * callbacks.
 */
package com.evtevel.dianwu.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanverix.commonlib.base.EvLoadingStatuChange;
import com.lanverix.commonlib.ui.view.placeholder.EvEmptyPromptView;
import com.lanverix.commonlib.util.EvLog;
import com.evtevel.dianwu.R;
import com.evtevel.dianwu.util.EvAnalysisUtil;
import com.shizhefei.fragment.LazyFragment;

public abstract class AppBaseLazyFragment extends LazyFragment implements EvLoadingStatuChange {

    public final String TAG = this.getClass().getSimpleName();

    private Button btnRetry;

    protected EvEmptyPromptView vEmptyPromptView;

    /**
     * May return null; the show methods then change only the placeholder's state.
     */
    protected abstract View getEmptyContentView();

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
    }

    @Override
    public void setContentView(int view) {
        super.setContentView(view);
        // Runs after super so that getContentView returns the layout just set; both setContentView
        // overloads do this.
        initializeEmptyView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initializeEmptyView();
    }

    private void initializeEmptyView() {
        if (getContentView() != null) {
            // A layout without this id leaves vEmptyPromptView null, which turns every show method
            // into a no-op.
            vEmptyPromptView = getContentView().findViewById(R.id.message_empty);
            if (vEmptyPromptView != null) {
                vEmptyPromptView.setLoadingView(R.layout.base_loading);
                vEmptyPromptView.setEmptyView(R.layout.layout_common_empty);
                vEmptyPromptView.setRetryView(R.layout.base_retry);
                // Looked up only after setRetryView has added the retry layout; base_retry must
                // contain empty_btn_retry, or setOnClickListener below gets a null button.
                btnRetry = vEmptyPromptView.findViewById(R.id.empty_btn_retry);
                btnRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRetryButtonClick();
                    }
                });
                // Starts in the content state until a subclass calls showLoading or another state
                // method.
                vEmptyPromptView.showContent();
            }
        }
    }

    /**
     * 重新加载;
     */
    protected void onRetryButtonClick() {
        // The default only logs; subclasses override it to reload their data.
        EvLog.e(TAG, "覆盖这个函数实现自定义的重新加载onRetryLoading");
    }

    /**
     * 预加载时显示的loading布局
     */
    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the view is returned for LazyFragment to place rather than
        // added to container here.
        return inflater.inflate(R.layout.base_loading, container, false);
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
    }


    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        EvLog.e(TAG, "记录页面开始访问:" + this.getClass().toString());
        // Tracked on lazy start and stop instead of onResume and onPause, keyed by the same
        // Class.toString string that AppBaseFragment uses.
        EvAnalysisUtil.beginPage(getActivity(), this.getClass().toString());
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
        EvLog.e(TAG, "记录页面结束访问:" + this.getClass().toString());
        EvAnalysisUtil.endPage(getActivity(), this.getClass().toString());
    }

    @Override
    public void showLoading() {
        if (vEmptyPromptView != null) {
            vEmptyPromptView.showLoading();
            View contentView = getEmptyContentView();
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void showRetry() {
        if (vEmptyPromptView != null) {
            vEmptyPromptView.showRetry();
            View contentView = getEmptyContentView();
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showContent() {
        if (vEmptyPromptView != null) {
            vEmptyPromptView.showContent();
            View contentView = getEmptyContentView();
            if (contentView != null) {
                // Only the content state makes the subclass view visible; loading, retry and empty
                // set it to GONE.
                contentView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showEmpty() {
        if (vEmptyPromptView != null) {
            vEmptyPromptView.showEmpty();
            View contentView = getEmptyContentView();
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
        }
    }
}
