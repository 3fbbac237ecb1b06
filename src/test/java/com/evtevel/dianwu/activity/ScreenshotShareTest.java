/*
 * Tests that a screenshot taken on the web screen raises a panel offering share and feedback, but
 * only when logged in. A fake media-store provider keeps the inserted images and notifies
 * observers. shoot writes a file into the screenshots folder and inserts it, and tap presses panel
 * buttons through the root view at their on-screen centre. The feedback path then checks that the
 * snap's path reaches FeedBackActivity and that the file reaches the test server.
 */
package com.evtevel.dianwu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.evtevel.dianwu.AppCase;
import com.evtevel.dianwu.app.App;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ScreenshotShareTest extends AppCase {
    /** The media store: images as the system's screenshot service adds them, newest first. */
    public static class MediaStoreImages extends ContentProvider {
        /**
         * Each row holds the image path and then its added time in seconds, so a query's
         * projection must name two columns, taken in that order.
         */
        private final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Walks backwards so the newest insert comes first.
            for (int i = rows.size() - 1; i >= 0; i--) {
                cursor.addRow(rows.get(i));
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new Object[]{values.getAsString(MediaStore.Images.Media.DATA), values.getAsLong(MediaStore.Images.Media.DATE_ADDED)});
            // Notifying on the uri is what lets an observer on the media store see the new image.
            getContext().getContentResolver().notifyChange(uri, null);
            // The returned id is the row count after the add, so 1 for the first image.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String shoot(int n) throws Exception {
        // Each n gives its own file name, so an uploaded object can be matched to its shot.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots/Screenshot_" + n + ".png");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("snap " + n).getBytes());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // DATE_ADDED is given in seconds, so milliseconds are divided by 1000.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Gives the observer time to react before the caller looks for the panel.
        settle(200);
        return file.getAbsolutePath();
    }

    /**
     * Taps a button of the snap panel at its centre, as a finger would; the whole button must lie
     * inside the panel's window.
     */
    private static void tap(String text) {
        View button = find(text);
        assertNotNull("not on screen: " + text, button);
        Rect shown = new Rect();
        // Fails if the button is clipped: a visible rect smaller than the view means part of it
        // lies outside the window.
        assertTrue(text + " inside the panel", button.getGlobalVisibleRect(shown)
                && shown.width() == button.getWidth() && shown.height() == button.getHeight());
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(now, now, action, shown.exactCenterX(), shown.exactCenterY(), 0);
            // Dispatching to the root view rather than the button routes the touch by position, as
            // a real finger would.
            button.getRootView().dispatchTouchEvent(touch);
            touch.recycle();
        }
        settle(200);
    }

    @Test
    public void aScreenshotWhileLoggedInOffersFeedbackAndWeChatShare() throws Exception {
        // The provider is registered under the media authority before anything observes it.
        Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY);
        AppShareDataManager.getInstance().agreeProtocol();
        App.mApplication.initializeThirdLib();
        open(EvTbsWebActivity.class, new Intent().putExtra("url", server.baseUrl() + "/h5/report/daily.html"));
        shoot(1);
        assertNull("no panel while logged out", find("反馈"));

        loginSeedUser();
        // With the WeChat package present, each share target succeeds.
        install("com.tencent.mm");
        String[] buttons = {"微信好友", "朋友圈"};
        for (int i = 0; i < buttons.length; i++) {
            String button = buttons[i];
            // A new shot per button, n being 2 and then 3, so each pass starts with a fresh panel.
            shoot(2 + i);
            tap("分享");
            // Clears earlier toasts so the assertion reads only this share's result.
            ShadowToast.reset();
            click(button);
            assertEquals(button, "分享成功", ShadowToast.getTextOfLatestToast());
        }

        String snap = shoot(4);
        tap("反馈");
        Intent feedback = nextStarted();
        assertEquals(snap, feedback.getStringExtra("snap"));
        open(FeedBackActivity.class, feedback);
        type("请描述您遇到的问题或建议", "截图里的报表打不开");
        click("提交");
        await(() -> !server.feedback().isEmpty());
        JsonObject sent = server.feedback().get(0);
        assertEquals("截图里的报表打不开", sent.get("content").getAsString());
        Uri pic = Uri.parse(sent.get("pic").getAsString());
        // The feedback picture keeps the shot's file name under /dianwu/feedback, and its stored
        // bytes match what shoot(4) wrote.
        assertEquals("/dianwu/feedback/Screenshot_4.png", pic.getPath());
        assertEquals("snap 4", new String(server.objects().get(pic.getPath())));
    }
}
