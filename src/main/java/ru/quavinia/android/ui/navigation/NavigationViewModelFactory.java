/*
 * Builds NavigationViewModel instances for ViewModelProvider, handing each one the repository and
 * preferences given to the factory's constructor.
 */
package ru.quavinia.android.ui.navigation;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.UserRepository;
import ru.quavinia.android.utils.AppPreferences;

public class NavigationViewModelFactory implements ViewModelProvider.Factory {

    private UserRepository repository;
    private AppPreferences preferences;

    public NavigationViewModelFactory(UserRepository repository, AppPreferences preferences) {
        this.repository = repository;
        this.preferences = preferences;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Only NavigationViewModel or a supertype of it is accepted; any other requested class
        // throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(NavigationViewModel.class)) {
            return (T) new NavigationViewModel(repository, preferences);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
