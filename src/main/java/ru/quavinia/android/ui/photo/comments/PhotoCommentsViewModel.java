/*
 * Supplies sticker sets to the comments screen. refresh() hands null to refreshTrigger.setValue, and
 * stickerSets is built from refreshTrigger with a lambda that ignores its input and returns
 * utilRepository.loadStickers(). The stickerSets reference is fixed at construction, so observers
 * keep one LiveData across refreshes.
 */
package ru.quavinia.android.ui.photo.comments;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import java.util.List;

import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.StickerSet;

class PhotoCommentsViewModel extends ViewModel {

    private final LiveData<Resource<List<StickerSet>>> stickerSets;

    /**
     * Carries no data; its only role is as the source stickerSets is built from.
     */
    private final MutableLiveData<Object> refreshTrigger = new MutableLiveData<>();

    public LiveData<Resource<List<StickerSet>>> getStickerSets() {
        return stickerSets;
    }

    public void refresh() {
        refreshTrigger.setValue((Object) null);
    }

    public PhotoCommentsViewModel(UtilRepository utilRepository) {
        stickerSets = Transformations.switchMap(refreshTrigger, input -> {
            return utilRepository.loadStickers();
        });
    }
}
