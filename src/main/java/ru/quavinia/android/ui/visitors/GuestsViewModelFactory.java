/*
 * Creates GuestsViewModel with the repository given at construction, for use with
 * ViewModelProviders.
 */
package ru.quavinia.android.ui.visitors;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.GuestsRepository;

public class GuestsViewModelFactory implements ViewModelProvider.Factory {

	private GuestsRepository repository;

	public GuestsViewModelFactory(GuestsRepository repository) {
		this.repository = repository;
	}

	@SuppressWarnings("unchecked")
	@NonNull
	@Override
	public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
		// Passes for GuestsViewModel or any supertype: ViewModel.class gets a GuestsViewModel,
		// while an unrelated ViewModel subclass throws IllegalArgumentException.
		if ( !modelClass.isAssignableFrom(GuestsViewModel.class) ) {
			throw new IllegalArgumentException("Unknown ViewModel class");
		}
		return (T) new GuestsViewModel(repository);
	}
}
