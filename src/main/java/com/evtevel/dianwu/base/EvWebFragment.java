package com.evtevel.dianwu.base;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View contentView = inflater.inflate(R.layout.fragment_webview,container,false);
        return contentView;
    }

    /**
     * These hooks are empty; this fragment only inflates its layout.
     */
    @Override
    public void findViews() {

    }

    @Override
    public void setListeners() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void lazyLoadData() {

    }

    @Override
    public void onEvent(EvEvent evt) {

    }

}
