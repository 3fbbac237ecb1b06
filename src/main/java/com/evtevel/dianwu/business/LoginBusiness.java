/*
 * Handles sign-in by SMS, password or WeChat code, plus logout and the local login session. Remote
 * calls go through EvHttpMamager. The session itself lives in three places that must stay in step:
 * AppShareDataManager (user, store, token), the "user.data" preferences file, and the HTTP
 * manager's token. saveUserInfoToLocal copies memory to disk once a login has filled
 * AppShareDataManager, recoverLoginedUser loads disk back into memory, and clearLocalUser wipes
 * all three and resets the push alias. isUserLogined only checks that a current user is held in
 * memory.
 */
package com.evtevel.dianwu.business;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lanverix.commonlib.EvAppContext;
import com.lanverix.commonlib.http.EvBaseResponse;
import com.lanverix.commonlib.http.EvHttpMamager;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvSharePreferenceUtil;
import com.evtevel.dianwu.api.LoginResponse;
import com.evtevel.dianwu.api.SendSMSResponse;
import com.evtevel.dianwu.app.App;
import com.evtevel.dianwu.bean.UserInfo;
import com.evtevel.dianwu.bean.UserRight;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.evtevel.dianwu.util.EvNetworkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoginBusiness {
    private static final String URL_SEND_SMS = "/manager_app/user/send_sms";
    private static final String URL_LOGIN = "/login/api/";
    private static final String URL_LOGOUT = "/admin/logout";
    private static final String URL_UPDATE_USERINFO = "/login/api/";

    public static void sendSMS(String phone, EvHttpResponseListener listener) {
        String url = EvNetworkConfig.getBaseUrl() + URL_SEND_SMS;

        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);

        String postData = EvGsonUtil.toJson(params);
        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener, SendSMSResponse.class, postData);
    }

    /**
     * Sent as a parameter map through sendAsyncPostRequest rather than as a JSON string.
     * "push_cid" is always empty, and "action" selects the login operation on the shared
     * "/login/api/" endpoint.
     */
    public static void login(String userName, String password, EvHttpResponseListener listener) {
        String url = EvNetworkConfig.getBaseUrl() + URL_LOGIN;

        Map<String, Object> params = new java.util.HashMap<>();
        params.put("mobile", userName);
        params.put("password", password);
        params.put("client", "android_app");
        params.put("push_cid", "");
        params.put("action", "app_login");

        EvHttpMamager.getInstance().sendAsyncPostRequest(url, listener,
                LoginResponse.class, params, null);
    }

    /**
     * Same endpoint and action as password login, but it sends the auth code and login_mode "2"
     * instead of mobile and password.
     */
    public static void wechatLogin(String authCode, EvHttpResponseListener listener) {
        String url = EvNetworkConfig.getBaseUrl() + URL_LOGIN;

        Map<String, Object> params = new java.util.HashMap<>();
        params.put("code", authCode);
        params.put("client", "android_app");
        params.put("push_cid", "");
        params.put("login_mode", "2");
        params.put("action", "app_login");

        EvHttpMamager.getInstance().sendAsyncPostRequest(url, listener, LoginResponse.class, params, null);
    }

    /**
     * Posts the JSON form of an empty map with no header map, so this method attaches no token
     * itself.
     */
    public static void logout(EvHttpResponseListener listener) {
        String url = EvNetworkConfig.getBaseUrl() + URL_LOGOUT;

        Map<String, Object> params = new java.util.HashMap<>();
        String postData = EvGsonUtil.toJson(params);
        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener,
                EvBaseResponse.class, postData);
    }

    /**
     * Reuses the login endpoint with action "get_login_user", so the reply is parsed as a
     * LoginResponse; the cookie argument is not sent.
     */
    public static void updateUserInfo(String token, String cookie, EvHttpResponseListener listener) {
        String url = EvNetworkConfig.getBaseUrl() + URL_UPDATE_USERINFO;

        Map<String, Object> params = new java.util.HashMap<>();
        params.put("token", token);
        params.put("action", "get_login_user");

        EvHttpMamager.getInstance().sendAsyncPostRequest(url, listener,
                LoginResponse.class, params, null);
    }

    /**
     * Must run after mCurrentUser and mAccessToken are set, since it serializes whatever they hold
     * at that moment.
     */
    public static void saveUserInfoToLocal() {
        EvSharePreferenceUtil sp = new EvSharePreferenceUtil(App.mApplication, "user.data");

        String userInfoJson = EvGsonUtil.toJson(AppShareDataManager.getInstance().mCurrentUser);
        String accessToken = AppShareDataManager.getInstance().mAccessToken;
        sp.saveString("login_user", userInfoJson);
        sp.saveString("access_token", accessToken);
        // The current store is set to the user object itself, so the "x-auth-secid" header sent by
        // the other business classes comes from the user's sec id.
        AppShareDataManager.getInstance().mCurrentStore = AppShareDataManager.getInstance().mCurrentUser;
        EvLog.i("用户信息保存成功:" + userInfoJson);

        // Keeps the HTTP manager's own token field in step with the token just saved.
        EvHttpMamager.getInstance().accessToken = AppShareDataManager.getInstance().mAccessToken;
    }

    public static void recoverLoginedUser() {
        EvSharePreferenceUtil sp = new EvSharePreferenceUtil(App.mApplication, "user.data");

        // Both reads default to an empty string, so with nothing saved the token becomes "" rather
        // than null.
        final String userInfoJson = sp.getString("login_user", "");
        final String accessToken = sp.getString("access_token", "");

        EvLog.d("!!! token restored");
        AppShareDataManager.getInstance().mAccessToken = accessToken;
        AppShareDataManager.getInstance().mCurrentUser = EvGsonUtil.toType(userInfoJson, UserInfo.class);
        // As in saveUserInfoToLocal, the store mirrors the user so the sec id headers stay
        // available after a restart.
        AppShareDataManager.getInstance().mCurrentStore = AppShareDataManager.getInstance().mCurrentUser;

        // Uses updateToken here, whereas saveUserInfoToLocal assigns the accessToken field
        // directly.
        EvHttpMamager.getInstance().updateToken(accessToken);

        EvLog.d("!!! token1 updated");
    }

    public static void clearLocalUser() {
        EvSharePreferenceUtil sp = new EvSharePreferenceUtil(App.mApplication, "user.data");
        // Wiping the preferences first means a later recoverLoginedUser finds nothing saved.
        sp.clearAll();

        AppShareDataManager.getInstance().mAccessToken = null;
        AppShareDataManager.getInstance().mCurrentUser = null;
        AppShareDataManager.getInstance().mCurrentStore = null;
        EvHttpMamager.getInstance().accessToken ="";
        // Empty strings overwrite these cached keys so values from the previous account do not
        // carry over.
        AppShareDataManager.getInstance().cacheString("", "user_ignore_report");
        AppShareDataManager.getInstance().cacheString("", "last_company_id");
        AppShareDataManager.getInstance().cacheString("", "key_aliyun_sts");

        // Sets the push alias to an empty string. Only on result code 0 is the cached
        // "jpush_alias_success" flag reset to false, so a failed call leaves it as it was.
        JPushInterface.setAliasAndTags(EvAppContext.getAppContext(), "", null,
                new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                if (code == 0) {
                    AppShareDataManager.getInstance().cacheBoolean(false, "jpush_alias_success");
                }
            }
        });
    }

    public static boolean isUserLogined() {
        return AppShareDataManager.getInstance().mCurrentUser != null;
    }

    public static List<UserRight> getUserSubRightsWithParentId(String name) {
        return new ArrayList<>();
    }

    public static boolean isUserHasRightForRightId(String rightId) {
        return false;
    }

    public static boolean isUserHasRightForRightName(String rightName) {
        return false;
    }
}
