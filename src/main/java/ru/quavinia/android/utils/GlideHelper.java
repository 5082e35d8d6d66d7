package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class GlideHelper {

    /**
     * Glide may load for the context: it is not null and, when it belongs to an activity, that
     * activity is neither finishing nor destroyed.
     */
    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == null || base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
        }
        return true;
    }

    public static boolean isValidContext(Context context) {
        return isContextValid(context);
    }

    public static RequestOptions roundedCorners(int radiusPx) {
        return new RequestOptions().transform(new RoundedCorners(radiusPx));
    }
}
