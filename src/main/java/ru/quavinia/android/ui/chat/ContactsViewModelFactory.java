/*
 * Supplies ContactsViewModel with its messages repository when a ViewModelProvider asks for one;
 * any other requested class is rejected with IllegalArgumentException.
 */
package ru.quavinia.android.ui.chat;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.MessagesRepository;

public class ContactsViewModelFactory implements ViewModelProvider.Factory {

    private final MessagesRepository messagesRepository;

    public ContactsViewModelFactory(MessagesRepository messagesRepository) {
        this.messagesRepository = messagesRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(ContactsViewModel.class)) {
            return (T) new ContactsViewModel(messagesRepository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
