// Stand-in for the VK SDK (com.vk.sdk), which is not used here; written from the app's calls. VK is a
// sign-in service that is not rebuilt: nobody is ever signed in. A login ends at once as cancelled: the result comes back
// to the activity's onActivityResult under the SDK's request code, and onActivityResult reports it to
// the callback's onError with VKError.VK_CANCELED.
package com.vk.sdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vk.sdk.api.VKError;

import java.lang.reflect.Method;

public class VKSdk {

    private static final String TAG = "VKSdk";
    /** The request code of a VK login result. */
    private static final int LOGIN_REQUEST_CODE = 10485;

    private static VKSdk instance;

    /** There is no VK app id to read and no saved token to restore. */
    public static synchronized VKSdk initialize(Context context) {
        if (instance == null) {
            instance = new VKSdk();
        }
        return instance;
    }

    /** Sends a cancelled login result straight back to the activity. */
    public static void login(Activity activity, String... scope) {
        PendingIntent result = activity.createPendingResult(LOGIN_REQUEST_CODE, new Intent(),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        if (result == null) {
            // No pending results where there is no system (a JVM test run): the result is handed
            // to onActivityResult on the main thread as the system would.
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, new Intent());
                } catch (ReflectiveOperationException e) {
                    Log.w(TAG, "login result not delivered", e);
                }
            });
            return;
        }
        try {
            result.send(Activity.RESULT_CANCELED);
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "login result not delivered", e);
        }
    }

    /** Returns true when the result is a VK login result, which is always a cancelled one. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data,
                                           VKCallback<VKAccessToken> callback) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        VKError error = new VKError(VKError.VK_CANCELED);
        error.errorMessage = "VK sign-in is not available";
        callback.onError(error);
        return true;
    }

    /** Nobody is signed in, so there is no token to drop. */
    public static void logout() {
    }
}
