package ru.quavinia.android.ui.photo;

import ru.quavinia.android.ui.common.BasePresenter;

/**
 * Presenter side of the photo viewer; start() loads or shows the photos, stop() has nothing to release.
 */
public interface PhotoViewerContract$Presenter extends BasePresenter {
}
