// Stand-in for ShareSDK's Platform (cn.sharesdk.framework), the share and sign-in service. Nothing
// is sent anywhere: share and showUser answer, on the main thread, onError when the WeChat client
// (package com.tencent.mm) is not installed, else onComplete (for share, with the share params).
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static final int ACTION_USER_INFO = 8;
    private static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        answer(ACTION_SHARE, new HashMap<String, Object>(params.values));
    }

    /**
     * In this stub the account argument is ignored and onComplete gets an empty map, whereas
     * ShareSDK passes the platform's user profile.
     */
    public void showUser(String account) {
        answer(ACTION_USER_INFO, new HashMap<String, Object>());
    }

    /**
     * In this stub removeAccount does nothing; in ShareSDK it drops the platform's stored sign-in.
     */
    public void removeAccount(boolean removeCookie) {
    }

    public void SSOSetting(boolean disabled) {
    }

    public boolean isClientValid() {
        Context context = MobSDK.getContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * In this stub this is always false, unlike ShareSDK, which answers true while a stored
     * sign-in is still valid.
     */
    public boolean isAuthValid() {
        return false;
    }

    public PlatformDb getDb() {
        return new PlatformDb();
    }

    private void answer(final int action, final HashMap<String, Object> result) {
        final boolean installed = isClientValid();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (installed) {
                    listener.onComplete(Platform.this, action, result);
                } else {
                    listener.onError(Platform.this, action, new IllegalStateException("WeChat client is not installed"));
                }
            }
        });
    }

    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setImageData(Bitmap imageData) {
            values.put("imageData", imageData);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setWxUserName(String wxUserName) {
            values.put("wxUserName", wxUserName);
        }

        public void setWxPath(String wxPath) {
            values.put("wxPath", wxPath);
        }

        public void setWxWithShareTicket(boolean withShareTicket) {
            values.put("wxWithShareTicket", withShareTicket);
        }

        public void setWxMiniProgramType(int type) {
            values.put("wxMiniProgramType", type);
        }
    }
}
