package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ru.quavinia.android.ui.chat.ChatActivity;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.twentyfouropen.android.R;

/**
 * Starts the screens that many places open: a profile, a chat, the browser and the image picker.
 */
public class NavigationUtils {

    private static final String CHROME_PACKAGE = "com.android.chrome";

    public static void openProfile(Context context, String login, String source) {
        ProfileAlienActivity.start(context, login, source, null);
    }

    public static void openProfileFromSource(Context context, String login, NavigationSource source) {
        openProfile(context, login, source.getPath());
    }

    public static void openProfileFromSourceWithExtras(Context context, String login, NavigationSource source, Bundle options) {
        ProfileAlienActivity.start(context, login, source.getPath(), options);
    }

    /**
     * Opens the profile of login; without a login the link itself is offered to the browser.
     */
    public static void openProfileOrFallback(Activity activity, String login, Uri fallback, String source) {
        if (TextUtils.isEmpty(login)) {
            openInChrome(activity, fallback);
        } else {
            openProfile(activity, login, source);
        }
    }

    /**
     * Opens the chat with login. The activity may be null when the caller is already detached, and
     * then nothing happens.
     */
    public static void openChatByLogin(FragmentActivity activity, String login, int flags) {
        if (activity == null) {
            return;
        }
        activity.startActivity(ChatActivity.createLoginIntent(activity, login).addFlags(flags));
    }

    /**
     * Opens the link outside the app: in Chrome when it is installed, otherwise in any app that
     * takes it.
     */
    public static void openInChrome(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (AndroidUtils.isPackageInstalled(CHROME_PACKAGE, activity.getPackageManager())) {
            intent.setPackage(CHROME_PACKAGE);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showErrorResId(activity, R.string.message_app_not_found);
        }
    }

    /**
     * Lets the user choose an image; the result arrives in the fragment's onActivityResult with
     * requestCode.
     */
    public static void pickImage(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        fragment.startActivityForResult(Intent.createChooser(intent, fragment.getString(R.string.image_chooser)), requestCode);
    }
}
