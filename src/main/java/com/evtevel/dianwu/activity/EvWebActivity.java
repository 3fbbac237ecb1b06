/*
 * Simpler web screen that puts an EvWebFragment in R.id.web_container with a url and title from
 * the intent. Extras are read before super.onCreate. findViews adds the fragment unless one was
 * restored, and initData sets the title and the default back button. Retry asks the fragment to
 * reload through lazyLoadData.
 */
package com.evtevel.dianwu.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanverix.commonlib.util.EvCommonUtil;
import com.evtevel.dianwu.R;
import com.evtevel.dianwu.base.AppNavgationActivity;
import com.evtevel.dianwu.base.EvWebFragment;

public class EvWebActivity extends AppNavgationActivity {
    private String mUrl = "";
    private String mTitle = "";

    private FragmentManager fragmentManager = null;
    private FragmentTransaction fragmentTransaction = null;
    private EvWebFragment webFragment;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // With no extras at all, mUrl stays "" instead of taking the bundled page.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String url = bundle.getString("url");
            String title = bundle.getString("title");
            if (EvCommonUtil.isNotNullOrZeroLenght(url)) {
                mUrl = url;
            } else {
                // A missing or empty url falls back to the app's bundled index.html page.
                mUrl = "file:///android_asset/index.html";
            }

            if (EvCommonUtil.isNotNullOrZeroLenght(title)) {
                mTitle = title;
            } else {
                // A missing or empty title leaves the bar title empty.
                mTitle = "";
            }
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    public void findViews() {
        super.findViews();
        setCustomerContentLayout(R.layout.activity_web);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putString("title", mTitle);
        bundle.putString("url", mUrl);
        // A recreated screen (turned, or restored after the process ended) keeps the fragment
        // the system restored; a second one is added only when there is none.
        webFragment = (EvWebFragment) fragmentManager.findFragmentById(R.id.web_container);
        if (webFragment == null) {
            webFragment = new EvWebFragment();
            webFragment.setArguments(bundle);
            webFragment.setUserVisibleHint(true);
            fragmentTransaction.add(R.id.web_container, webFragment);
        }
        // Commit runs even when a restored fragment was found and nothing was added.
        fragmentTransaction.commit();
    }

    @Override
    public void initData() {
        super.initData();

        setNavgationTitle(mTitle);
        // Unlike EvTbsWebActivity, there is no back/close pair, right button or status bar
        // handling.
        setDefaultBack();
    }

    @Override
    public void setListeners() {
        super.setListeners();
    }

    @Override
    public void onRetryButtonClick() {
        webFragment.lazyLoadData();
    }
}
