/*
 * Drives the chat screen's hold-to-talk panel end to end. It logs in, opens the tab screen and
 * lets the home web view route a chat link into a ChatActivity. A native call from the page then
 * shows the record panel. touch sends presses to the mic button in which only x varies, and
 * sentAudio picks out the send_audio calls that the recording web view kept, so every audio
 * message handed to the page can be read. The steps run in a fixed order because each press
 * depends on the state the one before left.
 */
package com.evtevel.dianwu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evtevel.dianwu.AppCase;
import com.evtevel.dianwu.R;
import com.evtevel.dianwu.base.EvTbsWebFragment;
import com.evtevel.dianwu.util.FileUtils;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatActivityTest extends AppCase {
    private View mic;

    /**
     * Every event uses downTime 0 and y 10. An ACTION_UP at x 300 after a press at x 10 ends with
     * the cancelled label, while an up at the same x is a normal release.
     */
    private void touch(int action, float x) {
        mic.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    /**
     * Scans every script the shadow recorded, not only the latest, so repeated sends stay visible,
     * and keeps them in evaluation order.
     */
    private List<String> sentAudio(TbsBridgeWebView web) {
        List<String> sent = new ArrayList<>();
        for (String script : page(web).scripts) {
            if (script.startsWith("send_audio(")) {
                sent.add(script);
            }
        }
        return sent;
    }

    @Test
    public void aHeldMicRecordsAndSendsTheVoiceToThePage() throws Exception {
        loginSeedUser();
        AppTabActivity tabs = open(AppTabActivity.class, null);
        TbsBridgeWebView home = null;
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (home == null && fragment instanceof EvTbsWebFragment) {
                home = ((EvTbsWebFragment) fragment).getmWebView();
            }
        }
        // Drains the start intents queued while the tab screen opened, so the next nextStarted()
        // returns the one the chat link produces.
        while (nextStarted() != null) {
        }
        String link = server.baseUrl() + "/h5/chat.php?id=5";
        // The link is passed with "fromApp" appended. The started intent's url extra and the chat
        // page's loaded URL must both equal the link without it.
        assertTrue(page(home).getWebViewClient().shouldOverrideUrlLoading((android.webkit.WebView) home.getView(), link + "fromApp"));
        Intent started = nextStarted();
        assertEquals(link, started.getStringExtra("url"));
        ChatActivity chat = open(ChatActivity.class, started);
        TbsBridgeWebView web = chat.getWebFragment().getmWebView();
        assertEquals(link, page(web).getLastLoadedUrl());
        View panel = chat.findViewById(R.id.recordView);
        assertEquals(View.GONE, panel.getVisibility());

        // Recording needs these permissions granted before the panel is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pageLoaded(web);
        callNative(web, "recordView", Collections.singletonMap("show", 1));
        assertEquals(View.VISIBLE, panel.getVisibility());
        TextView label = chat.findViewById(R.id.recordLabel);
        mic = chat.findViewById(R.id.microButton);

        // a start that fails (the player's stop throws) leaves no timer behind
        Object recordView = ReflectionHelpers.getField(chat, "recordView");
        // Releasing the recorder view's player while its shadow emulates invalid state makes the
        // next start throw. The two presses after that must still end with the cancelled label,
        // not with text from a leftover timer.
        MediaPlayer player = ReflectionHelpers.getField(recordView, "player");
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        player.release();
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_UP, 10);
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_UP, 300);
        assertEquals("已取消录音", label.getText().toString());
        // A fresh player restores normal behaviour for the rest of the test.
        ReflectionHelpers.setField(recordView, "player", new MediaPlayer());

        // A press released at once is rejected as too short.
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_UP, 10);
        assertEquals("说话时间太短", label.getText().toString());

        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_UP, 300);
        assertEquals("已取消录音", label.getText().toString());

        touch(MotionEvent.ACTION_DOWN, 10);
        assertEquals("手指上滑, 取消发送", label.getText().toString());
        // Writes eight bytes where the recording is read from, so the upload below has a known
        // size to check on the server.
        try (FileOutputStream out = new FileOutputStream(FileUtils.getAppSDcardPath() + "/record.mp4")) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // Holding for 1200 ms gets past the too-short check before release.
        settle(1200);
        touch(MotionEvent.ACTION_UP, 10);
        await(() -> !sentAudio(web).isEmpty());
        List<String> sent = sentAudio(web);
        assertEquals(1, sent.size());
        // Group 1 captures the uploaded object's path: eight digits, then two numeric parts ending
        // in -1.mp4. It is then used as the key into server.objects().
        Matcher url = Pattern.compile("send_audio\\('http://127\\.0\\.0\\.1:\\d+(/dianwu/audio/\\d{8}/\\d+_\\d+-1\\.mp4)'\\)").matcher(sent.get(0));
        assertTrue(sent.get(0), url.matches());
        assertEquals(8, server.objects().get(url.group(1)).length);
        assertEquals("语音已发送", label.getText().toString());

        server.stop(); // the next upload meets a network error
        touch(MotionEvent.ACTION_DOWN, 10);
        settle(1200);
        touch(MotionEvent.ACTION_UP, 10);
        // Waits until the label leaves its sending state, then expects the failure label.
        await(() -> !label.getText().toString().startsWith("正在发送"));
        assertEquals("语音发送失败", label.getText().toString());

        // Switching to the keyboard hides the panel and the mic with it.
        chat.findViewById(R.id.keyboardButton).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(mic.isShown());
    }
}
