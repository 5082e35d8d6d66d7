/*
 * Supplies ReceivedSympathyViewModel with its sympathy repository when a ViewModelProvider asks
 * for one; any other requested class is rejected with IllegalArgumentException.
 */
package ru.quavinia.android.ui.sympathy;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.SympathyRepository;

public class ReceivedSympathyViewModelFactory implements ViewModelProvider.Factory {

    private final SympathyRepository repository;

    public ReceivedSympathyViewModelFactory(SympathyRepository repository) {
        this.repository = repository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(ReceivedSympathyViewModel.class)) {
            return (T) new ReceivedSympathyViewModel(repository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
