/*
 * Declares storage for contacts, their last messages and the links that place contacts in folders,
 * and builds multi-step operations on top of the abstract calls. insertContactsToFolder stores a
 * page of contacts, derives a LastMessage from each one and links each contact to one folder.
 * addToFolder moves or adds a single link and also keeps an inbox link, and clearAll deletes the
 * contacts and the folder links.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quavinia.android.vo.Contact;
import ru.quavinia.android.vo.ContactAndLastMessage;
import ru.quavinia.android.vo.FoldersContacts;
import ru.quavinia.android.vo.LastMessage;

public abstract class ContactsDao {

    public abstract long insert(Contact contact);

    public abstract Contact getContact(final String login);

    public abstract void deleteById(final String login);

    public abstract void updateValueByLogin(long value, String login);

    public abstract void insertLastMessage(LastMessage message);

    public abstract void insertLastMessages(List<LastMessage> messages);

    public abstract DataSource.Factory<Integer, ContactAndLastMessage> getContactsPaged(String folder);

    abstract void deleteAllContacts();

    public void clearAll() {
        deleteAllContacts();
        deleteAllFoldersContacts();
    }

    abstract void deleteAllFoldersContacts();

    /**
     * Drops the folder's links, so the folder lists no cached contact until it is loaded again.
     */
    public abstract void deleteByFolder(String folder);

    abstract FoldersContacts getFolderContact(String login);

    abstract void updateFolderOf(String login, String sysName);

    /**
     * If getFolderContact finds a link for the contact, updateFolderOf retargets it; otherwise a
     * new link is inserted. Then, unless the target is inbox, an inbox link is inserted as well.
     * Example: addToFolder("u1", "archive") writes an archive link for u1 and then inserts an
     * inbox link; with "inbox" as the target only the first step runs.
     */
    public void addToFolder(String contactId, String sysName) {
        if (getFolderContact(contactId) != null) {
            updateFolderOf(contactId, sysName);
        } else {
            insertFolderContact(new FoldersContacts(sysName, contactId));
        }
        if (!"inbox".equals(sysName)) {
            insertFolderContact(new FoldersContacts("inbox", contactId));
        }
    }

    public abstract void updateFlag(String login, Boolean flag);

    public abstract void updateCount(String login, Integer count);

    public abstract void markAsRead(String login, String muid);

    public abstract void updateByLogin(String login);

    public abstract void resetByLogin(String login);

    public abstract void clearByLogin(String login);

    public abstract LiveData<Contact> getContactLive(final String login);

    public abstract LiveData<Integer> getUnreadCount(String sysName);

    public abstract void insertFolderContact(FoldersContacts foldersContacts);

    private static List<LastMessage> toLastMessages(List<Contact> contacts) {
        // A null list maps to an empty list, so insertLastMessages does not receive null.
        if (contacts == null) {
            return Collections.emptyList();
        }
        List<LastMessage> list = new ArrayList<>();
        LastMessage lastMessage;
        for (Contact contact : contacts) {
            // The final flag is true only when getLastMessageReaded returns non-null; the other
            // fields are copied from the contact.
            lastMessage = new LastMessage(
                    contact.getLogin(),
                    contact.getLastMessageMuid(),
                    contact.getLastMessage(),
                    contact.getLastMessageBits(),
                    contact.getLastMessageReaded(),
                    contact.getLastMessageTms(),
                    contact.getLastMessageReaded() != null
            );

            list.add(lastMessage);
        }

        return list;
    }

    abstract void insertContacts(List<Contact> contacts);

    /**
     * Writes the contacts first, then their last messages, then one folder link per contact to
     * folderId. contacts must not be null, since the loop below iterates it directly.
     */
    public void insertContactsToFolder(List<Contact> contacts, String folderId) {
        insertContacts(contacts);
        insertLastMessages(toLastMessages(contacts));
        List<FoldersContacts> list = new ArrayList<>();
        for (Contact contact : contacts) {
            list.add(new FoldersContacts(folderId, contact.getLogin()));
        }
        insertFoldersContacts(list);
    }

    public abstract void insertFoldersContacts(List<FoldersContacts> foldersContacts);

}
