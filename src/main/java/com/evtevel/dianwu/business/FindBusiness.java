/*
 * Wraps the article endpoints: fetching one article, marking it read, and toggling a like ("zan").
 * Each request is sent asynchronously through the shared EvHttpMamager, and the result goes to the
 * caller's listener. Every method builds its URL from EvNetworkConfig's base URL plus a fixed
 * path. It fills a header map from the token and current store held in AppShareDataManager, so
 * login state must already be loaded there, or the auth headers are simply left out. Responses are
 * parsed into ArticleDetailResponse, EvBaseResponse or ArticleZanResponse.
 */
package com.evtevel.dianwu.business;

import com.lanverix.commonlib.http.EvBaseResponse;
import com.lanverix.commonlib.http.EvHttpMamager;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.evtevel.dianwu.api.ArticleDetailResponse;
import com.evtevel.dianwu.api.ArticleZanResponse;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.evtevel.dianwu.util.EvNetworkConfig;

import java.util.Map;

public class FindBusiness {
    private static final String URL_ARTICLE = "/manager_app/article";
    private static final String URL_READ_ARTICLE = "/manager_app/article/read";
    private static final String URL_ZAN_ARTICLE = "/manager_app/article/zan";

    /**
     * The id goes into the path, not a body: id "42" yields the base URL followed by
     * "/manager_app/article/42". A null id would produce ".../article/null", because string
     * concatenation prints null.
     */
    public static void getArticleInfo(String id, EvHttpResponseListener listener) {
        String url = EvNetworkConfig.getBaseUrl() + URL_ARTICLE + "/" + id;

        Map<String, String> header = new java.util.HashMap<>();
        header.put("Content-Type", "application/json");
        // When no token is held, the token header is skipped rather than sent empty, so a
        // logged-out call still goes out without it.
        if (AppShareDataManager.getInstance().mAccessToken != null) {
            header.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
        }
        // The sec id header is added only when a current store is set and has a non-null sec id.
        if (AppShareDataManager.getInstance().mCurrentStore != null && AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
            header.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
        }

        EvHttpMamager.getInstance().sendAsyncGetJSONRequest(url, listener, ArticleDetailResponse.class, "", header);
    }

    /**
     * Posts a JSON body keyed "articleId" with the same auth headers as getArticleInfo; the reply
     * is only read as a base response.
     */
    public static void readArticle(String id, EvHttpResponseListener listener) {
        String url = EvNetworkConfig.getBaseUrl() + URL_READ_ARTICLE;

        Map<String, String> header = new java.util.HashMap<>();
        header.put("Content-Type", "application/json");
        if (AppShareDataManager.getInstance().mAccessToken != null) {
            header.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
        }
        if (AppShareDataManager.getInstance().mCurrentStore != null && AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
            header.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
        }

        Map<String, Object> params = new java.util.HashMap<>();
        params.put("articleId", id);

        String postData = EvGsonUtil.toJson(params);
        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener, EvBaseResponse.class,
                postData, header);
    }

    /**
     * Likes the article when remove is false; when remove is true, the body also carries "cancel"
     * to undo the like.
     */
    public static void userZan(String articleId, boolean remove, EvHttpResponseListener listener) {
        String url = EvNetworkConfig.getBaseUrl() + URL_ZAN_ARTICLE;

        Map<String, String> header = new java.util.HashMap<>();
        header.put("Content-Type", "application/json");
        if (AppShareDataManager.getInstance().mAccessToken != null) {
            header.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
        }
        if (AppShareDataManager.getInstance().mCurrentStore != null && AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
            header.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
        }

        Map<String, Object> params = new java.util.HashMap<>();
        params.put("articleId", articleId);
        // Without remove, the "cancel" key is absent entirely rather than set to some false value.
        if (remove) {
            params.put("cancel", '1');
        }

        String postData = EvGsonUtil.toJson(params);
        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener, ArticleZanResponse.class,
                postData, header);
    }
}
