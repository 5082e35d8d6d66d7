/*
 * Declares how a photo confirmation screen splits work: the view shows previews, examples,
 * verification data and messages and holds the chosen image, while the presenter takes activity
 * results and submits a photo by its path.
 */
package ru.quavinia.android.ui.feedback;

import android.content.Intent;
import android.net.Uri;
import ru.quavinia.android.ui.common.BasePresenter;
import ru.quavinia.android.ui.common.BaseView;
import ru.quavinia.android.vo.PhotoVerifyList;

/**
 * The view and presenter sides of one screen.
 */
public interface PhotoConfirmationContract {

    interface View extends BaseView<Presenter> {

        /**
         * Takes a string resource id, while the String overload below shows its text as given.
         */
        void showMessage(int resId);

        void showPhotoPreview(Uri data);

        void showMessage(String message);

        void showVerification(PhotoVerifyList.PhotoVerify verifyPhoto);

        void setSelectedImage(Uri data);

        void showExample(Uri uri);

        void onPhotoSent();

        Uri getSelectedImage();

    }

    interface Presenter extends BasePresenter {

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void submitPhoto(String path);
    }
}
