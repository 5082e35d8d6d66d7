/*
 * Supplies PhotoCommentsViewModel with its util repository when a ViewModelProvider asks for one;
 * any other requested class is rejected with IllegalArgumentException.
 */
package ru.quavinia.android.ui.photo.comments;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.UtilRepository;

public class PhotoCommentsViewModelFactory implements ViewModelProvider.Factory {

    private final UtilRepository utilRepository;

    public PhotoCommentsViewModelFactory(UtilRepository utilRepository) {
        this.utilRepository = utilRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(PhotoCommentsViewModel.class)) {
            return (T) new PhotoCommentsViewModel(utilRepository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
