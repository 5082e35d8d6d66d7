package ru.quavinia.android.ui.feedback;

import android.content.Intent;

import ru.quavinia.android.ui.common.BasePresenter;

/**
 * Presenter side of the photo confirmation screen.
 */
public interface PhotoConfirmationContract$Presenter extends BasePresenter {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Takes a local file path, not a content Uri.
     */
    void submitPhoto(String path);
}
