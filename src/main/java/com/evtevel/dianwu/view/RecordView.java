/*
 * Drives a press-and-hold voice recording panel that records the microphone and uploads the
 * result. init stores the views, fixes the output path and creates the player, and must run before
 * any other method. show and hide toggle the panel and set the web view's bottom margin to the
 * panel height or zero. Pressing the mic button starts a MediaRecorder and a one-second Timer that
 * counts recordMaxSeconds down from 60; releasing either cancels or ends, depending on finger
 * travel. recordEnd turns the count into a duration and, if the file is non-empty, uploads it and
 * hands the returned URL to the listener on the UI thread.
 */
package com.evtevel.dianwu.view;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.http.UploadFileResponse;
import com.lanverix.commonlib.util.EvDateTimeUtil;
import com.lanverix.commonlib.util.EvLog;
import com.evtevel.dianwu.app.App;
import com.evtevel.dianwu.business.OtherBusiness;
import com.evtevel.dianwu.util.FileUtils;
import com.evtevel.dianwu.util.LanveRixEncryptUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音控件
 */
public class RecordView {

	/**
	 * Receives the first URL from a successful upload, invoked inside a Runnable posted to
	 * webView.
	 */
	public interface OnAudioiUploadedListener {
		void onUploaded(String fileUrl);
	}

	private final String TAG = "RecordView";

	private View recordView;
	private Button keyboardButton;
	private Button microButton;
	private TextView recordLabel;
	private TextView recordSecondsLabel;
	private View webView;

	private Timer recordTimer;

	private String recordFileName = null; // 录音文件名
	private boolean recording = false; // 是否正在录音
	/**
	 * Written on the Timer thread and read by the handler and recordEnd, hence volatile; 60 minus
	 * this value is the recorded length in seconds.
	 */
	private volatile int recordMaxSeconds; // 剩余录音秒数
	private MediaRecorder recorder = null; // 录音对像
	private MediaPlayer player = null; // 录音播放

	private OnAudioiUploadedListener listener;

	/**
	 * 初始化组件
	 */
	public void init(View recordViewLayout, Button keyboardButton,
			Button microButton, TextView recordLabel,
			TextView recordSecondsLabel, View webView) {
		this.recordView = recordViewLayout;
		this.keyboardButton = keyboardButton;
		this.microButton = microButton;
		this.recordLabel = recordLabel;
		this.recordSecondsLabel = recordSecondsLabel;
		this.webView = webView;

		// One fixed path, so each new recording overwrites the previous file.
		recordFileName = FileUtils.getAppSDcardPath() + "/record.mp4";
		player = new MediaPlayer();

		// 屏蔽背景可触
		this.recordView.setOnTouchListener(new recordViewTouchListener());
		// 键盘
		this.keyboardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		// 录音开始/完成
		this.microButton.setOnTouchListener(new recordTouchListener());

		// Needs recordSecondsLabel, so it must come after the assignments above.
		recordSecondsReset();
	}

	/**
	 * 显示录音按钮
	 */
	public void show() {
		this.recordView.setVisibility(View.VISIBLE);
		this.keyboardButton.setVisibility(View.VISIBLE);
		this.microButton.setVisibility(View.VISIBLE);
		this.recordLabel.setVisibility(View.VISIBLE);
		this.recordSecondsLabel.setVisibility(View.VISIBLE);
		this.setRecordLabelText("\u6309\u4f4f\u8bf4\u8bdd");
		this.recordSecondsLabel.setText("");

		// The panel's layout height becomes the web view's bottom margin so the panel does not
		// cover web content.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) recordView
				.getLayoutParams();
		setWebViewBottom(p.height);
	}

	/**
	 * 隐藏录音按钮
	 */
	public void hide() {
		this.recordView.setVisibility(View.GONE);
		this.keyboardButton.setVisibility(View.GONE);
		this.microButton.setVisibility(View.GONE);
		this.recordLabel.setVisibility(View.GONE);
		this.recordSecondsLabel.setVisibility(View.GONE);

		setWebViewBottom(0);
	}

	/**
	 * Both casts require the views to sit in a RelativeLayout; any other parent throws
	 * ClassCastException.
	 */
	protected void setWebViewBottom(int bottomSize) {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) this.webView
				.getLayoutParams();
		p.setMargins(0, 0, 0, bottomSize);
		this.webView.setLayoutParams(p);
	}

	/**
	 * 开始录音
	 */
	private void recordStart() {
		// Guards against a second ACTION_DOWN creating another recorder while one is running.
		if (this.recording) {
			return;
		}

		// A new recorder per take, configured source, then format, then file and encoder, the
		// order MediaRecorder requires before prepare.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setOutputFile(recordFileName);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setAudioSamplingRate(44100);
		recorder.setAudioChannels(1);
		try {
			player.stop();
			recorder.prepare();
			recorder.start();
			// Set only after start succeeds; on an exception the flag stays false and no timer is
			// started.
			recording = true;
			this.recordSecondsReset();
			this.recordCountDown();
			Log.e(TAG, "\u6b63\u5728\u5f55\u97f3");
			this.setRecordLabelText("\u624b\u6307\u4e0a\u6ed1, \u53d6\u6d88\u53d1\u9001");
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重置语音时长
	 */
	private void recordSecondsReset() {
		this.recordMaxSeconds = 60;
		this.recordSecondsLabel.setText("");
	}

	/**
	 * 设置语音板提示语
	 */
	private void setRecordLabelText(String text) {
		this.recordLabel.setText(text);
	}

	/**
	 * 录音倒数
	 */
	private void recordCountDown() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The task decrements before sending, so the first message sees 59 and the
				// sixtieth sees 0. From the first tick, an empty output file also ends the take
				// early; otherwise the label shows the seconds left.
				if (recordMaxSeconds == 0) {
					// 用户不停止录音, 60秒后自动停止
					recordEnd(true);
				} else if (recordMaxSeconds > 1
						&& FileUtils.getFileSize(recordFileName) == 0) {
					// 录音文件大小为0, 结束录音
					recordEnd(true);
				} else if (recordMaxSeconds < 60) {
					recordSecondsLabel.setText(String.valueOf(recordMaxSeconds));
				}
			}
		};

		// 启动计时器
		recordTimer = new Timer();
		TimerTask countDownTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread; the empty message hands control to the
				// handler.
				recordMaxSeconds--;
				Log.e(TAG, "\u6b63\u5728\u5f55\u97f3:" + recordMaxSeconds);

				Message message = new Message();
				handler.sendMessage(message);
			}
		};
		// First tick one second after start, then every second.
		recordTimer.schedule(countDownTask, 1000, 1000);
	}

	/**
	 * 录音结束
	 */
	public void recordEnd(boolean autoEnd) {
		// The recorder is released before the file size is checked below.
		this.recorderRelease();

		boolean tooShort = false;
		recording = false;

		Log.e(TAG, "\u5f55\u97f3\u7ed3\u675f");
		this.setRecordLabelText("\u5f55\u97f3\u7ed3\u675f");

		// 录音时长
		int recordSeconds = (60 - recordMaxSeconds);
		// Example: released after three ticks leaves 57, giving 3 seconds; released before the
		// first tick leaves 60, giving 0, which counts as too short and nothing is uploaded.
		if (recordSeconds < 1) {
			Log.e(TAG, "\u8bf4\u8bdd\u65f6\u95f4\u592a\u77ed");
			this.setRecordLabelText("\u8bf4\u8bdd\u65f6\u95f4\u592a\u77ed");
			// 时间太短则视为取消录音
			tooShort = true;
		}
		// No timer exists yet when the first start failed.
		if (recordTimer != null) {
			recordTimer.cancel();
		}
		// Reset happens before the too-short return so the next take always starts from 60.
		this.recordSecondsReset();

		if (tooShort) {
			return;
		}

		if (autoEnd) {
			// After an automatic stop the finger may still be on the button; this listener makes
			// the coming ACTION_UP only restore the normal listener instead of ending a take that
			// is already over.
			microButton.setOnTouchListener(new resetRecordTouchListener());
		}

		// An empty file means nothing was captured, so no upload is attempted.
		if (FileUtils.getFileSize(recordFileName) == 0) {
			this.setRecordLabelText("\u5f55\u97f3\u5931\u8d25");
			return;
		}
		Log.e(TAG, "\u5f55\u97f3\u65f6\u957f:" + recordSeconds);
		this.uploadAudioFile(recordSeconds);
	}

	/**
	 * 录音取消
	 */
	public void recordCancel() {
		// Discards the take without uploading; the file stays on disk until the next recording
		// overwrites it.
		this.recorderRelease();

		recording = false;
		if (recordTimer != null) {
			recordTimer.cancel();
		}

		this.recordSecondsReset();
		Log.e(TAG, "\u5df2\u53d6\u6d88\u5f55\u97f3");
		this.setRecordLabelText("\u5df2\u53d6\u6d88\u5f55\u97f3");

		this.recordSecondsLabel.setText("");
	}

	/**
	 * 释放录音资源
	 */
	public void recorderRelease() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 释放录音文件播放资源
	 */
	public void playerRelease() {
		// Leaves player null, so recordStart and playAudio must not run afterwards.
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	@SuppressWarnings("deprecation")
	private void uploadAudioFile(int seconds) {
		this.setRecordLabelText("\u6b63\u5728\u53d1\u9001...");

		List<Map<String, Object>> fileList = new ArrayList<Map<String, Object>>();
		// Key format is audio/yyyyMMdd/<epoch seconds>_<random>-<duration>.mp4, e.g. a 12-second
		// take ends in "-12.mp4", which stores the duration in the name.
		String timestamp = "" + (int) (System.currentTimeMillis() / 1000);
		String random = "" + LanveRixEncryptUtil.getRandomNumber(0, 999999);
		String ext = "mp4";
		final String key = "audio/"
				+ EvDateTimeUtil.date2Str(new Date(), "yyyyMMdd")
				+ "/" + timestamp + "_" + random + "-" + String.valueOf(seconds)
				+ "." + ext;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("file", new File(recordFileName));
		map.put("key", key);
		fileList.add(map);
		// UI changes in these callbacks are posted to webView so they run on the UI thread
		// whichever thread the callback uses.
		OtherBusiness.uploadFiles(App.mApplication, fileList,
				new EvHttpResponseListener() {

					@Override
					public void onSuccessful(Object result) {
						UploadFileResponse response = (UploadFileResponse) result;
						// Only the first returned URL is used; null or empty data leaves the label
						// and listener untouched.
						if (response.data != null && response.data.size() > 0) {
							final String audioUrl = response.data.get(0);
							EvLog.i(TAG, "\u5f55\u97f3\u4e0a\u4f20\u6210\u529f:" + audioUrl);
							webView.post(new Runnable() {
								@Override
								public void run() {
									setRecordLabelText("\u8bed\u97f3\u5df2\u53d1\u9001");
									if (listener != null) {
										listener.onUploaded(audioUrl);
									}
								}
							});
						}
					}

					@Override
					public void onFailure(String errorStr) {
						EvLog.e(TAG, "\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25:" + errorStr);
						webView.post(new Runnable() {
							@Override
							public void run() {
								setRecordLabelText("\u8bed\u97f3\u53d1\u9001\u5931\u8d25");
							}
						});
					}

					@Override
					public void onCompleted() {
						EvLog.e(TAG, "\u6587\u4ef6\u4e0a\u4f20\u7ed3\u675f");
					}

				});
	}

	/**
	 * 屏蔽背景可触
	 */
	class recordViewTouchListener implements View.OnTouchListener {
		/**
		 * Consumes every touch so taps do not reach views behind the panel.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 屏蔽背景可触
			return true;
		}
	}

	/**
	 * 手指未离屏时可操作录音按钮
	 */
	class recordTouchListener implements View.OnTouchListener {
		/**
		 * Press position, compared with the release position to tell cancel from send.
		 */
		private float downX;
		private float downY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();

				recordStart();
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				float upX = event.getX();
				float upY = event.getY();

				// Travel over 100 px on either axis cancels; e.g. down at y=300 and up at y=180
				// gives absY 120, so the take is discarded.
				float absX = Math.abs(upX - downX);
				float absY = Math.abs(upY - downY);

				// 放弃录音
				if (absX > 100 || absY > 100) {
					recordCancel();
				} else {
					recordEnd(false);
				}
				break;
			default:
				break;
			}
			// Returning true keeps MOVE and UP events for this gesture coming to this listener.
			return true;
		}
	}

	/**
	 * 自动结束录音后, 手指抬起时恢复录音按钮
	 */
	class resetRecordTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				microButton.setOnTouchListener(new recordTouchListener());
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * 播放语音
	 */
	public void playAudio(String url) {
		// reset returns the player to idle so a new source can be set; prepare is synchronous and
		// blocks the calling thread until the source is ready.
		try {
			player.reset();
			player.setDataSource(url);
			player.prepare();
			player.start();
			Log.e(TAG, "\u6b63\u5728\u64ad\u653e\u5f55\u97f3" + url);
		} catch (IOException e) {
			Log.e(TAG, "\u5f55\u97f3\u64ad\u653e\u5931\u8d25");
		}
	}

	public OnAudioiUploadedListener getListener() {
		return listener;
	}

	public void setListener(OnAudioiUploadedListener listener) {
		this.listener = listener;
	}

}
