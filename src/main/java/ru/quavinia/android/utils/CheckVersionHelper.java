/*
 * Sends the installed version code to the server and acts on the reply. The reply's action field
 * selects the result: a confirm dialog, an alert dialog, an immediate redirect or a log entry. A
 * missing or unknown action does nothing. openLink tries the primary link, falls back to the
 * backup link, and ends the process afterwards for the "-exit" variants.
 */
package ru.quavinia.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.model.common.ResultVersion;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.twentyfouropen.android.R;

public final class CheckVersionHelper {

    public static void checkVersion(Context context) {
        String version;

        try {
            // The numeric versionCode is sent as a string; if the package lookup fails, an empty
            // string is sent instead.
            version = Integer.toString(context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "";
        }

        Map<String, Object> params = new HashMap<>();
        params.put("app_uid", "ru.twentyfouropen.android");
        params.put("version", version);
        String request = RequestUtil.buildRequest("util", "version-check", params);
        Application.getUtilModelApi().checkVersion(request).enqueue(new Callback<ResultVersion>() {
            @Override
            public void onResponse(Call<ResultVersion> call, Response<ResultVersion> response) {
                // The reply can arrive after the screen has closed. A finishing activity gets no
                // dialog and no toast; non-activity contexts carry on.
                if (context instanceof Activity && ((Activity)context).isFinishing()) {
                    return;
                }
                if (response.body() != null && response.isSuccessful()) {
                    ResultVersion resultVersion = response.body();
                    if (resultVersion.getError() == null) {
                        String message = resultVersion.getMessage();
                        String data = resultVersion.getAction();
                        String link = resultVersion.getLink();
                        String backupLink = resultVersion.getBackupLink();
                        Boolean cancelable = resultVersion.getCancelable();

                        AlertDialog.Builder builder;

                        // A null action becomes "", which matches no case, so nothing happens; the
                        // same is true for any unlisted value.
                        switch (data == null ? "" : data) {
                            case "confirm":
                                // OK opens the link without exiting; Cancel only dismisses the
                                // dialog.
                                builder = new AlertDialog.Builder(context)
                                        .setTitle(R.string.dialog_alert_title)
                                        .setMessage(message)
                                        .setPositiveButton(R.string.ok, (dialog, which) ->
                                            openLink(context, link, backupLink, false))
                                        .setNegativeButton(R.string.cancel, null);
                                // Without a cancelable value from the server, the builder keeps
                                // its default.
                                if (cancelable != null) {
                                    builder.setCancelable(cancelable);
                                }
                                builder.show();
                                break;
                            case "alert":
                            case "alert-exit":
                                builder = new AlertDialog.Builder(context)
                                        .setTitle(R.string.dialog_alert_title)
                                        .setMessage(message)
                                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                                            // OK opens a link only when a backup link is present,
                                            // even if the main link is set. With an empty backup
                                            // link, OK just closes the dialog, and "alert-exit"
                                            // does not exit either.
                                            if (!TextUtils.isEmpty(backupLink)) {
                                                openLink(context, link, backupLink, data.equals("alert-exit"));
                                            }
                                        });
                                if (cancelable != null) {
                                    builder.setCancelable(cancelable);
                                }
                                builder.show();
                                break;
                            case "redirect":
                            case "redirect-exit":
                                // Redirects open the link without asking; "redirect-exit" then
                                // ends the process.
                                openLink(context, link, backupLink, data.equals("redirect-exit"));
                                break;
                            case "none":
                                Log.e("VersionCheckOperation", message);
                                break;
                        }

                    } else {
                        // A reply that carries an error is logged and shown to the user as an
                        // error toast.
                        Log.e("VersionCheckOperation", resultVersion.getError().getMessage());
                        ToastHelper.showError(context, resultVersion.getError().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultVersion> call, Throwable t) {
                // Network failures are only logged; the user sees nothing.
                Log.e("VersionCheckOperation", "Retrofit error: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Tries the main link first and uses backupLink only when the main link is empty or starting
     * it throws. The exit flag is honoured even when the context is null, so System.exit runs
     * whether or not a link opened.
     */
    private static void openLink(Context context, String link, String backupLink, boolean exit) {
        if (context != null) {
            boolean success = false;
            if (!TextUtils.isEmpty(link)) {
                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(link));
                    // NEW_TASK lets the view intent start from a context that is not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    success = true;
                } catch (Exception e) { }
            }
            if (!success) {
                // Reached also when backupLink is empty; if the fallback cannot be opened
                // either, nothing is opened.
                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(backupLink));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                } catch (Exception e) { }
            }
        }

        if (exit) {
            System.exit(0);
        }
    }
}
