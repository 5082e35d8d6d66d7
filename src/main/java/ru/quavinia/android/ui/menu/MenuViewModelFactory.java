/*
 * Supplies MenuViewModel with its settings, user info and story repositories and the remote config
 * when a ViewModelProvider asks for one; any other requested class is rejected with
 * IllegalArgumentException.
 */
package ru.quavinia.android.ui.menu;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.StoryRepository;
import ru.quavinia.android.repository.UserInfoRepository;

/**
 * Every MenuViewModel this factory creates gets the same four dependencies, which are passed in
 * once through the constructor and held in the final fields below.
 */
public class MenuViewModelFactory implements ViewModelProvider.Factory {

    private final StoryRepository storyRepository;
    private final SettingsRepository settingsRepository;
    private final UserInfoRepository userInfoRepository;
    private final FirebaseRemoteConfig remoteConfig;

    /**
     * The parameters arrive in the order story, settings, user info, remote config, which differs
     * from the order MenuViewModel's constructor takes them in.
     */
    public MenuViewModelFactory(StoryRepository storyRepository,
                                SettingsRepository settingsRepository,
                                UserInfoRepository userInfoRepository,
                                FirebaseRemoteConfig remoteConfig) {
        this.storyRepository = storyRepository;
        this.settingsRepository = settingsRepository;
        this.userInfoRepository = userInfoRepository;
        this.remoteConfig = remoteConfig;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The test passes for MenuViewModel itself and for any supertype of it, so a request for
        // ViewModel.class also gets a MenuViewModel.
        if (modelClass.isAssignableFrom(MenuViewModel.class)) {
            // Arguments are reordered to settings, user info, story, remote config to match the
            // MenuViewModel constructor; a change to either order must keep them in step.
            return (T) new MenuViewModel(settingsRepository, userInfoRepository, storyRepository, remoteConfig);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
