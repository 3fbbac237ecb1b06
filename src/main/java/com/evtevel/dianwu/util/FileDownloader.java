/*
 * Streams one HTTP GET response into a file, starting a new thread for each downloadFile call and
 * reporting to the single listener. The listener sees initDownload with the announced length, then
 * onDownloadProcess after each chunk, then onDownloadDone. The listener must be set before
 * downloadFile, because onDownloadDone is called outside the try block.
 */
package com.evtevel.dianwu.util;

import com.lanverix.commonlib.util.EvLog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file on its own thread; the listener is called on that thread.
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";

    public interface OnDownloadProcessListener {
        /** The size the server announces, -1 when unknown. */
        void initDownload(int fileSize);

        void onDownloadProcess(int downloadedSize);

        /** 0 when the file is complete, -1 when the download failed. */
        void onDownloadDone(int downloadResult);
    }

    private OnDownloadProcessListener mListener;

    public void setOnDownloadProcessListener(OnDownloadProcessListener listener) {
        mListener = listener;
    }

    public void downloadFile(final String url, final String filePath) {
        new Thread() {
            @Override
            public void run() {
                int result = 0;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Any status other than 200 is turned into an exception so that it reaches the
                    // failure path with result -1 before initDownload is ever called.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    }
                    mListener.initDownload(conn.getContentLength());
                    // The file at filePath is created or truncated here. Try-with-resources closes
                    // both streams even when a write fails, but a partly written file stays on
                    // disk.
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(filePath)) {
                        byte[] buffer = new byte[8192];
                        int downloaded = 0;
                        int n;
                        // read gives -1 at the end of the stream. The count is cumulative, so two
                        // full chunks report 8192 and then 16384.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            downloaded += n;
                            mListener.onDownloadProcess(downloaded);
                        }
                    }
                } catch (Exception e) {
                    EvLog.e(TAG, "download " + url + " failed: " + e);
                    result = -1;
                }
                // This runs for success and failure alike, with result still 0 only when no
                // exception was thrown.
                mListener.onDownloadDone(result);
            }
        }.start();
    }
}
