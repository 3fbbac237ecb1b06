/*
 * Checks FindBusiness article calls against the server: the detail view, read counting, likes and
 * unlikes, and that these calls work with no current store. Each response is turned into a Gson
 * tree and its "data" object is read.
 */
package com.evtevel.dianwu.business;

import static org.junit.Assert.assertEquals;

import com.evtevel.dianwu.util.AppShareDataManager;
import com.google.gson.JsonObject;

import org.junit.Test;

public class FindBusinessTest extends BackendCase {
    /**
     * Throws if the response has no "data" object, so this only suits calls that answer with one.
     */
    private static JsonObject data(Object response) {
        return json(response).getAsJsonObject().getAsJsonObject("data");
    }

    private static JsonObject article(String id) {
        return data(ok(l -> FindBusiness.getArticleInfo(id, l)));
    }

    @Test
    public void detailAndReadMarkCountAReader() {
        JsonObject article = article("1");
        assertEquals("门店陈列五个小技巧", article.get("title").getAsString());
        // The count is read first, so the test works with whatever the seeded value is and expects
        // exactly one more after readArticle.
        int reads = article.get("read_count").getAsInt();
        ok(l -> FindBusiness.readArticle("1", l));
        assertEquals(reads + 1, article("1").get("read_count").getAsInt());

        // An unknown id fails with the same message on both the detail call and the read call.
        assertEquals("文章不存在: 99", fail(l -> FindBusiness.getArticleInfo("99", l)));
        assertEquals("文章不存在: 99", fail(l -> FindBusiness.readArticle("99", l)));
    }

    @Test
    public void likeAndUnlikeChangeTheCount() {
        // Going by the asserts, false likes and true unlikes. Liking sets zan_count to 1 and
        // is_zan to 1, and a second like returns the same data.
        JsonObject liked = data(ok(l -> FindBusiness.userZan("2", false, l)));
        assertEquals("{\"zan_count\":1,\"is_zan\":1}", liked.toString());
        assertEquals(1, article("2").get("is_zan").getAsInt());
        // liking again by mistake counts once
        assertEquals(liked, data(ok(l -> FindBusiness.userZan("2", false, l))));

        assertEquals("{\"zan_count\":0,\"is_zan\":0}", data(ok(l -> FindBusiness.userZan("2", true, l))).toString());
        assertEquals(0, article("2").get("zan_count").getAsInt());
        assertEquals(0, article("2").get("is_zan").getAsInt());
    }

    @Test
    public void articleCallsGoOutBeforeAStoreIsChosen() {
        // Only this test loses the store, because the login in @Before sets mCurrentStore again
        // for each test.
        AppShareDataManager.getInstance().mCurrentStore = null;
        assertEquals("门店陈列五个小技巧", article("1").get("title").getAsString());
        ok(l -> FindBusiness.readArticle("1", l));
        assertEquals(1, data(ok(l -> FindBusiness.userZan("1", false, l))).get("is_zan").getAsInt());
    }
}
