/*
 * Runs the app's main tabbed screen: four web-page fragments sit in a pager that ignores swipes,
 * and the pager stays in step with a tab bar and with the navigation bar's title and buttons. On
 * each resume it reads push and campaign payloads cached in AppShareDataManager and opens them
 * after a delay, either in EvTbsWebActivity or in a popup. It then clears those cache keys so a
 * later resume does not open them again. It also catches a local invalid-token broadcast, asks at
 * most once a day to turn on notifications, tells the current web page when it is shown or hidden,
 * and handles app events for logout, returning to the foreground and the unread badge.
 */
package com.evtevel.dianwu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.example.zhouwei.library.CustomPopWindow;
import com.lanverix.commonlib.base.EvBaseFragment;
import com.lanverix.commonlib.ui.view.EvViewPager;
import com.lanverix.commonlib.ui.view.tab.EvTabBar;
import com.lanverix.commonlib.ui.view.tab.EvTabItem;
import com.lanverix.commonlib.util.EvActivityManager;
import com.lanverix.commonlib.util.EvDateTimeUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;
import com.lanverix.commonlib.util.EvToastUtil;
import com.lanverix.commonlib.util.ScreenUtils;
import com.evtevel.dianwu.R;
import com.evtevel.dianwu.base.AppEvent;
import com.evtevel.dianwu.base.AppNavgationActivity;
import com.evtevel.dianwu.base.EvTbsWebFragment;
import com.evtevel.dianwu.business.LoginBusiness;
import com.evtevel.dianwu.fragment.AppTabHomeFragment;
import com.evtevel.dianwu.fragment.AppTabLookFragment;
import com.evtevel.dianwu.fragment.AppTabMineFragment;
import com.evtevel.dianwu.fragment.AppTabMsgFragment;
import com.evtevel.dianwu.fragment.DayOrderFragment;
import com.evtevel.dianwu.receiver.BroadcastReveiveUpdateUIListener;
import com.evtevel.dianwu.receiver.InvalidTokenReceiver;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.evtevel.dianwu.util.EvAnalysisUtil;
import com.evtevel.dianwu.util.EvNetworkConfig;
import com.tencent.smtt.sdk.WebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

public class AppTabActivity extends AppNavgationActivity implements EvTabBar.OnTabBarClickListener {

    private EvTabBar mTabBar;
    private EvViewPager mViewPager;

    /**
     * Tab descriptors in display order; a tab's index here is also its pager position and its
     * index in arrFragment.
     */
    private ArrayList<EvTabItem> arrTab;
    /**
     * Fragments in the same order as arrTab; FragAdapter takes its count from arrTab and its items
     * from here, so both lists must have equal length.
     */
    private ArrayList<EvBaseFragment> arrFragment;
    /**
     * Selected pager position, set only in onPageSelected; it stays at its default 0 until the
     * user picks another tab.
     */
    private int mCurrentIdx;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show the toast.
     */
    long lastPressTime = 0;
    private LocalBroadcastManager localBroadcastManager;
    private InvalidTokenReceiver invalidTokenReceiver;
    private IntentFilter intentFilter;
    /**
     * Holds the campaign popup while it exists; its dismiss listener sets this back to null.
     */
    private CustomPopWindow ppwActivity;

    @Override
    public Object getPlaceHolder() {
        return mViewPager;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EvLog.i(TAG, "首页 onNewIntent");
        // getExtras() returns null for an intent with no extras, and then there is nothing to
        // route.
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String pushType = extras.getString("type");
        String targetUrl = extras.getString("url");
        String ext = extras.getString("ext");
        // Uses a 1500 ms delay, compared with 1000 ms for cached pushes in onResume.
        dealNotification(pushType,targetUrl,ext,1500);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Properties properties = new Properties();
        // Logs an entry stamp with minute precision (12 digits in yyyyMMddHHmm) as the "param"
        // property of the analytics event.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
        Date enterDate = new Date(System.currentTimeMillis());
        String strDate = formatter.format(enterDate);
        if (strDate != null) {
            properties.put("param", strDate);
        }
        EvLog.i("用户登入时间为:" + strDate);

        EvAnalysisUtil.event(this, "event_user_enter", properties);

        invalidTokenReceiver = new InvalidTokenReceiver();
        // Only action 0 from the receiver opens the token dialog; any other action is ignored.
        invalidTokenReceiver.setmListener(new BroadcastReveiveUpdateUIListener() {
            @Override
            public void UpdateUI(int action, Object data) {
                if (action == 0) {
                    showInvalidUserTokenDialog();
                }
            }
        });
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.evtevel.dianwu.invalidtoken");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // activity.
        localBroadcastManager.registerReceiver(invalidTokenReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering must happen before the fields are set to null, or the receiver reference
        // would be lost.
        localBroadcastManager.unregisterReceiver(invalidTokenReceiver);
        localBroadcastManager = null;
        invalidTokenReceiver = null;
        intentFilter = null;
    }

    /**
     * Static flag, true from onResume until onPause, shared by every instance of this class.
     */
    public static boolean isForeground = false;

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        // Push data cached under these keys is handled on every resume; dealNotification clears
        // the keys once it acts on them.
        String pushType = AppShareDataManager.getInstance().getCacheString("push_type");
        String pushUrl = AppShareDataManager.getInstance().getCacheString("push_url");
        String pushExt = AppShareDataManager.getInstance().getCacheString("push_ext");
        dealNotification(pushType,pushUrl,pushExt,1000);
        // Campaign data is read here, and dealActivity clears these keys whatever their content.
        String msgType = AppShareDataManager.getInstance().getCacheString("msg_type");
        String msgImage = AppShareDataManager.getInstance().getCacheString("msg_image");
        String msgUrl = AppShareDataManager.getInstance().getCacheString("msg_url");
        String msgExt = AppShareDataManager.getInstance().getCacheString("msg_ext");
        dealActivity(msgType,msgImage,msgUrl,msgExt);

        NotificationManagerCompat manager = NotificationManagerCompat.from(getApplication());
        // Shows the prompt only while notifications are off for the app and the user has not
        // chosen Ignore today.
        boolean isOpened = manager.areNotificationsEnabled();
        if (!isOpened) {
            String today = EvDateTimeUtil.date2Str(new Date(),EvDateTimeUtil.FORMAT_YMD);
            String ignoreDate = AppShareDataManager.getInstance().getCacheString("ignore_date");
            // Today's date and the stored date are both strings in FORMAT_YMD; if they match, the
            // prompt stays hidden until the date string changes.
            if (EvStringUtil.isNotEmpty(ignoreDate) && ignoreDate.equalsIgnoreCase(today)) {
                EvLog.e(TAG,"今天已经忽略过了");
            } else {
                new MaterialDialog.Builder(this)
                        .title(R.string.app_name)
                        .iconRes(R.mipmap.ic_launcher)
                        .content(R.string.invalite_notification)
                        .canceledOnTouchOutside(false)
                        .negativeText(R.string.ignore)
                        .positiveText(R.string.open)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // cacheString takes the value first and the key second, so this
                                // stores today under "ignore_date". Closing the dialog any other
                                // way stores nothing, and the prompt returns on the next resume.
                                AppShareDataManager.getInstance().cacheString(today,"ignore_date");
                            }
                        }).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                enterNotificationSetting();
                            }
                        }).show();
            }
        }

        // Tells the selected tab's H5 page it became visible; onPause sends the matching "onHide".
        if (mCurrentIdx >= 0 && mCurrentIdx < arrFragment.size()) {
            EvBaseFragment frag = arrFragment.get(mCurrentIdx);
            if (frag instanceof EvTbsWebFragment) {
                ((EvTbsWebFragment)frag).sendCMDToH5("PageStatusChange", "onShow");
            }
        }
    }

    private void enterNotificationSetting() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From GINGERBREAD on, the app-details settings screen is opened through a package URI.
        // Every lower level is at most FROYO, so the else branch covers the rest through the
        // legacy settings component.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * Only type "banner" with a non-empty image and a non-empty url shows the popup, 2000 ms
     * later. Other types do nothing, but the cached fields are still cleared below.
     */
    private void dealActivity(String type, final String msgImage, final String msgUrl, final String msgExt) {
        if (EvStringUtil.isNotEmpty(type)) {
            EvLog.w(TAG,">>> 显示活动弹窗");
            if (type.equalsIgnoreCase("banner")) {
                if (EvStringUtil.isNotEmpty(msgImage) && EvStringUtil.isNotEmpty(msgUrl)) {
                    // A Handler created on the main thread runs the delayed Runnable on the main
                    // thread, where the popup can be built.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EvLog.e(TAG,"弹出运营活动的窗口");
                            showActivityWindow(msgImage,msgUrl,msgExt);
                        }
                    }, 2000);
                }
            }
        }
        // Stores empty strings as values under the four campaign keys, so a cached campaign is
        // shown at most once.
        AppShareDataManager.getInstance().cacheString("","msg_type");
        AppShareDataManager.getInstance().cacheString("","msg_image");
        AppShareDataManager.getInstance().cacheString("","msg_url");
        AppShareDataManager.getInstance().cacheString("","msg_ext");
    }

    private void showActivityWindow(String msgImage, final String msgUrl, final String msgExt) {
        // The popup is built only when none exists. If one is still present, it is shown again
        // with the image and url it was built with, and these arguments are not used.
        if (null == ppwActivity) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_home_activity, null);
            ImageView imgActivity = (ImageView) contentView.findViewById(R.id.iv_activity);
            imgActivity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url",msgUrl);
                    if (EvStringUtil.isNotEmpty(msgExt)) {
                        bundle.putString("ext",msgExt);
                    }
                    // Opens the campaign link, then dismisses the popup; dismissing runs the
                    // listener that sets ppwActivity to null.
                    startActivity(EvTbsWebActivity.class,bundle);
                    if (ppwActivity != null) {
                        ppwActivity.dissmiss();
                    }
                }
            });
            RequestOptions options = new RequestOptions()
                    .priority(Priority.HIGH)
                    .fitCenter();
            Glide.with(this)
                    .load(msgImage)
                    .apply(options)
                    .into(imgActivity);
            ppwActivity = new CustomPopWindow.PopupWindowBuilder(this)
                    .setView(contentView)
                    .size(ScreenUtils.dip2px(this,270), ScreenUtils.dip2px(this,400))
                    .setFocusable(true)
                    .setOutsideTouchable(true)
                    .enableBackgroundDark(true)
                    .setBgDarkAlpha(0.7f)
                    .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Setting the field to null makes the next showActivityWindow build a
                            // new popup with the new image and link.
                            if (null != ppwActivity) {
                                ppwActivity = null;
                            }
                        }
                    })
                    .create();
        }
        // Centered on the base activity's root container; an "event_activity" analytics event is
        // recorded on each show.
        ppwActivity.showAtLocation(vNavgationRootContainer, Gravity.CENTER,0,0);
        EvAnalysisUtil.event(this,"event_activity",null);
    }

    /**
     * Acts only when type and url are both non-null. Type "2" opens the url even if it is empty.
     * Any other type returns early on an empty url, and that early return skips clearing the cache
     * below.
     */
    private void dealNotification(String type, final String url, final String ext, final long delayMillis) {
        if (type != null && url != null) {
            EvLog.i(TAG, "处理通知 type=" + type + " url = " + url + " ext = " + ext);
            if (type.equalsIgnoreCase("2")) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        if (EvStringUtil.isNotEmpty(ext)) {
                            bundle.putString("ext", ext);
                        }
                        startActivity(EvTbsWebActivity.class, bundle);
                    }
                }, delayMillis);
            } else {
                if (url.length() == 0) {
                    return;
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        if (EvStringUtil.isNotEmpty(ext)) {
                            bundle.putString("ext", ext);
                        }
                        startActivity(EvTbsWebActivity.class, bundle);
                    }
                }, delayMillis);
            }
            // Storing empty strings marks the push as handled. On a later resume the type "" is
            // not "2" and the url is empty, so the method returns without opening anything.
            AppShareDataManager.getInstance().cacheString("", "push_type");
            AppShareDataManager.getInstance().cacheString("", "push_url");
            AppShareDataManager.getInstance().cacheString("", "push_ext");
        }
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
        // Tells the selected tab's H5 page it is hidden, matching the "onShow" sent from onResume.
        if (mCurrentIdx >= 0 && mCurrentIdx < arrFragment.size()) {
            EvBaseFragment frag = arrFragment.get(mCurrentIdx);
            if (frag instanceof EvTbsWebFragment) {
                ((EvTbsWebFragment)frag).sendCMDToH5("PageStatusChange", "onHide");
            }
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        // The tab layout must be set before getView can find the tab bar and pager inside it.
        setCustomerContentLayout(R.layout.activity_tabbar);

        mTabBar = (EvTabBar) getView(R.id.tab_bar);
        if (isAllScreenDevice(this)) {
            // On full-screen devices the tab bar is made 70 dp tall; the cast assumes the tab
            // bar's parent in the layout is a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTabBar.getLayoutParams();
            layoutParams.height = ScreenUtils.dip2px(this,70);
            mTabBar.setLayoutParams(layoutParams);
        }
        mViewPager = (EvViewPager) getView(R.id.tab_viewpager);
    }

    /**
     * 创建标签栏及各标签页
     */
    @Override
    public void initData() {
        super.initData();

        // The order of these items fixes the positions: 0 home, 1 look, 2 msg, 3 mine.
        // refreshNavgationUI and the badge at index 2 depend on this order.
        arrTab = new ArrayList<>();
        arrTab.add(new EvTabItem(R.drawable.selector_tab_home, R.string.tab_home, AppTabHomeFragment.class));
        arrTab.add(new EvTabItem(R.drawable.selector_tab_look, R.string.tab_look, AppTabLookFragment.class));
        arrTab.add(new EvTabItem(R.drawable.selector_tab_msg, R.string.tab_msg, AppTabMsgFragment.class));
        arrTab.add(new EvTabItem(R.drawable.selector_tab_mine, R.string.tab_mine, AppTabMineFragment.class));

        mTabBar.setupTabBar(arrTab, this);
        mTabBar.setCurrentTab(0);

        arrFragment = new ArrayList<>();

        // One listener is shared by all four fragments and drives the base loading, content and
        // retry states from page events.
        EvTbsWebFragment.EvWebFragmentListener fragmentListener = new EvTbsWebFragment.EvWebFragmentListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView web, String url) {
                // A login page requested while the app still holds a logged-in user is treated as
                // an expired token: the dialog is shown and the load is blocked.
                if (url.contains("/login/index.php") && LoginBusiness.isUserLogined()) {
                    showInvalidUserTokenDialog();
                    return true;
                }
                // Urls marked with "fromApp" open in a separate screen, and every occurrence of
                // the marker is removed first. For example, "…/chat.php?id=5&fromApp" becomes
                // "…/chat.php?id=5&" and opens ChatActivity. Returning true keeps the tab's own
                // WebView on its current page.
                if (url.contains("fromApp")) {
                    if (url.contains("/chat.php")) {
                        String chatUrl = url.replace("fromApp","");
                        final Bundle bundle = new Bundle();
                        bundle.putString("url", chatUrl);
                        startActivity(ChatActivity.class, bundle);
                    } else {
                        String pageUrl = url.replace("fromApp","");
                        final Bundle bundle = new Bundle();
                        bundle.putString("url", pageUrl);
                        startActivity(EvTbsWebActivity.class, bundle);
                    }
                    return true;
                }
                // Returning false lets the WebView load the url itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                showContent();
            }

            @Override
            public void onWebViewTitleLoaded(String title) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showRetry();
            }
        };

        // Each fragment receives its url and title through its arguments, set before it is added
        // to the pager, and then receives the shared listener.
        AppTabHomeFragment homeFragment = new AppTabHomeFragment();
        Bundle homeBundle = new Bundle();
        homeBundle.putString("url", EvNetworkConfig.getAppTabHomeUrl());
        homeBundle.putString("title", getString(R.string.tab_home));
        homeFragment.setArguments(homeBundle);
        arrFragment.add(homeFragment);
        homeFragment.setWebFragmentListener(fragmentListener);

        AppTabLookFragment lookFragment = new AppTabLookFragment();
        Bundle lookBundle = new Bundle();
        lookBundle.putString("url", EvNetworkConfig.getAppTabLookUrl());
        lookBundle.putString("title", getString(R.string.tab_look));
        lookFragment.setArguments(lookBundle);
        arrFragment.add(lookFragment);
        lookFragment.setWebFragmentListener(fragmentListener);

        AppTabMsgFragment msgFragment = new AppTabMsgFragment();
        Bundle msgBundle = new Bundle();
        msgBundle.putString("url", EvNetworkConfig.getAppTabMsgUrl());
        msgBundle.putString("title", getString(R.string.tab_msg));
        msgFragment.setArguments(msgBundle);
        arrFragment.add(msgFragment);
        msgFragment.setWebFragmentListener(fragmentListener);

        AppTabMineFragment mineFragment = new AppTabMineFragment();
        Bundle mineBundle = new Bundle();
        mineBundle.putString("url", EvNetworkConfig.getAppTabMineUrl());
        mineBundle.putString("title", getString(R.string.tab_mine));
        mineFragment.setArguments(mineBundle);
        arrFragment.add(mineFragment);
        mineFragment.setWebFragmentListener(fragmentListener);

        FragAdapter fragAdapter = new FragAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(fragAdapter);
        // A limit of 4 covers the other three pages, so every tab fragment stays alive and its web
        // page is not reloaded when the user switches tabs.
        mViewPager.setOffscreenPageLimit(4);
        // Swiping is off and the touch listener consumes every touch, so the page changes only
        // through onTabClick.
        mViewPager.setScanScroll(false);
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        //选中页面时同步标签栏和导航栏
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // mCurrentIdx is updated first because refreshNavgationUI's refresh button reads
                // it.
                mCurrentIdx = position;
                mTabBar.setCurrentTab(position);
                refreshNavgationUI(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The pager does not report the first page as selected at setup, so the navigation bar for
        // tab 0 is set up here.
        refreshNavgationUI(0);
    }

    private void refreshNavgationUI(int position) {
        setNavgationTitle(getString(arrTab.get(position).titleResId));
        // Tabs 0–2 get a refresh button and tab 3 hides both buttons. The click uses mCurrentIdx
        // at click time and casts that fragment to EvTbsWebFragment.
        if (position == 0 || position == 1 || position == 2) {
            setLeftButtonVisiable(false);
            setupRightButton(R.mipmap.ic_nav_button_refresh, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EvTbsWebFragment fragment = (EvTbsWebFragment) arrFragment.get(mCurrentIdx);
                    fragment.reloadWebView();
                }
            });
            setRightButonVisiable(true);
        } else {
            setLeftButtonVisiable(false);
            setRightButonVisiable(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EvLog.e("AppTabActivity onActivityResult处理结果:" + resultCode + " requestCode=" + requestCode);
        // A successful result for request 1000 is passed to the H5 page only while tab 0 is
        // selected. That fragment is cast to DayOrderFragment, and an empty string is sent if
        // "result" is missing.
        if ((requestCode == 1000) && (resultCode == RESULT_OK)) {
            if (mCurrentIdx == 0) {
                DayOrderFragment fragment = (DayOrderFragment) arrFragment.get(mCurrentIdx);
                Bundle bundle = data.getExtras();
                String result = bundle.getString("result", "");
                fragment.sendCMDToH5("selectDateTimeCallBack", result);
            }
        }
    }

    @Override
    public void setListeners() {
        super.setListeners();
    }

    @Override
    public void onTabClick(EvTabItem item) {
        // The tab bar returns one of the items from arrTab, so indexOf gives its position; passing
        // false switches pages without a scroll animation.
        int position = arrTab.indexOf(item);
        mViewPager.setCurrentItem(position, false);
    }

    /**
     * getItem returns the instances already built in initData rather than creating new ones.
     */
    public class FragAdapter extends FragmentPagerAdapter {

        public FragAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public EvBaseFragment getItem(int position) {
            return arrFragment.get(position);
        }

        @Override
        public int getCount() {
            return arrTab.size();
        }
    }

    @Override
    public void onBackPressed() {
        long now = new Date().getTime();

        // Two presses less than 1000 ms apart close every activity. Presses at t and t+800 exit;
        // presses at t and t+1200 show the toast again and reset the timer.
        if (now - lastPressTime < 1000) {
            EvActivityManager.getInstance().finishAllActivityAndClose();
        } else {
            lastPressTime = new Date().getTime();
            EvToastUtil.showLong(this, "再按一次返回键退出");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTabBarChange(int from, int to) {
    }

    /**
     * Asks the user to confirm before closing every activity through EvActivityManager; cancelling
     * only dismisses the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("系统提示");
        dlg.setMessage("确定要退出吗?");
        dlg.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EvActivityManager.getInstance().finishAllActivityAndClose();
            }
        });
        dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlg.create().show();
    }

    /**
     * Handles app events on the main thread. Returning to the foreground only logs the logged-in
     * user's id.
     */
    public void onEventMainThread(AppEvent event) {
        if (event.eventType == AppEvent.EVENT_APP_ENTER_FOREGROUND) {
            if (LoginBusiness.isUserLogined()) {
                String oldUid  = AppShareDataManager.getInstance().mCurrentUser.getId() + "";
                EvLog.i("从后台返回前台，更新用户信息 uid:" + oldUid);
            }
        } else if (event.eventType == AppEvent.EVENT_EXIT) {
            EvLog.e(TAG, "用户退出通知");
            finish();
            // Finishes this screen and starts login with CLEAR_TASK and NEW_TASK, which clears the
            // existing task so Back cannot return to the tabs.
            Intent intent =new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (event.eventType == AppEvent.EVENT_MESSAGE_COUNT) {
            String strCount = (String)event.data;
            EvLog.i(TAG, "更新消息数量:" + strCount);
            // event.data must be a String holding a decimal number; anything else makes the cast
            // or parseInt throw.
            int msgCount = Integer.parseInt(strCount);
            // Index 2 is the message tab in arrTab.
            mTabBar.setBadgeForTab(2,msgCount);
        }
    }
}
