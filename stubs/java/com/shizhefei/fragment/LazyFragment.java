// Replacement for the LazyFragment library (com.shizhefei.fragment): a support Fragment whose
// content is made only once it is visible to the user (at once when not in a ViewPager). Until
// then the fragment shows getPreviewLayout (nothing by default). onCreateViewLazy is where the
// subclass calls setContentView; onFragmentStartLazy / onFragmentStopLazy follow the user's
// visibility and the fragment's start/stop, onResumeLazy / onPauseLazy its resume/pause, both only
// once the content exists.
package com.shizhefei.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LazyFragment extends Fragment {
    private LayoutInflater inflater;
    private FrameLayout layout;
    private View contentView;
    private Bundle savedInstanceState;
    private boolean isInit = false;
    private boolean isStart = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.savedInstanceState = savedInstanceState;
        layout = new FrameLayout(inflater.getContext());
        if (getUserVisibleHint()) {
            init();
        } else {
            View preview = getPreviewLayout(inflater, layout);
            if (preview != null) {
                layout.addView(preview);
            }
        }
        return layout;
    }

    private void init() {
        isInit = true;
        onCreateViewLazy(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (layout == null) {
            return;
        }
        if (isVisibleToUser && !isInit) {
            init();
            if (isResumed()) {
                onResumeLazy();
            }
        }
        if (isInit && isResumed() && isVisibleToUser != isStart) {
            isStart = isVisibleToUser;
            if (isStart) {
                onFragmentStartLazy();
            } else {
                onFragmentStopLazy();
            }
        }
    }

    public void setContentView(int layoutResID) {
        setContentView(inflater.inflate(layoutResID, layout, false));
    }

    public void setContentView(View view) {
        contentView = view;
        layout.removeAllViews();
        layout.addView(view);
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isInit && !isStart && getUserVisibleHint()) {
            isStart = true;
            onFragmentStartLazy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInit) {
            onResumeLazy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isInit) {
            onPauseLazy();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isInit && isStart) {
            isStart = false;
            onFragmentStopLazy();
        }
    }

    /**
     * The library's LazyFragment calls onDestroyViewLazy here once content exists; this one has no
     * such hook, so teardown belongs in an override of onDestroyView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isInit = false;
        isStart = false;
        layout = null;
        contentView = null;
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    protected void onResumeLazy() {
    }

    protected void onPauseLazy() {
    }

    protected void onFragmentStartLazy() {
    }

    protected void onFragmentStopLazy() {
    }
}
