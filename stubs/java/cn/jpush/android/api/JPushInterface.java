// Stand-in for the JPush push service's JPushInterface (cn.jpush.android.api). There is no push
// server here: setAliasAndTags keeps the alias and tags on the device, in the SharedPreferences
// file "jpush" (keys "alias" and "tags"; an empty alias removes them), and answers code 0.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    public static final String PREFS_NAME = "jpush";

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (alias == null || alias.length() == 0) {
            editor.remove("alias").remove("tags");
        } else {
            editor.putString("alias", alias).putStringSet("tags", tags);
        }
        editor.apply();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }
}
