/*
 * newInstance keeps the application context. startListen records the start time and registers an
 * observer on external images and their descendants, with changes handled on the main thread. Each
 * change looks at the newest image and passes its path to the listener when all the checks below
 * pass. A listener set before startListen means no change is lost.
 */
package com.evtevel.dianwu.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Between startListen and stopListen, watches the media store and reports each new image whose
 * path names it a screenshot.
 */
public class ScreenShotListenManager {

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    /**
     * These are matched as substrings of the lower-cased path, so folder names count too:
     * /Pictures/Screenshots/a.png matches "screenshot".
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap",
            "screen-cap", "screen cap"};

    private final Context mContext;
    private OnScreenShotListener mListener;
    private ContentObserver mObserver;
    private long mStartListenTime;
    private String mLastPath;

    private ScreenShotListenManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        mStartListenTime = System.currentTimeMillis();
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                handleMediaContentChange();
            }
        };
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mObserver);
    }

    /**
     * Does nothing when no observer is registered. mLastPath is kept, so the same image is not
     * reported again after a restart.
     */
    public void stopListen() {
        if (mObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    private void handleMediaContentChange() {
        String path = null;
        long dateAdded = 0;
        // Sorted newest first, so each change looks at only the latest image. When several images
        // are added at once, only the newest can be reported.
        try (Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is DATA, the file path, and column 1 is DATE_ADDED, following the
                // projection order.
                path = cursor.getString(0);
                dateAdded = cursor.getLong(1);
            }
        }
        // Only images added since listening began (DATE_ADDED is in seconds), each reported once.
        if (path == null || dateAdded < mStartListenTime / 1000 || path.equals(mLastPath) || mListener == null) {
            return;
        }
        String lower = path.toLowerCase();
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                // The path is recorded only on a match, so an image that is not a screenshot never
                // blocks a later report.
                mLastPath = path;
                mListener.onShot(path);
                return;
            }
        }
    }
}
