/*
 * Sends two requests for the home screen: a user confirmation post and a monthly business-data
 * query, both asynchronous through EvHttpMamager. Neither reads AppShareDataManager; the caller
 * supplies the token, user name and sec id directly.
 */
package com.evtevel.dianwu.business;

import com.lanverix.commonlib.http.EvBaseResponse;
import com.lanverix.commonlib.http.EvHttpMamager;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.evtevel.dianwu.api.BizDataResponse;
import com.evtevel.dianwu.util.EvNetworkConfig;

import java.util.HashMap;
import java.util.Map;

public class HomeBusiness {
    private static final String URL_CONFIRM = "/manager_app/user/confirm";
    private static final String URL_BIZ = "/manager_app/biz3/monthly";

    /**
     * Posts token and uid as JSON through the overload without a header map, so no auth headers
     * are attached here.
     */
    public static void confirmation(String token, String userName, EvHttpResponseListener listener) {
        String url = EvNetworkConfig.getBaseUrl() + URL_CONFIRM;

        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("uid", userName);

        String postData = EvGsonUtil.toJson(params);
        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener, EvBaseResponse.class,
                postData);
    }

    public static void queryBizData(String token, String secId, EvHttpResponseListener listener) {
        String url = EvNetworkConfig.getBaseUrl() + URL_BIZ;

        Map<String, String> header = new java.util.HashMap<>();
        header.put("Content-Type", "application/json");
        // Both auth headers are put unconditionally with whatever values the caller passed, unlike
        // the null checks used by the other business classes.
        header.put("x-auth-token", token);
        header.put("x-auth-secid", secId);
        EvHttpMamager.getInstance().sendAsyncGetJSONRequest(url, listener, BizDataResponse.class, "",
                header);
    }
}
