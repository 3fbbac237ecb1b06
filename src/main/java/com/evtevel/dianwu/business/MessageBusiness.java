/*
 * Wraps the push-message endpoints: the per-type summary for the message home, paged message
 * lists, marking one or all messages of a type read, deleting messages, clearing a type, and
 * counting unread messages. Each method posts JSON asynchronously through EvHttpMamager to
 * EvNetworkConfig's base URL plus a fixed path, and hands the parsed response to the listener.
 * Most methods build auth headers from the token and current store in AppShareDataManager, adding
 * each only when its value is non-null. getRecentMessageList instead puts the token in the body
 * and passes no header map.
 */
package com.evtevel.dianwu.business;

import com.lanverix.commonlib.http.EvBaseResponse;
import com.lanverix.commonlib.http.EvHttpMamager;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.evtevel.dianwu.api.MessageHomeResponse;
import com.evtevel.dianwu.api.MessageListResponse;
import com.evtevel.dianwu.api.UnReadMessageResponse;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.evtevel.dianwu.util.EvNetworkConfig;

import java.util.List;
import java.util.Map;

public class MessageBusiness {
    private static final String URL_MESSAGE_HOME = "/manager_app/push/facade/type/info";
    private static final String URL_PUSH_MESSAGE = "/manager_app/push/messages";
    private static final String URL_READ_MESSAGE = "/manager_app/push/read";
    private static final String URL_DELETE_MESSAGE = "/manager_app/push/remove";
    private static final String URL_UNREAD_MESSAGE_COUNT = "/manager_app/push/message_count";
    private static final String URL_CLEAR_MESSAGE = "/manager_app/push/type_clear";
    private static final String URL_READALL_MESSAGE = "/manager_app/push/type_read";

    /**
     * Sends the token twice, as the "x-auth-token" header and as "token" in the body. With no
     * token, both are left out and the body is the JSON of an empty map.
     */
    public static void getMessageHomeData(EvHttpResponseListener listener){
        String url = EvNetworkConfig.getBaseUrl() + URL_MESSAGE_HOME;

        Map<String, String> header = new java.util.HashMap<>();
        header.put("Content-Type", "application/json");
        if (AppShareDataManager.getInstance().mAccessToken != null) {
            header.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
        }
        if (AppShareDataManager.getInstance().mCurrentStore != null && AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
            header.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
        }

        Map<String, Object> params = new java.util.HashMap<>();
        if (AppShareDataManager.getInstance().mAccessToken != null) {
            params.put("token", AppShareDataManager.getInstance().mAccessToken);
        }

        String postData = EvGsonUtil.toJson(params);
        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener,
                MessageHomeResponse.class, postData, header);
    }

    /**
     * Example body: typeId 3, page 1 and size 20 give "message_page" 1, "message_size" 20 and
     * "type_id" 3, plus "token" when one is held.
     */
    public static void getRecentMessageList(int typeId, int page, int size, EvHttpResponseListener listener){
        String url = EvNetworkConfig.getBaseUrl() + URL_PUSH_MESSAGE;

        Map<String, Object> params = new java.util.HashMap<>();
        if (AppShareDataManager.getInstance().mAccessToken != null) {
            params.put("token", AppShareDataManager.getInstance().mAccessToken);
        }
        params.put("message_page", page);
        params.put("message_size", size);
        params.put("type_id", typeId);

        String postData = EvGsonUtil.toJson(params);
        // Uses the overload without a header map, so only the body token identifies the user here,
        // and no sec id is sent.
        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener,
                MessageListResponse.class, postData);
    }

    /**
     * Marks a single message read by its string id under "message_id"; the reply is only read as a
     * base response.
     */
    public static void setMessageRead(String messageId, EvHttpResponseListener listener){
        String url = EvNetworkConfig.getBaseUrl() + URL_READ_MESSAGE;

        Map<String, String> header = new java.util.HashMap<>();
        header.put("Content-Type", "application/json");
        if (AppShareDataManager.getInstance().mAccessToken != null) {
            header.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
        }
        if (AppShareDataManager.getInstance().mCurrentStore != null && AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
            header.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
        }

        Map<String, Object> params = new java.util.HashMap<>();
        params.put("message_id", messageId);

        String postData = EvGsonUtil.toJson(params);
        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener,
                EvBaseResponse.class, postData, header);
    }

    /**
     * The whole id list is serialized under "messages", so several messages are removed in one
     * request. The list is not checked, so an empty list still sends a request.
     */
    public static void deleteMessage(List<Number> messageIds, EvHttpResponseListener listener){
        String url = EvNetworkConfig.getBaseUrl() + URL_DELETE_MESSAGE;

        Map<String, String> header = new java.util.HashMap<>();
        header.put("Content-Type", "application/json");
        if (AppShareDataManager.getInstance().mAccessToken != null) {
            header.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
        }
        if (AppShareDataManager.getInstance().mCurrentStore != null && AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
            header.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
        }

        Map<String, Object> params = new java.util.HashMap<>();
        params.put("messages", messageIds);

        String postData = EvGsonUtil.toJson(params);
        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener,
                EvBaseResponse.class, postData, header);
    }

    /**
     * Posts an empty string as the body, so only the headers tell the server whose count to
     * return; the count comes back in UnReadMessageResponse.
     */
    public static void getUnReadMessageCount(EvHttpResponseListener listener) {
        String url = EvNetworkConfig.getBaseUrl() + URL_UNREAD_MESSAGE_COUNT;

        Map<String, String> header = new java.util.HashMap<>();
        header.put("Content-Type", "application/json");
        if (AppShareDataManager.getInstance().mAccessToken != null) {
            header.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
        }
        if (AppShareDataManager.getInstance().mCurrentStore != null && AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
            header.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
        }
        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener,
                UnReadMessageResponse.class, "", header);
    }

    /**
     * Clears the messages of one type, identified by "type_id". readAllMessageList sends the same
     * body to the read-all path.
     */
    public static void clearUserMessageList(int typeId, EvHttpResponseListener listener) {
        String url = EvNetworkConfig.getBaseUrl() + URL_CLEAR_MESSAGE;

        Map<String, String> header = new java.util.HashMap<>();
        header.put("Content-Type", "application/json");
        if (AppShareDataManager.getInstance().mAccessToken != null) {
            header.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
        }
        if (AppShareDataManager.getInstance().mCurrentStore != null && AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
            header.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
        }

        Map<String, Object> params = new java.util.HashMap<>();
        params.put("type_id", typeId);

        String postData = EvGsonUtil.toJson(params);
        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener,
                EvBaseResponse.class, postData, header);
    }
    /**
     * Marks every message of the given type read; it differs from clearUserMessageList only in the
     * URL.
     */
    public static void readAllMessageList(int typeId, EvHttpResponseListener listener){
        String url = EvNetworkConfig.getBaseUrl() + URL_READALL_MESSAGE;

        Map<String, String> header = new java.util.HashMap<>();
        header.put("Content-Type", "application/json");
        if (AppShareDataManager.getInstance().mAccessToken != null) {
            header.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
        }
        if (AppShareDataManager.getInstance().mCurrentStore != null && AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
            header.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
        }

        Map<String, Object> params = new java.util.HashMap<>();
        params.put("type_id", typeId);

        String postData = EvGsonUtil.toJson(params);
        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener,
                EvBaseResponse.class, postData, header);
    }
}
