/*
 * Exposes the gallery list as LiveData that starts loading only after refresh is called. Each
 * refresh sets a trigger value, and switchMap then subscribes to a fresh repository LiveData and
 * drops the previous one.
 */
package ru.quavinia.android.ui.gallery;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import java.util.List;

import ru.quavinia.android.repository.GalleryRepository;
import ru.quavinia.android.vo.GlobalGallery;
import ru.quavinia.android.vo.Resource;

public class GalleryViewModel extends ViewModel {

    private LiveData<Resource<List<GlobalGallery.PhotoGallery>>> galleries;
    /**
     * Only the act of setting a value matters: every setValue, even with the same 0, makes
     * switchMap call the repository again.
     */
    private MutableLiveData<Object> trigger = new MutableLiveData<>();

    public GalleryViewModel(GalleryRepository galleryRepository) {
        galleries = Transformations.switchMap(trigger,
                (input) -> galleryRepository.getGallery());
    }

    public LiveData<Resource<List<GlobalGallery.PhotoGallery>>> getGalleries() {
        return galleries;
    }

    public void refresh() {
        // setValue must be called on the main thread.
        trigger.setValue(0);
    }

}
