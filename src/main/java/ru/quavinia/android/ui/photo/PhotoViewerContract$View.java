package ru.quavinia.android.ui.photo;

import android.content.Context;

import ru.quavinia.android.object.Photo;
import ru.quavinia.android.ui.common.BaseView;

/**
 * View side of the photo viewer; the presenter calls back only while isActive reports true.
 */
public interface PhotoViewerContract$View extends BaseView<PhotoViewerContract$Presenter> {

    void showPhoto(Photo photo);

    void showPhotos(Photo[] photos, int anchorPosition);

    Context getContext();

    void showError();

    boolean isActive();
}
