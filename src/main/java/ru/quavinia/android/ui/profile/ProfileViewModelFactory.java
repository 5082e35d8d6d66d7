/*
 * Supplies ProfileViewModel with its sympathy, settings and user info repositories and the
 * preferences when a ViewModelProvider asks for one; any other requested class is rejected with
 * IllegalArgumentException.
 */
package ru.quavinia.android.ui.profile;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.utils.AppPreferences;

/**
 * Each create call builds a fresh ProfileViewModel from the four objects held here, so every model
 * it makes shares the same repository and preferences instances.
 */
public class ProfileViewModelFactory implements ViewModelProvider.Factory {

    /**
     * Held as given and never replaced; create hands these exact references to the model.
     */
    private final SympathyRepository sympathyRepository;
    private final SettingsRepository settingsRepository;
    private final UserInfoRepository userInfoRepository;
    private final AppPreferences preferences;

    public ProfileViewModelFactory(SympathyRepository sympathyRepository,
                                   SettingsRepository settingsRepository,
                                   UserInfoRepository userInfoRepository,
                                   AppPreferences preferences) {
        this.sympathyRepository = sympathyRepository;
        this.settingsRepository = settingsRepository;
        this.userInfoRepository = userInfoRepository;
        this.preferences = preferences;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom accepts ProfileViewModel itself or any of its supertypes, so a request
        // for ViewModel.class also gets a ProfileViewModel.
        if (modelClass.isAssignableFrom(ProfileViewModel.class)) {
            // The unchecked cast holds because the check above makes T either ProfileViewModel or
            // one of its supertypes.
            return (T) new ProfileViewModel(sympathyRepository, settingsRepository, userInfoRepository, preferences);
        }
        // Reached for any class that ProfileViewModel cannot be assigned to, such as another
        // ViewModel subclass.
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
