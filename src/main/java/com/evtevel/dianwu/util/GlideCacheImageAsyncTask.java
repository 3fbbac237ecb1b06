/*
 * Each execute call saves only urls[0]. The background step blocks on Glide's download-only
 * request, copies the cached file byte for byte into the album folder and returns its path. Any
 * exception gives null instead. onPostExecute then picks onDataSuccessfully or onDataFailed
 * depending on whether the path is null.
 */
package com.evtevel.dianwu.util;

import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.lanverix.commonlib.util.EvLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Fetches an image or video URL through Glide's disk cache and copies it into the album folder
 * (FileUtils.getAppSDcardPath(), under the URL's last name). The listener gets the file path, on
 * the main thread.
 */
public class GlideCacheImageAsyncTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "GlideCacheImageAsyncTask";

    public interface OnDataFinishedListener {
        void onDataSuccessfully(Object data);

        void onDataFailed();
    }

    private final Context mContext;
    private OnDataFinishedListener mListener;

    public GlideCacheImageAsyncTask(Context context) {
        // Holds the application context, so an Activity passed in is not kept alive while the task
        // runs.
        mContext = context.getApplicationContext();
    }

    public void setOnDataFinishedListener(OnDataFinishedListener listener) {
        mListener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // submit().get() blocks this background thread until Glide has the file in its disk
            // cache, and throws if the load fails.
            File cached = Glide.with(mContext).downloadOnly().load(urls[0]).submit().get();
            // A file of the same name already in the folder is overwritten, so two URLs ending in
            // the same last name share one file.
            File target = new File(FileUtils.getAppSDcardPath(), FileUtils.getLastName(urls[0]));
            try (InputStream in = new FileInputStream(cached); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            EvLog.e(TAG, "save " + urls[0] + " failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        // With no listener the result is dropped. The listener can be set any time before this
        // runs.
        if (mListener == null) {
            return;
        }
        if (path != null) {
            mListener.onDataSuccessfully(path);
        } else {
            mListener.onDataFailed();
        }
    }
}
