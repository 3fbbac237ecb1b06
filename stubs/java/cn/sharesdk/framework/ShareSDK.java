// Stand-in for ShareSDK (cn.sharesdk.framework), the share and sign-in service: hands out the two
// WeChat platforms by name.
package cn.sharesdk.framework;

import android.app.Activity;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    /**
     * @return the platform called name (Wechat.NAME or WechatMoments.NAME), else null
     */
    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        }
        if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        }
        return null;
    }

    /**
     * The real service shows its sign-in pages over this activity; the stand-in shows none.
     */
    public static void setActivity(Activity activity) {
    }
}
