/*
 * A picker filter that applies only to GIF items. For each one it reads just the image bounds and
 * the byte length through the content resolver. It returns a toast cause when a limit is broken,
 * and null otherwise, which lets the item through.
 */
package com.evtevel.dianwu.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

/**
 * Refuses a GIF smaller than minWidth x minHeight pixels or larger than maxSize bytes.
 */
public class GifSizeFilter extends Filter {
    private final int mMinWidth;
    private final int mMinHeight;
    private final int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }

    @Override
    protected Set<MimeType> constraintTypes() {
        return Collections.singleton(MimeType.GIF);
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        // Items the base class says need no check pass at once.
        if (!needFiltering(context, item)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Fills outWidth and outHeight without decoding any pixels.
        options.inJustDecodeBounds = true;
        long size;
        try (InputStream in = context.getContentResolver().openInputStream(item.uri);
             AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(item.uri, "r")) {
            BitmapFactory.decodeStream(in, null, options);
            size = fd.getLength();
        } catch (Exception e) {
            // A GIF whose stream or length cannot be read is let through rather than refused.
            return null;
        }
        // The limits are inclusive: a GIF exactly minWidth wide, or exactly maxSize bytes long,
        // passes. The message divides maxSize twice by Filter.K using integer division, so any
        // fraction of a megabyte is dropped.
        if (options.outWidth < mMinWidth || options.outHeight < mMinHeight || size > mMaxSize) {
            return new IncapableCause(IncapableCause.TOAST,
                    "GIF需至少" + mMinWidth + "x" + mMinHeight + "像素，且不超过" + mMaxSize / Filter.K / Filter.K + "M");
        }
        return null;
    }
}
