/*
 * Shows short toasts in several styles. Error, info and success messages go through showToast,
 * which inflates a custom layout, writes the message into its R.id.text view and centers the
 * toast. The ResId variants look up the string resource first. The favorites and block-list toasts
 * pick a gendered string with UserUtil.isMale, and the rest use the stock Toast.makeText. Methods
 * with a null check return silently on a null Context.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ru.twentyfouropen.android.R;

public final class ToastHelper {
    public static void showSaveSettingsToast(Context context) {
        if (context != null) {
            // The saved-settings layout is shown as it is, with no text set and default gravity.
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(View.inflate(context, R.layout.toast_save_settings, null));
            toast.show();
        }
    }

    public static void showErrorResId(Context context, int messageResId) {
        if (context != null) {
            showError(context, context.getString(messageResId));
        }
    }

    public static void showError(Context context, String message) {
        showToast(context, message, R.layout.toast_error);
    }

    private static void showToast(Context context, String message, int layoutResId) {
        // A null context returns without showing anything, so showError, showInfo and showSuccess
        // accept null.
        if (context == null) return;
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View view = View.inflate(context, layoutResId, null);
        ((TextView) view.findViewById(R.id.text)).setText(message);
        toast.setView(view);
        toast.show();
    }

    public static void showAddToBlockedToast(Context context, final String username, final String sex) {
        // UserUtil.isMale chooses between the _b and _g strings, and username fills the format
        // argument.
        String msg = UserUtil.isMale(sex) ? context.getString(R.string.add_to_block_b, username)
                : context.getString(R.string.add_to_block_g, username);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showInfoResId(Context context, int messageResId) {
        if (context != null) {
            showInfo(context, context.getString(messageResId));
        }
    }

    public static void showInfo(Context context, String message) {
        showToast(context, message, R.layout.toast_info);
    }

    public static void showUserDeletedToast(Context context, final String username, final String sex) {
        // username and sex are not used; the message is fixed.
        Toast.makeText(context, R.string.user_deleted, Toast.LENGTH_SHORT).show();
    }

    public static void showOnlineResId(Context context, int messageResId) {
        if (context != null) {
            // This goes through showSuccess, so it uses the success layout, not the toast_online
            // layout that showOnline uses.
            showSuccess(context, context.getString(messageResId));
        }
    }

    /**
     * Builds the centered toast directly from toast_online, which must also provide an R.id.text
     * TextView.
     */
    public static void showOnline(Context context, String message) {
        Toast toast = new Toast(context);
        View view = View.inflate(context, R.layout.toast_online, null);
        ((TextView) view.findViewById(R.id.text)).setText(message);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    public static void showAddToFavoritesToast(Context context, final String username, final String sex) {
        String msg = UserUtil.isMale(sex) ? context.getString(R.string.add_to_favorites_b, username)
                : context.getString(R.string.add_to_favorites_g, username);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Deprecated
    public static void showMessageResId(Context context, int messageResId) {
        if (context != null) {
            showMessage(context, context.getString(messageResId));
        }
    }

    public static void showSuccess(Context context, String message) {
        showToast(context, message, R.layout.toast_success);
    }

    public static void showUserMovedToInboxToast(Context context, final String username, final String sex) {
        // The arguments after context are not used, as in showUserDeletedToast.
        Toast.makeText(context, R.string.user_moved_to_inbox, Toast.LENGTH_SHORT).show();
    }

    /**
     * Plain system toast for a string resource.
     */
    public static void show(Context context, int messageResId) {
        if (context != null) {
            Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
        }
    }

    @Deprecated
    public static void showMessage(Context context, String message) {
        if (context != null) {
            // Plain system toast with short duration and default layout.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showDeleteFromFavoritesToast(Context context, final String username, final String sex) {
        String msg = UserUtil.isMale(sex) ? context.getString(R.string.delete_from_favorites_b, username)
                : context.getString(R.string.delete_from_favorites_g, username);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showDeleteFromBlockToast(Context context, final String username, final String sex) {
        String msg = UserUtil.isMale(sex) ? context.getString(R.string.delete_from_block_b, username)
                : context.getString(R.string.delete_from_block_g, username);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
