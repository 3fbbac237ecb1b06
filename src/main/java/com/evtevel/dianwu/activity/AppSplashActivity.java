/*
 * Runs the launch screen: it fades in the root view, refreshes a saved login when one exists,
 * registers a push alias for that user, and then routes to the protocol dialog, the guide, the
 * main tabs or the login page. All routing runs through MSG_ENTER_LOGIN on mHandler. It is posted
 * either when the fade-in ends or when the user-info refresh completes, and isNeedUpdateUserInfo
 * decides which of the two. Alias registration loops through MSG_SET_ALIAS and mAliasCallback
 * until a success is cached. vSplashRoot is set in findViews and must exist before initData starts
 * the animation.
 */
package com.evtevel.dianwu.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.zhouwei.library.CustomPopWindow;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvCommonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;
import com.lanverix.commonlib.util.LanveRixStatusBarUtil;
import com.lanverix.commonlib.util.ScreenUtils;
import com.evtevel.dianwu.R;
import com.evtevel.dianwu.api.LoginResponse;
import com.evtevel.dianwu.api.VersionResponse;
import com.evtevel.dianwu.app.App;
import com.evtevel.dianwu.base.AppBaseActivity;
import com.evtevel.dianwu.bean.VersionInfo;
import com.evtevel.dianwu.business.LoginBusiness;
import com.evtevel.dianwu.business.OtherBusiness;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.evtevel.dianwu.util.EvNetworkConfig;

import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

public class AppSplashActivity extends AppBaseActivity {


    private View vSplashRoot;
    private Button btnSure, btnCancel;
    private TextView tvProtocol;
    private CustomPopWindow dlgProtocol;
    private ImageView ivLaunch;
    /**
     * Set to true only when initData starts a user-info refresh; it stops the animation end from
     * posting MSG_ENTER_LOGIN, so that the refresh's onCompleted posts it instead.
     */
    private boolean isNeedUpdateUserInfo;
    private static final int MSG_ENTER_LOGIN = 1;
    private static final int MSG_SET_ALIAS = 2;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so the
     * routing and the alias calls run on that thread, even when they are posted from network or
     * push callbacks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ENTER_LOGIN:
                    // Checks run in a fixed order: protocol agreement first, then a first launch
                    // of this version, then login state. The protocol dialog's agree button posts
                    // this message again, so routing reruns once agreement is stored.
                    if (!AppShareDataManager.getInstance().hasAgreeProtocol()) {
                        showFirstProtocolDialog();
                    } else {
                        // isFirstLaunch also stores the current version, so the guide appears once
                        // per installed version and later launches fall through to the login
                        // check.
                        if (isFirstLaunch()) {
                            startActivity(GuideActivity.class, null);
                            finish();
                        } else {
                            if (LoginBusiness.isUserLogined()) {
                                EvLog.i("用户登录成功:" + AppShareDataManager.getInstance().mCurrentUser.getId());
                                // Only whether a token is held is logged, never the token itself.
                                EvLog.i("AccessToken" + (AppShareDataManager.getInstance().mAccessToken != null));
                                startActivity(AppTabActivity.class, null);
                                finish();
                            } else {
                                EvLog.i("进入登录页面");
                                startActivity(LoginActivity.class, null);
                                finish();
                            }
                        }
                    }
                    break;
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    // msg.obj is the uid string from initData, or the alias handed back by a
                    // timed-out callback; tags are passed as null.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
            }
        }
    };

    @Override
    public void findViews() {
        setContentView(R.layout.activity_splash);
        vSplashRoot = getView(R.id.splash_fl_container);

        ivLaunch = (ImageView) getView(R.id.iv_launch);
        // app_type must be a numeric string resource, or parseInt throws; types 2 and 3 swap in
        // the alternate launch image.
        int appType = Integer.parseInt(getString(R.string.app_type));
        if(appType == 2 || appType == 3){
            ivLaunch.setBackground(getResources().getDrawable(R.mipmap.app_launch_x));
        }
        LanveRixStatusBarUtil.setStatusBarDarkTheme(this, false);
    }

    @Override
    public void initData() {
        // Resets the launcher badge count to 0 on launchers that support badges; elsewhere the
        // result is only logged.
        if(ShortcutBadger.isBadgeCounterSupported(this)){
            EvLog.e(TAG,"支持设置角标");
            ShortcutBadger.applyCount(this,0);
        }else{
            EvLog.e(TAG,"不支持设置角标");
        }
        //检查登录状态
        if (LoginBusiness.isUserLogined()) {
            //需要先更新一下token等信息
            String accessToken = AppShareDataManager.getInstance().mAccessToken;
            String uid = AppShareDataManager.getInstance().mCurrentUser.getId() + "";
            EvLog.i("用户免登录 uid:" + uid);

            // A saved login missing either value is cleared rather than refreshed; the flag stays
            // false, so routing then comes from the animation end.
            if (EvStringUtil.isEmpty(accessToken) || EvStringUtil.isEmpty(uid)) {
                LoginBusiness.clearLocalUser();
            } else {
                isNeedUpdateUserInfo = true;
                updateUserInfo(accessToken, uid);
                // Registration is skipped once mAliasCallback has cached a success, so it is
                // attempted on each launch only until one call succeeds.
                if (!AppShareDataManager.getInstance().getCacheBoolean("jpush_alias_success")){
                    //设置极光推送别名
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, uid));
                }
            }
        }
        // The fade-in starts in every branch, because its end is the routing trigger whenever no
        // refresh is pending.
        startBgAlphaAnimation();
    }


    @Override
    public void setListeners() {

    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo(String accessToken, final String uid) {
        // Navigation is posted from onCompleted, not from onSuccessful, so it is not tied to the
        // refresh succeeding; onFailure only logs.
        LoginBusiness.updateUserInfo(accessToken, uid, new EvHttpResponseListener() {
            @Override
            public void onSuccessful(Object data) {
                LoginResponse loginResponse = (LoginResponse) data;
                Log.i(TAG, "更新用户信息成功 uid:" + loginResponse.getData().getInfo().getId());
                // The server's token and user replace the in-memory copies before
                // saveUserInfoToLocal writes them out.
                AppShareDataManager.getInstance().mAccessToken = loginResponse.getData().getToken();
                AppShareDataManager.getInstance().mCurrentUser = loginResponse.getData().getInfo();
                LoginBusiness.saveUserInfoToLocal();
            }


            @Override
            public void onFailure(String msg) {
                EvLog.e(TAG, "获取用户信息失败:" + msg);

            }

            @Override
            public void onCompleted() {
                mHandler.sendEmptyMessageDelayed(MSG_ENTER_LOGIN, 50);

            }
        });
    }

    /**
     * 检查APP版本变更
     */
    private void checkAppVerion() {
        // Compares the installed version code with current_version parsed as an int: installed 12
        // against "13" shows the update dialog, while 13 or higher routes after 50 ms. onFailure
        // posts nothing, so no routing follows a failed check.
        OtherBusiness.versionCheck(new EvHttpResponseListener() {
            @Override
            public void onSuccessful(Object data) {
                VersionResponse versionResponse = (VersionResponse) data;
                VersionInfo versionInfo = versionResponse.getData();
                int appCode = EvCommonUtil.getAppVersionCode(AppSplashActivity.this);
                int latestCode = Integer.parseInt(versionInfo.getCurrent_version());
                if (appCode < latestCode) {
                    EvLog.i(TAG, "存在新版本的APP，需要更新");
                    // Any non-zero force_upgrade value counts as forced.
                    boolean forceUpdate = versionInfo.getForce_upgrade() == 0 ? false : true;
                    if (forceUpdate)
                        EvLog.i(TAG, "强制升级到此版本");
                    else
                        EvLog.i(TAG, "非强制升级版本更新");
                    showAppUpdateDialog(forceUpdate, versionInfo.getVersion_desc());
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_ENTER_LOGIN, 50);
                }
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onCompleted() {

            }
        });
    }


    /**
     * 显示APP更新弹窗
     */
    private void showAppUpdateDialog(boolean forceUpdate, String message) {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .content(message)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.go_to_update);
        // A forced update gets no negative button, and touches outside the dialog do not cancel
        // it, so the user cannot skip it.
        if (!forceUpdate) {
            dialog.negativeText(R.string.next_time);
        }
        dialog.onAny(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The positive action only sets the progress to 50 and logs; the dialog stays
                // open.
                if (which == DialogAction.POSITIVE) {
                    dialog.setProgress(50);
                    EvLog.i(TAG, "同意下载");
                } else if (which == DialogAction.NEGATIVE) {
                    EvLog.i(TAG, "下次再说");
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }


    /**
     * 显示首次自弹protocol协议dialog
     */
    private void showFirstProtocolDialog() {
        // The popup is built lazily and reused; both buttons null it on dismiss, so the next call
        // rebuilds it with fresh views.
        if (dlgProtocol == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_first_protocol, null);
            tvProtocol = view.findViewById(R.id.confirm_tv_content);
            tvProtocol.setClickable(true);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append("请你务必审慎阅读、充分理解\"服务协议\"和\"隐私政策\"各条款，包括但不限于：" +
                    "为你提供及时通讯、内容分享等服务，我们需要收集你的设备信息、操作日志等" +
                    "个人信息。你可以在\"设置\"中查看、变更、删除个人信息并管理你的授权。" +
                    "你可阅读");
            SpannableString deal = new SpannableString("《用户服务协议》");
            // Opens the agreement URL in EvTbsWebActivity; the span covers the whole bracketed
            // text, from 0 to its length.
            deal.setSpan(new ClickableSpan() { //需要实现的点击监听事件
                @Override
                public void onClick(@NonNull View widget) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", EvNetworkConfig.getProtocolUrl());
                    startActivity(EvTbsWebActivity.class, bundle);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);//取消文本的下划线效果
                }

            }, 0, "《用户服务协议》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            deal.setSpan(new ForegroundColorSpan(Color.RED), 0, "《用户服务协议》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(deal);
            spannableStringBuilder.append("和");
            SpannableString privary = new SpannableString("《隐私协议》");
            privary.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", EvNetworkConfig.getPrivacyUrl());
                    startActivity(EvTbsWebActivity.class, bundle);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);//取消文本的下划线效果
                }

            }, 0, "《隐私协议》".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            privary.setSpan(new ForegroundColorSpan(Color.RED), 0, "《隐私协议》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(privary);
            spannableStringBuilder.append("了解详情信息。如你\"同意\"，请点击\"同意并继续\"开始接受我们的服务");
            tvProtocol.setText(spannableStringBuilder);
            // Without LinkMovementMethod the TextView would not deliver taps to the
            // ClickableSpans.
            tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
            btnSure = view.findViewById(R.id.confirm_btn_sure);
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dlgProtocol != null) {
                        dlgProtocol.dissmiss();
                        dlgProtocol = null;
                    }
                    //同意条款
                    AppShareDataManager.getInstance().agreeProtocol();
                    //尝试激活第三方库
                    App.mApplication.initializeThirdLib();
                    // Agreement is stored and the third-party libraries are started before routing
                    // reruns, so the rerun passes the protocol check.
                    mHandler.sendEmptyMessageDelayed(MSG_ENTER_LOGIN, 50);
                }
            });
            btnCancel = view.findViewById(R.id.confirm_btn_cencel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dlgProtocol != null) {
                        dlgProtocol.dissmiss();
                        dlgProtocol = null;
                    }
                    // Declining the protocol closes the app instead of continuing.
                    App.exitApp();
                }
            });

            // Popup of 280×250 dp, converted to pixels; outside touches neither pass through nor
            // dismiss it, and the background is dimmed to 0.7 alpha.
            dlgProtocol = new CustomPopWindow.PopupWindowBuilder(this)
                    .setView(view)
                    .size(ScreenUtils.dip2px(this, 280), ScreenUtils.dip2px(this, 250))
                    .setFocusable(true)
                    .setOutsideTouchable(false)
                    .enableOutsideTouchableDissmiss(false)
                    .enableBackgroundDark(true)
                    .setBgDarkAlpha(0.7f)
                    .create();
        }
        dlgProtocol.showAtLocation(vSplashRoot, Gravity.CENTER, 0, 0);
    }


    /**
     * 开启APP 背景渐变动画
     */
    private void startBgAlphaAnimation() {
        // Fades the root from 30% to full opacity over 500 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        alphaAnimation.setDuration(500);
        vSplashRoot.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //开始放行
                if (!isNeedUpdateUserInfo)
                    mHandler.sendEmptyMessageDelayed(MSG_ENTER_LOGIN, 50);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 判断当前APP在此版本是不是第一次启动
     */
    private boolean isFirstLaunch() {
        String localVersion = EvCommonUtil.getAppVersionName(this) + "." + EvCommonUtil.getAppVersionCode(this);
        String lastVerion = AppShareDataManager.getInstance().getCacheString("last_run_version_of_application");
        EvLog.e(TAG, "当前应用版本号为:" + localVersion);
        EvLog.e(TAG, "最后一次运行的应用版本号为:" + lastVerion);
        // An empty cached value (first run ever) and a different cached value (upgrade or
        // downgrade) both store the current key and return true; an equal value, ignoring case,
        // returns false.
        if (EvStringUtil.isEmpty(lastVerion)) {
            AppShareDataManager.getInstance().cacheString(localVersion, "last_run_version_of_application");
            return true;
        } else if (!lastVerion.equalsIgnoreCase(localVersion)) {
            AppShareDataManager.getInstance().cacheString(localVersion, "last_run_version_of_application");
            return true;
        }
        return false;
    }


    /**
     * Result codes: 0 caches "jpush_alias_success" so initData stops registering; 6002 reposts the
     * same alias after 60 000 ms; any other code is only logged, with no retry until the next
     * launch.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    EvLog.i(TAG, "极光推送别名设置成功 Set tag and alias success");
                    AppShareDataManager.getInstance().cacheBoolean(true, "jpush_alias_success");
                    break;
                case 6002:
                    EvLog.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
                    // 延迟 60 秒来调用 Handler 设置别名
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
                default:
                    String logs = "Failed with errorCode = " + code;
                    EvLog.e(TAG, logs);
            }
        }

    };

}
