package ru.quavinia.android.ui.navigation;

import ru.quavinia.android.ui.common.BasePresenter;

/**
 * Actions the review dialog reports back to its presenter.
 */
public interface ReviewContract$Presenter extends BasePresenter {
    /**
     * doNotShowAgain selects turning the review off instead of postponing it.
     */
    void onPositiveAnswer(boolean doNotShowAgain);
    void onNegativeAnswer(boolean doNotShowAgain);
    void disableReview();
    void postponeReview();
}
