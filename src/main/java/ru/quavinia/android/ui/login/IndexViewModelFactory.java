/*
 * Supplies IndexViewModel to a ViewModelProvider, built with the two repositories passed to this
 * factory.
 */
package ru.quavinia.android.ui.login;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.LoginRepository;
import ru.quavinia.android.repository.RegistrationRepository;

public class IndexViewModelFactory implements ViewModelProvider.Factory {

    private RegistrationRepository registrationRepository;
    private LoginRepository loginRepository;

    public IndexViewModelFactory(RegistrationRepository registrationRepository,
                                 LoginRepository loginRepository) {
        this.registrationRepository = registrationRepository;
        this.loginRepository = loginRepository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Only IndexViewModel or one of its supertypes passes isAssignableFrom. Any other
        // requested class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(IndexViewModel.class)) {
            return (T) new IndexViewModel(registrationRepository, loginRepository);
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
