/*
 * Creates ConfirmationFormViewModel for a ViewModelProvider, passing on the context and the three
 * repositories it was given, because that view model's constructor takes arguments and is
 * package-private.
 */
package ru.quavinia.android.ui.login;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.InfoGeoRepository;
import ru.quavinia.android.repository.RegistrationRepository;
import ru.quavinia.android.repository.UtilRepository;

public class ConfirmationFormViewModelFactory implements ViewModelProvider.Factory {

    private Context context;
    private InfoGeoRepository infoGeoRepository;
    private RegistrationRepository registrationRepository;
    private UtilRepository utilRepository;

    public ConfirmationFormViewModelFactory(Context context, InfoGeoRepository infoGeoRepository,
                                            RegistrationRepository registrationRepository,
                                            UtilRepository utilRepository) {
        this.context = context;
        this.infoGeoRepository = infoGeoRepository;
        this.registrationRepository = registrationRepository;
        this.utilRepository = utilRepository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom accepts ConfirmationFormViewModel itself or any of its supertypes, such
        // as ViewModel. Any other class throws IllegalArgumentException, and the unchecked cast
        // holds for every accepted case.
        if (modelClass.isAssignableFrom(ConfirmationFormViewModel.class)) {
            return (T) new ConfirmationFormViewModel(context, infoGeoRepository, registrationRepository, utilRepository);
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
