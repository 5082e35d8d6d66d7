/*
 * Moves the app between signed-in and signed-out states. Each login path stores the credentials,
 * sets the analytics user id from the stored data and registers for push messages; most of them
 * then open the main navigation screen and finish the current activity. Logout and auth errors
 * clear stored state and send the user to the index screen. A shared redirecting flag stops the
 * index screen from being opened twice until a later login resets it.
 */
package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vk.sdk.VKSdk;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import me.leolin.shortcutbadger.ShortcutBadger;

import ru.quavinia.android.Application;
import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.fcm.FcmHelper;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.vo.Auth;
import ru.quavinia.android.vo.BaseAuth;
import ru.quavinia.android.vo.Registration;

public final class AuthHelper {

    /**
     * True once redirectToIndex has started the index screen. Each login method sets it back to
     * false, even when called with a null activity, because the reset comes before the null check.
     */
    private static boolean redirecting = false;

    public static void logout(Activity activity) {
        if (activity == null) {
            return;
        }
        clearSession(activity);
        redirectToIndex(activity);
    }

    @Deprecated
    public static void loginWithBundle(Activity activity, Bundle bundle) {
        redirecting = false;
        if (activity == null) {
            return;
        }
        // Old authorization code
        Application.getDataManager().saveAuth(bundle);
        AnalyticsUtils.setUserId(Application.getDataManager().getUserId());
        FcmHelper.register(activity);

        NavigationActivity.startOnTab(activity, 0);
        activity.finish();
    }

    public static void loginWithAuth(Activity activity, Auth auth) {
        redirecting = false;
        if (activity == null) {
            return;
        }

        Application.getDataManager().saveAuth(auth);
        AnalyticsUtils.setUserId(Application.getDataManager().getUserId());
        FcmHelper.register(activity);

        // Unlike the other logins, this one passes the auth payload's data to the navigation
        // screen along with tab 0.
        NavigationActivity.startWithData(activity, 0, auth.getData());
        activity.finish();
    }

    public static void completeLogin(Activity activity, BaseAuth auth) {
        redirecting = false;
        if (activity == null) {
            return;
        }
        Application.getDataManager().saveAuth(auth);
        AnalyticsUtils.setUserId(Application.getDataManager().getUserId());
        FcmHelper.register(activity);

        NavigationActivity.startOnTab(activity, 0);
        activity.finish();
    }

    /**
     * Stores the registration and sets up analytics and push, but opens no screen and does not
     * finish the activity; the caller decides where to go next.
     */
    public static void completeRegistration(Activity activity, Registration registration) {
        redirecting = false;
        if (activity == null) {
            return;
        }

        Application.getDataManager().saveRegistration(registration);
        AnalyticsUtils.setUserId(Application.getDataManager().getUserId());
        FcmHelper.register(activity);
    }

    public static void handleAuthError(Context context, String message) {
        // Only an activity context is handled; any other context, or null, leaves the auth and the
        // screen untouched. The realtime connection is scheduled to stop, the error is shown, and
        // the auth is cleared before the redirect.
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            Realplexer realplexer = Realplexer.getInstance(context.getApplicationContext());
            if (realplexer != null) {
                realplexer.scheduleStop();
            }
            ToastHelper.showError(context, message);
            Application.getDataManager().clearAuth();
            redirectToIndex(activity);
        }
    }

    public static void clearSession(Activity activity) {
        MyLoveDatabase database = MyLoveDatabase.getInstance(activity);
        // The database wipe runs on the io scheduler and nothing waits for it, so the remaining
        // clearing steps, and any redirect or login that follows, go ahead at once.
        Single.create((SingleOnSubscribe<Object>) emitter -> {
            database.deleteAllData();
        })
                .subscribeOn(Schedulers.io())
                .subscribe();

        VKSdk.logout();
        Application.getDataManager().clearAuth();
        AnalyticsUtils.setUserId(null);
        if (Realplexer.isInitialized()) {
            Realplexer.getInstance(activity.getApplicationContext()).forceStop();
        }

        ShortcutBadger.removeCount(activity);
    }

    public static void switchAccount(Activity activity, Auth auth) {
        if (activity == null) {
            return;
        }
        clearSession(activity);
        // The session is cleared first; loginWithAuth then stores the new auth and resets
        // redirecting.
        loginWithAuth(activity, auth);
    }

    private static void redirectToIndex(Activity activity) {
        if (activity == null || redirecting) {
            return;
        }
        redirecting = true;
        Intent intent = IndexActivity.createIntent(activity);
        // The new task replaces the whole back stack, so pressing Back on the index screen cannot
        // return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
