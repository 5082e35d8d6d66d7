package ru.quavinia.android.ui.common;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

/**
 * Fragment base that owns one non-cancelable progress dialog, created when the fragment gets an
 * activity and dropped when it leaves that activity.
 */
public abstract class ProgressFragment extends BaseFragment {

    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // Without an activity no dialog is created, and every progress method below then silently
        // does nothing.
        if (activity != null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCanceledOnTouchOutside(false);
            // Neither touch nor back can close the dialog; only dismissProgress removes it.
            progressDialog.setCancelable(false);
        }
    }

    protected void setProgressMessage(String progressMessage) {
        if (progressDialog != null) {
            progressDialog.setMessage(progressMessage);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismiss so a showing dialog is not left attached to the window.
        dismissProgress();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismiss before clearing the reference so a showing dialog is not left attached to the
        // window.
        dismissProgress();
        progressDialog = null;
    }

    protected void setProgressMessage(int progressMessageRes) {
        setProgressMessageRes(progressMessageRes);
    }

    protected void setProgressMessageRes(int progressMessageRes) {
        setProgressMessage(getString(progressMessageRes));
    }

    public void dismissProgress() {
        // isDetached() guards dismissing while the fragment is in a state where the dialog may already be
        // gone; the catch covers the window being torn down between the check and the dismiss.
        if (progressDialog != null && !isDetached() && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalStateException exception) {
                //No op
            }
        }
    }

    protected void showProgress() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

}
