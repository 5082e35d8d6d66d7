package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

/**
 * Manages the push notification that FcmService shows; it always uses id 1, so a new push replaces
 * the previous one.
 */
public class NotificationHelper {

    private static final int PUSH_NOTIFICATION_ID = 1;

    /**
     * Removes the shown push once the screen it leads to is open.
     */
    public static void dismissNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(PUSH_NOTIFICATION_ID);
    }

    /**
     * Called when a new message arrives over the live connection, which runs only while a screen
     * of the app is open: the message is shown in the app, so the push about it is taken away.
     */
    public static void updateNotifications(Context context) {
        dismissNotification(context);
    }

    /**
     * Shows the typing line while the contact types (state above 0) and folds it away otherwise.
     * Nothing happens without an activity, i.e. once the screen is gone.
     */
    public static void animateResize(Activity activity, View typingView, int typingState) {
        if (activity == null) {
            return;
        }
        boolean typing = typingState > 0;
        if (typing && typingView.getVisibility() != View.VISIBLE) {
            AnimationUtil.expand(typingView);
        } else if (!typing && typingView.getVisibility() == View.VISIBLE) {
            AnimationUtil.collapse(typingView);
        }
    }
}
