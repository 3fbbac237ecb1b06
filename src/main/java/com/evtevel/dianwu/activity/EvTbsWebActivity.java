/*
 * Hosts an EvTbsWebFragment in R.id.web_container and fits the navigation bar, status bar and
 * buttons around it. onCreate reads the url, title, page tag, progress flag and an ext string from
 * the intent; ext is parsed into pageParam, which can override the title, the progress bar, its
 * colour and the right button. findViews adds the fragment and initData builds the bar.
 * setListeners maps the fragment's page events to loading, content and retry states, and
 * intercepts some URLs to open new screens. Lifecycle changes and activity results are passed on
 * to the page as commands to the H5 page.
 */
package com.evtevel.dianwu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanverix.commonlib.base.EvPageParam;
import com.lanverix.commonlib.util.EvCommonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;
import com.lanverix.commonlib.util.LanveRixStatusBarUtil;
import com.evtevel.dianwu.R;
import com.evtevel.dianwu.base.AppNavgationActivity;
import com.evtevel.dianwu.base.EvTbsWebFragment;
import com.evtevel.dianwu.business.LoginBusiness;
import com.evtevel.dianwu.util.AndroidBug5497Workaround;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvTbsWebActivity extends AppNavgationActivity {
    /* 作为webview的根容器 */
    protected ViewGroup vWebviewContiner;
    /**
     * Stays empty when the intent gives no url.
     */
    private String mUrl = "";
    private String mTitle = "";

    private FragmentManager fragmentManager = null;
    private FragmentTransaction fragmentTransaction = null;
    private EvTbsWebFragment webFragment;

    // 是否开启进度条
    private boolean isEnableProgress = false;
    /**
     * Read by initData to choose between the back/close pair and the default back, and by
     * onKeyDown. Changing it after initData no longer changes the buttons, but still changes how
     * the back key is handled.
     */
    private boolean enableBackStyle = true;

    private LinearLayout mLeftContainer;
    private TextView btnBack;
    private TextView btnClose;

    public boolean isEnableProgress() {
        return isEnableProgress;
    }

    /**
     * If the fragment does not exist yet, only the field changes; the fragment is not given the
     * value later by findViews.
     */
    public void setEnableProgress(boolean enableProgress) {
        isEnableProgress = enableProgress;
        if (webFragment != null) {
            webFragment.setEnableProgress(isEnableProgress);
        }
    }

    public boolean isEnableBackStyle() {
        return enableBackStyle;
    }

    public void setEnableBackStyle(boolean enableBackStyle) {
        this.enableBackStyle = enableBackStyle;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // The extras are read before super.onCreate; findViews and initData later read mUrl and
        // mTitle.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String url = bundle.getString("url");
            String title = bundle.getString("title");
            String pagetag = bundle.getString("pagetag");
            String extra = bundle.getString("ext");
            // Without a "progress" extra the progress bar stays off.
            isEnableProgress = bundle.getBoolean("progress", false);
            // A null or empty url leaves mUrl as "".
            if (EvCommonUtil.isNotNullOrZeroLenght(url)) {
                mUrl = url;
            } else {
                mUrl = "";
            }

            if (EvCommonUtil.isNotNullOrZeroLenght(title)) {
                mTitle = title;
            } else {
                mTitle = "";
            }
            // mPageTag keeps its inherited value unless a non-empty pagetag is given.
            if (EvCommonUtil.isNotNullOrZeroLenght(pagetag)) {
                mPageTag = pagetag;
            }
            // The ext string is parsed into pageParam. Its non-empty title wins over the "title"
            // extra. A string that gives a null result leaves pageParam untouched.
            if (EvStringUtil.isNotEmpty(extra)) {
                EvLog.e(TAG, "网页传过来的参数为:" + extra);
                EvPageParam pageParam = EvPageParam.getPageParamFromExt(extra);
                if (pageParam != null) {
                    this.pageParam = pageParam;
                    if (EvStringUtil.isNotEmpty(this.pageParam.title)) {
                        mTitle = pageParam.title;
                    }
                }
            }
        }
        super.onCreate(savedInstanceState);
        AndroidBug5497Workaround.assistActivity(this);
    }

    public void reloadWebView() {
        if (webFragment != null) {
            webFragment.reloadWebView();

        }
    }

    @Override
    public void findViews() {
        super.findViews();
        // ChatActivity gets activity_chat, which holds the recording views its initRecord looks
        // up; every other screen gets activity_web.
        if (this instanceof ChatActivity) {
            setCustomerContentLayout(R.layout.activity_chat);
        } else {
            setCustomerContentLayout(R.layout.activity_web);
        }
        vWebviewContiner = (ViewGroup) getView(R.id.web_root);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putString("title", mTitle);
        bundle.putString("url", mUrl);
        // A recreated screen (turned, or restored after the process ended) keeps the fragment
        // the system restored; a new one is added only when there is none.
        webFragment = (EvTbsWebFragment) fragmentManager.findFragmentById(R.id.web_container);
        // The new fragment gets the title and url through its arguments.
        if (webFragment == null) {
            webFragment = new EvTbsWebFragment();
            webFragment.setArguments(bundle);
            webFragment.setUserVisibleHint(true);
            fragmentTransaction.add(R.id.web_container, webFragment);
        }
        // Commit runs even when the fragment was found and nothing was added.
        fragmentTransaction.commit();
    }

    @Override
    public void initData() {
        super.initData();
        // 创建默认的 back 样式
        // 调整主题
        if (themeStyle == 0) {
            LanveRixStatusBarUtil.setStatusBarDarkTheme(this, false);
        } else {
            boolean isfm = LanveRixStatusBarUtil.setStatusBarDarkTheme(this, true);
            if (!isfm) {
                //如果系统不支持 设置半透明
                LanveRixStatusBarUtil.setStatusBarColor(this, 0x55000000);
            }
        }
        setNavgationTitle(mTitle);
        // Builds a custom left area: a back button, then a close button that starts invisible.
        // INVISIBLE rather than GONE, so its space is kept from the start.
        if (enableBackStyle) {
            mLeftContainer = new LinearLayout(this);
            btnBack = new TextView(this);
            // The icon and text colour follow themeStyle: white with the light icon for 0, black
            // with the dark icon otherwise.
            if (themeStyle == 0) {
                btnBack.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_common_nav_back, 0, 0, 0);
                btnBack.setTextColor(getResources().getColor(R.color.white));
            } else {
                btnBack.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_common_nav_back_black, 0, 0, 0);
                btnBack.setTextColor(getResources().getColor(R.color.black));
            }
            btnBack.setText(getString(R.string.back));
            btnBack.setTextSize(16);
            btnBack.setGravity(Gravity.CENTER_VERTICAL);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webFragment == null) {
                        return;
                    }
                    // Back steps through the web history first and reveals Close so the user can
                    // leave at once; with no history it ends the screen.
                    if (webFragment.getmWebView().canGoBack()) {
                        webFragment.getmWebView().goBack();
                        btnClose.setVisibility(View.VISIBLE);
                    } else {
                        finish();
                    }
                }
            });

            btnClose = new TextView(this);
            btnClose.setText(getString(R.string.close));
            if (themeStyle == 0) {
                btnClose.setTextColor(getResources().getColor(R.color.white));
            } else {
                btnClose.setTextColor(getResources().getColor(R.color.black));
            }
            btnClose.setTextSize(16);
            btnClose.setGravity(Gravity.CENTER_VERTICAL);
            // Padding values are pixels; the text size above is in sp.
            btnClose.setPadding(15, 0, 10, 0);
            btnClose.setVisibility(View.INVISIBLE);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mLeftContainer.addView(btnBack, layoutParams);
            mLeftContainer.addView(btnClose, layoutParams);
            vNavgationBar.setCustomerLeftView(mLeftContainer);
        } else {
            setDefaultBack();
        }

        // With pageParam, the progress flag comes from it. navbarBackgroundColor is read as
        // "r,g,b" and applied as the fragment's progress colour: "255,128,0" gives
        // Color.rgb(255,128,0). A value that does not split into three parts is ignored. A part
        // that is not an integer makes parseInt throw.
        if (pageParam != null) {
            setEnableProgress(pageParam.isEnableProgress);
            if (EvStringUtil.isNotEmpty(pageParam.navbarBackgroundColor)) {
                List<String> sarr = EvStringUtil.splitToList(",", pageParam.navbarBackgroundColor);
                if (sarr.size() == 3) {
                    int nColor = Color.rgb(Integer.parseInt(sarr.get(0)), Integer.parseInt(sarr.get(1)), Integer.parseInt(sarr.get(2)));
                    webFragment.setProgressColor(nColor);
                }
            }
            // The right button is built from pageParam with font size 18, in the non-newVersion
            // mode.
            setCustomerNavigationRightButton(pageParam.rightButtonType, pageParam.rightButtonTitle, pageParam.rightButtonTitleColor, 18, false);
        } else {
            // Without pageParam the right button is a refresh icon, dark when themeStyle is 1,
            // that reloads the page.
            setupRightButton(themeStyle == 1 ? R.mipmap.ic_nav_button_refresh_black : R.mipmap.ic_nav_button_refresh, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webFragment != null) {
                        webFragment.reloadWebView();
                    }
                }
            });
        }
    }

    /**
     * A text button is made only for type 2 with a non-empty title. Its colour defaults to white
     * and is replaced by a valid "r,g,b" string, such as "0,0,0" for black. Every other case gets
     * the refresh icon.
     */
    public void setCustomerNavigationRightButton(int type, String title, String color, int fontsize, final boolean newVersion) {
        if (type == 2 && EvStringUtil.isNotEmpty(title)) {
            int nColor = Color.rgb(255, 255, 255);
            if (EvStringUtil.isNotEmpty(color)) {
                List<String> sarr = EvStringUtil.splitToList(",", color);
                if (sarr.size() == 3) {
                    nColor = Color.rgb(Integer.parseInt(sarr.get(0)), Integer.parseInt(sarr.get(1)), Integer.parseInt(sarr.get(2)));
                }
            }

            setupRightButton(title, nColor, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // newVersion sends NativeButtonClick with type 1. Otherwise the action and
                    // data stored in pageParam are sent, so pageParam must be set in that mode.
                    if (newVersion) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("type", 1);
                        getWebFragment().sendCMDToH5("NativeButtonClick", params);
                    } else {
                        getWebFragment().sendCMDToH5(pageParam.rightButtonAction, pageParam.rightButtonActionData);
                    }
                }
            });
        } else {
            setupRightButton(themeStyle == 1 ? R.mipmap.ic_nav_button_refresh_black : R.mipmap.ic_nav_button_refresh, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webFragment != null) {
                        webFragment.reloadWebView();
                    }
                }
            });
        }
    }


    @Override
    public void setListeners() {
        super.setListeners();
        // The fragment must already exist, since findViews creates it before this runs.
        webFragment.setWebFragmentListener(new EvTbsWebFragment.EvWebFragmentListener() {
            @Override
            public void onWebViewTitleLoaded(String title) {
                String navtitle = "";
                // A title from the intent or ext always wins; the page's own title is used only
                // when mTitle is empty.
                if (mTitle.length() > 0) {
                    navtitle = mTitle;
                } else {
                    navtitle = title;
                }
                setNavgationTitle(navtitle);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                // Each page event first switches the screen state (loading, content or retry),
                // then calls the matching hook for subclasses.
                showLoading();
                EvTbsWebActivity.this.didPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                showContent();
                EvTbsWebActivity.this.didPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                showRetry();
                EvTbsWebActivity.this.didPageReceivedError(webView, errorCode, description, failingUrl);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // A page load to the login page while the user counts as logged in is cancelled,
                // and the invalid-token dialog is shown instead.
                if (url.contains("/login/index.php") && LoginBusiness.isUserLogined()) {
                    //页面加载并且用户已经登录了
                    showInvalidUserTokenDialog();
                    return true;
                }

                if (url.contains("fromApp")) {
                    if (url.contains("/chat.php")) {
                        String realurl = url.replace("fromApp", "");
                        Bundle bundle = new Bundle();
                        bundle.putString("url", realurl);
                        startActivity(ChatActivity.class, bundle);
                    } else {
                        String realurl = url.replace("fromApp", "");
                        Bundle bundle = new Bundle();
                        bundle.putString("url", realurl);
                        startActivity(EvTbsWebActivity.class, bundle);
                    }
                    return true;
                }
                // false lets the WebView load the URL itself.
                return false;
            }
        });
    }

    /**
     * Empty hooks for subclasses, called after the matching screen state is set.
     */
    protected void didPageStarted(WebView webView, String url, Bitmap bitmap) {

    }

    protected void didPageFinished(WebView webView, String url) {

    }

    protected void didPageReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the page it became visible; onPause sends the matching onHide.
        EvTbsWebFragment webFragment = getWebFragment();
        if (webFragment != null) {
            webFragment.sendCMDToH5("PageStatusChange", "onShow");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        EvTbsWebFragment webFragment = getWebFragment();
        if (webFragment != null) {
            webFragment.sendCMDToH5("PageStatusChange", "onHide");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        EvLog.i(TAG, "!!!!!!!onActivityResult结果:" + requestCode + "-" + resultCode);
        // 233 delivers a file-chooser result to the pending callback held by the fragment. Every
        // path through it answers that callback once and clears it, so a later result finds
        // nothing pending and returns early.
        if (requestCode == 233) {
            if (webFragment == null) {
                return;
            }
            if (webFragment.mUploadMessage == null) {
                return;
            }
            Uri uri = null;
            if (resultCode == RESULT_OK) {
                ArrayList<String> selectedPhotos = intent.getStringArrayListExtra("SELECTED_PHOTOS");
                EvLog.i(TAG, "选择图片数量:" + selectedPhotos.size());
                // An empty selection is answered with null, just as a cancelled pick is.
                if (selectedPhotos.size() == 0) {
                    EvLog.i(TAG, "未选择图片:" + resultCode);
                    webFragment.mUploadMessage.onReceiveValue(null);
                    webFragment.mUploadMessage = null;
                    return;
                }
                uri = Uri.parse("file://" + selectedPhotos.get(0));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri[] results = new Uri[1];
                    results[0] = uri;
                    webFragment.mUploadMessage.onReceiveValue(results);

                } else {
                    webFragment.mUploadMessage.onReceiveValue(uri);
                }

                webFragment.mUploadMessage = null;
            } else {
                EvLog.i(TAG, "未选择图片:" + resultCode);
                webFragment.mUploadMessage.onReceiveValue(null);
                webFragment.mUploadMessage = null;
            }
        } else if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = intent.getExtras();
                String datestr = bundle.getString("result", "");
                EvLog.w(TAG, "页面响应结果-用户选择的时间为:" + datestr);

                getWebFragment().sendCMDToH5("selectDateTimeCallBack", datestr);
            } else {
                EvLog.e(TAG, "用户没有确认选择时间");
            }
        } else if (requestCode == 6666) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = intent.getExtras();
                String datestr = bundle.getString("result", "");

                getWebFragment().sendCMDToH5("onPageCallBack", datestr);
            }
        } else {
            EvLog.e(TAG, "onActivityResult:" + requestCode);
        }
    }

    @Override
    public void onRetryButtonClick() {
        // Retry runs the fragment's lazyLoadData.
        webFragment.lazyLoadData();
    }

    public EvTbsWebFragment getWebFragment() {
        return webFragment;
    }

    /**
     * Only when enableBackStyle is on, the back key mirrors the back button: it goes back in web
     * history and reveals Close, or finishes. In that case it always consumes the event. Without a
     * fragment or WebView it falls back to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (enableBackStyle && keyCode == KeyEvent.KEYCODE_BACK) {
            if (webFragment == null) {
                return super.onKeyDown(keyCode, event);
            }
            if (webFragment.getmWebView() == null) {
                return super.onKeyDown(keyCode, event);
            }
            if (webFragment.getmWebView().canGoBack()) {
                // 返回上一页面
                webFragment.getmWebView().goBack();
                btnClose.setVisibility(View.VISIBLE);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
