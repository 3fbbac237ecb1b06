/*
 * Tests the photo viewer and the share screens against a local JDK HttpServer. The server answers
 * every path with one 40 by 30 PNG made at class setup, so any saved file can be checked by its
 * length. waitFor pumps the main looper and sleeps between checks because downloads finish off the
 * main thread and post their results back. waitForToast builds on waitFor, and itemText reads
 * labels from the share grid's adapter maps. Each test builds its activity from an intent whose
 * extras choose the pictures, the share type and the links.
 */
package com.evtevel.dianwu.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evtevel.dianwu.R;
import com.evtevel.dianwu.util.FileUtils;
import com.mob.MobSDK;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageScreensTest {
    /**
     * Shared by all tests; it is started once in serveImages and stopped in stopServer.
     */
    private static HttpServer server;
    private static byte[] png;

    @BeforeClass
    public static void serveImages() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", bytes);
        png = bytes.toByteArray();
        // Port 0 lets the system pick a free port, which url reads back from the server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path, whether a.png or poster.png, gets the same bytes, with a fixed length of
        // png.length.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /**
     * Runs up to 200 rounds of idling the main looper and sleeping 50 ms, about 10 s in all. The
     * final assert fails the test if the condition never holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Each grid item is a Map, and its "text" entry is the label shown.
     */
    private static String itemText(GridView grid, int position) {
        return (String) ((Map<?, ?>) grid.getAdapter().getItem(position)).get("text");
    }

    @Test
    public void photoViewerPagesSavesAndCloses() throws Exception {
        // The pictures are joined with "|", and index "1" is zero-based, which is why the counter
        // reads 2/3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewMainActivity.class)
                .putExtra("pictures", url("a.png") + "|" + url("b.png") + "|" + url("c.png"))
                .putExtra("index", "1");
        Activity activity = Robolectric.buildActivity(PhotoViewMainActivity.class, intent).setup().get();
        TextView pageText = activity.findViewById(R.id.pageText);
        assertEquals("2/3", pageText.getText().toString());

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        assertEquals("3/3", pageText.getText().toString());

        // Saves the current page, c.png, under the app's sdcard folder, where its size is then
        // checked.
        activity.findViewById(R.id.btn_save_photo).performClick();
        waitForToast("图片已保存");
        assertEquals(png.length, new File(FileUtils.getAppSDcardPath(), "c.png").length());

        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webpageShareOffersWechatAndClosesOnlyWhenShared() throws Exception {
        // The share SDK is initialised before the activity is built.
        MobSDK.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("title", "标题").putExtra("description", "说明").putExtra("type", "0")
                .putExtra("imageUrl", url("logo.png")).putExtra("linkUrl", url("page.html"));
        Activity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("微信好友", itemText(grid, 0));
        assertEquals("朋友圈", itemText(grid, 1));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_share).getVisibility());

        // With no WeChat package installed, the first share fails, but the logo has already been
        // downloaded and the screen stays open.
        grid.performItemClick(null, 0, 0);
        waitForToast("分享失败");
        assertFalse(activity.isFinishing());
        assertEquals(png.length, new File(FileUtils.getAppSDcardPath(), "logo.png").length());

        // Installing a package under the WeChat package name lets sharing the second item succeed
        // and close the screen.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        grid.performItemClick(null, 1, 1);
        waitForToast("分享成功");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageShareShowsTheImageAndSavesIt() throws Exception {
        // Type "2" with a shareImageUrl shows the image preview and three grid items, led by
        // save-to-local.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("type", "2").putExtra("shareImageUrl", url("poster.png"));
        Activity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_share).getVisibility());
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("保存本地", itemText(grid, 0));

        grid.performItemClick(null, 0, 0);
        waitForToast("图片保存成功");
        assertEquals(png.length, new File(FileUtils.getAppSDcardPath(), "poster.png").length());
        assertTrue(activity.isFinishing());

        // Copies the intent but points the image at port 1 on localhost, where loading is expected
        // to fail. Tapping item 1 then toasts, and the screen stays open.
        Activity failed = Robolectric.buildActivity(ShareActivity.class,
                new Intent(intent).putExtra("shareImageUrl", "http://127.0.0.1:1/gone.png")).setup().get();
        ((GridView) failed.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
        waitForToast("图片加载失败");
        assertFalse(failed.isFinishing());
    }

    @Test
    public void upgradeScreenOpensWithItsLayout() {
        Activity activity = Robolectric.buildActivity(BuglyVersionUpdateActivity.class).setup().get();
        // Reads the first child of the content frame as the layout's title text.
        TextView content = (TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("发现新版本", content.getText().toString());
    }
}
