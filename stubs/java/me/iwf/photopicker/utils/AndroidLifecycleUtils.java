// Replacement for PhotoPicker's AndroidLifecycleUtils (me.iwf.photopicker.utils): whether an image
// may still be loaded for a view of this context.
package me.iwf.photopicker.utils;

import android.app.Activity;
import android.content.Context;

public class AndroidLifecycleUtils {

    /**
     * @return false when context is an activity that is finishing or destroyed
     */
    public static boolean canLoadImage(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
