/*
 * Supplies MessagesChatViewModel with its messages and util repositories when a ViewModelProvider
 * asks for one; any other requested class is rejected with IllegalArgumentException.
 */
package ru.quavinia.android.ui.chat;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.MessagesRepository;
import ru.quavinia.android.repository.UtilRepository;

/**
 * One factory instance shares both repositories with every MessagesChatViewModel it creates.
 */
public class MessagesChatViewModelFactory implements ViewModelProvider.Factory {

    private final MessagesRepository messagesRepository;
    private final UtilRepository utilRepository;

    public MessagesChatViewModelFactory(MessagesRepository messagesRepository,
                                        UtilRepository utilRepository) {
        this.messagesRepository = messagesRepository;
        this.utilRepository = utilRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also accepts a supertype, so a request for ViewModel itself gets a
        // MessagesChatViewModel.
        if (modelClass.isAssignableFrom(MessagesChatViewModel.class)) {
            return (T) new MessagesChatViewModel(messagesRepository, utilRepository);
        }
        // Asking this factory for any unrelated view model class fails at creation time.
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
