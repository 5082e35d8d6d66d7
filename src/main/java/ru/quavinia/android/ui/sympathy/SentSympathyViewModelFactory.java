/*
 * Supplies SentSympathyViewModel with its sympathy repository when a ViewModelProvider asks for
 * one; any other requested class is rejected with IllegalArgumentException.
 */
package ru.quavinia.android.ui.sympathy;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.SympathyRepository;

public class SentSympathyViewModelFactory implements ViewModelProvider.Factory {

    private final SympathyRepository repository;

    public SentSympathyViewModelFactory(SympathyRepository repository) {
        this.repository = repository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(SentSympathyViewModel.class)) {
            return (T) new SentSympathyViewModel(repository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
