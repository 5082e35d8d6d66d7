package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Runtime permission helpers.
 */
public class PermissionUtils {

    /**
     * True only when there is at least one result and every one is granted.
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when all the permissions are already granted. Otherwise it asks for the missing
     * ones and returns false; the answer arrives in the fragment's onRequestPermissionsResult with
     * requestCode.
     */
    public static boolean requestPermissions(Fragment fragment, int requestCode, String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (!granted) {
            fragment.requestPermissions(permissions, requestCode);
        }
        return granted;
    }

    /**
     * True when the system advises explaining any of the permissions before asking for it.
     */
    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
