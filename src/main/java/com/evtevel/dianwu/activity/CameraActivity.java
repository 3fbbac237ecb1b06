package com.evtevel.dianwu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cjt2325.cameralibrary.util.FileUtil;
import com.evtevel.dianwu.base.AppBaseActivity;
import com.lanverix.commonlib.util.EvFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo or records a video through the system camera and answers RESULT_OK with the
 * extra "photo", or "video", "thumb" and "duration" (milliseconds); RESULT_CANCELED otherwise.
 */
public class CameraActivity extends AppBaseActivity {
    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_VIDEO = 2;
    private Button btnPhoto;
    private Button btnVideo;

    @Override
    public void findViews() {
        LinearLayout root = new LinearLayout(this);
        btnPhoto = new Button(this);
        btnPhoto.setText("拍照");
        btnVideo = new Button(this);
        btnVideo.setText("录像");
        root.addView(btnPhoto);
        root.addView(btnVideo);
        setContentView(root);
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListeners() {
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
            }
        });
        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle = new Bundle();
        if (resultCode == RESULT_OK && data != null && requestCode == REQUEST_PHOTO && data.getExtras() != null) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            bundle.putString("photo", FileUtil.saveBitmap("JCamera", photo));
        } else if (resultCode == RESULT_OK && data != null && requestCode == REQUEST_VIDEO && data.getData() != null) {
            String video = copyToCache(data.getData());
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(video);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                Bitmap frame = retriever.getFrameAtTime();
                bundle.putString("duration", duration == null ? "0" : duration);
                bundle.putString("thumb", frame == null ? "" : FileUtil.saveBitmap("JCamera", frame));
                retriever.release();
            } catch (Exception e) {
                bundle.putString("duration", "0");
            }
            bundle.putString("video", video);
        }
        if (bundle.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResultOk(bundle);
        }
        finish();
    }

    private String copyToCache(Uri uri) {
        File file = new File(EvFileUtil.getCacheDir(this), "video_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            return "";
        }
        return file.getAbsolutePath();
    }
}
