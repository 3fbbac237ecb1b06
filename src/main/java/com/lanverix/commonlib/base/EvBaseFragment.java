/*
 * Base fragment that puts off its first data load until its view exists and the user can see it.
 * Toast and progress-dialog calls go to the host EvBaseActivity, so they work only while the
 * fragment is attached.
 */
package com.lanverix.commonlib.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment: onCreateView makes the content with setContentView, then runs findViews,
 * setListeners and initData; lazyLoadData runs once, when the fragment is first visible to the
 * user. onEvent receives EvEvent posts when the subclass registers itself on the EventBus.
 */
public abstract class EvBaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    /**
     * Set in onAttach and null before it; a host that is not an EvBaseActivity throws
     * ClassCastException.
     */
    protected EvBaseActivity mAttachActivity;

    private View mRootView;
    /**
     * Only ever set to true, so lazyLoadData runs once per fragment instance, even when its view
     * is created again.
     */
    private boolean isDataLoaded;

    protected abstract View setContentView(LayoutInflater inflater, @Nullable ViewGroup container);

    public abstract void findViews();

    public abstract void setListeners();

    public abstract void initData();

    public abstract void lazyLoadData();

    public abstract void onEvent(EvEvent evt);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAttachActivity = (EvBaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = setContentView(inflater, container);
        findViews();
        setListeners();
        initData();
        // Covers a hint that arrived before the view existed, and fragments whose hint was never
        // changed (it defaults to visible).
        loadIfVisible();
        return mRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // May be called before onCreateView; mRootView is still null then, so the load waits for
        // onCreateView.
        loadIfVisible();
    }

    private void loadIfVisible() {
        // Example in a pager: setUserVisibleHint(false) comes first, then onCreateView skips the
        // load because the hint is false. A later setUserVisibleHint(true) loads, and any further
        // true call is blocked by isDataLoaded.
        if (mRootView != null && getUserVisibleHint() && !isDataLoaded) {
            isDataLoaded = true;
            lazyLoadData();
        }
    }

    public <T extends View> T getView(int id) {
        // Valid only after onCreateView; before that mRootView is null and this throws
        // NullPointerException.
        return mRootView.findViewById(id);
    }

    public void showToast(String msg) {
        mAttachActivity.showToast(msg);
    }

    public void showProgressDialog() {
        mAttachActivity.showProgressDialog();
    }

    public void showProgressDialog(String msg) {
        mAttachActivity.showProgressDialog(msg);
    }

    public void hideProgressDialog() {
        mAttachActivity.hideProgressDialog();
    }
}
