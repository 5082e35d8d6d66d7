/*
 * Runs the logout flow for a fragment. With no network it shows an informational dialog. Otherwise
 * it shows a confirmation dialog whose positive button sends a server request and then signs the
 * user out locally. Both branches only choose the manager, dialog and tag, and the single show
 * call at the end displays whichever was chosen.
 */
package ru.quavinia.android.utils;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.twentyfouropen.android.R;

public class LogoutHelper {

    /**
     * tag names the offline dialog and serves as the Crashlytics log tag; param is attached to the
     * analytics logout event.
     */
    public static void logout(Fragment fragment, String tag, Param param) {
        FragmentManager manager;
        DialogFragment dialog;
        String dialogTag = tag;
        // ConnectionUtil reports the absence of a connection as the string "No", compared here
        // ignoring case.
        if (ConnectionUtil.getConnectionType(fragment.getActivity()).equalsIgnoreCase("No")) {
            String string = fragment.getResources().getString(R.string.error_network_connection_menu);
            ConfirmDialog confirmDialog = ConfirmDialog.newInstance();
            confirmDialog.setMessage(string);
            confirmDialog.setPositiveButton(R.string.ok, null);
            manager = fragment.getFragmentManager();
            dialog = confirmDialog;
        } else {
            QuestionDialog questionDialog = QuestionDialog.newInstance();
            questionDialog.setMessageId(R.string.confirm_exit);
            questionDialog.setPositiveButton(R.string.page_logout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The request runs through MyLoveRequestManager, with DefaultRequestListener
                    // providing base handling that each override calls first.
                    MyLoveRequestManager.getInstance(fragment.getActivity())
                            .execute(new Request(16),
                                    new DefaultRequestListener(fragment.getActivity()) {

                                        @Override
                                        public void onRequestFailed() {
                                            // Failure and success are handled the same way, so a
                                            // failed server request still logs the event and signs
                                            // the user out locally.
                                            super.onRequestFailed();

                                            // The fragment may be detached by the time the
                                            // callback arrives, so a null activity is only logged
                                            // and never passed to AuthHelper.
                                            if (fragment.getActivity() == null) {
                                                Crashlytics.log(
                                                        Log.ERROR,
                                                        tag,
                                                        "Heartly Purchase Error: Empty activity");
                                            } else {
                                                AnalyticsUtils.logEvent("logout", param);
                                                AuthHelper.logout(fragment.getActivity());
                                            }
                                        }

                                        @Override
                                        public void onRequestFinished(
                                                Request request, Bundle response) {
                                            super.onRequestFinished(request, response);
                                            if (fragment.getActivity() == null) {
                                                Crashlytics.log(
                                                        Log.ERROR,
                                                        tag,
                                                        "Heartly Purchase Error: Empty activity");
                                            } else {
                                                AnalyticsUtils.logEvent("logout", param);
                                                AuthHelper.logout(fragment.getActivity());
                                            }
                                        }
                                    });
                }
            });
            // Cancel gets no listener, so choosing it sends no request.
            questionDialog.setNegativeButton(R.string.cancel, (View.OnClickListener) null);
            manager = fragment.getFragmentManager();
            dialog = questionDialog;
            // The confirmation always uses this fixed tag, while the offline dialog keeps the
            // caller's tag.
            dialogTag = "logout_dialog_tag";
        }
        dialog.show(manager, dialogTag);

    }

}
