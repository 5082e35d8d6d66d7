/*
 * Connects the chat server and the local database for folders, contacts and messages.
 * Server-backed actions return LiveData built with NetworkBoundResource or NetworkResource: they
 * call the service, write the reply on the disk executor, then read the database. Local updates
 * pushed from elsewhere are fire-and-forget writes on the disk executor, several inside one
 * transaction. Paged contact and message lists come from the database, and boundary callbacks
 * fetch more from the server when local pages run out. The database and executors fields are
 * package-visible so ContactInfoCallback can finish the writes that handleIncomingMessage starts.
 */
package ru.quavinia.android.repository;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.crashlytics.android.Crashlytics;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.vo.FoldersMessagesCount;
import ru.quavinia.android.comet.vo.CometMessage;
import ru.quavinia.android.comet.vo.MessageDelete;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.repository.paging.ContactsBoundaryCallback;
import ru.quavinia.android.repository.paging.Listing;
import ru.quavinia.android.repository.paging.ListingExtra;
import ru.quavinia.android.repository.paging.MessagesBoundaryCallback;
import ru.quavinia.android.utils.AbsentLiveData;
import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.ContactAndLastMessage;
import ru.quavinia.android.vo.Folder;
import ru.quavinia.android.vo.LastMessage;
import ru.quavinia.android.vo.Message;
import ru.quavinia.android.vo.Resource;

public class MessagesRepository {

    MyLoveDatabase database;
    AppExecutors executors;
    private MyLoveService service;
    private static MessagesRepository instance;

    public MessagesRepository(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        this.service = service;
        this.database = database;
        this.executors = executors;
    }

    /**
     * Creates the shared instance on the first call only; later calls return it and ignore the
     * arguments passed.
     */
    public static MessagesRepository getInstance(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        if (instance == null)
            instance = new MessagesRepository(service, database, executors);
        return instance;
    }

    /**
     * When isDeleted, the message row is kept but gets the "deleted" and "system" bits, and its
     * text becomes folderName. Otherwise the row is removed by muid. In both cases the contact's
     * last-message record is then written. The first argument keys all the message-table calls,
     * and callers run this on the disk executor.
     */
    private void updateLastMessage(Long login, Boolean isDeleted, String folderName, LastMessage lastMessage) {
        if (isDeleted) {
            database.getMessagesDao().updateBits(login, Arrays.asList("deleted", "system"));
            database.getMessagesDao().updateText(login, folderName);
        } else {
            database.getMessagesDao().deleteByMuid(login);
        }

        database.getContactsDao().insertLastMessage(lastMessage);
    }


    /**
     * Always calls the server, since there is no local value to check. On success, every locally
     * stored contact of the "trash" folder is deleted.
     */
    public LiveData<Resource<Object>> clearTrash() {
        return new NetworkBoundResource<Object, Object>(executors) {
            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                return service.clearTrash();
            }

            @Override
            protected LiveData<Object> loadFromDb() {
                return AbsentLiveData.empty();
            }

            @Override
            protected void saveCallResult(Object item) {
                database.getContactsDao().deleteByFolder("trash");
            }

            @Override
            protected boolean shouldFetch(Object data) {
                return true;
            }
        }.getAsLiveData();
    }

    /**
     * Sends the name to the service's addFolder call and, on success, inserts the returned Folder
     * locally. The reported value comes from an empty source, not from the saved row.
     */
    public LiveData<Resource<Folder>> loadFolder(String name) {
        return new NetworkBoundResource<Folder, Folder>(executors) {
            @Override
            protected LiveData<CommandResponse<Folder>> createCall() {
                return service.addFolder(name);
            }

            @Override
            protected void saveCallResult(Folder item) {
                database.getContactFoldersDao().insertAll(Collections.singletonList(item));
            }

            @Override
            protected boolean shouldFetch(Folder data) {
                return true;
            }

            @Override
            protected LiveData<Folder> loadFromDb() {
                return AbsentLiveData.empty();
            }
        }.getAsLiveData();
    }

    public LiveData<Resource<MessageDelete>> deleteMessage(String contactLogin, Long messageId, String folderName) {
        return new NetworkBoundResource<MessageDelete, MessageDelete>(executors) {

            // Holds the server's reply for the caller. The base constructor calls loadFromDb
            // before this field is initialized, so the null check falls back to an empty source.
            // After a successful save, loadFromDb runs again and returns this field, which by then
            // carries the posted reply.
            private MutableLiveData<MessageDelete> liveData = new MutableLiveData<>();

            @Override
            protected LiveData<CommandResponse<MessageDelete>> createCall() {
                return service.deleteMessage(messageId);
            }

            @Override
            protected void saveCallResult(MessageDelete item) {
                // Uses postValue because saveCallResult runs on the disk executor, not the main
                // thread.
                liveData.postValue(item);

                LastMessage lastMessage;
                lastMessage = new LastMessage(contactLogin, item.getLastId(), item.getLastText(), null,
                        item.getLastRead(), item.getLastCreatedAt(), item.getLastRead() != null);
                // The deleted message's id is the first argument, so the retype-or-remove step
                // applies to that message.
                updateLastMessage(messageId, item.isDeleted(), folderName, lastMessage);
            }

            @Override
            protected boolean shouldFetch(MessageDelete data) {
                return true;
            }

            @Override
            protected LiveData<MessageDelete> loadFromDb() {
                return liveData != null ? liveData : AbsentLiveData.empty();
            }
        }.getAsLiveData();
    }

    /**
     * Renames the folder identified by key on the server, then writes the returned name locally,
     * looked up by the returned sysName. The result follows the local row for key, so observers
     * see the old name while loading and the new one after the save.
     */
    public LiveData<Resource<Folder>> loadFolderStats(String key, String newFolderName) {
        return new NetworkBoundResource<Folder, Folder>(executors) {
            @Override
            protected LiveData<CommandResponse<Folder>> createCall() {
                return service.renameFolder(key, newFolderName);
            }

            @Override
            protected void saveCallResult(Folder item) {
                database.getContactFoldersDao().updateFolderName(item.getSysName(), item.getFolderName());
            }

            @Override
            protected boolean shouldFetch(Folder data) {
                return true;
            }

            @Override
            protected LiveData<Folder> loadFromDb() {
                return database.getContactFoldersDao().getBySysName(key);
            }
        }.getAsLiveData();
    }

    /**
     * Moves one contact to toFolder on the server, then patches the local cache in a transaction.
     * The server reply itself is not used; the result tracks the contact's own live row.
     */
    public LiveData<Resource<Contact>> moveContact(Contact contact, String fromFolder, String toFolder) {
        return new NetworkBoundResource<Contact, Object>(executors) {
            @Override
            protected boolean shouldFetch(Contact data) {
                return true;
            }

            @Override
            protected LiveData<Contact> loadFromDb() {
                return database.getContactsDao().getContactLive(contact.getLogin());
            }

            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                return service.moveContacts(toFolder, Collections.singletonList(contact.getLogin()));
            }

            @Override
            protected void saveCallResult(Object item) {
                database.runInTransaction(() -> {
                    // Only a move out of inbox into a folder other than "black" or "trash" is
                    // patched in place. Example: inbox to "work" calls addToFolder only, while
                    // inbox to "trash" takes the other branch.
                    if ("inbox".equals(fromFolder) && !"black".equals(toFolder) && !"trash".equals(toFolder)) {
                        database.getContactsDao().addToFolder(contact.getLogin(), toFolder);
                    } else {
                        // Any other move drops the contact, every cached contact of the target
                        // folder, and that folder's stored page records.
                        database.getContactsDao().clearByLogin(contact.getLogin());
                        database.getContactsDao().deleteByFolder(toFolder);
                        database.getPagesDao().deleteByNameAndExtra(Contact.class.getName(), toFolder);

                        // Leaving "black" or "trash" for a folder other than inbox also clears the
                        // inbox cache. Example: "black" to "work" clears both "work" and "inbox";
                        // "trash" to "inbox" clears "inbox" once, through the lines above.
                        if (!"inbox".equals(toFolder) && ("black".equals(fromFolder) || "trash".equals(fromFolder))) {
                            database.getContactsDao().deleteByFolder("inbox");
                            database.getPagesDao().deleteByNameAndExtra(Contact.class.getName(), "inbox");
                        }
                    }
                });
            }
        }.getAsLiveData();
    }

    /**
     * Pages one contact's messages from the database, 20 per page, while MessagesBoundaryCallback
     * loads more from the server when local pages run out. The returned ListingExtra bundles the
     * paged data, the callback's network state, a retry action, a refresh action with its state,
     * and the callback's cursors.
     */
    public ListingExtra<Message, Pair<String, String>> getMessages(String contact, Boolean shouldRefresh) {
        DataSource.Factory<Integer, Message> source = database.getMessagesDao().getMessagesByContact(contact);
        MessagesBoundaryCallback boundaryCallback = new MessagesBoundaryCallback(contact, service, database, executors);


        // This eager refresh's state is not returned; later refreshes go through the trigger
        // below.
        if (shouldRefresh) {
            boundaryCallback.refresh(contact);
        }

        MutableLiveData<String> refreshTrigger = new MutableLiveData<>();
        // Each value set on refreshTrigger calls boundaryCallback.refresh again, and switchMap
        // makes refreshState follow only the newest refresh.
        LiveData<NetworkState> refreshState = Transformations.switchMap(refreshTrigger, input -> boundaryCallback.refresh(contact));

        LivePagedListBuilder<Integer, Message> livePagedListBuilder = new LivePagedListBuilder<>(source, 20);
        livePagedListBuilder.setBoundaryCallback(boundaryCallback);

        LiveData<PagedList<Message>> data = livePagedListBuilder.build();

        return new ListingExtra<>(data, boundaryCallback.getNetworkState(), () -> {
            // Retry waits two seconds on the network executor, then reruns every failed request of
            // the callback. An interrupt skips the retry.
            executors.networkIO().execute(() -> {
                try {
                    Thread.sleep(2000);
                    boundaryCallback.getRequestHelper().retryAllFailed();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            });
        }, () -> refreshTrigger.setValue(null), refreshState, boundaryCallback.getCursors());
    }

    /**
     * Changes the message text and calls updateValueByLogin with the same id and the contact
     * login, both in one transaction.
     */
    public void updateMessageText(long messageId, String messageText, String contactLogin) {
        executors.diskIO().execute(() -> database.runInTransaction(() -> {
            database.getMessagesDao().updateText((long) messageId, messageText);
            database.getContactsDao().updateValueByLogin((long) messageId, contactLogin);
        }));
    }

    /**
     * Sets the contact's unread count to the given value and lowers both counters of folderId by
     * exactly one, whatever unreadCount is. Both writes share a transaction.
     */
    public void updateUnreadCount(String contactLogin, String folderId, int unreadCount) {
        executors.diskIO().execute(() -> database.runInTransaction(() -> {
            database.getContactsDao().updateCount(contactLogin, unreadCount);
            database.getContactFoldersDao().updateCounts(folderId, -1, -1);
        }));
    }

    /**
     * Always refetches folder counts. On success the folder table is emptied and refilled in one
     * transaction, so the delete and the insert commit together; the result then follows the
     * table.
     */
    public LiveData<Resource<List<Folder>>> loadFolders() {
        return new NetworkBoundResource<List<Folder>, FoldersMessagesCount>(executors) {
            @Override
            protected LiveData<CommandResponse<FoldersMessagesCount>> createCall() {
                return service.getFoldersMessagesCount(true);
            }

            @Override
            protected boolean shouldFetch(List<Folder> data) {
                return true;
            }

            @Override
            protected void saveCallResult(FoldersMessagesCount item) {
                database.runInTransaction(() -> {
                    database.getContactFoldersDao().deleteAll();
                    database.getContactFoldersDao().insertAll(item.getFolders());
                });
            }

            @Override
            protected LiveData<List<Folder>> loadFromDb() {
                return database.getContactFoldersDao().getAll();
            }
        }.getAsLiveData();
    }

    /**
     * Deletes the folder on the server, passing the permanently flag through, then removes the
     * local folder row by sysName. The reported value comes from an empty source.
     */
    public LiveData<Resource<Object>> deleteFolder(String key, Boolean permanently) {
        return new NetworkBoundResource<Object, Object>(executors) {
            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                return service.deleteFolder(key, permanently);
            }

            @Override
            protected LiveData<Object> loadFromDb() {
                return AbsentLiveData.empty();
            }

            @Override
            protected void saveCallResult(Object item) {
                database.getContactFoldersDao().deleteBySysName(key);
            }

            @Override
            protected boolean shouldFetch(Object data) {
                return true;
            }
        }.getAsLiveData();
    }

    /**
     * Removes the contact's messages first, then the contact itself, in one transaction.
     */
    public void deleteContact(String contactLogin) {
        executors.diskIO().execute(() -> database.runInTransaction(() -> {
            database.getMessagesDao().deleteByContact(contactLogin);
            database.getContactsDao().deleteById(contactLogin);
        }));
    }

    public void setContactCount(String contactLogin, Integer count) {
        executors.diskIO().execute(() -> database.getContactsDao().updateCount(contactLogin, count));
    }

    /**
     * Same pattern as getMessages for one folder key, with 50 items per page, no eager refresh and
     * no cursors in the returned Listing.
     */
    public Listing<ContactAndLastMessage> getContacts(String key) {
        DataSource.Factory<Integer, ContactAndLastMessage> sourceFactory = database.getContactsDao().getContactsPaged(key);
        ContactsBoundaryCallback boundaryCallback = new ContactsBoundaryCallback(key, service, database, executors);
        MutableLiveData<String> refreshTrigger = new MutableLiveData<>();
        LiveData<NetworkState> refreshState = Transformations.switchMap(refreshTrigger, input -> boundaryCallback.refresh(key));
        LivePagedListBuilder<Integer, ContactAndLastMessage> livePagedListBuilder = new LivePagedListBuilder<>(sourceFactory, 50);
        livePagedListBuilder.setBoundaryCallback(boundaryCallback);

        LiveData<PagedList<ContactAndLastMessage>> data = livePagedListBuilder.build();

        return new Listing<>(data, boundaryCallback.getNetworkState(), () -> {
            executors.networkIO().execute(() -> {
                try {
                    Thread.sleep(2000);
                    boundaryCallback.getRequestHelper().retryAllFailed();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            });

        }, () -> refreshTrigger.setValue(null), refreshState);
    }

    /**
     * Wraps updateLastMessage in a transaction on the disk executor, so its two writes (three when
     * deleted) commit together.
     */
    public void updateLastMessageAsync(Long contactLogin, Boolean isDeleted, String folderName, LastMessage lastMessage) {
        executors.diskIO().execute(() ->
                database.runInTransaction(() -> updateLastMessage(contactLogin, isDeleted, folderName, lastMessage)));
    }

    /**
     * Calls resetByLogin for the contact and subtracts unreadCount from the folder's first counter
     * only; for example, unreadCount 3 gives updateCounts(folder, -3, 0). unreadCount is unboxed
     * for the negation, so it must not be null.
     */
    public void decrementFolderCount(String contactLogin, String folderId, Integer unreadCount) {
        executors.diskIO().execute(() -> database.runInTransaction(() -> {
            database.getContactsDao().resetByLogin(contactLogin);
            database.getContactFoldersDao().updateCounts(folderId, -unreadCount, 0);
        }));
    }

    /**
     * Stamps the contact's messages with the given read time and sets the contact's flag to true,
     * in one transaction.
     */
    public void setContactDate(String login, Date date) {
        executors.diskIO().execute(() -> database.runInTransaction(() -> {
            database.getMessagesDao().updateTmsRead(login, date);
            database.getContactsDao().updateFlag(login, true);
        }));
    }

    /**
     * The contact read the messages: they are marked read now, as setContactDate does.
     */
    public void markMessagesRead(String login, Long contactId, Long messageId) {
        setContactDate(login, new Date());
    }

    /**
     * Keeps the message, retyped as "deleted"/"system", as updateLastMessage does for a deleted
     * message.
     */
    public void markMessageDeleted(String login, Long contactId, Long messageId) {
        executors.diskIO().execute(() ->
                database.getMessagesDao().updateBits(messageId, Arrays.asList("deleted", "system")));
    }

    /**
     * Only the text is written, on the row keyed by messageId.
     */
    public void editMessage(Long messageId, String text, Date date) {
        executors.diskIO().execute(() -> database.getMessagesDao().updateText(messageId, text));
    }

    public void saveReceivedMessage(Message message, String preview) {
        // Inserts the message as given; contact and folder rows are not touched.
        executors.diskIO().execute(() -> database.getMessagesDao().insert(message));
    }

    /**
     * Removes a message that was deleted elsewhere from the local table only.
     */
    public void deleteMessage(String contactLogin, Long messageId) {
        executors.diskIO().execute(() -> database.getMessagesDao().deleteByMuid(messageId));
    }


    /**
     * Stores the message and rebuilds the contact's last-message record from the message's own
     * fields, in one transaction so both writes commit together.
     */
    public void updateMessage(Message newMessage, String contactLogin) {
        executors.diskIO().execute(() -> database.runInTransaction(() -> {
            database.getMessagesDao().insert(newMessage);
            database.getContactsDao().insertLastMessage(new LastMessage(contactLogin, newMessage.getMuid(),
                    newMessage.getText(), newMessage.getBits(), newMessage.isRead(), newMessage.getTmsSend(), newMessage.isOwnMessage()));
        }));
    }

    /**
     * Follows the contact's live row and maps a missing contact to 0 unread.
     */
    public LiveData<Integer> getContactCount(String login) {
        return Transformations.map(
                database.getContactsDao().getContactLive(login)
                , input -> input != null ? input.getCountUnread() : 0
        );
    }

    /**
     * Runs in a transaction on the disk executor. A known contact is re-saved with one more unread
     * message and the message's folder as its sysName, and both counters of that folder rise by
     * one.
     */
    public void handleIncomingMessage(CometMessage newMessage) {
        executors.diskIO().execute(() -> database.runInTransaction(() -> {

            Contact contact = database.getContactsDao().getContact(newMessage.getLogin());

            if (contact != null) {
                database.runInTransaction(() -> {
                    database.getContactsDao().addToFolder(newMessage.getLogin(), newMessage.getFolder());
                    contact.setSysName(contact.getSysName());
                    contact.setCountUnread(contact.getCountUnread() + 1);
                    contact.setSysName(newMessage.getFolder());

                    database.getContactsDao().insert(contact);
                    database.getContactFoldersDao().updateCounts(newMessage.getFolder(), 1, 1);
                });
            } else {
                // Unknown contact: fetch its info from the server first
                try {
                    // An unknown contact is fetched asynchronously. ContactInfoCallback stores it
                    // later, outside this transaction, so the folder counts change only if that
                    // call succeeds. Exceptions thrown while submitting the task are sent to
                    // Crashlytics instead of escaping the transaction.
                    executors.networkIO().execute(() -> service.getContactInfo(newMessage.getLogin()).enqueue(new ContactInfoCallback(this, newMessage)));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }));
    }

    /**
     * Returns the DAO's live unread count directly; unlike getContactCount, nothing maps a missing
     * contact to 0 here.
     */
    public LiveData<Integer> getContactBadge(String login) {
        return database.getContactsDao().getUnreadCount(login);
    }

    /**
     * Sends setMessagesRead for the login and reports only the server's answer; nothing is read or
     * written locally.
     */
    public LiveData<Resource<Object>> loadContactInfo(String login) {
        return new NetworkResource<Object>() {
            @Override
            protected LiveData<CommandResponse<Object>> createCall() {
                return service.setMessagesRead(login);
            }
        }.getAsLiveData();
    }
}
