/*
 * Feeds the photo viewer view either one photo fetched from the server by login and id, or an
 * array of photos supplied up front. The constructor fixes the mode: the id constructor sets
 * photoId, while the array constructor leaves it at -1. Both constructors register with the view
 * through setPresenter, and start then loads, shows or reports an error. stop does nothing.
 */
package ru.quavinia.android.ui.photo;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.object.Photo;
import ru.quavinia.android.object.UserPhoto;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;

class PhotoViewerPresenter implements PhotoViewerContract.Presenter {

    private final MyLoveRequestManager requestManager;
    private final PhotoViewerContract.View view;

    /**
     * -1 means no single photo to load; start tests this before looking at photos.
     */
    private long photoId = -1;
    private String login;

    private Photo[] photos = null;
    private int position = 0;

    PhotoViewerPresenter(long id, String login, MyLoveRequestManager requestManager, PhotoViewerContract.View view) {
        this.photoId = id;
        this.login = login;
        this.requestManager = requestManager;
        this.view = view;
        // Registration comes after every field is assigned, so the view receives a fully set-up
        // presenter.
        this.view.setPresenter(this);
    }

    PhotoViewerPresenter(Photo[] photos, int anchorPosition, String login, MyLoveRequestManager requestManager, PhotoViewerContract.View view) {
        this.photos = photos;
        this.position = anchorPosition;
        this.login = login;
        this.requestManager = requestManager;
        this.view = view;
        this.view.setPresenter(this);
    }


    private void loadPhoto()
    {
        Request request = new Request(197);
        request.put("login", login);
        // Narrowed back to int, matching the int extra the id originally came from.
        request.put("photo_id", (int)photoId);

        // Both callbacks check view.isActive() before touching the view, so a result that arrives
        // after the view has gone away is dropped.
        requestManager.execute(request, new DefaultRequestListener(view.getContext()) {
            @Override
            public void onRequestFailed() {
                super.onRequestFailed();
                if (view.isActive()) { view.showError(); }
            }

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                if (!view.isActive()) { return; }
                // A missing "photo" parcel is reported through showError. Otherwise its URLs, size
                // and flags are copied into a Photo, and the caption is left empty.
                UserPhoto up = (UserPhoto) resultData.getParcelable("photo");
                if (up != null) {
                    Photo photo = new Photo();
                    photo.setOriginalUrl(up.getOriginalUrl());
                    photo.setSmallUrl(up.getSmallUrl());
                    photo.setCreatedAt(photoId);
                    photo.setWidth(up.getWidth());
                    photo.setLargeUrl(up.getLargeUrl());
                    photo.setXlUrl(up.getXlUrl());
                    photo.setThumbnailUrl(up.getThumbnailUrl());
                    photo.setHeight(up.getHeight());
                    photo.setTinyUrl(up.getTinyUrl());
                    photo.setPublic(up.isPublic());
                    photo.setFavorite(up.isFavorite());
                    photo.setXxlUrl(up.getXxlUrl());
                    photo.setCaption("");

                    view.showPhoto(photo);
                }
                else
                {
                    view.showError();
                }
            }
        });
    }

    @Override
    public void start() {
        // The id mode wins: a presenter built with an id loads it even though photos is null.
        if (photoId != -1) {
            loadPhoto();
        }
        else if (this.photos != null)
        {
            view.showPhotos(this.photos, this.position);
        }
        else
        {
            // Reached only when photoId is -1 and photos is null.
            view.showError();
        }
    }

    @Override
    public void stop() {

    }
}
