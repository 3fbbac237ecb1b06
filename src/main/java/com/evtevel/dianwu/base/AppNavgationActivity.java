/*
 * Base activity that adds screenshot sharing, expired-login dialogs and runtime-permission helpers
 * to its navigation parent. The activity lifecycle drives a ScreenShotListenManager: it is created
 * in onCreate, listens only between onResume and onPause, and is released in onDestroy. A
 * screenshot taken by a logged-in user opens a popup at the top of the screen. Its share button
 * opens a second popup at the bottom, whose two buttons send the image through ShareSDK to Wechat
 * or WechatMoments. shotSnapImageFilePath is the state these steps share. Each popup field goes
 * back to null when its popup is dismissed, so the next call rebuilds it.
 */
package com.evtevel.dianwu.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.zhouwei.library.CustomPopWindow;
import com.lanverix.commonlib.base.EvNavgationActivity;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvToastUtil;
import com.lanverix.commonlib.util.ScreenUtils;
import com.evtevel.dianwu.R;
import com.evtevel.dianwu.activity.FeedBackActivity;
import com.evtevel.dianwu.business.LoginBusiness;
import com.evtevel.dianwu.util.InstallRationale;
import com.evtevel.dianwu.util.RuntimeRationale;
import com.evtevel.dianwu.util.ScreenShotListenManager;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import me.iwf.photopicker.utils.AndroidLifecycleUtils;

/**
 * 带截屏分享与权限申请功能的Activity基类
 */
public class AppNavgationActivity extends EvNavgationActivity {
    /**
     * Request code that setPermission starts the settings screen with, and that onActivityResult
     * matches when the user returns.
     */
    protected static final int REQUEST_CODE_SETTING = 1234;

    /**
     * Holds the invalid-token dialog while it is showing; showInvalidUserTokenDialog checks it to
     * avoid a second dialog, and the dismiss listener clears it.
     */
    protected MaterialDialog dialogInvalidUserToken;
    /**
     * Created once in initScreenShotListener and set to null in onDestroy, so the null checks in
     * onResume and onPause skip it after destruction.
     */
    private ScreenShotListenManager screenShotListenManager;
    /**
     * Top screenshot popup; it is null whenever it is not built, because its dismiss listener
     * clears it.
     */
    private CustomPopWindow ppwShare;
    /**
     * Bottom share-target popup, built and cleared the same way as ppwShare.
     */
    private CustomPopWindow ppwToWechat;
    /**
     * Guards showLoginAuth() against stacked dialogs. The confirm button, the only way to close
     * the dialog, resets it.
     */
    private Boolean hasShowLoginAuth = false;
    /**
     * Path of the screenshot shown in the current ppwShare. It outlives that popup's dismissal, so
     * the feedback screen, showToWechat and shareToWechatWithType can still read it.
     */
    private String shotSnapImageFilePath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only creates the manager and its listener; listening begins in onResume.
        initScreenShotListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (screenShotListenManager != null) {
            // Screenshots are detected only while this activity is in the foreground; onPause
            // stops listening again.
            screenShotListenManager.startListen();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (screenShotListenManager != null) {
            screenShotListenManager.stopListen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (screenShotListenManager != null) {
            screenShotListenManager.stopListen();
            screenShotListenManager = null;
        }
    }

    /**
     * 用户授权过期,让用户重新登陆
     */
    protected void showLoginAuth() {
        // A second call while the dialog is up returns here, so several expired-token responses
        // arriving together produce one dialog.
        if (hasShowLoginAuth) {
            return;
        }
        hasShowLoginAuth = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("授权过期，请重新登录!");
        // Back and outside taps do not close it: the user must confirm, which logs out.
        builder.setCancelable(false);
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Logout runs in this order: clear the stored user, post an AppEvent with
                        // eventType 9999 on the default EventBus for its subscribers, then reset
                        // the guard so a later expiry can show the dialog again.
                        LoginBusiness.clearLocalUser();
                        AppEvent logoutEvent = new AppEvent();
                        logoutEvent.eventType = 9999;
                        EventBus.getDefault().post(logoutEvent);
                        hasShowLoginAuth = false;
                    }
                });
        builder.create().show();
    }

    /**
     * 用户授权过期,让用户重新登陆
     */
    protected void showInvalidUserTokenDialog() {
        // Same one-dialog rule as showLoginAuth, but keyed on the dialog field. The dismiss
        // listener resets it on any dismissal, including one from dismissInvalidUserTokenDialog.
        if (dialogInvalidUserToken != null) {
            return;
        }
        dialogInvalidUserToken = new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .content("用户授权信息已过期,请重新登录")
                .canceledOnTouchOutside(false)
                .positiveText(R.string.sure)
                .keyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true consumes the first back-key event, so back does not close
                        // the dialog; repeat events from a held key return false.
                        return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogInvalidUserToken = null;
                    }
                })
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Every button ends in the same logout as showLoginAuth. dismiss also
                        // clears dialogInvalidUserToken through the dismiss listener; then the
                        // local user is cleared and eventType 9999 is posted.
                        dialog.dismiss();
                        LoginBusiness.clearLocalUser();
                        AppEvent logoutEvent = new AppEvent();
                        logoutEvent.eventType = 9999;
                        EventBus.getDefault().post(logoutEvent);
                    }
                })
                .show();
    }

    /**
     * 用户token信息正常时，提前关闭提示token过期的弹窗
     */
    protected void dismissInvalidUserTokenDialog() {
        if (dialogInvalidUserToken != null) {
            // dismiss also runs the dismiss listener, which nulls the field; setting it here as
            // well makes the field null at once.
            dialogInvalidUserToken.dismiss();
            dialogInvalidUserToken = null;
        }
    }


    /**
     * 初始化截屏监听器
     */
    private void initScreenShotListener() {
        // The guard keeps a single manager and listener per activity, even if this is called
        // again.
        if (screenShotListenManager == null) {
            screenShotListenManager = ScreenShotListenManager.newInstance(this);
            screenShotListenManager.setListener(
                    new ScreenShotListenManager.OnScreenShotListener() {
                        @Override
                        public void onShot(String imagePath) {
                            // 这里监听到当前截屏的图片路径
                            EvLog.e(TAG, "######屏幕截图#####:" + imagePath);
                            // A screenshot taken while logged out is only logged and opens no
                            // popup.
                            if (!LoginBusiness.isUserLogined()) {
                                EvLog.e(TAG, "用户未登陆，不响应截屏分享");
                                return;
                            }
                            showShotSnapPopupWindow(imagePath);
                        }
                    });
        }
    }

    /**
     * Shows the screenshot popup at the full screen width and 150 dp tall, pinned to the top-left
     * of vNavgationRootContainer. The view, buttons, thumbnail and stored path are built only
     * while ppwShare is null: on the first call, or after the previous popup was dismissed. While
     * the popup is still open, a later call only checks that it is showing.
     */
    private void showShotSnapPopupWindow(String imagePath) {
        if (ppwShare == null) {
            int width = ScreenUtils.getScreenWidth(this);
            int height = ScreenUtils.dip2px(this, 150);
            View popShareView = LayoutInflater.from(this).inflate(R.layout.layout_snap_share, null);
            ppwShare = new CustomPopWindow.PopupWindowBuilder(this)
                    .setView(popShareView)
                    .size(width, height)
                    .setFocusable(true)
                    .setOutsideTouchable(true)
                    .enableBackgroundDark(false)  //弹出popWindow时，背景是否变暗
                    .setBgDarkAlpha(0.8f) // 控制亮度
                    .setOnDissmissListener(
                            new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    ppwShare = null;
                                }
                            })
                    .setAnimationStyle(R.style.ppw_shotsnap_anim)
                    .create();
            // With clipping disabled, the popup window may extend past the screen edges instead of
            // being pushed back inside them.
            ppwShare.getPopupWindow().setClippingEnabled(false);
            Button feedbackBtn = (Button) popShareView.findViewById(R.id.fb_btn_feedback);
            Button shareBtn = (Button) popShareView.findViewById(R.id.fb_btn_share);
            feedbackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing nulls ppwShare through its listener, but shotSnapImageFilePath
                    // stays set, so the path can still be read below.
                    ppwShare.dissmiss();
                    Bundle bundle = new Bundle();
                    // The "snap" extra is left out when no path is stored, and FeedBackActivity
                    // then gets an empty bundle.
                    if (shotSnapImageFilePath != null && shotSnapImageFilePath.length() > 0) {
                        bundle.putString("snap", shotSnapImageFilePath);
                    }
                    startActivity(FeedBackActivity.class, bundle);
                }
            });
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ppwShare.dissmiss();
                    // The wechat popup is posted on the root container and opens 200 ms after this
                    // popup was dismissed.
                    vNavgationRootContainer.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                showToWechat();
                                                            }
                                                        },
                            200);
                }
            });
            ImageView ivShare = (ImageView) popShareView.findViewById(R.id.iv_share_photo);
            Uri imageUri = Uri.fromFile(new File(imagePath));
            // init images
            if (AndroidLifecycleUtils.canLoadImage(ivShare.getContext())) {
                RequestOptions options = new RequestOptions();
                options
                        .centerCrop()
                        .placeholder(R.drawable.__picker_ic_photo_black_48dp)
                        .error(R.drawable.__picker_ic_broken_image_black_48dp);

                Glide.with(this)
                        .load(imageUri)
                        .apply(options)
                        .thumbnail(0.2f)
                        .into(ivShare);
            }

            // The path is stored only when the popup is built, so it matches the image inside
            // ppwShare.
            shotSnapImageFilePath = imagePath;
        }

        // popWindow是否已经显示
        if (!ppwShare.getPopupWindow().isShowing()) {
            // LEFT|TOP with offsets 0,0 places the popup at the top-left corner of the window that
            // holds the root container.
            ppwShare.showAtLocation(vNavgationRootContainer, Gravity.LEFT | Gravity.TOP, 0, 0);
        }
    }

    /**
     * Opens the share-target popup for the stored screenshot, or returns at once if no path is
     * stored. Like ppwShare, it is built only while ppwToWechat is null; while it is open, a call
     * only checks that it is showing.
     */
    private void showToWechat() {
        if (shotSnapImageFilePath == null || shotSnapImageFilePath.length() == 0) {
            return;
        }

        if (ppwToWechat == null) {
            View popShareView = LayoutInflater.from(this).inflate(R.layout.layout_snap_sharetofriend, null);
            int w = ScreenUtils.getScreenWidth(this);
            // Full width, and 100 dp short of the screen height. For example, on a 1920 px screen
            // where dip2px(100) returns 300, h is 1620.
            int h = ScreenUtils.getScreenHeight(this) - ScreenUtils.dip2px(this, 100);
            ppwToWechat = new CustomPopWindow.PopupWindowBuilder(this)
                    .setView(popShareView)
                    .size(w, h)
                    .setFocusable(true)
                    .setOutsideTouchable(true)
                    .enableBackgroundDark(true)  //弹出popWindow时，背景是否变暗
                    .setBgDarkAlpha(0.5f) // 控制亮度
                    .setOnDissmissListener(
                            new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    ppwToWechat = null;
                                }
                            })
                    .setAnimationStyle(R.style.anim_from_bottom)
                    .create();
            ppwToWechat.getPopupWindow().setClippingEnabled(false);

            TextView btnCancel = (TextView) popShareView.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only dismisses; the dismiss listener then clears ppwToWechat.
                    ppwToWechat.dissmiss();
                }
            });

            View btnToWechat = popShareView.findViewById(R.id.btn_wechat);
            View btnToWechatFriend = popShareView.findViewById(R.id.btn_wechat_friend);
            btnToWechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ppwToWechat.dissmiss();
                    // Type 0 shares to Wechat; the friend button below passes 1 for WechatMoments.
                    shareToWechatWithType(0);
                }
            });
            btnToWechatFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ppwToWechat.dissmiss();
                    shareToWechatWithType(1);
                }
            });

            ImageView ivShare = (ImageView) popShareView.findViewById(R.id.iv_share_photo);
            Uri imageUri = Uri.fromFile(new File(shotSnapImageFilePath));
            // init images
            if (AndroidLifecycleUtils.canLoadImage(ivShare.getContext())) {
                RequestOptions options = new RequestOptions();
                options
                        .centerInside();

                Glide.with(this)
                        .load(imageUri)
                        .apply(options)
                        .into(ivShare);
            }
        }

        // popWindow是否已经显示
        if (!ppwToWechat.getPopupWindow().isShowing()) {
            // LEFT|BOTTOM anchors the popup to the bottom edge, so the 100 dp band at the top
            // stays uncovered and is dimmed by enableBackgroundDark.
            ppwToWechat.showAtLocation(vNavgationRootContainer, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Shares the stored screenshot as an image, with the app name as title and empty text. Type 1
     * selects WechatMoments; 0 and any other value keep Wechat.
     */
    private void shareToWechatWithType(int type) {
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        if (type == 1) {
            plat = ShareSDK.getPlatform(WechatMoments.NAME);
        }
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(getString(R.string.app_name));
        sp.setText("");
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setImagePath(shotSnapImageFilePath);

        // 设置分享事件回调
        plat.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // 失败的回调，platform:平台对象，action:表示当前的动作，throwable:异常信息
                EvToastUtil.showLong(AppNavgationActivity.this, "分享失败");
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                // 分享成功的回调
                EvToastUtil.showLong(AppNavgationActivity.this, "分享成功");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                // 取消分享的回调
                EvToastUtil.showLong(AppNavgationActivity.this, "分享取消");
            }
        });

        // 执行图片分享
        plat.share(sp);
    }

    /**
     * 申请存储卡读写权限
     */
    protected void requestStrongPermission(Runnable runnableAfterGrant) {
        // Requests the storage group, with RuntimeRationale as the rationale handler.
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .rationale(new RuntimeRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Storage permission are allowed.

                        Log.e(TAG, "用户同意授权");
                        if (runnableAfterGrant != null) {
                            // Runs the callback directly on the thread that delivers the grant;
                            // requestSoundRecordPermission posts it to the UI thread instead.
                            runnableAfterGrant.run();
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Storage permission are not allowed.

                        Log.e(TAG, "用户拒绝授权");
                        Toast.makeText(AppNavgationActivity.this, "由于您拒绝授权，相关功能无法使用~", Toast.LENGTH_SHORT).show();
                        // The toast shows on every denial. The settings dialog appears only when a
                        // permission is permanently denied, because asking again at runtime would
                        // not prompt the user.
                        if (AndPermission.hasAlwaysDeniedPermission(AppNavgationActivity.this, permissions)) {
                            // 这些权限被用户总是拒绝。
                            Log.w(TAG, "!!!弹窗再次向用户索取权限");
                            // 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，允许用户去应用设置里面去授权。
                            showSettingDialog(AppNavgationActivity.this, permissions);
                        }
                    }
                })
                .start();
    }

    /**
     * 申请录音权限
     */
    protected void requestSoundRecordPermission(Runnable runnableAfterGrant) {
        // Same grant and denial flow as requestStrongPermission, for storage plus microphone.
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.STORAGE, Permission.Group.MICROPHONE)
                .rationale(new RuntimeRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Permissions are allowed.

                        Log.e(TAG, "用户同意授权");
                        // The grant callback is posted to the UI thread, so runnableAfterGrant can
                        // touch views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (runnableAfterGrant != null) {
                                    runnableAfterGrant.run();
                                }
                            }
                        });
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Log.e(TAG, "用户拒绝授权");
                        Toast.makeText(AppNavgationActivity.this, "由于您拒绝授权，相关功能无法使用~", Toast.LENGTH_SHORT).show();
                        if (AndPermission.hasAlwaysDeniedPermission(AppNavgationActivity.this, permissions)) {
                            // 这些权限被用户总是拒绝。
                            Log.w(TAG, "!!!弹窗再次向用户索取权限");
                            // 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，允许用户去应用设置里面去授权。
                            showSettingDialog(AppNavgationActivity.this, permissions);
                        }
                    }
                })
                .start();
    }

    /**
     * 获取相机权限,存储卡读写权限,录音权限
     */
    protected void requestCameraPermission(Runnable runnableAfterGrant) {
        // Camera, microphone and storage in one request, with the same direct grant callback and
        // denial handling as requestStrongPermission.
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.CAMERA, Permission.Group.MICROPHONE, Permission.Group.STORAGE)
                .rationale(new RuntimeRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Permissions are allowed.

                        Log.e(TAG, "用户同意授权");
                        if (runnableAfterGrant != null) {
                            runnableAfterGrant.run();
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Permissions are not allowed.

                        Log.e(TAG, "用户拒绝授权");
                        Toast.makeText(AppNavgationActivity.this, "由于您拒绝授权，相关功能无法使用~", Toast.LENGTH_SHORT).show();
                        if (AndPermission.hasAlwaysDeniedPermission(AppNavgationActivity.this, permissions)) {
                            // 这些权限被用户总是拒绝。
                            Log.w(TAG, "!!!弹窗再次向用户索取权限");
                            // 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，允许用户去应用设置里面去授权。
                            showSettingDialog(AppNavgationActivity.this, permissions);
                        }
                    }
                })
                .start();
    }

    /**
     * 获取麦克风权限,存储卡读写权限
     */
    protected void requestAudioPermission(Runnable runnableAfterGrant) {
        // Microphone and storage, handled like requestCameraPermission.
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.MICROPHONE, Permission.Group.STORAGE)
                .rationale(new RuntimeRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Permissions are allowed.

                        Log.e(TAG, "用户同意授权");
                        if (runnableAfterGrant != null) {
                            runnableAfterGrant.run();
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Permissions are not allowed.

                        Log.e(TAG, "用户拒绝授权");
                        Toast.makeText(AppNavgationActivity.this, "由于您拒绝授权，相关功能无法使用~", Toast.LENGTH_SHORT).show();
                        if (AndPermission.hasAlwaysDeniedPermission(AppNavgationActivity.this, permissions)) {
                            // 这些权限被用户总是拒绝。
                            Log.w(TAG, "!!!弹窗再次向用户索取权限");
                            // 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，允许用户去应用设置里面去授权。
                            showSettingDialog(AppNavgationActivity.this, permissions);
                        }
                    }
                })
                .start();
    }

    /**
     * 申请安装App权限
     * @param dirPath 目录路径
     * @param fileName 文件名
     * @param runnableAfterGrant 用户同意授权后的执行回调
     */
    protected void requestInstallPermission(String dirPath,String fileName,Runnable runnableAfterGrant) {
        // Asks to install the package file at dirPath/fileName, with InstallRationale as the
        // rationale handler.
        AndPermission.with(this)
                .install()
                .file(new File(dirPath, fileName))
                .rationale(new InstallRationale())
                .onGranted(new Action<File>() {
                    @Override
                    public void onAction(File data) {
                        if(runnableAfterGrant != null) {
                            runnableAfterGrant.run();
                        }
                    }
                })
                .onDenied(new Action<File>() {
                    // On refusal nothing runs and no message is shown, so runnableAfterGrant runs
                    // only after a grant.
                    @Override
                    public void onAction(File data) {
                        // The user refused to allow the installation.
                    }
                })
                .start();
    }

    protected void showSettingDialog(Context context, final List<String> permissions) {
        // The message is a fixed prompt plus the permission names that Permission.transformText
        // gives. context is used only for this text; the dialog itself is built on this activity.
        String text = "为了您能够正常使用本软件，请授权以下权限\n"
                + Permission.transformText(context, permissions);
        new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .content(text)
                .canceledOnTouchOutside(true)
                .positiveText("设置")
                .negativeText("取消")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only the positive button opens the settings; the negative button and any
                        // other action just dismiss.
                        if (which == DialogAction.POSITIVE) {
                            dialog.dismiss();
                            setPermission();
                        } else if (which == DialogAction.NEGATIVE) {
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }

    private void setPermission() {
        // Opens the app's permission settings through AndPermission with REQUEST_CODE_SETTING, so
        // the return is handled in onActivityResult.
        AndPermission.with(this)
                .runtime()
                .setting()
                .start(REQUEST_CODE_SETTING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the settings request the result code is only logged, and permissions are not checked
        // again here; other request codes go only to the parent.
        if (requestCode == REQUEST_CODE_SETTING) {
            Log.w(TAG, "设置返回权限的结果:" + resultCode);
            //暂时不处理
        }
    }
}
