/*
 * Completes an incoming message from a contact not yet stored locally. When the server returns the
 * contact's info, three writes happen together: the folder link, the contact, and a +1 on both
 * counters of the message's folder. A failed call, an unsuccessful response, a null body or a null
 * result leaves the database unchanged.
 */
package ru.quavinia.android.repository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.vo.ContactInfo;
import ru.quavinia.android.comet.vo.CometMessage;
import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.FoldersContacts;

class ContactInfoCallback implements Callback<CommandResponse<ContactInfo>> {

    final MessagesRepository repository;
    final CometMessage message;

    ContactInfoCallback(MessagesRepository repository, CometMessage message) {
        this.repository = repository;
        this.message = message;
    }

    @Override
    public void onFailure(Call<CommandResponse<ContactInfo>> call, Throwable t) {

    }

    @Override
    public void onResponse(Call<CommandResponse<ContactInfo>> call, Response<CommandResponse<ContactInfo>> response) {
        if (response.isSuccessful()) {

            CommandResponse<ContactInfo> body = response.body();
            if (body == null) {
                return;
            }

            ContactInfo contactInfo = body.getResult();
            if (contactInfo == null) {
                return;
            }

            Contact contact = contactInfo.getContact();
            // Retrofit calls back on the Android main thread, so the writes move to the disk
            // executor, and one transaction keeps the three writes together.
            repository.executors.diskIO().execute(() -> repository.database.runInTransaction(() -> {
                repository.database.getContactsDao().insertFolderContact(new FoldersContacts(message.getFolder(), message.getLogin()));
                repository.database.getContactsDao().insert(contact);
                repository.database.getContactFoldersDao().updateCounts(message.getFolder(), 1, 1);
            }));
        }
    }
}
