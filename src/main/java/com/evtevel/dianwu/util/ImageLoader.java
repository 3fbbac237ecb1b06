package com.evtevel.dianwu.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Downloads an image into the album folder (FileUtils.getAppSDcardPath(), under the URL's last
 * name) and gives it as a drawable. The callbacks come on the main thread.
 */
public class ImageLoader {

    public interface ImageCallback {
        /** Percent downloaded, when the server tells the size. */
        void imageLoading(int progress);

        /** The image, or null when it could not be downloaded or decoded. */
        void imageLoaded(Drawable drawable);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void loadDrawable(String imageUrl, final ImageCallback callback) {
        final String filePath = FileUtils.getAppSDcardPath() + "/" + FileUtils.getLastName(imageUrl);
        FileDownloader downloader = new FileDownloader();
        downloader.setOnDownloadProcessListener(new FileDownloader.OnDownloadProcessListener() {
            int fileSize;

            @Override
            public void initDownload(int size) {
                fileSize = size;
            }

            @Override
            public void onDownloadProcess(int downloadedSize) {
                if (fileSize > 0) {
                    final int progress = (int) (100L * downloadedSize / fileSize);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.imageLoading(progress);
                        }
                    });
                }
            }

            @Override
            public void onDownloadDone(int downloadResult) {
                Bitmap bitmap = downloadResult == 0 ? BitmapFactory.decodeFile(filePath) : null;
                final Drawable drawable = bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.imageLoaded(drawable);
                    }
                });
            }
        });
        downloader.downloadFile(imageUrl, filePath);
    }
}
