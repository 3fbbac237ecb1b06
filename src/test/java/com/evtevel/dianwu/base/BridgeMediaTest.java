/*
 * Exercises the page bridge's picture, video and audio actions under Robolectric with real pixel
 * graphics. Each flow sends an action from a page, answers the picker, camera or recorder intent
 * the host started, then reads the page's answer. It checks uploaded bytes by fetching them from
 * the shared test server by URL path. The helpers make seeded noise images, check an upload
 * answer's message, count and URL shape, and look up stored objects.
 */
package com.evtevel.dianwu.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.evtevel.dianwu.activity.CameraActivity;
import com.evtevel.dianwu.activity.ChatActivity;
import com.evtevel.dianwu.activity.PhotoViewMainActivity;
import com.evtevel.dianwu.activity.VideoActivity;
import com.evtevel.dianwu.util.FileUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/** Groups 9 and 10: pictures, video and audio through the pickers, Luban and the OSS stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BridgeMediaTest extends BridgeCase {

    @Test
    public void picturesArePickedCompressedUploadedSavedShownAndDeleted() throws Exception {
        grantAll();
        TbsBridgeWebView page = tabPage();
        // Random noise compresses badly, so the 700-pixel PNG stays large; the 60-pixel JPEG is
        // the small case.
        File big = image("big.png", 700, "png");
        File small = image("small.jpg", 60, "jpg");
        // The returned id is used to fetch the answer only after the picker below has been
        // answered.
        String id = send(page, "{'action':'upload_image','data':{'path':'goods','count':2}}");
        pick(Uri.fromFile(big), Uri.fromFile(small));
        JsonArray urls = uploaded(answerOf(page, id), "goods", 2);
        byte[] compressed = object(urls.get(0).getAsString());
        // The big picture must come back under a quarter of its PNG size and begin with the JPEG
        // start marker 0xFF 0xD8. The small one is stored byte for byte, so it was not
        // recompressed.
        assertTrue(compressed.length < big.length() / 4 && compressed[0] == (byte) 0xFF && compressed[1] == (byte) 0xD8);
        assertArrayEquals(Files.readAllBytes(small.toPath()), object(urls.get(1).getAsString()));

        id = send(page, "{'action':'takePhoto','data':{'action':1,'count':3,'type':'shop'}}");
        // Choosing the album and then picking nothing ends the call with errno as the string '-1'.
        choose("从相册选择");
        pick();
        assertJson("{'errno':'-1','errmsg':'图片未选择'}", answerOf(page, id));
        id = send(page, "{'action':'takePhoto','data':{'action':0,'type':'shop'}}");
        Intent camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent carries no data back, so the shot is read from temp.jpg in the app's
        // external pictures folder. The test plants the small JPEG there before delivering the
        // result.
        File shot = new File(host.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp.jpg");
        Files.copy(small.toPath(), shot.toPath());
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
        uploaded(answerOf(page, id), "shop", 1);

        String first = urls.get(0).getAsString(), second = urls.get(1).getAsString();
        File album = new File(FileUtils.getAppSDcardPath());
        // An empty URL is refused with a numeric errno, unlike the string errno of takePhoto.
        assertJson("{'errno':-1,'errmsg':'无效的图片url'}", call(page, "{'action':'save_image','data':''}"));
        // The saved copy is named by the last segment of the URL inside the app's SD folder.
        File saved = new File(album, FileUtils.getLastName(first));
        assertJson("{'errno':0,'errmsg':'保存成功','data':'" + saved + "'}",
                call(page, "{'action':'save_image','data':'" + first + "'}"));
        assertArrayEquals(compressed, Files.readAllBytes(saved.toPath()));
        assertJson("{'errno':0,'errmsg':'保存成功'}", call(page, "{'action':'save_images','data':{'imageUrls':'"
                + first + "|" + second + "'}}"));
        // The first picture is saved again under the same name, so the album ends with two files
        // rather than three.
        assertEquals(2, album.list().length);

        assertJson("{'code':'-1','msg':'操作失败，图片不允许为空'}", call(page, "{'action':'imagePreview','data':{'urls':''}}"));
        // The current index is zero-based: '1' opens the second of two pictures, which the viewer
        // shows as 2/2.
        assertJson("{'code':'0','msg':'操作成功'}", call(page, "{'action':'imagePreview','data':{'urls':'"
                + first + "|" + second + "','current':'1'}}"));
        Intent preview = started();
        assertEquals(first + "|" + second, preview.getStringExtra("pictures"));
        open(PhotoViewMainActivity.class, preview);
        assertTrue(texts().contains("2/2"));

        callNative(page, "delete_album", null);
        find("确定").performClick();
        // The toast is not there right after the confirm click, so emptying finishes later and
        // await polls for it.
        assertNotEquals("emptied on the UI thread", "删除相册成功", ShadowToast.getTextOfLatestToast());
        await(() -> "删除相册成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("删除相册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(FileUtils.getAppSDcardPath()).list().length);
    }

    @Test
    public void videosAreRecordedOrPickedAndUploadedAudioPlaysAndTheRecordPanelToggles() throws Exception {
        grantAll();
        // The chat screen hosts the record panel, which show 1 opens and show 0 closes.
        TbsBridgeWebView page = webPage(ChatActivity.class);
        callNative(page, "recordView", map("show", 1));
        assertTrue(texts().contains("按住说话"));
        callNative(page, "recordView", map("show", 0));
        assertFalse(texts().contains("按住说话"));

        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // The 64×48 frame is what the metadata retriever returns for the clip. It becomes the
        // thumbnail, uploaded as a JPEG and checked by its first byte 0xFF.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        String id = send(page, "{'action':'takeVideo','data':{'type':'chat'}}");
        choose("录制");
        Intent recorder = started();
        // The recorder is opened with its album button hidden.
        assertFalse(recorder.getBooleanExtra("isShowAlbumButton", true));
        Activity camera = open(CameraActivity.class, recorder);
        click("录像");
        Intent capture = started();
        // Frames are registered for every millisecond over the next three seconds, so whichever
        // time stamp the copy gets has a frame.
        for (long now = System.currentTimeMillis(), t = now; t < now + 3000; t++) {
            // the camera screen names its copy of the clip by the clock
            ShadowMediaMetadataRetriever.addFrame(camera.getCacheDir() + "/video_" + t + ".mp4", 1, frame);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // Finishing the camera screen delivers its result to the host, which then uploads.
        returnTo(host, recorder, camera);
        // An upload of a video answers two URLs: the clip under /video/ and its thumbnail under
        // the type's folder, here /chat/. The folder regex accepts either.
        JsonArray urls = uploaded(answerOf(page, id), "(video|chat)", 2);
        String video = urls.get(0).getAsString();
        assertTrue(video.contains("/video/") && urls.get(1).getAsString().contains("/chat/"));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), object(video));
        assertEquals((byte) 0xFF, object(urls.get(1).getAsString())[0]);

        // With no type given, both the clip and the thumbnail land in the video folder.
        id = send(page, "{'action':'takeVideo','data':{}}");
        choose("从手机相册选择");
        // A picked clip is read at its own path, so the frame is registered there as well.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, frame);
        pick(Uri.fromFile(clip));
        uploaded(answerOf(page, id), "video", 2);

        callNative(page, "playVideo", map("videoUrl", video));
        Intent player = started();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video, player.getStringExtra("video"));

        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is captured. Each source reports a 2000 ms duration so
        // preparing succeeds.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(mediaPlayer));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        assertJson("{'code':'-1','msg':'录音文件有误'}", call(page, "{'action':'audioPlay','data':{'url':''}}"));
        // Playing a remote URL first downloads it into the app's SD folder under its last name,
        // then plays the local file.
        assertJson("{'code':'0','msg':'操作成功'}", call(page, "{'action':'audioPlay','data':{'url':'" + video + "'}}"));
        await(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        File audio = new File(FileUtils.getAppSDcardPath(), FileUtils.getLastName(video));
        assertEquals(DataSource.toDataSource(audio.getPath()), shadowOf(players.get(0)).getDataSource());
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(audio.toPath()));
        // The call answers nothing to the page and starts a second player.
        assertNull(callNative(page, "audioPlay", map("url", video)));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
    }

    private static File image(String name, int side, String format) throws Exception {
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        // Seeding with the side length makes each size produce the same picture on every run.
        Random random = new Random(side);
        for (int x = 0; x < side; x++) {
            for (int y = 0; y < side; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), name);
        ImageIO.write(image, format, file);
        return file;
    }

    /** The URLs of an upload's answer, after checking it and where the objects were put. */
    private static JsonArray uploaded(String answer, String folder, int count) {
        // The whole answer is passed as the failure message so a wrong result shows in the report.
        JsonObject json = new JsonParser().parse(answer).getAsJsonObject();
        assertEquals(answer, "上传成功", json.get("errmsg").getAsString());
        JsonArray urls = json.getAsJsonArray("data");
        assertEquals(count, urls.size());
        for (int i = 0; i < count; i++) {
            // The URL must point at the local server on any port under /dianwu/<folder>/, then
            // eight digits, then digits_digits and an extension. The folder is a regex fragment,
            // so alternatives such as (video|chat) work.
            assertTrue(urls.get(i).getAsString(), urls.get(i).getAsString().matches(
                    "http://127\\.0\\.0\\.1:\\d+/dianwu/" + folder + "/\\d{8}/\\d+_\\d+\\.\\w+"));
        }
        return urls;
    }

    private static byte[] object(String url) throws Exception {
        // The server keys stored objects by URL path, so the host and port are ignored.
        return server.objects().get(new URL(url).getPath());
    }
}
