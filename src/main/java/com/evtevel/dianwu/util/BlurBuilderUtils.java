package com.evtevel.dianwu.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Keeps a picture of a screen (taken before another screen opens over it) and gives it blurred,
 * as that screen's background.
 */
public class BlurBuilderUtils {
    private static final int SCALE = 8;
    private static final int RADIUS = 2;

    private static Bitmap snapshot;
    private static Bitmap blurred;
    private static boolean blurFlag;

    /**
     * Keeps the activity's window as drawn now, without the status bar.
     */
    public static void snapShotWithoutStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        int top = Math.max(0, Math.min(frame.top, decor.getHeight()));
        if (decor.getWidth() == 0 || decor.getHeight() - top <= 0) {
            return;
        }
        Bitmap full = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(full));
        snapshot = Bitmap.createBitmap(full, 0, top, decor.getWidth(), decor.getHeight() - top);
    }

    /**
     * The kept picture, scaled down and box-blurred, for the view given; null when no picture was
     * kept. isBlurFlag() tells whether it gave one.
     */
    public static Bitmap blur(View view) {
        blurFlag = false;
        if (snapshot == null) {
            return null;
        }
        int w = Math.max(1, snapshot.getWidth() / SCALE);
        int h = Math.max(1, snapshot.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(snapshot, w, h, true);
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        small.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -RADIUS; dy <= RADIUS; dy++) {
                    for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                        int px = x + dx, py = y + dy;
                        if (px >= 0 && px < w && py >= 0 && py < h) {
                            int c = in[py * w + px];
                            a += c >>> 24;
                            r += (c >> 16) & 0xFF;
                            g += (c >> 8) & 0xFF;
                            b += c & 0xFF;
                            n++;
                        }
                    }
                }
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        blurred = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
        blurFlag = true;
        return blurred;
    }

    public static boolean isBlurFlag() {
        return blurFlag;
    }

    /**
     * Drops the kept and blurred pictures.
     */
    public static void recycle() {
        if (snapshot != null) {
            snapshot.recycle();
            snapshot = null;
        }
        if (blurred != null) {
            blurred.recycle();
            blurred = null;
        }
        blurFlag = false;
    }
}
