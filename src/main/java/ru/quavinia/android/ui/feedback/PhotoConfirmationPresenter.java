/*
 * Drives a photo-verification screen through its view. start either previews an image the view
 * already holds or fetches the verification list and shows its sample image and first photo.
 * onActivityResult previews a newly picked image, and submitPhoto uploads a file path under the
 * category. Both network calls run on the IO scheduler and deliver results on the main scheduler.
 * Their subscriptions are kept in one container that stop clears.
 */
package ru.quavinia.android.ui.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;

import ru.quavinia.android.AppSchedulers;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.repository.FeedbackRepository;
import ru.quavinia.android.vo.PhotoVerifyList;
import ru.twentyfouropen.android.R;

public class PhotoConfirmationPresenter implements PhotoConfirmationContract.Presenter {
    /**
     * Holds every in-flight subscription. clear() disposes them but leaves the container reusable,
     * so start can subscribe again after stop.
     */
    @NonNull
    private final CompositeDisposable disposables = new CompositeDisposable();

    @NonNull
    private final PhotoConfirmationContract.View view;

    @NonNull
    private final String categoryId;

    @NonNull
    private final FeedbackRepository repository;

    @NonNull
    private final AppSchedulers schedulers;

    /**
     * The presenter registers itself with the view before the constructor returns, so the view can
     * call back into it right away.
     */
    public PhotoConfirmationPresenter(@NonNull PhotoConfirmationContract.View view, @NonNull String categoryId, @NonNull FeedbackRepository repository, @NonNull AppSchedulers schedulers) {
        this.view = view;
        this.categoryId = categoryId;
        this.repository = repository;
        this.schedulers = schedulers;
        this.view.setPresenter(this);
    }

    /**
     * A null result leaves the view untouched. Stream errors are only logged, so a failed fetch
     * shows nothing.
     */
    private void loadPhotoVerification() {
        disposables.add(repository.getPhotoVerifyList()
                .subscribeOn(schedulers.getIoScheduler())
                .observeOn(schedulers.getMainScheduler())
                .subscribe(response -> {
                    if (response.getResult() != null) {
                        PhotoVerifyList photoVerifyList = response.getResult();
                        Uri exampleUri = photoVerifyList.getPhotoVerifySampleUrl();
                        if (exampleUri != null) {
                            view.showExample(exampleUri);
                        }
                        // Only the first photo of the list is shown, and an empty list shows no
                        // verification item.
                        if (photoVerifyList.getPhotos().size() > 0) {
                            view.showVerification(photoVerifyList.getPhotos().get(0));
                        }
                    }
                }, LogUtils::logException));
    }

    /**
     * A held image means the user already picked one, so the list is not fetched again.
     */
    @Override
    public void start() {
        Uri image = view.getSelectedImage();
        if (image == null) {
            loadPhotoVerification();
        } else {
            view.showPhotoPreview(image);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Code 2 is the same request code SendFeedbackFragment passes to
        // NavigationUtils.pickImage.
        switch (requestCode) {
            case 2:
                Uri uri = data.getData();
                // A successful result without a URI is treated as a bad file, and the held
                // selection is reset.
                if (uri == null) {
                    view.showMessage(R.string.incorrect_file);
                    view.setSelectedImage(null);
                    return;
                }

                view.showPhotoPreview(uri);
                return;
        }
    }

    /**
     * A response with no error counts as success. Network failures only reach LogUtils.
     */
    @Override
    public void submitPhoto(String photoPath) {
        disposables.add(repository.uploadFile(photoPath, categoryId)
                .subscribeOn(schedulers.getIoScheduler())
                .observeOn(schedulers.getMainScheduler())
                .subscribe(response -> {
                    ErrorApi<Object> error = response.getError();
                    if (error == null) {
                        view.onPhotoSent();
                    } else {
                        view.showMessage(error.getMessage());
                    }
                }, LogUtils::logException));
    }

    @Override
    public void stop() {
        disposables.clear();
    }
}
