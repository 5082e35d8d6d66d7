/*
 * Supplies PaySympathyViewModel with its pay and sympathy repositories when a ViewModelProvider
 * asks for one; any other requested class is rejected with IllegalArgumentException.
 */
package ru.quavinia.android.ui.sympathy.pay;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.repository.SympathyRepository;

/**
 * Each create call makes a new PaySympathyViewModel around the same pay and sympathy repositories.
 */
public class PaySympathyViewModelFactory implements ViewModelProvider.Factory {

    /**
     * Kept as given; the pay repository becomes the model's first constructor argument and the
     * sympathy one its second.
     */
    private final PayRepository payRepository;
    private final SympathyRepository sympathyRepository;

    public PaySympathyViewModelFactory(PayRepository payRepository,
                                       SympathyRepository sympathyRepository) {
        this.payRepository = payRepository;
        this.sympathyRepository = sympathyRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom is also true for supertypes, so a request for ViewModel.class is served
        // with a PaySympathyViewModel.
        if (modelClass.isAssignableFrom(PaySympathyViewModel.class)) {
            return (T) new PaySympathyViewModel(payRepository, sympathyRepository);
        }
        // Thrown for any class that PaySympathyViewModel cannot be assigned to.
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
