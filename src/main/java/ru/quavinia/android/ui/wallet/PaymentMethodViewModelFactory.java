/*
 * Builds PaymentMethodViewModel from the repositories and preferences given to the factory, for
 * use with a ViewModelProvider.
 */
package ru.quavinia.android.ui.wallet;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.BillingRepository;
import ru.quavinia.android.repository.PayCashRepository;
import ru.quavinia.android.utils.AppPreferences;

public class PaymentMethodViewModelFactory implements ViewModelProvider.Factory {

    private final AppPreferences preferences;
    private BillingRepository billingRepository;
    private PayCashRepository payCashRepository;

    public PaymentMethodViewModelFactory(PayCashRepository payCashRepository,
                                         BillingRepository billingRepository,
                                         AppPreferences preferences) {
        this.payCashRepository = payCashRepository;
        this.billingRepository = billingRepository;
        this.preferences = preferences;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {

        // Accepts the requested class only if it can hold a PaymentMethodViewModel. Every model it
        // creates shares the same repository instances.
        if (modelClass.isAssignableFrom(PaymentMethodViewModel.class)) {
            // The unchecked cast holds because of the check above.
            return (T) new PaymentMethodViewModel(payCashRepository, billingRepository, preferences);
        }
        // Any other class is rejected with an exception rather than a null return.
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
