/*
 * Fragment holding a single WebView from fragment_webview, which loads the page given in its "url"
 * argument.
 */
package com.evtevel.dianwu.base;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanverix.commonlib.base.EvEvent;
import com.lanverix.commonlib.util.EvLog;
import com.evtevel.dianwu.R;

/**
 * 加载网页布局的Fragment
 */
public class EvWebFragment extends AppBaseFragment {

    @Override
    protected View setContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        EvLog.i(TAG, "EvWebFragment->onCreateView");
        View contentView = inflater.inflate(R.layout.fragment_webview,container,false);
        return contentView;
    }

    /**
     * Bound in findViews; it is null before that.
     */
    private WebView mWebView;

    /**
     * The page is the "url" argument; lazyLoadData loads it (again, on retry).
     */
    @Override
    public void findViews() {
        mWebView = getView(R.id.web_view);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void lazyLoadData() {
        // Needs findViews to have bound mWebView and the fragment to carry arguments; without
        // arguments, getArguments() is null here.
        mWebView.loadUrl(getArguments().getString("url"));
    }

    @Override
    public void onEvent(EvEvent evt) {

    }

}
