/*
 * Supplies SearchViewModel with its settings and user info repositories when a ViewModelProvider
 * asks for one; any other requested class is rejected with IllegalArgumentException.
 */
package ru.quavinia.android.ui.search;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.UserInfoRepository;

public class SearchViewModelFactory implements ViewModelProvider.Factory {

    private SettingsRepository settingsRepository;
    private UserInfoRepository userInfoRepository;

    public SearchViewModelFactory(SettingsRepository settingsRepository,
                                  UserInfoRepository userInfoRepository) {
        this.settingsRepository = settingsRepository;
        this.userInfoRepository = userInfoRepository;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(SearchViewModel.class)) {
            // The unchecked cast holds because the check above passes only when modelClass is
            // SearchViewModel or a supertype of it.
            return (T) new SearchViewModel(settingsRepository, userInfoRepository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
