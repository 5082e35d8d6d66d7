package ru.quavinia.android.ui.feedback;

import android.net.Uri;

import ru.quavinia.android.ui.common.BaseView;
import ru.quavinia.android.vo.PhotoVerifyList;

/**
 * View side of the photo confirmation screen; showMessage has resource id and text overloads.
 */
public interface PhotoConfirmationContract$View extends BaseView<PhotoConfirmationContract$Presenter> {

    void showMessage(int resId);

    void showPhotoPreview(Uri data);

    void showMessage(String message);

    void showVerification(PhotoVerifyList.PhotoVerify verifyPhoto);

    void setSelectedImage(Uri data);

    void showExample(Uri uri);

    void onPhotoSent();

    /**
     * Null until an image is chosen or restored.
     */
    Uri getSelectedImage();

}
