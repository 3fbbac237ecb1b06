package com.evtevel.dianwu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.lanverix.commonlib.util.EvLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PhotoBitmapUtils {
    private static final String TAG = "PhotoBitmapUtils";

    /**
     * Turns a camera photo upright by its EXIF orientation, rewriting the file as a JPEG, and
     * gives its path. A photo already upright, or one that cannot be read, is left as it is.
     */
    public static String amendRotatePhoto(String originpath, Context context) {
        try {
            int orientation = new ExifInterface(originpath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            Bitmap bitmap = degree == 0 ? null : BitmapFactory.decodeFile(originpath);
            if (bitmap == null) {
                return originpath;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            try (OutputStream out = new FileOutputStream(originpath)) {
                rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException e) {
            EvLog.e(TAG, "amendRotatePhoto: " + e);
        }
        return originpath;
    }
}
