/*
 * Checks MessageBusiness against the seeded messages, where type 1 is listed first and type 2
 * holds the order messages. Each test reads the unread total first and checks the changes relative
 * to that total. The helpers unwrap the "data" element of each response, either as a list page,
 * the unread count, or the home entry for a type.
 */
package com.evtevel.dianwu.business;

import static org.junit.Assert.assertEquals;

import com.evtevel.dianwu.util.AppShareDataManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanverix.commonlib.http.EvBaseResponse;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class MessageBusinessTest extends BackendCase {
    private static JsonElement data(Object response) {
        return json(response).getAsJsonObject().get("data");
    }

    private static JsonElement page(int type, int page, int size) {
        return data(ok(l -> MessageBusiness.getRecentMessageList(type, page, size, l)));
    }

    private static int unread() {
        return data(ok(MessageBusiness::getUnReadMessageCount)).getAsJsonObject().get("count").getAsInt();
    }

    /**
     * The home array is indexed by type minus one: type 1 is index 0 and type 2 is index 1. The
     * test below checks that order in its first assertion.
     */
    private static JsonObject homeOf(int type) {
        return data(ok(MessageBusiness::getMessageHomeData)).getAsJsonArray().get(type - 1).getAsJsonObject();
    }

    @Test
    public void homePagesReadAndRemoveWorkOnTheOrderMessages() {
        assertEquals(Arrays.asList("系统通知", "订单消息"), pluck(data(ok(MessageBusiness::getMessageHomeData)), "type_name"));
        assertEquals(2, homeOf(2).get("unread_count").getAsInt());
        assertEquals("新订单 #A1002", homeOf(2).get("last_title").getAsString());
        // With a page size of 1, page 1 holds id 4 and page 2 holds id 3, so order messages come
        // newest id first.
        assertEquals(Collections.singletonList("4"), pluck(page(2, 1, 1), "id"));
        assertEquals(Collections.singletonList("3"), pluck(page(2, 2, 1), "id"));

        int unread = unread();
        ok(l -> MessageBusiness.setMessageRead("3", l));
        assertEquals(unread - 1, unread());
        // After id 3 is marked read, the page lists 4 as unread and 3 as read, in the same
        // newest-first order.
        assertEquals(Arrays.asList("0", "1"), pluck(page(2, 1, 20), "is_read"));
        // Id 4 was still unread, so deleting it lowers the total once more, to the starting count
        // minus two.
        ok(l -> MessageBusiness.deleteMessage(Arrays.<Number>asList(4), l));
        assertEquals(Collections.singletonList("3"), pluck(page(2, 1, 20), "id"));
        assertEquals(unread - 2, unread());

        assertEquals("消息不存在: 99", fail(l -> MessageBusiness.setMessageRead("99", l)));
        // Only the session token is changed, and the list call then fails with an empty message,
        // so that call sends the session's token.
        AppShareDataManager.getInstance().mAccessToken = "stale";
        assertEquals("", fail(l -> MessageBusiness.getRecentMessageList(2, 1, 20, l)));
    }

    @Test
    public void readAllThenClearEmptyTheSystemMessages() {
        int unread = unread();
        // Reading all of type 1 lowers the total by one, so one of the two system messages was
        // unread at the start.
        ok(l -> MessageBusiness.readAllMessageList(1, l));
        assertEquals(unread - 1, unread());
        assertEquals(Arrays.asList("1", "1"), pluck(page(1, 1, 20), "is_read"));
        ok(l -> MessageBusiness.clearUserMessageList(1, l));
        assertEquals(0, page(1, 1, 20).getAsJsonArray().size());
        assertEquals("", homeOf(1).get("last_title").getAsString());

        // An unknown type still succeeds, with zero removed and no change to the unread total.
        EvBaseResponse none = ok(l -> MessageBusiness.clearUserMessageList(9, l));
        assertEquals("已清空 0 条消息", none.getMessage());
        assertEquals(unread - 1, unread());
    }
}
