/*
 * Hosts a bridge WebView inside a pull-to-refresh container and turns JSON messages from the page
 * into native actions. Page scripts call the registered nativeHandler with a JSON object; its
 * action field selects a branch in dealBridgeACtion, which runs on the UI thread and replies
 * through the CallBackFunction with a JSON map keyed either errno/errmsg or code/msg. Actions that
 * open another screen (camera, photo picker, scanner, video picker) store their callback in a
 * field and finish in onActivityResult. There picked or captured photos are compressed with Luban,
 * and photos or videos with a thumbnail are uploaded, before the stored callback is answered.
 * Lifecycle and EventBus events travel the other way through sendCMDToH5, which calls the page's
 * jsHandler. Many actions first pass through an AndPermission request and only do their work once
 * it is granted.
 */
package com.evtevel.dianwu.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.hjhrq1991.library.tbs.BridgeHandler;
import com.hjhrq1991.library.tbs.CallBackFunction;
import com.hjhrq1991.library.tbs.DefaultHandler;
import com.hjhrq1991.library.tbs.SimpleBridgeWebViewClientListener;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.jpay.JPay;
import com.lanverix.commonlib.base.EvEvent;
import com.lanverix.commonlib.base.EvNavgationActivity;
import com.lanverix.commonlib.base.EvPageParam;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.http.UploadFileResponse;
import com.lanverix.commonlib.util.EvCommonUtil;
import com.lanverix.commonlib.util.EvDateTimeUtil;
import com.lanverix.commonlib.util.EvFileUtil;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;
import com.lanverix.commonlib.util.EvToastUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.evtevel.dianwu.R;
import com.evtevel.dianwu.activity.CameraActivity;
import com.evtevel.dianwu.activity.ChatActivity;
import com.evtevel.dianwu.activity.EvTbsWebActivity;
import com.evtevel.dianwu.activity.PhotoViewMainActivity;
import com.evtevel.dianwu.activity.ShareActivity;
import com.evtevel.dianwu.activity.VideoActivity;
import com.evtevel.dianwu.api.AuthCheckResponse;
import com.evtevel.dianwu.api.LoginResponse;
import com.evtevel.dianwu.bean.UserInfo;
import com.evtevel.dianwu.bt.PrinterUtils;
import com.evtevel.dianwu.business.LoginBusiness;
import com.evtevel.dianwu.business.OtherBusiness;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.evtevel.dianwu.util.AppUtils;
import com.evtevel.dianwu.util.BlurBuilderUtils;
import com.evtevel.dianwu.util.EvAnalysisUtil;
import com.evtevel.dianwu.util.EvNetworkConfig;
import com.evtevel.dianwu.util.FileDownloader;
import com.evtevel.dianwu.util.FileUtils;
import com.evtevel.dianwu.util.GifSizeFilter;
import com.evtevel.dianwu.util.GlideCacheImageAsyncTask;
import com.evtevel.dianwu.util.GlideV4Engine;
import com.evtevel.dianwu.util.LanveRixEncryptUtil;
import com.evtevel.dianwu.util.PhotoBitmapUtils;
import com.evtevel.dianwu.util.RuntimeRationale;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import cpcl.PrinterHelper;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import me.iwf.photopicker.PhotoPicker;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

/**
 * Implements the base fragment's hooks (setContentView, findViews, setListeners, initData,
 * lazyLoadData); AppBaseFragment decides when they run. Several fields are shared between a bridge
 * handler and a later callback: uploadImageCallBack and uploadImageObjectKey for uploads,
 * saoyisaoCallBack for scans, wechatAuthCodeCB for the auth code, mUploadMessage for the page's
 * file input. Each holds one pending request, so a second request of the same kind replaces the
 * first one's callback.
 */
public class EvTbsWebFragment extends AppBaseFragment {
    /**
     * Request code given to the app-settings screen opened by setPermission; onActivityResult
     * matches it only to log the result code.
     */
    protected static final int REQUEST_CODE_SETTING = 999;
    /**
     * Page address taken from the "url" argument in onCreateView; lazyLoadData loads it only when
     * it is non-empty.
     */
    private String mUrl = null;
    private String mTitle = null;
    //是否使用腾讯的进度条
    private boolean isEnableProgress = false;
    //页面是否自动加加载动画
    private ProgressBar mProgressBar;
    /**
     * Drawable shared by the progress bar and onProgressChanged, which sets its level on the
     * 0–10000 scale that ClipDrawable uses. It is kept across findViews so that a color chosen
     * earlier through setProgressColor is not lost.
     */
    private ClipDrawable clipDrawable;
    //是否需要下拉刷新
    public boolean enablePullToRefresh = false;
    /**
     * Set true by onPageFinished and false by onReceivedError, so it reflects the outcome of the
     * most recent load event.
     */
    private boolean isWebLoadSuccess = false;

    /**
     * Registering here is what lets onEventMainThread receive AppEvent posts; onDestroy
     * unregisters it, so the two calls must stay paired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Reads url and title before the base class builds the view. The fragment must be created with
     * an arguments bundle, because getArguments() is dereferenced without a check.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mUrl = getArguments().getString("url");
        mTitle = getArguments().getString("title");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Inflates the layout that holds both the refresh container and the bridge WebView; findViews
     * looks both up by id in this root.
     */
    @Override
    protected View setContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        EvLog.i(TAG, "EvWebFragment->onCreateView");
        View root = inflater.inflate(R.layout.fragment_tbs_webview, container, false);
        return root;
    }


    @Override
    public void setListeners() {

    }

    /**
     * Looks up the container and WebView, adds a thin progress bar, configures the bridge through
     * setupBridgeView, and then sets up pull-to-refresh. The WebView must exist before
     * setupBridgeView, because every setting and handler is applied to it.
     */
    @Override
    public void findViews() {
        mWebViewContainer = (PtrClassicFrameLayout) getView(R.id.bridge_tbs_webview_container);
        mWebView = (TbsBridgeWebView) getView(R.id.bridge_tbs_webview);
        //下面是自己加入的样式
        mProgressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        // A match-parent, 1-pixel-high bar pinned to the top, so loading progress shows as a line
        // across the page's top edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mProgressBar.setLayoutParams(params);
        // A new drawable is built only when none exists. A color passed to setProgressColor before
        // the views were created therefore survives; otherwise the theme color is used.
        if (clipDrawable == null) clipDrawable = new ClipDrawable(new ColorDrawable(getResources().getColor(R.color.common_theme_color)), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        mProgressBar.setProgressDrawable(clipDrawable);

        // Adding the bar as a child of the WebView makes it overlay the page instead of taking
        // layout space in the container.
        mWebView.addView(mProgressBar);
        //初始化WebView
        setupBridgeView();


        // Refresh tuning: a drag moves the header at 1/1.7 of the finger distance, refresh
        // triggers at 1.2 times the header height, and the header closes in 200 ms or 1000 ms.
        // With setPullToRefresh(false) the refresh starts on release rather than while still
        // pulling, and the header is not kept visible while refreshing.
        mWebViewContainer.setResistance(1.7f);
        mWebViewContainer.setRatioOfHeaderHeightToRefresh(1.2f);
        mWebViewContainer.setDurationToClose(200);
        mWebViewContainer.setDurationToCloseHeader(1000);
        mWebViewContainer.setPullToRefresh(false);
        mWebViewContainer.setKeepHeaderWhenRefresh(false);
        // Keys the "last updated" time shown by the classic header to this fragment, so each
        // fragment shows its own time.
        mWebViewContainer.setLastUpdateTimeRelateObject(this);

        // Header with 15 dp top padding. It is registered both as the header view and as a UI
        // handler, because only the handler registration lets it show pull and release states.
        final PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getActivity());
        int padding15 = PtrLocalDisplay.dp2px(15);
        header.setPadding(0, padding15, 0, 0);
        mWebViewContainer.setHeaderView(header);
        mWebViewContainer.addPtrUIHandler(header);


        // Horizontal drags are ignored by the refresh container, so sideways scrolling in the page
        // does not start a pull.
        mWebViewContainer.disableWhenHorizontalMove(true);
        // checkCanDoRefresh is asked before each pull. onRefreshBegin reloads the page, and
        // onPageFinished later calls refreshComplete to close the header.
        mWebViewContainer.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the page opted in and the web content is at its
                // very top. For example, a scroll offset of 40 returns false, so the drag scrolls
                // the page instead of pulling the header.
                if (!enablePullToRefresh || mWebView.getWebScrollY() != 0) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reloads 100 ms after the refresh starts instead of at once; reloadWebView checks
                // for a null view because the fragment may be destroyed within that delay.
                frame.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        reloadWebView();
                    }
                }, 100);
            }
        });
    }

    /**
     * Null-safe because mWebView is cleared in onDestroy, and delayed callers such as the refresh
     * runnable may run after that.
     */
    public void reloadWebView() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    /**
     * Set in findViews, cleared in onDestroy, and exposed through getmWebView; any code that runs
     * late must check it for null.
     */
    protected TbsBridgeWebView mWebView;

    /**
     * Tells the page it has been loaded by sending the PageStatusChange command with "onLoad";
     * sendCMDToH5 drops it if the view is gone.
     */
    @Override
    public void initData() {

        sendCMDToH5("PageStatusChange", "onLoad");//声明自己载入了
    }

    /**
     * Swaps in a new clip drawable of the given color. If the bar does not exist yet, findViews
     * will pick up this drawable, because it only creates one when the field is null.
     */
    public void setProgressColor(int color) {
        clipDrawable = new ClipDrawable(new ColorDrawable(color), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        if (mProgressBar != null) {
            mProgressBar.setProgressDrawable(clipDrawable);
        }
    }

    /**
     * The URL is loaded here rather than in findViews, so the page fetch is deferred to the base
     * fragment's lazy-load moment; the cookie is read only to log it.
     */
    @Override
    public void lazyLoadData() {
        EvLog.i(TAG, "Fragment懒加载");
        if (EvCommonUtil.isNotNullOrZeroLenght(mUrl)) {
            EvLog.i(TAG, "加载网页:" + mUrl);
            String cookie = CookieManager.getInstance().getCookie(mUrl);
            EvLog.i(TAG, "加载网页的Cookie:" + cookie);
            mWebView.loadUrl(mUrl);
        }
    }


    private PtrClassicFrameLayout mWebViewContainer;

    /**
     * The WebView and its JavaScript timers are resumed before super.onResume, so the page is
     * running again when the base class resumes.
     */
    @Override
    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
            mWebView.resumeTimers();
        }
        super.onResume();
    }

    /**
     * The mirror of onResume: the WebView and its timers are paused before the base class pauses.
     */
    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
            mWebView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    public void onEvent(EvEvent evEvent) {

    }

    /**
     * 自定义事件响应
     *
     * @param evEvent 事件
     */
    public void onEventMainThread(AppEvent evEvent) {
        // Forwards app foreground and background changes to the page, and hands a WeChat auth code
        // to the callback saved by handleWechatCodeLogin. Other event types fall through with no
        // effect.
        int eventType = evEvent.eventType;
        switch (eventType) {
            case AppEvent.EVENT_APP_ENTER_FOREGROUND:
                //进入前台
                sendCMDToH5("PageStatusChange", "onGo2Foreground");
                break;
            case AppEvent.EVENT_APP_ENTER_BACKGROUND:
                //进入后台
                sendCMDToH5("PageStatusChange", "onGo2Background");
                break;
            case AppEvent.EVENT_WECHAT_AUTH_TOKEN:
                String code = (String) evEvent.data;
                // An empty code ends handling silently, without answering the waiting page
                // callback.
                if (EvStringUtil.isEmpty(code)) {
                    return;
                }
                if (wechatAuthCodeCB != null) {
                    //H5没有等待则不执行
                    EvLog.i(TAG, "微信登录 code:" + code);
                    // For example, the code "abc" becomes
                    // {"errno":0,"errmsg":"微信授权成功","data":"abc"}; the field keeps the callback
                    // after this call.
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("errno", 0);
                    resultMap.put("errmsg", "微信授权成功");
                    resultMap.put("data", code);
                    wechatAuthCodeCB.onCallBack(EvGsonUtil.toJson(resultMap));
                }
                break;
        }

    }

    /**
     * Tells the page it is unloading while the view still exists, then loads a blank document and
     * clears history to stop the current page. Next it detaches and destroys the view, and finally
     * releases any pending file-chooser callback. Unregistering from EventBus comes last, after
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        sendCMDToH5("PageStatusChange", "onUnload");

        if (mWebView != null) {
            // An empty document replaces the page before destroy, so its scripts and media stop
            // rather than running until the engine tears down.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            // The view is removed from its parent before destroy, as the WebView API expects a
            // detached view when destroy is called.
            mWebViewContainer.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        // A pending file chooser must receive a value exactly once; passing null tells the page
        // the selection was cancelled, so its file input is not left waiting.
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        if (uploadImageCallBack != null) {
            uploadImageCallBack = null;
        }

        super.onDestroy();
        EventBus.getDefault().unregister(this);//解除注册
    }

    /**
     * Lets the host activity observe page events. Returning true from shouldOverrideUrlLoading
     * stops the bridge client's default handling of that URL.
     */
    public interface EvWebFragmentListener {
        void onWebViewTitleLoaded(String title);

        //页面开始载入
        void onPageStarted(WebView view, String url, Bitmap favicon);

        //加载成功
        void onPageFinished(WebView view, String url);

        //加载失败
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        //是否拦截URL的跳转
        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    private EvWebFragmentListener webFragmentListener;

    public boolean isEnableProgress() {
        return isEnableProgress;
    }

    /**
     * Updates the flag and, if the bar already exists, shows or hides it immediately;
     * onProgressChanged reads the flag on every progress step.
     */
    public void setEnableProgress(boolean enableProgress) {
        isEnableProgress = enableProgress;
        if (mProgressBar != null) {
            if (this.isEnableProgress) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }

    }

    public boolean isEnablePullToRefresh() {
        return enablePullToRefresh;
    }

    /**
     * Takes effect on the next pull, because checkCanDoRefresh reads the field each time; the page
     * can also set it through the "ui" action.
     */
    public void setEnablePullToRefresh(boolean enablePullToRefresh) {
        this.enablePullToRefresh = enablePullToRefresh;
    }

    public EvWebFragmentListener getWebFragmentListener() {
        return webFragmentListener;
    }

    public void setWebFragmentListener(EvWebFragmentListener webFragmentListener) {
        this.webFragmentListener = webFragmentListener;
    }

    /**
     * Applies engine settings, installs the client listener and chrome client, and registers
     * nativeHandler. JavaScript must be enabled for the bridge to exchange messages at all.
     */
    private void setupBridgeView() {
        mWebView.getSettings().setJavaScriptEnabled(true);//支持JS
        mWebView.getSettings().setSaveFormData(false);//保存表单数据
        mWebView.getSettings().setSavePassword(false);//保存密码
        mWebView.getSettings().setSupportZoom(false);//设置是否支持缩放
        mWebView.getSettings().setBuiltInZoomControls(true);//启用内置缩放装置
        mWebView.getSettings().setDisplayZoomControls(false);//隐藏原生的缩放控件
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //不允许加载混合内容
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置布局算法
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Appends a fixed token to the engine's default user agent, so pages and servers can tell
        // by the UA string that they run inside this app.
        String ua = mWebView.getSettings().getUserAgentString();
        mWebView.getSettings().setUserAgentString(ua + " origin/SouDaiLi");

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存模式
        mWebView.getSettings().setDomStorageEnabled(true);
        //开启Javascript支持Websql存储
        mWebView.getSettings().setDatabaseEnabled(true);
        //开启Javascript支持Web Application Cache存储
        mWebView.getSettings().setAppCacheEnabled(true);

        //允许在WebView中访问文件
        mWebView.getSettings().setAllowFileAccess(true);
        // Long.MAX_VALUE sets no app-side limit on the application cache size.
        mWebView.getSettings().setAppCacheMaxSize(Long.MAX_VALUE);//设置缓存的大小

        mWebView.setBridgeWebViewClientListener(new SimpleBridgeWebViewClientListener() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL is never overridden. Otherwise the host listener decides first, and
                // only if it declines does the bridge client's default handling run.
                if (url == null) return false;
                //自定义点击URL处理事件
                if (webFragmentListener != null) {
                    if (webFragmentListener.shouldOverrideUrlLoading(view, url)) {
                        return true;
                    }
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (webFragmentListener != null) {
                    webFragmentListener.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                EvLog.i("TbsWebFragment onPageFinished");
                // Marks the load as successful and injects the app version before the host
                // listener is told, so the page and the host both see a finished page.
                isWebLoadSuccess = true;

                //说明加载成功,注入版本
                EvLog.d(TAG, "注入版本信息");
                String javaCode = "javascript:window.appVersion=\"" + EvCommonUtil.getAppVersionName(getActivity()) + "." + EvCommonUtil.getAppVersionCode(getActivity()) + "\";console.log(\"版本信息注入成功\")";
                view.loadUrl(javaCode);


                if (webFragmentListener != null) {
                    webFragmentListener.onPageFinished(view, url);
                }
                // Closes the refresh header if this load was started by a pull; when no refresh is
                // running the call has no visible effect.
                if (mWebViewContainer != null) {
                    mWebViewContainer.refreshComplete();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Clears the success flag before notifying the host, so a host that checks state
                // inside its callback sees the failure.
                isWebLoadSuccess = false;

                if (webFragmentListener != null) {
                    webFragmentListener.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public boolean onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Primary error codes 0–4 each map to a message that is only logged, and any other
                // code keeps the generic text. In every case the handler is cancelled, so the page
                // is not loaded, and true is returned.
                int error = sslError.getPrimaryError();
                String strError = "证书错误";
                switch (error) {
                    case 0:
                        strError = "证书无效";
                        break;
                    case 1:
                        strError = "证书过期";
                        break;
                    case 2:
                        strError = "网站名称与证书不一致";
                        break;
                    case 3:
                        strError = "证书颁发机构不受信任";
                        break;
                    case 4:
                        strError = "证书日期无效";
                        break;
                }
                EvLog.e(TAG, "onReceivedSslError:" + strError);
                sslErrorHandler.cancel();
                return true;

            }
        });

        // Bridge messages sent without a handler name are routed to DefaultHandler; named calls go
        // to nativeHandler below.
        mWebView.setDefaultHandler(new DefaultHandler());
        // Handles titles, progress and file-input requests; see MyTbsWebChromeClient.
        mWebView.setWebChromeClient(new MyTbsWebChromeClient());

        mWebView.registerHandler("nativeHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                EvLog.e(TAG, "js调用参数:" + data);
                // The page's JSON is parsed into a map by Gson, so every JSON number arrives as a
                // Double. That is why the handlers read numbers with
                // Double.valueOf(...).intValue(); for example, "count":3 arrives as 3.0.
                final Map<String, Object> request = EvGsonUtil.toType(data, HashMap.class);
                // A missing or empty action is answered at once with code "-1" and is not posted
                // to the UI thread.
                if (EvStringUtil.isEmpty((String) request.get("action"))) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("code", "-1");
                    resultMap.put("msg", "暂不支持此功能");
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(EvGsonUtil.toJson(resultMap));
                    }
                    return;
                }
                //execute main Thread
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        dealBridgeACtion(request, callBackFunction);
                    }
                });

            }
        });

    }

    /**
     * Requests the storage group and runs the task only once it is granted. On denial the user
     * sees a toast, and if the permission is permanently denied a dialog offers the settings
     * screen; the task does not run, so the page's callback gets no reply on that path.
     */
    protected void requestStrongPermission(final Runnable runnable) {
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .rationale(new RuntimeRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Log.e(TAG, "用户同意授权");
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Log.e(TAG, "用户拒绝授权");
                        Toast.makeText(getContext(), "由于您拒绝授权，相关功能无法使用~", Toast.LENGTH_SHORT).show();
                        if (AndPermission.hasAlwaysDeniedPermission(getActivity(), permissions)) {
                            Log.w(TAG, "!!!弹窗再次向用户索取权限");
                            showSettingDialog(getActivity(), permissions);
                        }
                    }
                })
                .start();
    }

    protected void showSettingDialog(Context context, List<String> permissions) {
        // The dialog lists the denied permissions in readable form through
        // Permission.transformText; it cannot be cancelled, so the user must pick Settings or
        // Cancel.
        String message = "为了您能够正常使用本软件，请授权以下权限\n" + Permission.transformText(context, permissions);
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPermission();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    //跳转到应用权限设置页
    protected void setPermission() {
        // Opens the app's permission settings with request code 999, which onActivityResult only
        // logs.
        AndPermission.with(this).runtime().setting().start(REQUEST_CODE_SETTING);
    }

    /**
     * Requests the Bluetooth admin, Bluetooth and fine-location permissions. The task runs
     * directly on the grant callback's thread, unlike the camera and audio variants, which hop to
     * the UI thread; denial only shows a toast and logs.
     */
    protected void requestBlueToothPermission(final Runnable runnable) {
        AndPermission.with(this)
                .runtime()
                .permission("android.permission.BLUETOOTH_ADMIN",
                        "android.permission.BLUETOOTH",
                        "android.permission.ACCESS_FINE_LOCATION")
                .rationale(new RuntimeRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Log.e(TAG, "用户同意授权");
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Log.e(TAG, "用户拒绝授权");
                        Toast.makeText(getContext(), "由于您拒绝授权，相关功能无法使用~", Toast.LENGTH_SHORT).show();
                        if (AndPermission.hasAlwaysDeniedPermission(getActivity(), permissions)) {
                            Log.w(TAG, "!!!弹窗再次向用户索取权限");
                        }
                    }
                })
                .start();
    }

    /**
     * Requests the camera, storage and microphone groups. The task runs via runOnUiThread, because
     * callers start activities from it; denial shows a toast and, for permanent denial, only logs.
     */
    protected void requestCamarePermission(final Runnable runnable) {
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.CAMERA, Permission.Group.STORAGE, Permission.Group.MICROPHONE)
                .rationale(new RuntimeRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Log.e(TAG, "用户同意授权");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (runnable != null) {
                                    runnable.run();
                                }
                            }
                        });
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Log.e(TAG, "用户拒绝授权");
                        Toast.makeText(getContext(), "没有权限无法操作呦~", Toast.LENGTH_SHORT).show();
                        if (AndPermission.hasAlwaysDeniedPermission(getActivity(), permissions)) {
                            Log.w(TAG, "!!!弹窗再次向用户索取权限");
                        }
                    }
                })
                .start();
    }

    /**
     * Requests the storage and microphone groups with the same UI-thread hop and denial handling
     * as the camera variant.
     */
    protected void requestAudioPermission(final Runnable runnable) {
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.STORAGE, Permission.Group.MICROPHONE)
                .rationale(new RuntimeRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Log.e(TAG, "用户同意授权");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (runnable != null) {
                                    runnable.run();
                                }
                            }
                        });
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Log.e(TAG, "用户拒绝授权");
                        Toast.makeText(getContext(), "没有权限无法操作呦~", Toast.LENGTH_SHORT).show();
                        if (AndPermission.hasAlwaysDeniedPermission(getActivity(), permissions)) {
                            Log.w(TAG, "!!!弹窗再次向用户索取权限");
                        }
                    }
                })
                .start();
    }

    /**
     * Dispatches on the action string. "toast", "upload_image", "save_image", "save_images",
     * "push_web", "invalid_token" and "event" must match exactly, while every other action is
     * matched ignoring case. Replies use either errno/errmsg or code/msg keys depending on the
     * branch, and an unknown action gets code "-1".
     */
    private void dealBridgeACtion(final Map<String, Object> request, final CallBackFunction callBackFunction) {
        String action = (String) request.get("action");
        if (action.equals("toast")) {
            // Shows the data string as a toast; no reply is sent.
            showToast((String) request.get("data"));
        } else if (action.equalsIgnoreCase("startScanPrinter")) {
            //开始扫描蓝牙连接打印机
            requestBlueToothPermission(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "==== 获取蓝牙权限成功 ======");
                    PrinterUtils.getInstance().init(getActivity(), getmWebView());
                    PrinterUtils.getInstance().startScan(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            });

        } else if (action.equalsIgnoreCase("stopScanPrinter")) {
            //停止扫描
            PrinterUtils.getInstance().stopDiscover();
        } else if (action.equalsIgnoreCase("connectPrinter")) {
            // The page sends data {"name":...,"mac":...}. A missing map or an empty field gives
            // errno 1; otherwise connectPrinter's boolean result picks errno 0 (connected) or
            // errno 2 (failed).
            String printerMac = null;
            String printerName = null;
            Map<String, Object> data = (Map<String, Object>) request.get("data");
            if (data != null) {
                printerName = data.get("name").toString();
                printerMac = data.get("mac").toString();
            }
            if (EvStringUtil.isEmpty(printerName) || EvStringUtil.isEmpty(printerMac)) {
                Map<String, Object> result = new HashMap<>();
                result.put("errno", 1);
                result.put("errmsg", "打印机参数有误");
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                }
                return;
            }
            if (PrinterUtils.getInstance().connectPrinter(printerName, printerMac)) {
                Map<String, Object> result = new HashMap<>();
                result.put("errno", 0);
                result.put("errmsg", "连接成功");
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                }
            } else {
                Map<String, Object> result = new HashMap<>();
                result.put("errno", 2);
                result.put("errmsg", "打印机连接失败");
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                }
            }


        } else if (action.equalsIgnoreCase("currentPrinterInfo")) {
            //获取当前打印机相关信息
            try {
                // The printer counts as connected only if the printer library reports an open port
                // and PrinterUtils has a current printer. The reply is errno 1 when either check
                // fails, errno 0 with data {mac,name} when both pass, and errno 2 if either call
                // throws.
                boolean isOpend = PrinterHelper.IsOpened();
                EvLog.d("当前打印机是否打开了？" + isOpend);

                PrinterUtils.PrinterInfo printerInfo = PrinterUtils.getInstance().currentConnectedPrinter();
                if (!isOpend || printerInfo == null) {//判断是否连接
                    EvLog.d("当前打印机未连接");
                    Map<String, Object> result = new HashMap<>();
                    result.put("errno", 1);
                    result.put("errmsg", "当前未连接打印机");
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                    }
                } else {
                    Map<String, Object> result = new HashMap<>();
                    result.put("errno", 0);
                    result.put("errmsg", "打印机信息获取成功");
                    Map<String, Object> printer = new HashMap<>();
                    printer.put("mac",printerInfo.mac);
                    printer.put("name",printerInfo.name);
                    result.put("data",printer);
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                    }
                }

            } catch (Exception e) {
                EvLog.e("获取打印机信息异常：" + e.toString());
                Map<String, Object> result = new HashMap<>();
                result.put("errno", 2);
                result.put("errmsg", "获取打印机信息异常");
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                }
            }


        } else if (action.equalsIgnoreCase("sendPrintData")) {
            // 发送相关的数据进行打印
            String printData = (String) request.get("data");
            // The data must be a non-empty print string, otherwise errno 1. A nonzero status from
            // getstatus stops printing with errno 5 and a toast chosen by status; for example,
            // status 2 replies "当前打印机状态错误2" and shows the paper-out toast.
            if (EvStringUtil.isEmpty(printData)) {
                Map<String, Object> result = new HashMap<>();
                result.put("errno", 1);
                result.put("errmsg", "无效的打印数据");
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                }
                return;

            }
            try {
                int status = PrinterHelper.getstatus();
                EvLog.d("当前打印机的状态:" + status);
                if (status != 0) {
                    Map<String, Object> result = new HashMap<>();
                    result.put("errno", 5);
                    result.put("errmsg", "当前打印机状态错误" + status);
                    if (status == 0x02) {
                        EvToastUtil.showShort(getContext(), "打印机缺纸");
                    } else if (status == 0x06) {
                        EvToastUtil.showShort(getContext(), "打印机未合盖");
                    } else if (status == -1) {
                        EvToastUtil.showShort(getContext(), "打印机未连接");
                        // Status -1 means the printer reports no connection, so the stored
                        // connection is dropped and a later connectPrinter starts fresh.
                        PrinterUtils.getInstance().disConnectedPrinter();//断开连接,后期重连
                    } else {
                        EvToastUtil.showShort(getContext(), "打印机出了点问题");
                    }

                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                    }
                    return;
                }

                // The success toast and reply follow printText and Print only when neither throws;
                // an exception from either goes to the catch block and replies errno 2.
                EvToastUtil.showShort(getContext(), "发送成功");
                PrinterHelper.printText(printData);
                PrinterHelper.Print();

                Map<String, Object> result = new HashMap<>();
                result.put("errno", 0);
                result.put("errmsg", "发送打印数据成功");
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                }
            } catch (Exception e) {
                e.printStackTrace();
                EvToastUtil.showShort(getContext(), "打印异常");

                Map<String, Object> result = new HashMap<>();
                result.put("errno", 2);
                result.put("errmsg", "打印异常");
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                }
                return;
            }


        } else if (action.equalsIgnoreCase("saoyisao")) {
            // The scan result arrives later through onActivityResult, using the callback that
            // handleSaoYiSao stores.
            handleSaoYiSao(request, callBackFunction);
        } else if (action.equalsIgnoreCase("wechat_auth")) {
            handleWechatLogin(request, callBackFunction);
        } else if (action.equalsIgnoreCase("wechat_auth_code")) {
            handleWechatCodeLogin(request, callBackFunction);
        } else if (action.equalsIgnoreCase("phone")) {
            handlePhoneCall(request, callBackFunction);
        } else if (action.equalsIgnoreCase("share")) {
            handleShare(request, callBackFunction);
        } else if (action.equalsIgnoreCase("shareMall")) {
            handleShareMall(request, callBackFunction);
        } else if (action.equalsIgnoreCase("copy")) {
            handleCopy(request, callBackFunction);
        } else if (action.equalsIgnoreCase("paste")) {
            handlePaste(request, callBackFunction);
        } else if (action.equals("upload_image")) {
            handleUploadImage(request, callBackFunction);
        } else if (action.equals("save_image")) {
            // Saving an image writes to storage, so the handler runs only after the storage
            // permission is granted, on the grant callback's thread.
            requestStrongPermission(new Runnable() {
                @Override
                public void run() {
                    handleSaveImage(request, callBackFunction);
                }
            });

        } else if (action.equals("save_images")) {
            //保存多张图片
            requestStrongPermission(new Runnable() {
                @Override
                public void run() {
                    handleSaveImages(request, callBackFunction);
                }
            });
        } else if (action.equals("push_web")) {
            handlePushWeb(request, callBackFunction);
        } else if (action.equalsIgnoreCase("pop_web")) {
            handlePopWeb(request, callBackFunction);
        } else if (action.equals("invalid_token")) {
            // Only hosts of type AppNavgationActivity show the invalid-token dialog; under any
            // other host the action is ignored and no reply is sent.
            if (AppNavgationActivity.class.isAssignableFrom(mAttachActivity.getClass())) {
                ((AppNavgationActivity) mAttachActivity).showInvalidUserTokenDialog();
            }
        } else if (action.equals("event")) {
            handleEvent(request, callBackFunction);
        } else if (action.equalsIgnoreCase("version")) {
            //返回版本号
            Map<String, Object> result = new HashMap<>();
            // The reply has no errno or code key; for example, version name "2.3.1" and code 45
            // give {"main_version":"2.3.1","sub_version":"45"}, with the code sent as a string.
            result.put("main_version", EvCommonUtil.getAppVersionName(getActivity()));
            result.put("sub_version", "" + EvCommonUtil.getAppVersionCode(getActivity()));
            if (callBackFunction != null) {
                callBackFunction.onCallBack(EvGsonUtil.toJson(result));
            }
        } else if (action.equalsIgnoreCase("user_info")) {
            handleUserInfo(request, callBackFunction);
        } else if (action.equalsIgnoreCase("user_logout")) {
            //退出登录
            handleLogout(request, callBackFunction);
        } else if (action.equalsIgnoreCase("wxpay")) {
            handleWechatPay(request, callBackFunction);
        } else if (action.equalsIgnoreCase("alipay")) {
            handleAliPay(request, callBackFunction);
        } else if (action.equalsIgnoreCase("authvertify")) {
            handleAuthvertify(request, callBackFunction);
        } else if (action.equalsIgnoreCase("encrypt")) {
            handleEncrypt(request, callBackFunction);
        } else if (action.equalsIgnoreCase("ui")) {
            handleUI(request, callBackFunction);
        } else if (action.equalsIgnoreCase("navigation")) {
            handleNavigation(request, callBackFunction);
        } else if (action.equalsIgnoreCase("imagePreview")) {
            handleImagePreview(request, callBackFunction);
        } else if (action.equalsIgnoreCase("takePhoto")) {
            //拍照
            handleTakePhoto(request, callBackFunction);
        } else if (action.equalsIgnoreCase("recordView")) {
            handleRecordView(request, callBackFunction);
        } else if (action.equalsIgnoreCase("audioPlay")) {
            //播放声音
            handleAudioPlay(request, callBackFunction);
        } else if (action.equalsIgnoreCase("takeVideo")) {
            //录制视频
            handleTakeVideo(request, callBackFunction);
        } else if (action.equalsIgnoreCase("playVideo")) {
            //播放视频
            handlePlayVideo(request, callBackFunction);
        } else if (action.equalsIgnoreCase("alert")) {
            //弹框提示信息
            handleAlert(request, callBackFunction);
        } else if (action.equalsIgnoreCase("bindAlias")) {
            //绑定别名
            handleBindAlias(request, callBackFunction);
        } else if (action.equalsIgnoreCase("openApp")) {
            //打开APP微信,支付宝
            handleOpenApp(request, callBackFunction);
        } else if (action.equalsIgnoreCase("loginSuccess")) {
            handleLoginSuccess(request, callBackFunction);
        } else if (action.equalsIgnoreCase("msg_count")) {
            //未读消息计数
            handleMsgCount(request, callBackFunction);
        } else if (action.equalsIgnoreCase("delete_album")) {
            //删除相册
            handleDeleteAlbum(request, callBackFunction);
        } else {
            // Fallback for actions with no branch; the page gets code "-1" with the "not
            // supported" message.
            Map<String, Object> result = new HashMap<>();
            result.put("code", "-1");
            result.put("msg", "暂不支持此功能");
            if (callBackFunction != null) {
                callBackFunction.onCallBack(EvGsonUtil.toJson(result));
            }
        }
    }

    private void handleLoginSuccess(Map<String, Object> request, CallBackFunction callBackFunction) {
        Map<String, Object> data = (Map<String, Object>) request.get("data");
    }

    /**
     * Posts the unread count to other screens through EventBus as a string, without replying to
     * the page. A JSON number such as 3 arrives as the Double 3.0, so the posted text is "3.0".
     */
    private void handleMsgCount(Map<String, Object> request, CallBackFunction callBackFunction) {
        if (request.get("data") != null) {
            String msg = request.get("data").toString();

            //通知小红点
            AppEvent appEvent = new AppEvent();
            appEvent.eventType = AppEvent.EVENT_MESSAGE_COUNT;
            appEvent.data = msg;
            EventBus.getDefault().post(appEvent);
        }
    }

    private void handleDeleteAlbum(Map<String, Object> request, CallBackFunction callBackFunction) {
        // Asks for confirmation before deleting. Touching outside does not close the dialog, and
        // the key listener consumes a back press whose repeat count is 0, so the dialog is closed
        // only through its button.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .content("确认删除点物相册的所有图片吗?")
                .canceledOnTouchOutside(false)
                .positiveText(R.string.sure)
                .keyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                            return true;
                        }
                        return false;
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                })
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Only the positive action deletes. Deletion runs on a new thread, because
                        // the directory may hold many files, and the progress dialog and toast are
                        // updated back on the UI thread; the page gets no reply.
                        if (which == DialogAction.POSITIVE) {
                            //确认
                            EvLog.i(TAG, "确认清除相册");

                            showProgressDialog("正在删除");

                            //删除相册下所有图片
                            Thread deleteAlbumThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    FileUtils.deleteDirectory(FileUtils.getAppSDcardPath());
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgressDialog();
                                            showToast("删除相册成功");
                                        }
                                    });

                                }
                            });
                            deleteAlbumThread.start();

                        }

                    }
                })
                .show();

    }

    /**
     * Replies with code "0" and adds msg and data only when they are non-null; for example,
     * callBackSuccess(cb, "操作成功", null) sends {"code":"0","msg":"操作成功"}.
     */
    private void callBackSuccess(CallBackFunction callBackFunction, String message, Object data) {
        if (callBackFunction != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("code", "0");
            if (message != null) {
                result.put("msg", message);
            }
            if (data != null) {
                result.put("data", data);
            }

            callBackFunction.onCallBack(EvGsonUtil.toJson(result));
        }

    }

    /**
     * Null arguments fall back to code "1" and the generic failure message; for example,
     * callBackError(cb, -1, "参数有误", null) sends {"code":"-1","msg":"参数有误"}.
     */
    private void callBackError(CallBackFunction callBackFunction, Integer errno, String message, Object data) {
        if (callBackFunction != null) {
            Map<String, Object> result = new HashMap<>();
            if (errno != null) {
                result.put("code", "" + errno);
            } else {
                result.put("code", "1");
            }
            if (message != null) {
                result.put("msg", message);
            } else {
                result.put("msg", "操作失败");
            }

            if (data != null) {
                result.put("data", data);
            }
            callBackFunction.onCallBack(EvGsonUtil.toJson(result));
        }
    }

    private void handleBindAlias(Map<String, Object> request, CallBackFunction callBackFunction) {
        Map<String, Object> data = (Map<String, Object>) request.get("data");
        if (data != null) {
            String name = data.get("name").toString();
        }
    }

    /**
     * Opens the WeChat or Alipay client named by data.app ("wechat" or "alipay", ignoring case)
     * after checking that its package is installed. An empty name replies code "-1", any other
     * name does nothing, and a successful open sends no reply.
     */
    private void handleOpenApp(Map<String, Object> request, CallBackFunction callBackFunction) {
        Map<String, Object> data = (Map<String, Object>) request.get("data");
        if (data != null) {
            String app = data.get("app").toString();
            if (EvStringUtil.isEmpty(app)) {
                callBackError(callBackFunction, -1, "参数有误", null);
                return;
            }

            if (app.equalsIgnoreCase("wechat")) {
                if (AppUtils.isApplicationAvilible(getActivity(), "com.tencent.mm")) {
                    IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
                    api.openWXApp();
                } else {
                    EvToastUtil.showShort(getActivity(), "您没有安装微信，请先安装");
                }

            } else if (app.equalsIgnoreCase("alipay")) {
                if (AppUtils.isApplicationAvilible(getActivity(), "com.eg.android.AlipayGphone")) {
                    try {
                        Uri uri = Uri.parse("alipays://");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        new AlertDialog.Builder(getActivity()).setMessage("未检测到支付宝客户端，请安装后重试。").setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                            }
                        }).setNegativeButton("取消", null).show();
                    }
                } else {
                    EvToastUtil.showShort(getActivity(), "您没有安装支付宝，请先安装");
                }
            }


        }
    }

    private void handleAlert(Map<String, Object> request, CallBackFunction callBackFunction) {
        Map<String, Object> data = (Map<String, Object>) request.get("data");
        if (data != null) {
            // Shows data.message in a non-cancelable dialog with one OK button; an empty message
            // shows nothing, and the page gets no reply in either case.
            String message = data.get("message").toString();
            if (EvStringUtil.isNotEmpty(message)) {
                new MaterialDialog.Builder(mAttachActivity)
                        .title(R.string.app_name)
                        .iconRes(R.mipmap.ic_launcher)
                        .content(message)
                        .canceledOnTouchOutside(false)
                        .positiveText(R.string.sure)
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {


                            }
                        })
                        .onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }

        }
    }

    private void handlePlayVideo(Map<String, Object> request, CallBackFunction callBackFunction) {
        Map<String, Object> data = (Map<String, Object>) request.get("data");
        if (data != null) {
            // A missing videoUrl shows a toast; otherwise VideoActivity plays the address with its
            // cache option off. The page gets no reply.
            String videoUrl = data.get("videoUrl") == null ? null : data.get("videoUrl").toString();
            if (videoUrl == null) {
                Toast.makeText(getActivity(), "视频不存在~", Toast.LENGTH_LONG).show();
                return;
            }
            Log.i(TAG, "播放视频:" + videoUrl);
            Intent intent = new Intent(getActivity(), VideoActivity.class);
            intent.putExtra("useCache", false);
            intent.putExtra("video", videoUrl);
            startActivity(intent);

        }
    }

    /**
     * Saves the upload prefix and callback first, then lets the user choose between recording
     * (request 9999) and picking from the album (request 9998); both paths end in _doUploadVideo
     * and doUpload, which answer the saved callback.
     */
    private void handleTakeVideo(Map<String, Object> request, CallBackFunction callBackFunction) {

        Map<String, Object> data = (Map<String, Object>) request.get("data");
        if (data == null) {
            callBackError(callBackFunction, -1, "参数有误", null);
            return;
        }
        // data.type becomes the upload key prefix, defaulting to "video"; doUpload still puts .mp4
        // files under "video/" whatever prefix is stored.
        String path = (String) data.get("type");
        if (EvStringUtil.isEmpty(path)) {
            //默认
            path = "video";
        }
        uploadImageObjectKey = path;
        uploadImageCallBack = callBackFunction;

        // setPrimaryColor is a static XPopup setting, so this accent color also applies to popups
        // opened later, such as the photo source list.
        XPopup.setPrimaryColor(Color.parseColor("#915030"));
        new XPopup.Builder(getActivity())
                .asCenterList(null, new String[]{"录制", "从手机相册选择"}, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        if (position == 0) {
                            //录制
                            _startTakeVideo();
                        } else {
                            _chooseVideoFromAssets();
                        }
                    }
                })
                .show();


    }

    /**
     * Needs the camera, storage and microphone permissions; CameraActivity is started with its
     * album button hidden, and its result comes back as request 9999.
     */
    private void _startTakeVideo() {
        requestCamarePermission(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), CameraActivity.class);
                intent.putExtra("isShowAlbumButton", false);
                startActivityForResult(intent, 9999);
            }
        });
    }

    private void _chooseVideoFromAssets() {
        requestStrongPermission(new Runnable() {
            @Override
            public void run() {
                // Opens Matisse for a single video and returns the choice as request 9998. The
                // custom filter applies to MP4 items and rejects those longer than 120 s with a
                // toast: 120 * 1000L is 120000 ms, so a 121000 ms clip is refused and a 119000 ms
                // clip is accepted.
                Matisse.from(EvTbsWebFragment.this)
                        .choose(MimeType.ofVideo(), false)
                        .theme(R.style.Matisse_Dracula)
                        .showSingleMediaType(true)
                        .countable(true)
                        .captureStrategy(new CaptureStrategy(true, "com.evtevel.dianwu.fileprovider"))
                        .maxSelectable(1)
                        .maxSelectablePerMediaType(1, 1)
                        .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                        .addFilter(new Filter() {
                            @Override
                            protected Set<MimeType> constraintTypes() {
                                return new HashSet<MimeType>() {{
                                    add(MimeType.MP4);
                                }};
                            }

                            @Override
                            public IncapableCause filter(Context context, Item item) {
                                if (!needFiltering(context, item)) {
                                    return null;
                                }
                                if (item.isVideo() && item.duration > 120 * 1000L) {
                                    Log.w(TAG, "视频时长:" + item.duration);
                                    return new IncapableCause(IncapableCause.TOAST, "小视频不能超过120秒");
                                }
                                return null;
                            }
                        })
                        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideV4Engine())
                        .forResult(9998);

                return;
            }
        });
    }

    /**
     * The video is listed before its thumbnail, so the two uploaded files, and the keys doUpload
     * builds for them, keep that order.
     */
    private void _doUploadVideo(String videoPath, String thumb, String duration) {
        List<File> files = new ArrayList<>();
        files.add(new File(videoPath));
        files.add(new File(thumb));
        doUpload(files);
    }

    /**
     * Plays an audio file from a local cache, downloading it first when it is missing. The URL
     * must be a non-empty data.url, otherwise code "-1".
     */
    private void handleAudioPlay(Map<String, Object> request, CallBackFunction callBackFunction) {
        Map<String, Object> data = (Map<String, Object>) request.get("data");
        if (data == null) {
            callBackError(callBackFunction, -1, "录音文件有误", null);
            return;
        }
        String fileUrl = (String) data.get("url");
        if (EvStringUtil.isEmpty(fileUrl)) {
            callBackError(callBackFunction, -1, "录音文件有误", null);
            return;
        }

        //检查本地是否已经存在
        final String fileAbsolutePath = FileUtils.getAppSDcardPath() + "/" + FileUtils.getLastName(fileUrl);
        if (FileUtils.fileExists(fileAbsolutePath)) {
            //已经存在则直接播放
            Log.e(TAG, "文件已存在,直接播放");
            _doPlayAudio(fileAbsolutePath);
        } else {
            //下载到本地后再播放音乐
            FileDownloader fileDownloader = new FileDownloader();
            fileDownloader.setOnDownloadProcessListener(new FileDownloader.OnDownloadProcessListener() {
                int FileSize;

                @Override
                public void initDownload(int fileSize) {
                    FileSize = fileSize;
                    Log.e(TAG, "开始下载...");
                }

                @Override
                public void onDownloadProcess(int downloadedSize) {
                }

                @Override
                public void onDownloadDone(int downloadResult) {
                    Log.e(TAG, "下载完成");
                    // Playback on this path starts from the download-done callback, after the file
                    // is written.
                    _doPlayAudio(fileAbsolutePath);
                }
            });
            fileDownloader.downloadFile(fileUrl, fileAbsolutePath);

            // On the download path the success reply is sent right after the download is started,
            // before it finishes; the already-cached path sends no reply.
            callBackSuccess(callBackFunction, "操作成功", null);


        }

    }

    /**
     * Uses a new MediaPlayer for each call. It is released either when playback completes or when
     * preparing fails with IOException, so no player is kept in a field.
     */
    private void _doPlayAudio(String fileAbsolutePath) {
        MediaPlayer player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        try {
            player.reset();
            player.setDataSource(fileAbsolutePath);
            player.prepare();
            player.start();
        } catch (IOException e) {
            player.release();
        }
    }

    private void handleRecordView(Map<String, Object> request, CallBackFunction callBackFunction) {
        Map<String, Object> data = (Map<String, Object>) request.get("data");
        if (data != null) {
            // data.show arrives from Gson as a Double such as 1.0, so it is parsed through Double
            // before comparing; 1 shows the record keyboard and any other value hides it. Hosts
            // other than ChatActivity ignore the request, and no reply is sent.
            Integer show = Double.valueOf(data.get("show").toString()).intValue();

            FragmentActivity activity = getActivity();
            if (activity instanceof ChatActivity) {
                if (show == 1) {
                    //显示录音键盘
                    ((ChatActivity) activity).showRecordView();
                } else {
                    ((ChatActivity) activity).hideRecordView();
                }
            }
        }
    }

    /**
     * Reads the mode from data.action and the photo limit from data.count, saves the upload prefix
     * and callback, and then starts the camera or offers a choice. The reply comes from
     * doPhotoPickSuccess via onActivityResult.
     */
    private void handleTakePhoto(Map<String, Object> request, CallBackFunction callBackFunction) {
        Map<String, Object> data = (Map<String, Object>) request.get("data");
        if (data == null) {
            callBackError(callBackFunction, -1, "参数有误", null);
            return;
        }
        final Integer action = Double.valueOf(data.get("action").toString()).intValue();

        Integer count = 0;
        if (data.get("count") != null) {
            count = Double.valueOf(data.get("count").toString()).intValue();
        }
        // The count is clamped to the range 1..9: a missing count or 0 becomes 1, and 12 becomes
        // 9.
        if (count <= 0) count = 1;
        //限制数目,最多只允许9张
        if (count > 9) {
            count = 9;
        }
        String path = (String) data.get("type");
        if (EvStringUtil.isEmpty(path)) {
            //默认
            path = "app";
        }


        final int finalCount = count;
        uploadImageObjectKey = path;
        uploadImageCallBack = callBackFunction;

        // Mode 1 offers camera or album; any other mode goes straight to the camera.
        if (1 == action) {
            //相机或则相册选择
            new XPopup.Builder(getActivity())
                    .asCenterList(null, new String[]{"拍照", "从相册选择"}, new OnSelectListener() {
                        @Override
                        public void onSelect(int position, String text) {
                            if (position == 0) {
                                //拍照
                                _startTakePhoto();
                            } else {
                                _chooseFromPhotoAssets(finalCount);
                            }
                        }
                    })
                    .show();

        } else {
            _startTakePhoto();
        }


    }

    private void _startTakePhoto() {
        EvLog.i("拍照");
        requestCamarePermission(new Runnable() {
            @Override
            public void run() {
                doTakePhoto();
            }
        });
    }

    /**
     * Captures into a fixed temp.jpg in the app's external pictures directory, so each capture
     * overwrites the previous one. Request 8888 later reads the same tempFile field.
     */
    private void doTakePhoto() {
        getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        tempFile = new File(dir.getAbsolutePath(), "temp.jpg");
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri imageUri = FileProvider.getUriForFile(getActivity(), "com.evtevel.dianwu.fileprovider", tempFile);// 通过FileProvider创建一个content类型的Uri
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            Uri uri = Uri.fromFile(tempFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }


        startActivityForResult(cameraIntent, 8888);
    }

    private void _chooseFromPhotoAssets(int count) {
        EvLog.i("相册选择");
        selectSystemPhoto(count);
    }

    /**
     * Opens PhotoViewMainActivity with the comma-separated URL string and a start index.
     * data.current must be integer text such as "2", because it goes through String.valueOf and
     * Integer.parseInt; an empty urls value gets code "-1".
     */
    private void handleImagePreview(Map<String, Object> request, CallBackFunction callBackFunction) {
        Map<String, Object> data = (Map<String, Object>) request.get("data");
        if (data != null) {
            String urls = (String) data.get("urls");
            if (EvStringUtil.isEmpty(urls)) {
                callBackError(callBackFunction, -1, "操作失败，图片不允许为空", null);
                return;
            }
            String[] arrUrls = EvStringUtil.splitString(urls, ",");
            if (arrUrls == null && arrUrls.length <= 0) {
                callBackError(callBackFunction, -1, "操作失败，图片不允许为空", null);
                return;
            }

            Integer current = Integer.parseInt(String.valueOf(data.get("current")));
            EvLog.e("展示图片预览" + current);

            Intent intent = new Intent(getActivity(), PhotoViewMainActivity.class);
            intent.putExtra("pictures", urls);
            intent.putExtra("index", current + "");
            startActivity(intent);
            // Slides the preview in from the bottom with no exit animation for this screen.
            getActivity().overridePendingTransition(R.anim.anim_bottom_in, 0);

            callBackSuccess(callBackFunction, "操作成功", null);
        }
    }

    /**
     * Styles the host's navigation bar; the host must be an AppNavgationActivity, because
     * getContext() is cast to it. Each key the page omits keeps its EvPageParam default, and
     * numeric options must be sent as strings, since they are cast to String before parsing.
     */
    private void handleNavigation(Map<String, Object> request, CallBackFunction callBackFunction) {
        Map<String, Object> data = (Map<String, Object>) request.get("data");
        if (data != null) {
            //获取父Activity以定制导航栏样式
            AppNavgationActivity parentActivity = (AppNavgationActivity) getContext();
            if (parentActivity == null) {
                return;
            }
            EvPageParam defaultPageParam = EvPageParam.getDefaultPageParam1();
            String title = (String) data.get("title");

            String titleColor = defaultPageParam.titleColor;
            if (data.get("titleColor") != null) {
                titleColor = (String) data.get("titleColor");
            }


            int titleFontSize = defaultPageParam.titleFontSize;
            if (data.get("titleFontSize") != null) {
                titleFontSize = Integer.parseInt((String) data.get("titleFontSize"));
            }

            String navbarBackgroundColor = defaultPageParam.navbarBackgroundColor;
            if (data.get("navbarBackgroundColor") != null) {
                navbarBackgroundColor = (String) data.get("navbarBackgroundColor");
            }

            boolean isNavBarDividerLineShow = defaultPageParam.isNavBarDividerLineShow;
            // The divider is hidden only when isHideNavBarDividerLine is "1"; for example,
            // {"title":"A","titleFontSize":"16","isHideNavBarDividerLine":"1"} gives size 16, no
            // divider and default colors.
            if (data.get("isHideNavBarDividerLine") != null) {
                isNavBarDividerLineShow = !((String) data.get("isHideNavBarDividerLine")).equalsIgnoreCase("1");
            }


            parentActivity.setCustomerNavigationTitle(title, titleColor, titleFontSize, navbarBackgroundColor, isNavBarDividerLineShow);

            String rightButtonType = (String) data.get("rightButtonType");
            // The right button defaults to type 1 with an 18-point title, and it is applied only
            // when the host is an EvTbsWebActivity.
            int buttonType = 1;
            if (rightButtonType != null) {
                buttonType = Integer.parseInt(rightButtonType);
            }

            String rightButtonTitleFontSizeStr = (String) data.get("rightButtonTitleFontSize");
            int rightButtonTitleFontSize = 18;
            if (rightButtonTitleFontSizeStr != null) {
                rightButtonTitleFontSize = Integer.parseInt(rightButtonTitleFontSizeStr);
            }
            if (parentActivity instanceof EvTbsWebActivity) {
                ((EvTbsWebActivity) getContext()).setCustomerNavigationRightButton(buttonType, (String) data.get("rightButtonTitle"), (String) data.get("rightButtonTitleColor"), rightButtonTitleFontSize, true);
            }

        }
    }

    /**
     * Each key is optional: "1" turns the setting on (hides the divider, enables pull-to-refresh),
     * any other string turns it off, and an absent key leaves it unchanged. The host must be an
     * EvNavgationActivity, and no reply is sent.
     */
    private void handleUI(Map<String, Object> request, CallBackFunction callBackFunction) {
        Map<String, Object> data = (Map<String, Object>) request.get("data");
        if (data != null) {
            //获取父Activity以定制导航栏样式
            EvNavgationActivity parentActivity = (EvNavgationActivity) getContext();
            if (parentActivity == null) {
                return;
            }

            //是否隐藏导航栏分割线
            String hideNavDivider = (String) data.get("hide_nav_divider");
            if (hideNavDivider != null) {
                if (hideNavDivider.equalsIgnoreCase("1")) {
                    parentActivity.setNavgationBarDividerVisiable(false);
                } else {
                    parentActivity.setNavgationBarDividerVisiable(true);
                }
            }

            //是否启用下拉刷新
            String enablePullToRefreshStr = (String) data.get("enablePullToRefresh");
            if (enablePullToRefreshStr != null) {
                if (enablePullToRefreshStr.equalsIgnoreCase("1")) {
                    setEnablePullToRefresh(true);
                } else {
                    setEnablePullToRefresh(false);
                }
            }


        }
    }

    /**
     * Encrypts data with a key derived from the current access token. When sign is "1", the data
     * is first parsed as a JSON object, given timestamp, nonce and sign fields, and then
     * serialized again. Error codes: -1 empty data or no key, -3 data not a JSON object, -4
     * signing failed, -2 encryption failed; success returns code "0" with the ciphertext.
     */
    private void handleEncrypt(Map<String, Object> request, CallBackFunction callBackFunction) {
        String requestData = (String) request.get("data");
        if (EvStringUtil.isEmpty(requestData)) {
            Map<String, Object> result = new HashMap<>();
            result.put("code", "-1");
            result.put("msg", "加密数据不能为空");
            if (callBackFunction != null) {
                callBackFunction.onCallBack(EvGsonUtil.toJson(result));
            }
            return;
        }

        String secret = "YOUR_ENCRYPT_SECRET";
        String accessToken = AppShareDataManager.getInstance().mAccessToken;
        String key = LanveRixEncryptUtil.generateDynamicKey(accessToken, secret);
        if (key == null || key.length() == 0) {
            Map<String, Object> result = new HashMap<>();
            result.put("code", "-1");
            result.put("msg", "秘钥失败");
            if (callBackFunction != null) {
                callBackFunction.onCallBack(EvGsonUtil.toJson(result));
            }
            return;
        }

        String isSign = (String) request.get("sign");
        EvLog.d("是否需要签名:" + isSign);
        if ("1".equalsIgnoreCase(isSign)) {
            //先签名
            Map<String, Object> model = EvGsonUtil.toType(requestData, Map.class);
            EvLog.d("签名前模型为:" + model);
            if (model == null || model.keySet().isEmpty()) {
                Map<String, Object> result = new HashMap<>();
                result.put("code", "-3");
                result.put("msg", "签名数据模型非json结构");
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                }
                return;

            }

            // Seconds since the epoch, truncated to an int; for example, 1234567890123 ms gives
            // "1234567890".
            String timestamp = "" + (int) (System.currentTimeMillis() / 1000);
            EvLog.d("时间戳为:" + timestamp);
            // The nonce is the MD5 of the timestamp text joined with a random number from
            // LanveRixEncryptUtil.getRandomNumber(0, 999999), so two calls in the same second
            // still get different nonces unless the random numbers match.
            String nonce = EvStringUtil.md5(timestamp + LanveRixEncryptUtil.getRandomNumber(0, 999999));

            model.put("timestamp", timestamp);
            model.put("nonce", nonce);
            // timestamp and nonce are added to the map before signing, so they are covered by the
            // signature, and the sign itself is added afterwards.
            String sign = LanveRixEncryptUtil.signParam(model, false, key);
            if (EvStringUtil.isEmpty(sign)) {
                Map<String, Object> result = new HashMap<>();
                result.put("code", "-4");
                result.put("msg", "签名失败");
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                }
                return;
            }
            model.put("sign", sign);
            EvLog.d("签名后模型为:" + model.toString());

            //model转数据
            requestData = EvGsonUtil.toJson(model);
        }


        String encryptData = LanveRixEncryptUtil.encrypt(requestData, key);
        EvLog.d("加密的结果:" + encryptData);

        // Decryption is done only so that the round trip appears in the log; its result is not
        // used in the reply.
        String decryptData = LanveRixEncryptUtil.decrypt(encryptData, key);
        EvLog.d("解密的结果:" + decryptData);

        if (EvStringUtil.isEmpty(encryptData)) {
            Map<String, Object> result = new HashMap<>();
            result.put("code", "-2");
            result.put("msg", "加密失败");
            if (callBackFunction != null) {
                callBackFunction.onCallBack(EvGsonUtil.toJson(result));
            }
            return;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("code", "0");
        result.put("msg", "加密成功");
        result.put("data", encryptData);
        if (callBackFunction != null) {
            callBackFunction.onCallBack(EvGsonUtil.toJson(result));
        }
    }

    /**
     * Checks an appid/authtoken pair from data with the server. The reply is code "0" when the
     * response's expire value is nonzero, "-2" when it is 0, and "-1" on request failure; a
     * missing data map returns without a reply.
     */
    private void handleAuthvertify(Map<String, Object> request, CallBackFunction callBackFunction) {
        Map<String, Object> data = (Map<String, Object>) request.get("data");
        EvLog.d("授权参数为:" + data);
        if (data == null) {
            return;
        }

        String appid = (String) data.get("appid");
        String authToken = (String) data.get("authtoken");

        OtherBusiness.checkBridgeAuth(appid, authToken, false, new EvHttpResponseListener() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onSuccessful(Object data) {
                AuthCheckResponse checkResponse = (AuthCheckResponse) data;
                int isExpire = checkResponse.getExpire();
                if (isExpire == 0) {
                    //授权过期
                    Map<String, Object> result = new HashMap<>();
                    result.put("code", "-2");
                    result.put("msg", "授权已失效,请重新授权");
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                    }
                } else {
                    Map<String, Object> result = new HashMap<>();
                    result.put("code", "0");
                    result.put("msg", "授权验证通过");
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                Map<String, Object> result = new HashMap<>();
                result.put("code", "-1");
                result.put("msg", "授权失败:" + msg);
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                }
            }
        });

    }

    /**
     * Unlike authvertify, appid and authtoken are read from the top level of the request, and the
     * payment string from request.data. Payment starts only after checkBridgeAuth succeeds; a
     * failed check replies code "-1".
     */
    private void handleAliPay(Map<String, Object> request, CallBackFunction callBackFunction) {

        String appid = (String) request.get("appid");
        String authToken = (String) request.get("authtoken");

        OtherBusiness.checkBridgeAuth(appid, authToken, true, new EvHttpResponseListener() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onSuccessful(Object data) {
                String payParams = (String) request.get("data");
                EvLog.d("支付宝支付参数:" + payParams);
                if (payParams == null) {

                    Map<String, Object> result = new HashMap<>();
                    result.put("code", "-1");
                    result.put("msg", "支付参数有误");
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                    }
                    return;
                }

                // Every payment outcome replies code "0", and the result is in data.status: 0
                // paid, 1 error (message from the SDK), 2 cancelled. For example, a cancel sends
                // {"code":"0","msg":"","data":{"status":2,"message":"用户取消支付"}}.
                JPay.getIntance(getActivity()).toPay(JPay.PayMode.ALIPAY, payParams, new JPay.JPayListener() {


                    @Override
                    public void onPaySuccess() {
                        Map<String, Object> result = new HashMap<>();
                        result.put("code", "0");
                        result.put("msg", "");

                        Map<String, Object> payResult = new HashMap<>();
                        payResult.put("status", 0);
                        payResult.put("message", "订单支付成功");
                        result.put("data", payResult);

                        if (callBackFunction != null) {
                            callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                        }
                    }

                    @Override
                    public void onPayError(int i, String s) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("code", "0");
                        result.put("msg", "");

                        Map<String, Object> payResult = new HashMap<>();
                        payResult.put("status", 1);
                        payResult.put("message", s);
                        result.put("data", payResult);

                        if (callBackFunction != null) {
                            callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                        }
                    }

                    @Override
                    public void onPayCancel() {
                        Map<String, Object> result = new HashMap<>();
                        result.put("code", "0");
                        result.put("msg", "");

                        Map<String, Object> payResult = new HashMap<>();
                        payResult.put("status", 2);
                        payResult.put("message", "用户取消支付");
                        result.put("data", payResult);

                        if (callBackFunction != null) {
                            callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                        }
                    }

                    @Override
                    public void onUUPay(String s, String s1, String s2) {

                    }
                });


            }

            @Override
            public void onFailure(String msg) {
                Map<String, Object> result = new HashMap<>();
                result.put("code", "-1");
                result.put("msg", "授权失败:" + msg);
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                }
            }
        });

    }

    /**
     * Passes the WeChat order fields from data (appid, partnerid, prepayid, noncestr, timestamp,
     * sign) to JPay as strings. The result is the top-level code: "0" paid, "1" error with the SDK
     * message, "2" cancelled, and "-1" when data is missing.
     */
    private void handleWechatPay(Map<String, Object> request, CallBackFunction callBackFunction) {
        Map<String, Object> data = (Map<String, Object>) request.get("data");
        if (data != null) {
            String appId = (String) data.get("appid");
            String payPackage = (String) data.get("package");
            String partnerid = (String) data.get("partnerid");
            String noncestr = (String) data.get("noncestr");
            String timestamp = (String) data.get("timestamp");
            String prepayid = (String) data.get("prepayid");
            String payParamsSign = (String) data.get("sign");

            JPay.getIntance(getActivity()).toWxPay(appId,
                    partnerid,
                    prepayid,
                    noncestr,
                    timestamp,
                    payParamsSign,
                    new JPay.JPayListener() {
                        @Override
                        public void onPaySuccess() {
                            EvLog.e(TAG, "######支付成功#######");
                            Map<String, Object> result = new HashMap<>();
                            result.put("code", "0");
                            result.put("msg", "支付成功");
                            if (callBackFunction != null) {
                                callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                            }
                        }

                        @Override
                        public void onPayError(int i, String s) {
                            EvLog.e(TAG, "##########支付错误:" + s);
                            Map<String, Object> result = new HashMap<>();
                            result.put("code", "1");
                            result.put("msg", s);
                            if (callBackFunction != null) {
                                callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                            }
                        }

                        @Override
                        public void onPayCancel() {
                            EvLog.e(TAG, "##########支付取消##########");
                            Map<String, Object> result = new HashMap<>();
                            result.put("code", "2");
                            result.put("msg", "用户取消支付");
                            if (callBackFunction != null) {
                                callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                            }
                        }

                        @Override
                        public void onUUPay(String s, String s1, String s2) {

                        }
                    });

        } else {
            EvLog.e(TAG, "##########支付参数错误##########");
            Map<String, Object> result = new HashMap<>();
            result.put("code", "-1");
            result.put("msg", "支付参数有误");
            if (callBackFunction != null) {
                callBackFunction.onCallBack(EvGsonUtil.toJson(result));
            }
        }


    }

    /**
     * Logs the logout event, clears the stored user, and broadcasts EVENT_EXIT so other pages can
     * react; the calling page gets no reply.
     */
    private void handleLogout(Map<String, Object> request, CallBackFunction callBackFunction) {
        EvAnalysisUtil.event(getActivity(), "event_mine_loginout", null);
        LoginBusiness.clearLocalUser();
        //通知其他H5退出登录
        AppEvent appEvent = new AppEvent();
        appEvent.eventType = AppEvent.EVENT_EXIT;
        EventBus.getDefault().post(appEvent);
    }

    private void handleUserInfo(Map<String, Object> request, CallBackFunction callBackFunction) {
        UserInfo userInfo = AppShareDataManager.getInstance().mCurrentUser;
        String authToken = AppShareDataManager.getInstance().mAccessToken;
        // The user and the token go only to a page of the app's own server (same scheme, host
        // and port); a page of any other origin gets the same answer as when nobody is logged in.
        Uri pageUri = Uri.parse("" + mWebView.getUrl());
        Uri serverUri = Uri.parse(EvNetworkConfig.getBaseUrl());
        boolean isServerPage = serverUri.getScheme().equalsIgnoreCase(pageUri.getScheme())
                && serverUri.getEncodedAuthority().equalsIgnoreCase(pageUri.getEncodedAuthority());
        if (userInfo == null || authToken == null || !isServerPage) {
            Map<String, Object> result = new HashMap<>();
            result.put("errno", 1);
            result.put("errmsg", "用户信息获取失败");
            if (callBackFunction != null) {
                callBackFunction.onCallBack(EvGsonUtil.toJson(result));
            }
            return;
        }
        // "" + a missing value gives "null", so only an explicit "1" triggers a server refresh;
        // any other value returns the cached user and token.
        String refreshAccess = "" + (String) request.get("data");
        //是否需要提交更新
        if (EvStringUtil.isNotEmpty(refreshAccess) && refreshAccess.equalsIgnoreCase("1")) {
            LoginBusiness.updateUserInfo(authToken, userInfo.getId(), new EvHttpResponseListener() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onSuccessful(Object data) {
                    LoginResponse loginResponse = (LoginResponse) data;
                    Log.i(TAG, "更新用户信息成功 uid:" + loginResponse.getData().getInfo().getId());

                    //保存到当前共享类
                    AppShareDataManager.getInstance().mAccessToken = loginResponse.getData().getToken();
                    AppShareDataManager.getInstance().mCurrentUser = loginResponse.getData().getInfo();
                    //保存到磁盘
                    LoginBusiness.saveUserInfoToLocal();


                    Map<String, Object> result = new HashMap<>();
                    result.put("errno", 0);
                    result.put("errmsg", "用户信息更新成功");
                    Map<String, Object> resultData = new HashMap<>();
                    result.put("data", resultData);
                    resultData.put("user", AppShareDataManager.getInstance().mCurrentUser);
                    resultData.put("token", AppShareDataManager.getInstance().mAccessToken);

                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                    }


                }

                @Override
                public void onFailure(String msg) {
                    EvLog.e(TAG, "更新用户信息失败:" + msg);
                    Map<String, Object> result = new HashMap<>();
                    result.put("errno", 1);
                    result.put("errmsg", "更新用户信息失败");
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                    }
                }
            });


        } else {
            Map<String, Object> result = new HashMap<>();
            result.put("errno", 0);
            result.put("errmsg", "用户信息获取成功");
            Map<String, Object> resultData = new HashMap<>();
            result.put("data", resultData);
            resultData.put("user", userInfo);
            resultData.put("token", authToken);
            if (callBackFunction != null) {
                callBackFunction.onCallBack(EvGsonUtil.toJson(result));
            }
        }

    }


    /**
     * Forwards an analytics event and only works for a logged-in user; no reply is sent in any
     * case.
     */
    private void handleEvent(Map<String, Object> request, CallBackFunction callBackFunction) {

        if (!LoginBusiness.isUserLogined()) {
            return;
        }

        String eventType = (String) request.get("data");
        EvLog.e("请求的参数:" + request.get("param"));
        Map<String, Object> params = (Map<String, Object>) request.get("param");
        try {
            //类型为0时直接提交事件键ID
            if (Integer.valueOf(eventType) == 0) {
                eventType = (String) request.get("eventId");
                EvAnalysisUtil.eventID(getActivity(), eventType, params);
                return;
            }else{
                EvAnalysisUtil.eventType(getActivity(), eventType, params);
                return;
            }
        } catch (Exception e) {
            EvLog.e(TAG, e.toString());
        }


    }

    //处理前台页面回退
    private void handlePopWeb(Map<String, Object> request, CallBackFunction callBackFunction) {
        // Ends this page's activity with a result bundle whose "result" is data, or "" when data
        // is missing, so the opener always receives a string.
        String result = (String) request.get("data");
        if (result != null) {
            Bundle bundle = new Bundle();
            // 这样保存的值，接收到是String类型的！！！，切记！
            bundle.putString("result", result);
            mAttachActivity.setResultOk(bundle);
            mAttachActivity.finish();

        } else {
            Bundle bundle = new Bundle();
            bundle.putString("result", "");
            mAttachActivity.setResultOk(bundle);
            mAttachActivity.finish();
        }

    }

    //处理前台页面跳转
    private void handlePushWeb(Map<String, Object> request, CallBackFunction callBackFunction) {
        // Opens data as a URL in a new EvTbsWebActivity and returns silently when data is empty.
        // Type "report" is skipped. Any other non-null type opens the page without the progress
        // flag, while a null type also sets progress true.
        final String title = (String) request.get("title");
        String data = (String) request.get("data");
        if (EvStringUtil.isEmpty(data)) {
            return;
        }

        String type = (String) request.get("type");
        String tag = (String) request.get("tag");
        String ext = (String) request.get("ext");
        if (type != null) {
            if (type.equalsIgnoreCase("report")) {
                //report类型不做处理

            } else {
                Bundle bundle = new Bundle();
                bundle.putString("url", data);
                bundle.putString("title", title);
                if (EvStringUtil.isNotEmpty(tag)) {
                    bundle.putString("pagetag", tag);
                }
                if (EvStringUtil.isNotEmpty(ext)) {
                    bundle.putString("ext", ext);
                }
                String enablePageCallBack = (String) request.get("enablePageCallBack");
                // With enablePageCallBack "1", the page is opened for a result with request code
                // 6666, so a later pop_web on it can hand data back; otherwise it is started
                // without a result.
                if (enablePageCallBack != null && enablePageCallBack.equalsIgnoreCase("1")) {
                    mAttachActivity.openActivityForResult(EvTbsWebActivity.class, 6666, bundle);
                } else {
                    mAttachActivity.startActivity(EvTbsWebActivity.class, bundle);
                }

            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("url", data);
            bundle.putString("title", title);
            if (EvStringUtil.isNotEmpty(tag)) {
                bundle.putString("pagetag", tag);
            }
            if (EvStringUtil.isNotEmpty(ext)) {
                bundle.putString("ext", ext);
            }
            bundle.putBoolean("progress", true);//默认开启腾讯的进度条
            String enablePageCallBack = (String) request.get("enablePageCallBack");
            if (enablePageCallBack != null && enablePageCallBack.equalsIgnoreCase("1")) {
                mAttachActivity.openActivityForResult(EvTbsWebActivity.class, 6666, bundle);
            } else {
                mAttachActivity.startActivity(EvTbsWebActivity.class, bundle);
            }
        }

    }

    /**
     * Downloads one image through GlideCacheImageAsyncTask. The reply is errno 0 with the task's
     * result as data, or errno -2 on failure, and the progress dialog is hidden on both paths; an
     * empty URL gets errno -1 without a download.
     */
    private void handleSaveImage(Map<String, Object> request, CallBackFunction callBackFunction) {

        String imageUrl = (String) request.get("data");
        if (EvStringUtil.isEmpty(imageUrl)) {
            Map<String, Object> result = new HashMap<>();
            result.put("errno", -1);
            result.put("errmsg", "无效的图片url");
            if (callBackFunction != null) {
                callBackFunction.onCallBack(EvGsonUtil.toJson(result));
            }
        } else {

            showProgressDialog("正在下载...");

            GlideCacheImageAsyncTask asyncTask = new GlideCacheImageAsyncTask(getContext());
            asyncTask.setOnDataFinishedListener(new GlideCacheImageAsyncTask.OnDataFinishedListener() {
                @Override
                public void onDataSuccessfully(Object data) {
                    Toast.makeText(getActivity(), "图片保存成功", Toast.LENGTH_LONG).show();
                    Map<String, Object> result = new HashMap<>();
                    result.put("errno", 0);
                    result.put("errmsg", "保存成功");
                    result.put("data", data);
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                    }

                    hideProgressDialog();
                }

                @Override
                public void onDataFailed() {
                    Toast.makeText(getActivity(), "图片保存失败", Toast.LENGTH_LONG).show();
                    Map<String, Object> result = new HashMap<>();
                    result.put("errno", -2);
                    result.put("errmsg", "保存失败");
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                    }
                    hideProgressDialog();
                }
            });
            asyncTask.execute(imageUrl);

        }

    }

    private void handleSaveImages(Map<String, Object> request, CallBackFunction callBackFunction) {
        Map<String, Object> data = (Map<String, Object>) request.get("data");
        //处理图片
        if (data == null) {
            Map<String, Object> result = new HashMap<>();
            result.put("errno", -1);
            result.put("errmsg", "无效的图片url");
            if (callBackFunction != null) {
                callBackFunction.onCallBack(EvGsonUtil.toJson(result));
            }
        } else {
            String imageUrlStr = (String) data.get("imageUrls");
            // String.split takes a regex and a bare "|" is an empty alternation that would split
            // between every character, so the bar is escaped; "a.jpg|b.mp4" gives two URLs.
            String[] imageUrls = imageUrlStr.split("\\|");
            if (imageUrls != null && imageUrls.length > 0) {
                final ArrayList<String> arrImageUrls = new ArrayList<String>();
                for (int i = 0; i < imageUrls.length; i++) {
                    arrImageUrls.add(imageUrls[i]);
                }

                // Each URL gets its own async task, and the shared counter makes the task that
                // finishes last the only one to hide the dialog and reply, so the page gets one
                // answer per request.
                final AtomicInteger completeCount = new AtomicInteger(0);
                showProgressDialog("正在下载...");

                for (final String imageUrl : arrImageUrls) {
                    GlideCacheImageAsyncTask asyncTask = new GlideCacheImageAsyncTask(getContext());
                    asyncTask.setOnDataFinishedListener(new GlideCacheImageAsyncTask.OnDataFinishedListener() {
                        @Override
                        public void onDataSuccessfully(Object data) {
                            if (data != null) {
                                String filePath = (String) data;
                                //文件下载完毕后通知更新相册
                                if (FileUtils.getExtensionName(imageUrl).equalsIgnoreCase("mp4")) {
                                    Log.i(TAG, "####更新视频到相册库");
                                    File file = new File(filePath);
                                    getActivity().getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.fromFile(file)));
                                } else {
                                    Log.i(TAG, "####更新图片到相册库");

                                    File file = new File(filePath);
                                    getActivity().getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.fromFile(file)));
                                }

                            }

                            if (completeCount.incrementAndGet() == arrImageUrls.size()) {
                                hideProgressDialog();
                                Toast.makeText(getActivity(), "图片保存成功", Toast.LENGTH_LONG).show();
                                Map<String, Object> result = new HashMap<>();
                                result.put("errno", 0);
                                result.put("errmsg", "保存成功");
                                if (callBackFunction != null) {
                                    callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                                }
                            }
                        }

                        @Override
                        public void onDataFailed() {
                            if (completeCount.incrementAndGet() == arrImageUrls.size()) {
                                hideProgressDialog();
                                Toast.makeText(getActivity(), "图片保存失败", Toast.LENGTH_LONG).show();
                                Map<String, Object> result = new HashMap<>();
                                result.put("errno", -2);
                                result.put("errmsg", "保存失败");
                                if (callBackFunction != null) {
                                    callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                                }

                            }
                        }
                    });
                    asyncTask.execute(imageUrl);
                }
            }
        }

    }

    private void handleUploadImage(Map<String, Object> request, CallBackFunction callBackFunction) {


        // data must be present, and data.count must be a JSON number, because it is cast to
        // Double. data.path becomes the upload prefix, defaulting to "app", and the callback is
        // saved for doUpload.
        final Map<String, Object> data = (Map<String, Object>) request.get("data");
        final String path = (String) data.get("path");
        uploadImageObjectKey = EvStringUtil.isEmpty(path) ? "app" : path;
        uploadImageCallBack = callBackFunction;

        final Double countValue = (Double) data.get("count");
        //数量
        Integer count = Double.valueOf(countValue).intValue();
        selectSystemPhoto(count);

    }

    /**
     * The count is clamped to 1..9 differently from handleTakePhoto: 0 or anything above 9 becomes
     * 9 (0 gives 9 here, but 1 there). The picker is started with this fragment, so request 10233
     * returns to this onActivityResult.
     */
    private void selectSystemPhoto(int count) {
        if (count > 9 || count <= 0) {
            count = 9;
        }
        final ArrayList<String> selectedPhotos = new ArrayList<>();
        PhotoPicker.builder()
                .setPhotoCount(count)
                .setShowCamera(true)
                .setPreviewEnabled(true)
                .setSelected(selectedPhotos)
                .start(getActivity(), this, 10233);
    }

    //复制文本到剪贴板
    private void putTextIntoClip(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Stores the text as a plain-text clip labelled "bridge_app", replacing the current
        // primary clip.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("bridge_app", text));
    }

    //读取剪贴板中的文本
    private String getTextFromClip(Context context) {
        // Returns "" when the clipboard is empty or its first item has no text, so the result is
        // never null; only the first item is read.
        String text = "";
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            CharSequence clipText = clipData.getItemAt(0).getText();
            if (clipText != null) {
                text = clipText.toString();
            }
        }
        return text;
    }

    /**
     * Always replies errno 0 and always includes data, which is "" when there is nothing to paste.
     */
    private void handlePaste(Map<String, Object> request, CallBackFunction callBackFunction) {
        String text = getTextFromClip(getActivity());
        Map<String, Object> result = new HashMap<>();
        result.put("errno", 0);
        result.put("errmsg", "获取成功");
        if (text != null) {
            result.put("data", text);
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(EvGsonUtil.toJson(result));
        }

    }

    private void handleCopy(Map<String, Object> request, CallBackFunction callBackFunction) {
        String data = (String) request.get("data");
        // An empty string is refused with errno -1; otherwise the text goes to the clipboard and
        // errno 0 is sent.
        if (data == null || EvStringUtil.isEmpty(data)) {
            Map<String, Object> result = new HashMap<>();
            result.put("errno", -1);
            result.put("errmsg", "复制失败");
            if (callBackFunction != null) {
                callBackFunction.onCallBack(EvGsonUtil.toJson(result));
            }
        } else {
            //执行复制
            putTextIntoClip(getContext(), data);
            Map<String, Object> result = new HashMap<>();
            result.put("errno", 0);
            result.put("errmsg", "复制成功");
            if (callBackFunction != null) {
                callBackFunction.onCallBack(EvGsonUtil.toJson(result));
            }
        }

    }


    /**
     * Validates the share request: platform, type and title are required; type 0 also needs text,
     * 1 needs image, and 2 needs url. Type 3 passes with only the base fields, and its
     * mini-program details are optional. Failures reply errno -1; for example, type "2" without
     * url is refused.
     */
    private void handleShare(Map<String, Object> request, CallBackFunction callBackFunction) {
        Map<String, Object> data = (Map<String, Object>) request.get("data");

        String platform = (String) data.get("platform");
        String type = (String) data.get("type");
        String title = (String) data.get("title");
        String text = (String) data.get("text");
        String url = (String) data.get("url");
        String image = (String) data.get("image");
        Map<String, Object> miniprogram = (Map<String, Object>) data.get("miniprogram");

        //0为文本1为图片2链接
        if (EvStringUtil.isEmpty(platform) ||
                EvStringUtil.isEmpty(type) ||
                EvStringUtil.isEmpty(title) ||
                (type.equalsIgnoreCase("0") && EvStringUtil.isEmpty(text)) ||
                (type.equalsIgnoreCase("2") && EvStringUtil.isEmpty(url)) ||
                (type.equalsIgnoreCase("1") && EvStringUtil.isEmpty(image))) {
            Map<String, Object> result = new HashMap<>();
            result.put("errno", -1);
            result.put("errmsg", "分享参数有误");
            if (callBackFunction != null) {
                callBackFunction.onCallBack(EvGsonUtil.toJson(result));
            }
        } else {
            shareToWechatWithType(getActivity(), platform, Integer.parseInt(type), title, text, url, image, miniprogram, callBackFunction);
        }
    }

    //分享到微信好友(0)或朋友圈(1)
    private void shareToWechatWithType(final Context context, String platformType, int shareType, String title, String text,
                                       String url, String image, Map<String, Object> miniprogram,
                                       final CallBackFunction callBackFunction) {
        // Platform "0" shares to WeChat friends and "1" to Moments; any other value replies errno
        // 3 before anything is shared.
        Platform platform;
        if (platformType.equalsIgnoreCase("0")) {
            platform = ShareSDK.getPlatform(Wechat.NAME);
        } else if (platformType.equalsIgnoreCase("1")) {
            platform = ShareSDK.getPlatform(WechatMoments.NAME);
        } else {
            platform = null;
        }
        if (platform == null) {
            if (callBackFunction != null) {
                Map<String, Object> result = new HashMap<>();
                result.put("errno", 3);
                result.put("errmsg", "暂不支持此平台");
                callBackFunction.onCallBack(EvGsonUtil.toJson(result));
            }
            return;
        }

        // Title, text, url and image are set whatever the type; the share type decides which of
        // them the platform uses.
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setTitle(title);
        shareParams.setText(text);
        shareParams.setUrl(url);
        shareParams.setImageUrl(image);
        if (shareType == 0) {
            //文本
            shareParams.setShareType(Platform.SHARE_TEXT);
        } else if (shareType == 1) {
            //图片
            shareParams.setShareType(Platform.SHARE_IMAGE);
        } else if (shareType == 2) {
            //链接
            shareParams.setShareType(Platform.SHARE_WEBPAGE);
        } else if (shareType == 3) {
            EvLog.e("分享小程序");
            // Type 3 uses share type 11 and, when a miniprogram map is given, takes its id and
            // path as text. env defaults to 0 and must be integer text, and ticket defaults to
            // false and must be a JSON boolean, because it is cast to Boolean.
            shareParams.setShareType(11);
            if (miniprogram != null) {
                String miniId = miniprogram.get("id").toString();
                String miniPath = miniprogram.get("path").toString();
                int miniEnv = miniprogram.containsKey("env") ? Integer.parseInt(miniprogram.get("env").toString()) : 0;
                Boolean withShareTicket = miniprogram.containsKey("ticket") ? (Boolean) miniprogram.get("ticket") : false;
                shareParams.setWxUserName(miniId);
                shareParams.setWxPath(miniPath);
                shareParams.setWxWithShareTicket(withShareTicket);
                shareParams.setWxMiniProgramType(miniEnv);
            }
        } else {
            // Share types other than 0–3 reply errno 4 without calling the platform.
            if (callBackFunction != null) {
                Map<String, Object> result = new HashMap<>();
                result.put("errno", 4);
                result.put("errmsg", "暂不支持此类型");
                callBackFunction.onCallBack(EvGsonUtil.toJson(result));
            }
            return;
        }

        // The outcome replies errno 0 for done, 1 for error and 2 for cancelled, each with a
        // matching toast.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                EvToastUtil.showLong(context, "分享成功");
                if (callBackFunction != null) {
                    Map<String, Object> result = new HashMap<>();
                    result.put("errno", 0);
                    result.put("errmsg", "分享成功");
                    callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                EvToastUtil.showLong(context, "分享失败");
                if (callBackFunction != null) {
                    Map<String, Object> result = new HashMap<>();
                    result.put("errno", 1);
                    result.put("errmsg", "分享失败");
                    callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
                EvToastUtil.showLong(context, "分享取消");
                if (callBackFunction != null) {
                    Map<String, Object> result = new HashMap<>();
                    result.put("errno", 2);
                    result.put("errmsg", "分享取消");
                    callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                }
            }
        });
        platform.share(shareParams);
    }


    /**
     * data is required (code -1) and so is data.type (code -2). After the storage permission is
     * granted, the current screen is captured without the status bar and ShareActivity is opened
     * with the share fields.
     */
    private void handleShareMall(Map<String, Object> request, CallBackFunction callBackFunction) {
        Map<String, Object> data = (Map<String, Object>) request.get("data");
        if (data == null) {
            callBackError(callBackFunction, -1, "分享参数不正确", null);
            return;
        }

        String title = (String) data.get("title");
        String description = (String) data.get("description");
        String imageUrl = (String) data.get("imageUrl");
        String linkUrl = (String) data.get("linkUrl");
        String type = (String) data.get("type");

        String shareImageUrl = (String) data.get("shareImageUrl");

        if (EvStringUtil.isEmpty(type)) {
            callBackError(callBackFunction, -2, "图片分享参数不正确", null);
            return;
        }

        requestStrongPermission(new Runnable() {
            @Override
            public void run() {
                //实现截图功能
                BlurBuilderUtils.snapShotWithoutStatusBar(getActivity());

                Intent intent = new Intent(getActivity(), ShareActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("description", description);
                intent.putExtra("imageUrl", imageUrl);
                intent.putExtra("linkUrl", linkUrl);
                intent.putExtra("type", type);
                intent.putExtra("shareImageUrl", shareImageUrl);

                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_bottom_in, 0);

            }
        });

    }

    private void handlePhoneCall(Map<String, Object> request, CallBackFunction callBackFunction) {
        String phone = (String) request.get("data");
        if (EvStringUtil.isEmpty(phone)) {
            Map<String, Object> result = new HashMap<>();
            result.put("errno", -1);
            result.put("errmsg", "无效的手机号");
            if (callBackFunction != null) {
                callBackFunction.onCallBack(EvGsonUtil.toJson(result));
            }
        } else {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call, so no call permission is needed. The reply errno 0 means the dialer was
            // opened.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            Map<String, Object> result = new HashMap<>();
            result.put("errno", 0);
            result.put("errmsg", "调用成功");
            if (callBackFunction != null) {
                callBackFunction.onCallBack(EvGsonUtil.toJson(result));
            }
        }
    }

    /**
     * Authorizes with WeChat through ShareSDK and replies with the user profile map. Removing the
     * stored account first makes every call go through authorization again, and showUser(null)
     * starts that flow for the current user.
     */
    private void handleWechatLogin(Map<String, Object> request, final CallBackFunction callBackFunction) {
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.removeAccount(true);

        platform.SSOSetting(false);

        //设置授权事件回调
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, final HashMap<String, Object> data) {
                // A successful result is posted to the UI thread before replying, while error and
                // cancel reply directly on the thread the SDK calls them on.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EvLog.w("微信授权: onComplete," + String.valueOf(data));
                        Map<String, Object> result = new HashMap<>();
                        result.put("errno", 0);
                        result.put("errmsg", "微信授权成功");
                        result.put("data", data);
                        if (callBackFunction != null) {
                            callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                        }
                    }
                });

            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                EvLog.w("微信授权: onError");
                Map<String, Object> result = new HashMap<>();
                result.put("errno", 2);
                result.put("errmsg", "授权失败");
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
                EvLog.w("微信授权: onCancel");
                Map<String, Object> result = new HashMap<>();
                result.put("errno", 1);
                result.put("errmsg", "取消授权");
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(EvGsonUtil.toJson(result));
                }
            }
        });
        //判断指定平台是否已经完成客户端安装
        if (platform.isClientValid()) {
            EvLog.e(TAG, "已安装微信客户端");
        } else {
            EvLog.e(TAG, "未安装微信客户端");
        }

        //判断指定平台是否已经完成授权
        if (platform.isAuthValid()) {
            EvLog.w("微信已经授权过了");
        } else {
            EvLog.w("微信未授权");
        }

        //获取用户资料
        ShareSDK.setActivity(getActivity());
        platform.showUser(null);
    }

    /**
     * Set by handleWechatCodeLogin and used by onEventMainThread when an EVENT_WECHAT_AUTH_TOKEN
     * event brings the code.
     */
    private CallBackFunction wechatAuthCodeCB = null;

    /**
     * Sends a WeChat SendAuth request with scope snsapi_userinfo and stores the page callback; the
     * code arrives later as an AppEvent. If WeChat is not installed, a toast is shown, no reply is
     * sent, and the stored callback is left unchanged.
     */
    private void handleWechatCodeLogin(Map<String, Object> request, CallBackFunction wechatAuthCodeCB) {
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        if (api.isWXAppInstalled() == false) {
            EvToastUtil.showShort(getActivity(), "未安装微信");
            return;
        }

        // 将应用的appId注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "0818";
        api.sendReq(req);
        this.wechatAuthCodeCB = wechatAuthCodeCB;
    }

    /**
     * Camera permission comes first; the scanner opens full-screen with request code 7777, and the
     * callback is kept for onActivityResult. Storing it just after starting the scanner is enough,
     * because the result arrives later on the UI thread.
     */
    private void handleSaoYiSao(Map<String, Object> request, CallBackFunction callBackFunction) {
        requestCamarePermission(new Runnable() {
            @Override
            public void run() {


                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                //ZxingConfig是扫码配置类

                ZxingConfig config = new ZxingConfig();
                config.setFullScreenScan(true);//是否全屏扫描
                intent.putExtra("zxingConfig", config);

                startActivityForResult(intent, SAOYISAO_REQUEST_CODE);
                saoyisaoCallBack = callBackFunction;

            }
        });

    }

    public static final int SAOYISAO_REQUEST_CODE = 7777;
    /**
     * Holds one pending scan; onActivityResult clears it after replying, so each scan is answered
     * once.
     */
    private CallBackFunction saoyisaoCallBack = null;


    public TbsBridgeWebView getmWebView() {
        return mWebView;
    }

    /**
     * Sends {"action":action,"data":data} to the page's jsHandler with no response callback. A
     * null data becomes "", and the command is dropped when the view is gone; for example,
     * ("PageStatusChange","onLoad") sends {"action":"PageStatusChange","data":"onLoad"}.
     */
    public void sendCMDToH5(String action, Object data) {
        if (action == null) return;
        if (data == null) {
            data = "";
        }
        Map<String, Object> map = new HashMap<>();
        map.put("action", action);
        map.put("data", data);

        TbsBridgeWebView webView = getmWebView();
        if (webView != null) {
            webView.callHandler("jsHandler", EvGsonUtil.toJson(map), null);
        }
    }

    /**
     * Runs the script on the WebView's thread via post and ignores its result; the try only covers
     * scheduling the post, not the script itself.
     */
    public void execJs(final String jsScript) {
        if (mWebView == null) return;
        try {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.evaluateJavascript(jsScript, null);
                }
            });

        } catch (Exception e) {
            Log.i(TAG, "execute javascript error: " + e.getMessage());
        }
    }

    /**
     * Pending callback for the page's file input, typed raw so it can hold both the Uri[] form and
     * the single-Uri form. Any new request, and onDestroy, first completes the old one with null.
     */
    public ValueCallback mUploadMessage;



    //选择图片
    private void choosePicture() {
        // Opens PhotoPicker for one photo (GIFs allowed, camera shown, no preview) with request
        // code 233 through the host activity, and returns early if the fragment has no activity.
        EvLog.e("使用PhotoPicker打开图片选择器");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            EvLog.e(TAG, "activity为null");
            return;
        }
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(false)
                .start(activity, 233);
    }

    /**
     * Inner class, so it reads the fragment's listener, progress bar and upload callback directly.
     */
    public class MyTbsWebChromeClient extends WebChromeClient {


        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            if (webFragmentListener != null) {
                webFragmentListener.onWebViewTitleLoaded(title);
            }
        }

        @Override
        public void onProgressChanged(WebView webView, int progress) {

            // Drives the bar only when progress display is enabled. Progress 0–100 is scaled by
            // 100 onto the drawable's 0–10000 level; for example, 45 gives level 4500, a 45% wide
            // line, and 100 hides the bar.
            if (isEnableProgress) {
                if (progress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                    EvLog.e(TAG, "网页加载进度:" + progress);
                } else {
                    if (mProgressBar.getVisibility() == View.GONE)
                        mProgressBar.setVisibility(View.VISIBLE);
                    clipDrawable.setLevel(progress * 100);
                    mProgressBar.setProgress(progress);
                }
            }

            super.onProgressChanged(webView, progress);

        }


        /**
         * Cancels any earlier request with null, keeps the new callback, opens the picker, and
         * returns true to tell the WebView the app will deliver the files.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
            EvLog.e("!!!!!onShowFileChooser");
            EvLog.i("UPFILE", "file chooser params：" + fileChooserParams.toString());


            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }

            mUploadMessage = filePathCallback;

            choosePicture();


            return true;
        }



        /**
         * Same steps as onShowFileChooser for the single-Uri form of the file-input request; the
         * accept type is not used.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            choosePicture();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            choosePicture();
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            choosePicture();
        }


    }

    /**
     * Target of the current camera capture; doTakePhoto sets it and request 8888 reads it.
     */
    private File tempFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        EvLog.e("fragment onActivityResult处理结果:" + resultCode + " requestCode=" + requestCode);

        if (requestCode == SAOYISAO_REQUEST_CODE) {//扫一扫
            Map<String, Object> result = new HashMap<>();
            // A scan replies errno 0 with the scanned text on RESULT_OK; any other result gives
            // errno 1 with data "".
            if (resultCode == Activity.RESULT_OK) {
                result.put("errno", 0);
                result.put("errmsg", "扫一扫成功");
                String ecodeString = intent.getStringExtra("codedContent");
                EvLog.d("###### 扫一扫结果:" + ecodeString);
                result.put("data", "" + ecodeString);
            } else {
                result.put("errno", 1);
                result.put("errmsg", "扫一扫失败");
                EvLog.d("###### 扫一扫结果:失败");
                result.put("data", "");
            }

            if (saoyisaoCallBack != null) {
                EvLog.e("!!!!回调前端结果");
                saoyisaoCallBack.onCallBack(EvGsonUtil.toJson(result));
                saoyisaoCallBack = null;
            } else {
                EvLog.e("!!!!不回调前端结果");
            }

        } else if (requestCode == 10233) {
            // Picked paths go to doPhotoPickSuccess, which also handles a null or empty list; a
            // cancelled picker replies errno "-1" at once and clears the upload callback.
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> photos = null;
                if (intent != null) {
                    photos = intent.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                doPhotoPickSuccess(photos);

            } else {
                Map<String, Object> result = new HashMap<>();
                result.put("errno", "-1");
                result.put("errmsg", "图片未选择");

                if (uploadImageCallBack != null) {//H5没有等待则不执行
                    uploadImageCallBack.onCallBack(EvGsonUtil.toJson(result));
                    uploadImageCallBack = null;
                }
            }

        } else if (requestCode == 8888) {// 调用相机拍照
            if (resultCode == Activity.RESULT_OK) {

                Uri imageUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(getActivity(), "com.evtevel.dianwu.fileprovider", tempFile);
                } else {
                    imageUri = Uri.fromFile(tempFile);
                }

                // amendRotatePhoto returns the path of the orientation-corrected image, which is
                // uploaded as a one-item list through the same path as picked photos.
                String filePath = PhotoBitmapUtils.amendRotatePhoto(tempFile.getAbsolutePath(), getActivity());
                List<String> photos = new ArrayList<>();
                photos.add(filePath);
                Log.i(TAG, "拍照图片地址为:" + filePath);
                doPhotoPickSuccess(photos);
            }

        } else if (requestCode == 9999) {
            //录制结果
            Log.w(TAG, "################视频录制结果##############");
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.w(TAG, "用户取消了");
            } else {
                // The recorder returns either a photo path, which is only logged, or a video path
                // with optional thumbnail and duration. A missing thumbnail defaults to "" and a
                // missing duration to "0", but a missing video stops handling.
                Bundle bundle = intent.getExtras();
                String photo = bundle.getString("photo");

                if (photo != null) {
                    Log.w(TAG, "用户拍照:" + photo);
                } else {
                    String video = bundle.getString("video");
                    String thumb = bundle.getString("thumb");
                    String duration = bundle.getString("duration");
                    if (video == null || video.length() == 0) {
                        Log.w(TAG, "视频录制文件不存在");
                        return;
                    }

                    if (thumb == null || thumb.length() == 0) {
                        thumb = "";
                    }

                    if (duration == null || duration.length() == 0) {
                        duration = "0";
                    }

                    Log.w(TAG, "用户录视频:" + video);
                    Log.w(TAG, "缩略图:" + thumb);
                    Log.w(TAG, "时长:" + duration);

                    //转向上传文件
                    _doUploadVideo(video, thumb, duration);
                }
            }
        } else if (requestCode == 9998) {
            //视频选择的结果
            Log.w(TAG, "################视频选择结果##############");
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.w(TAG, "用户取消了");
            } else {
                // Only the first picked path is used. MediaMetadataRetriever reads its duration in
                // milliseconds and a frame for the thumbnail, and is released in finally even when
                // reading fails.
                List<Uri> result = Matisse.obtainResult(intent);
                List<String> pathResult = Matisse.obtainPathResult(intent);
                if (pathResult.size() == 0) {
                    return;
                }

                String videoPath = pathResult.get(0);

                String duration = null;
                Bitmap thumbBitmap = null;
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();

                try {
                    mmr.setDataSource(videoPath);
                    duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    thumbBitmap = mmr.getFrameAtTime();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    Log.e(TAG, "获取音频时长失败");
                } finally {
                    try {
                        mmr.release();
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        Log.d(TAG, "释放MediaMetadataRetriever资源失败");
                    }
                }

                // Without a thumbnail the upload does not start; the user gets a toast and the
                // page no reply.
                if (thumbBitmap == null) {
                    Toast.makeText(getActivity(), "获取视频缩略图出了点问题~", Toast.LENGTH_LONG).show();
                    return;
                }
                String thumbType = "JCamera";
                //获取视频的第一帧保存到文件
                String thumbPath = FileUtil.saveBitmap(thumbType, thumbBitmap);
                int time = 0;
                if (!TextUtils.isEmpty(duration)) {
                    // 获取视频时长
                    time = (int) (Long.parseLong(duration) / 1000);
                }

                Log.w(TAG, "用户视频:" + videoPath);
                Log.w(TAG, "缩略图:" + thumbPath);
                Log.w(TAG, "时长:" + time);

                //转向上传文件
                _doUploadVideo(videoPath, thumbPath, "" + time);
            }
        } else if (requestCode == REQUEST_CODE_SETTING) {
            //从设置返回
            Log.w(TAG, "设置返回的结果:" + resultCode);
        }

    }

    /**
     * Compresses each picked photo with Luban and uploads the set once every photo is done. An
     * empty or null list replies errno as the string "-1", so the JSON carries a quoted value, and
     * clears the callback.
     */
    private void doPhotoPickSuccess(List<String> photos) {

        if (photos == null || photos.size() == 0) {
            Map<String, Object> result = new HashMap<>();
            result.put("errno", "-1");
            result.put("errmsg", "图片未选择");

            if (uploadImageCallBack != null) {//H5没有等待则不执行
                uploadImageCallBack.onCallBack(EvGsonUtil.toJson(result));
                uploadImageCallBack = null;
            }

            return;
        }

        final List<Object> completeFileList = new ArrayList<>();


        final AtomicInteger completeCount = new AtomicInteger(0);
        final Map<String, Integer> mapUrls = new HashMap<>();
        showProgressDialog();
        for (int i = 0; i < photos.size(); i++) {
            final String photoPath = photos.get(i);
            EvLog.e(TAG, "压缩图片地址:" + photoPath);

            // Each photo's file name is mapped to its position, with an empty placeholder in the
            // result list. For example, /a/x.jpg and /b/y.png give {x.jpg:0, y.png:1}, so results
            // can be put back in order whichever finishes first.
            mapUrls.put(FileUtils.getLastName(photoPath), i);
            completeFileList.add("");

            File file = new File(photoPath);

            Luban.with(getActivity())
                    .load(file)
                    .ignoreBy(1000)
                    .setTargetDir(EvFileUtil.getCacheDir(getActivity()))
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    })
                    .setRenameListener(new OnRenameListener() {
                        @Override
                        public String rename(String filePath) {
                            // The output keeps the input's last name, which is what lets onSuccess
                            // find the slot through mapUrls whether or not the file was rewritten.
                            return FileUtils.getLastName(filePath);
                        }
                    })
                    .setCompressListener(new OnCompressListener() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            EvLog.e(TAG, "图片压缩完成...");
                            String originalPhotoPath = file.getAbsolutePath();
                            EvLog.e(TAG, "图片压缩完成图片地址:" + originalPhotoPath);

                            String key = FileUtils.getLastName(file.getAbsolutePath());
                            Integer fileIndex = mapUrls.get(key);
                            if (fileIndex >= 0 && fileIndex < completeFileList.size()) {
                                completeFileList.set(fileIndex, file);
                            }

                            // The callback that brings the count to the number of photos collects
                            // the finished files. If every slot holds a File it uploads them;
                            // otherwise, when some failed, it only hides the progress dialog.
                            int newCompleteCount = completeCount.incrementAndGet();
                            if (newCompleteCount == photos.size()) {
                                //真正压缩完成的图片
                                List<File> realCompleteFileList = new ArrayList<File>();
                                for (Object obj : completeFileList) {
                                    if (obj instanceof File) {
                                        realCompleteFileList.add((File) obj);
                                    }
                                }

                                if (newCompleteCount == realCompleteFileList.size()) {
                                    Log.e(TAG, "文件压缩全部完成");
                                    doUpload(realCompleteFileList);
                                } else {
                                    Log.e(TAG, "文件压缩部分完成");
                                    hideProgressDialog();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            EvLog.e(TAG, "图片压缩错误... :" + e.getMessage());

                            // A failed compression still counts toward the total, so the last
                            // callback can decide even if some photos failed; its slot keeps the
                            // "" placeholder.
                            int newCompleteCount = completeCount.incrementAndGet();
                            if (newCompleteCount == photos.size()) {
                                //真正压缩完成的图片
                                List<File> realCompleteFileList = new ArrayList<File>();
                                for (Object obj : completeFileList) {
                                    if (obj instanceof File) {
                                        realCompleteFileList.add((File) obj);
                                    }
                                }

                                if (newCompleteCount == realCompleteFileList.size()) {
                                    Log.e(TAG, "文件压缩全部完成");
                                    doUpload(realCompleteFileList);
                                } else {
                                    Log.e(TAG, "文件压缩部分完成");
                                    hideProgressDialog();
                                }
                            }
                        }
                    }).launch();

        }

    }

    /**
     * Uploads files under generated keys and replies to the saved upload callback; an empty list
     * only hides the progress dialog.
     */
    private void doUpload(final List<File> completeFileList) {
        if (completeFileList.size() == 0) {
            hideProgressDialog();
            EvLog.e(TAG, "总共待上传的图片总数:" + completeFileList.size());
            return;
        }

        showProgressDialog();
        List<Map<String, Object>> files = new ArrayList<>();


        for (File file : completeFileList) {
            String timeStamp = "" + (int) (System.currentTimeMillis() / 1000);
            String randomNum = "" + LanveRixEncryptUtil.getRandomNumber(0, 999999);
            String dateString = EvDateTimeUtil.date2Str(new Date(), "yyyyMMdd");
            String ext = FileUtils.getExtensionName(file.getAbsolutePath());

            // Key = prefix/date/seconds_random.ext; for example, prefix "app", 1234567890 s,
            // random 4821 and jpg give "app/<yyyyMMdd>/1234567890_4821.jpg". Any .mp4 file is
            // placed under "video/" instead.
            String fileKey = uploadImageObjectKey + "/" + dateString + "/" + timeStamp + "_" + randomNum + "." + ext;
            if (ext.equalsIgnoreCase("mp4")) {
                fileKey = "video" + "/" + dateString + "/" + timeStamp + "_" + randomNum + "." + ext;
            }


            Map<String, Object> map = new HashMap<>();
            map.put("file", file);
            map.put("key", fileKey);

            files.add(map);
        }

        OtherBusiness.uploadFiles(getActivity().getApplicationContext(), files, new EvHttpResponseListener() {
            @Override
            public void onCompleted() {
                // The progress dialog is hidden when the request finishes, whatever its outcome.
                EvLog.e(TAG, "文件上传结束");
                hideProgressDialog();
            }

            @Override
            public void onSuccessful(Object data) {

                UploadFileResponse response = (UploadFileResponse) data;

                // Success replies errno "0" with the server's data; failure replies errno "-3"
                // with the error text. The callback is cleared after either reply, so each request
                // is answered once.
                Map<String, Object> result = new HashMap<>();
                result.put("errno", "0");
                result.put("errmsg", "上传成功");
                result.put("data", response.data);

                if (uploadImageCallBack != null) {//H5没有等待则不执行
                    uploadImageCallBack.onCallBack(EvGsonUtil.toJson(result));
                    uploadImageCallBack = null;
                }

            }

            @Override
            public void onFailure(String errorMsg) {
                EvLog.e(TAG, "文件上传失败:" + errorMsg);
                Map<String, Object> result = new HashMap<>();
                result.put("errno", "-3");
                result.put("errmsg", "上传失败");
                result.put("data", errorMsg);


                if (uploadImageCallBack != null) {//H5没有等待则不执行
                    uploadImageCallBack.onCallBack(EvGsonUtil.toJson(result));
                    uploadImageCallBack = null;
                }
            }
        });

    }

    private void handleXXXX(Map<String, Object> request, CallBackFunction callBackFunction) {
    }

    /**
     * Shared by the photo, video and upload_image actions. Starting another of them before the
     * first finishes replaces this callback, so only the latest request gets the reply.
     */
    private CallBackFunction uploadImageCallBack = null;
    /**
     * Path prefix for uploaded files, set by takePhoto ("app" by default), takeVideo ("video" by
     * default) and upload_image ("app" by default).
     */
    private String uploadImageObjectKey = "";

}
