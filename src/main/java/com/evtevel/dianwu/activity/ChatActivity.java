/*
 * Chat screen built on the web screen that adds a voice-recording panel below the page. findViews
 * first lets the parent inflate activity_chat, then wires a RecordView to that layout's recording
 * widgets and hides it. When RecordView reports an uploaded audio URL, the URL is handed to the
 * page as a JavaScript call. showRecordView opens the panel only once the microphone permission is
 * held, asking for it first when missing.
 */
package com.evtevel.dianwu.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtevel.dianwu.R;
import com.evtevel.dianwu.view.RecordView;

public class ChatActivity extends EvTbsWebActivity {

    private RecordView recordView = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    //! 初始化控件
    @Override
    public void findViews() {
        // super.findViews must run first: it inflates activity_chat, which holds the recording
        // views that initRecord looks up.
        super.findViews();
        // !录音部分
        initRecord();
        // The panel starts hidden; showRecordView brings it up on demand.
        hideRecordView();
    }


    @Override
    public void initData() {
        super.initData();

    }

    //! 初始化监听器
    @Override
    public void setListeners() {
        super.setListeners();
    }

    @Override
    public void onRetryButtonClick() {
        super.onRetryButtonClick();
    }


    private void initRecord() {
        Log.i(TAG, "###### 初始化录音部分 #########");
        View viewRecord = findViewById(R.id.recordView);
        Button kbButton = (Button) findViewById(R.id.keyboardButton);
        Button btnVoice = (Button) findViewById(R.id.microButton);
        TextView txtRunTime = (TextView) findViewById(R.id.recordSecondsLabel);
        TextView txtTitle = (TextView) findViewById(R.id.recordLabel);
        recordView = new RecordView();
        // The web container is passed in too, alongside the record panel and its buttons and
        // labels.
        recordView.init(viewRecord, kbButton, btnVoice, txtTitle, txtRunTime, findViewById(R.id.web_container));


        recordView.setListener(new RecordView.OnAudioiUploadedListener() {
            @Override
            public void onUploaded(String audio_url) {


                // The URL goes into the call inside single quotes, e.g. "a.mp3" becomes
                // send_audio('a.mp3').
                final String sendDateStr = String.format("send_audio('%s')", audio_url);

                getWebFragment().execJs(sendDateStr);

            }
        });
    }

    /**
     * 显示录音（语言消息）
     */
    public void showRecordView() {
        // Does nothing before findViews has built the panel.
        if (recordView == null) {
            return;
        }
        boolean hasPermission = (PackageManager.PERMISSION_GRANTED == getPackageManager().checkPermission("android.permission.RECORD_AUDIO", getPackageName()));
        if (hasPermission) {
            Log.d(TAG, "有权限");
            recordView.show();
        } else {
            // When the permission is missing, the panel is shown from the callback passed to
            // requestAudioPermission.
            requestAudioPermission(new Runnable() {
                @Override
                public void run() {
                    recordView.show();
                }
            });
        }
    }

    //! 隐藏录音（语言消息）
    public void hideRecordView() {
        // Safe to call before initRecord; it is simply skipped then.
        if (recordView != null) {
            recordView.hide();
        }
    }

}
