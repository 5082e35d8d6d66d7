package ru.quavinia.android.ui.sympathy;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.SympathyRepository;

/**
 * SympathyViewModel factory.
 * Allows to create sympathy users viewModel instances.
 *
 * @see ViewModelProvider
 */
public class SympathyViewModelFactory implements ViewModelProvider.Factory {

    private final SympathyRepository repository;

    /**
     * View model factory constructor.
     *
     * @param repository repository to inject
     */
    public SympathyViewModelFactory(SympathyRepository repository) {
        this.repository = repository;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Unchecked cast: whatever class is asked for, a SympathyViewModel is returned, so this
        // factory must be used only for that class.
        return (T) new SympathyViewModel(repository);
    }
}
