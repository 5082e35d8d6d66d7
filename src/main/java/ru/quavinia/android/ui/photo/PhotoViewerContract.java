package ru.quavinia.android.ui.photo;

import android.content.Context;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.ui.common.BasePresenter;
import ru.quavinia.android.ui.common.BaseView;

/**
 * The view and presenter sides of one screen.
 */
public interface PhotoViewerContract {

    /**
     * View side of the photo viewer; the presenter calls back only while isActive reports true.
     */
    interface View extends BaseView<Presenter> {

        void showPhoto(Photo photo);

        void showPhotos(Photo[] photos, int anchorPosition);

        Context getContext();

        void showError();

        boolean isActive();
    }

    /**
     * Presenter side of the photo viewer; start() loads or shows the photos, stop() has nothing to release.
     */
    interface Presenter extends BasePresenter {
    }
}
