/*
 * Pairs a view opening rate or feedback dialogs, each with a footer, with a presenter that handles
 * answers and disables or postpones review.
 */
package ru.quavinia.android.ui.navigation;

import ru.quavinia.android.ui.common.BasePresenter;
import ru.quavinia.android.ui.common.BaseView;

/**
 * The view and presenter sides of one screen.
 */
public interface ReviewContract {

    interface View extends BaseView<Presenter> {
        void showRateDialog(String footer);
        void showFeedbackDialog(String footer);
    }

    interface Presenter extends BasePresenter {
        /**
         * The flag passes the do-not-show-again choice along with the answer.
         */
        void onPositiveAnswer(boolean doNotShowAgain);
        void onNegativeAnswer(boolean doNotShowAgain);
        void disableReview();
        void postponeReview();
    }
}
