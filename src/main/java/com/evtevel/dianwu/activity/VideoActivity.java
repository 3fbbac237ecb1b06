package com.evtevel.dianwu.activity;

import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evtevel.dianwu.base.AppBaseActivity;

/**
 * Plays the URL of the "video" extra.
 */
public class VideoActivity extends AppBaseActivity {
    private VideoView videoView;

    @Override
    public void findViews() {
        FrameLayout root = new FrameLayout(this);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    @Override
    public void initData() {
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video")));
        videoView.start();
    }

    @Override
    public void setListeners() {
    }
}
