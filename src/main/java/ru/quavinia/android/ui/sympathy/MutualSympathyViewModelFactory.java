/*
 * Supplies MutualSympathyViewModel with its sympathy repository when a ViewModelProvider asks for
 * one; any other requested class is rejected with IllegalArgumentException.
 */
package ru.quavinia.android.ui.sympathy;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.SympathyRepository;

public class MutualSympathyViewModelFactory implements ViewModelProvider.Factory {

    private final SympathyRepository repository;

    public MutualSympathyViewModelFactory(SympathyRepository repository) {
        this.repository = repository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(MutualSympathyViewModel.class)) {
            return (T) new MutualSympathyViewModel(repository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
