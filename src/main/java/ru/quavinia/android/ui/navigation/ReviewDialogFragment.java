/*
 * Shows a yes/no review prompt titled with the app name, then a follow-up dialog that leads either
 * to the store listing or to the feedback screen. Button taps are logged to analytics and
 * forwarded to the presenter with the checkbox state. The presenter updates the stored review
 * timing and calls back showRateDialog or showFeedbackDialog. A presenter must be attached through
 * setPresenter before the fragment starts, because onStart, onResume, onPause and both click
 * handlers dereference it.
 */
package ru.quavinia.android.ui.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesActivity;
import ru.twentyfouropen.android.R;

public class ReviewDialogFragment extends DialogFragment implements ReviewContract.View {

    private ReviewContract.Presenter presenter;
    private View yesButton;
    private View noButton;
    private Checkable doNotShowCheckBox;
    private TextView titleView;

    public static ReviewDialogFragment newInstance() {
        return new ReviewDialogFragment();
    }

    /**
     * Tries the market: scheme first and, when no activity can handle it, falls back to the web
     * page of the same listing. The flags keep the store out of this app's back stack and let it
     * open as its own document task.
     */
    private void openStore(@NonNull Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_feedback, null);
        titleView = view.findViewById(R.id.title);
        doNotShowCheckBox = view.findViewById(R.id.doNotShow);
        noButton = view.findViewById(R.id.no);
        yesButton = view.findViewById(R.id.yes);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //noinspection ConstantConditions
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Gives the window a rounded background; the title bar was removed just above, so
        // titleView supplies the visible title.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        String appName = getString(R.string.app_name);
        titleView.setText(getString(R.string.format_do_you_like_app, appName));
        // The checkbox is read at tap time, so the analytics parameter and the presenter both see
        // its current state. The presenter call comes before dismiss, so the follow-up dialog is
        // requested while this fragment is still attached.
        yesButton.setOnClickListener(v -> {
            AnalyticsUtils.logEvent("review_positive",
                    Param.ofBoolean("do_not_show_again", doNotShowCheckBox.isChecked()));
            presenter.onPositiveAnswer(doNotShowCheckBox.isChecked());
            dismiss();
        });
        noButton.setOnClickListener(v -> {
            AnalyticsUtils.logEvent("review_negative",
                    Param.ofBoolean("do_not_show_again", doNotShowCheckBox.isChecked()));
            presenter.onNegativeAnswer(doNotShowCheckBox.isChecked());
            dismiss();
        });
    }

    @Override
    public void setPresenter(ReviewContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showRateDialog(String footer) {
        ConfirmDialog dialog = ConfirmDialog.newInstance();

        // Rating disables future prompts before leaving for the store, so the prompt does not come
        // back after the user rates.
        dialog.setPositiveButton(R.string.rate, v -> {
            presenter.disableReview();
            AnalyticsUtils.logEvent("store_open");
            openStore(v.getContext());
        });
        dialog.setNegativeButton(R.string.no, v -> AnalyticsUtils.logEvent("store_refused"));

        // A null or empty footer falls back to the built-in message resource.
        if (TextUtils.isEmpty(footer)) {
            dialog.setMessage(R.string.review_in_store);
        } else {
            dialog.setMessage(footer);
        }

        // Shown on the parent manager rather than a child manager, so it is not torn down with
        // this dialog when this dialog dismisses.
        dialog.show(getParentFragmentManager(), "yes_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showFeedbackDialog(String footer) {
        ConfirmDialog dialog = ConfirmDialog.newInstance();

        dialog.setPositiveButton(R.string.yes, v -> {
            AnalyticsUtils.logEvent("feedback_open");
            FeedbackCategoriesActivity.start(v.getContext());
        });
        dialog.setNegativeButton(R.string.no, v -> AnalyticsUtils.logEvent("feedback_refused"));

        if (TextUtils.isEmpty(footer)) {
            dialog.setMessage(R.string.review_in_feedback);
        } else {
            dialog.setMessage(footer);
        }

        dialog.show(getParentFragmentManager(), "no_dialog");
    }

    @Override
    public void onPause() {
        super.onPause();
        this.presenter.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.presenter.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the dialog starts, the stored start time is reset to now. The interval before
        // the next prompt therefore restarts even if the user never answers.
        presenter.postponeReview();
        AnalyticsUtils.logEvent("review_is_displayed");
    }
}
