package ru.quavinia.android.ui.navigation;

import ru.quavinia.android.ui.common.BaseView;

/**
 * An empty or null footer makes the dialogs fall back to a default message.
 */
public interface ReviewContract$View extends BaseView<ReviewContract$Presenter> {
    void showRateDialog(String footer);
    void showFeedbackDialog(String footer);
}
