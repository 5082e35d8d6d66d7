/*
 * Supplies SympathySettingsViewModel with its sympathy and geo info repositories when a
 * ViewModelProvider asks for one; any other requested class is rejected with
 * IllegalArgumentException.
 */
package ru.quavinia.android.ui.sympathy;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.InfoGeoRepository;
import ru.quavinia.android.repository.SympathyRepository;

/**
 * Builds a new SympathySettingsViewModel on each create call, sharing the two repositories held
 * here.
 */
public class SympathySettingsViewModelFactory implements ViewModelProvider.Factory {

    /**
     * Passed on unchanged; the sympathy repository is the model's first argument and the geo one
     * its second.
     */
    private final SympathyRepository repository;
    private final InfoGeoRepository infoGeoRepository;

    public SympathySettingsViewModelFactory(SympathyRepository repository,
                                            InfoGeoRepository infoGeoRepository) {
        this.repository = repository;
        this.infoGeoRepository = infoGeoRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Also true for any supertype of SympathySettingsViewModel, so asking for ViewModel.class
        // returns this model too.
        if (modelClass.isAssignableFrom(SympathySettingsViewModel.class)) {
            return (T) new SympathySettingsViewModel(repository, infoGeoRepository);
        }
        // Any other class, including a different ViewModel subclass, ends here.
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
