/*
 * Covers OtherBusiness: the version check and feedback as recorded by the server, notification
 * settings, and report and link lists kept locally through a refused refresh. It also covers file
 * uploads with cached STS keys that are fetched again once expired, and bridge app auth cached as
 * AuthItem rows. Several steps set the session token to "stale" first. Any request would then be
 * refused, so a success proves the answer came from a local cache.
 */
package com.evtevel.dianwu.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evtevel.dianwu.api.AuthCheckResponse;
import com.evtevel.dianwu.bean.AuthItem;
import com.evtevel.dianwu.bean.AuthItemDao;
import com.evtevel.dianwu.bean.ReportItem;
import com.evtevel.dianwu.db.EvDBManager;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanverix.commonlib.http.UploadFileResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherBusinessTest extends BackendCase {
    private final AppShareDataManager session = AppShareDataManager.getInstance();

    private static JsonObject data(Object response) {
        return json(response).getAsJsonObject().getAsJsonObject("data");
    }

    @Test
    public void versionCheckAndFeedback() {
        assertEquals("1", data(ok(OtherBusiness::versionCheck)).get("current_version").getAsString());
        ok(l -> OtherBusiness.submitFeedBack(token, "10001", "打印机连不上", "http://127.0.0.1/p.jpg", l));
        // The count is taken after the successful submit. The rejected submit with empty content
        // must leave it unchanged.
        int n = server.feedback().size();
        assertEquals("{\"uid\":\"10001\",\"content\":\"打印机连不上\",\"pic\":\"http://127.0.0.1/p.jpg\"}",
                server.feedback().get(n - 1).toString());
        assertEquals("缺少参数: content", fail(l -> OtherBusiness.submitFeedBack(token, "10001", "", "", l)));
        assertEquals(n, server.feedback().size());
    }

    @Test
    public void notificationSettingsAreReadAndChanged() {
        // push_sound starts at 0. A change map holding only push_sound sets it to 1 and leaves
        // push_order and push_system at 1.
        assertEquals(0, data(ok(OtherBusiness::getUserNotificationSetting)).get("push_sound").getAsInt());
        Map<String, Object> change = new HashMap<>();
        change.put("push_sound", 1);
        ok(l -> OtherBusiness.submitUserSetting(change, l));
        assertEquals("{\"push_order\":1,\"push_system\":1,\"push_sound\":1}",
                data(ok(OtherBusiness::getUserNotificationSetting)).toString());

        change.clear();
        change.put("push_volume", 1);
        // A key the server does not know is rejected, and the message names it.
        assertEquals("未知设置项: push_volume", fail(l -> OtherBusiness.submitUserSetting(change, l)));
    }

    @Test
    public void reportsAndLinksAreKeptLocally() {
        // Before the first refresh, the report list is empty but the link list is null, so callers
        // must handle both shapes.
        assertTrue(OtherBusiness.getReportList().isEmpty());
        assertNull(OtherBusiness.getExternLinksList());
        ok(l -> OtherBusiness.updateReportList(token, "s001", l));
        ok(l -> OtherBusiness.getExternLinkList(token, "s001", l));
        List<ReportItem> reports = OtherBusiness.getReportList();
        assertEquals("销售日报", reports.get(0).getName());
        // The server builds URLs from its own base URL, so the expected values are built from
        // server.baseUrl() too.
        assertEquals(server.baseUrl() + "/h5/report/stock.html", reports.get(1).getUrl());
        assertEquals(Arrays.asList(server.baseUrl() + "/h5/links/supplier.html", server.baseUrl() + "/h5/links/help.html"),
                pluck(json(OtherBusiness.getExternLinksList()), "url"));

        // a refused refresh keeps what was saved
        session.mAccessToken = "stale";
        // The report call is also given "stale" explicitly. Both refreshes fail, and the two saved
        // entries of each list remain.
        assertEquals("", fail(l -> OtherBusiness.updateReportList("stale", "s001", l)));
        assertEquals("", fail(l -> OtherBusiness.getExternLinkList("stale", "s001", l)));
        assertEquals(2, OtherBusiness.getReportList().size());
        assertEquals(2, OtherBusiness.getExternLinksList().size());
    }

    /**
     * Writes the text as UTF-8 into the app cache directory, replacing any earlier file of that
     * name.
     */
    private static File file(String name, String content) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes("UTF-8"));
        }
        return f;
    }

    /**
     * One entry for uploadFiles: the local file under "file" and the object key under "key".
     */
    private static Map<String, Object> entry(File file, String key) {
        Map<String, Object> m = new HashMap<>();
        m.put("file", file);
        m.put("key", key);
        return m;
    }

    @Test
    public void uploadsReachTheOssStoreAndStsIsReusedUntilItExpires() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File a = file("a.jpg", "AAA");
        UploadFileResponse one = ok(l -> OtherBusiness.uploadFile(ctx, a, "feedback/a.jpg", l));
        // The first upload caches the STS answer as JSON. The public URL is the oss_endpoint plus
        // "/dianwu/" plus the key. For example, key feedback/a.jpg gives endpoint +
        // /dianwu/feedback/a.jpg, and the server stores the bytes under /dianwu/feedback/a.jpg.
        JsonObject sts = new JsonParser().parse(session.getCacheString("key_aliyun_sts")).getAsJsonObject();
        String bucketUrl = sts.get("oss_endpoint").getAsString() + "/dianwu/feedback/";
        assertEquals(bucketUrl + "a.jpg", one.fileid);
        // For a single upload, data is a one-element list holding the same URL as fileid.
        assertEquals(Arrays.asList(one.fileid), one.data);
        assertArrayEquals("AAA".getBytes("UTF-8"), server.objects().get("/dianwu/feedback/a.jpg"));

        // cached keys serve the next uploads without a request: a stale token would be refused
        session.mAccessToken = "stale";
        File b = file("b.jpg", "BBB");
        // The explicit type argument is needed because T cannot be inferred when .fileid is read
        // straight off the call.
        assertEquals(bucketUrl + "b.jpg", BackendCase.<UploadFileResponse>ok(l -> OtherBusiness.uploadFile(ctx, b, "feedback/b.jpg", l)).fileid);
        // The key, not the file name, decides each URL: b goes up as c.jpg and a as e.jpg. data
        // keeps the order of the list.
        List<Map<String, Object>> files = Arrays.asList(entry(b, "feedback/c.jpg"), entry(a, "feedback/e.jpg"));
        UploadFileResponse two = ok(l -> OtherBusiness.uploadFiles(ctx, files, l));
        assertEquals(Arrays.asList(bucketUrl + "c.jpg", bucketUrl + "e.jpg"), two.data);
        assertArrayEquals("BBB".getBytes("UTF-8"), server.objects().get("/dianwu/feedback/c.jpg"));

        // once expired, new keys are asked for (refused with the stale token, given with the real one)
        sts.addProperty("Expiration", "2000-01-01T00:00:00Z");
        // Writing back the edited JSON makes the cached keys expired. The next upload must ask for
        // new keys, which the stale token cannot get.
        session.cacheString(sts.toString(), "key_aliyun_sts");
        assertEquals("更新阿里云OSS配置出了点问题", fail(l -> OtherBusiness.uploadFile(ctx, a, "feedback/d.jpg", l)));
        session.mAccessToken = token;
        // With the real token restored, new keys are fetched, the cached AccessKeyId changes and
        // the upload lands.
        assertEquals(bucketUrl + "d.jpg", BackendCase.<UploadFileResponse>ok(l -> OtherBusiness.uploadFile(ctx, a, "feedback/d.jpg", l)).fileid);
        assertNotEquals(sts.get("AccessKeyId"), new JsonParser().parse(session.getCacheString("key_aliyun_sts"))
                .getAsJsonObject().get("AccessKeyId"));
        assertTrue(server.objects().containsKey("/dianwu/feedback/d.jpg"));

        // An empty file list fails before anything is sent.
        assertEquals("上传文件有误", fail(l -> OtherBusiness.uploadFiles(ctx, new ArrayList<>(), l)));
    }

    @Test
    public void bridgeAuthIsCachedUntilItExpires() {
        AuthItemDao dao = EvDBManager.getInstance().getDaoSession().getAuthItemDao();
        // Going by the steps below, true lets a cached row answer, while false always asks the
        // server, which is why false fails once the token is stale.
        AuthCheckResponse answer = ok(l -> OtherBusiness.checkBridgeAuth("app001", "apptoken001", true, l));
        assertEquals("c001", answer.getCompany_id());
        // expire is in seconds. The stored row's timestamp is in milliseconds and lies more than
        // 7000 × 1000 ms ahead, so it holds now plus the expiry.
        assertTrue(answer.getExpire() > 7000);
        AuthItem row = dao.loadAll().get(0);
        assertTrue(row.getTimeStamp() > System.currentTimeMillis() + 7000 * 1000L);

        // the cached row answers without a request: a stale token would be refused
        session.mAccessToken = "stale";
        assertEquals("c001", BackendCase.<AuthCheckResponse>ok(l -> OtherBusiness.checkBridgeAuth("app001", "apptoken001", true, l)).getCompany_id());
        assertEquals("", fail(l -> OtherBusiness.checkBridgeAuth("app001", "apptoken001", false, l)));
        // an expired row is deleted and the server asked
        row.setTimeStamp(System.currentTimeMillis() - 1000);
        dao.update(row);
        assertEquals("", fail(l -> OtherBusiness.checkBridgeAuth("app001", "apptoken001", true, l)));
        assertEquals(0, dao.count());
    }

    @Test
    public void bridgeAuthAnswersOfTheServerAndClearingTheCache() {
        AuthItemDao dao = EvDBManager.getInstance().getDaoSession().getAuthItemDao();
        // For app002 the server answers as a success, but with an expired message and expire 0,
        // and no row is kept.
        AuthCheckResponse expired = ok(l -> OtherBusiness.checkBridgeAuth("app002", "apptoken002", true, l));
        assertEquals("授权已过期", expired.getMessage());
        assertEquals(0, expired.getExpire());
        assertEquals(0, dao.count());
        // A fresh server answer is stored even when the flag is false.
        ok(l -> OtherBusiness.checkBridgeAuth("app001", "apptoken001", false, l));
        assertEquals(1, dao.count());
        OtherBusiness.clearAuthInfoCache();
        assertEquals(0, dao.count());

        // A wrong token and an empty appId both fail, and neither leaves a row behind.
        assertEquals("应用授权无效", fail(l -> OtherBusiness.checkBridgeAuth("app001", "wrong", true, l)));
        assertEquals("参数非法,appId和appToken不能为空", fail(l -> OtherBusiness.checkBridgeAuth("", "apptoken001", true, l)));
        assertEquals(0, dao.count());
    }
}
