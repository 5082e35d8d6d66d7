/*
 * Declares storage for contact folders keyed by a system name, holding display names and unread
 * and total counts.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.vo.Folder;

public abstract class ContactFoldersDao {

    public abstract void insertAll(List<Folder> folders);

    public abstract LiveData<List<Folder>> getAll();

    public abstract LiveData<Folder> getBySysName(String folderSysName);

    public abstract void deleteBySysName(String folderSysName);

    public abstract void deleteAll();

    public abstract void updateFolderName(String folderSysName, String newName);

    // Counts of any other folder are also reflected in the inbox
    public void updateCounts(String folderSysName, int unreadDelta, int totalDelta) {
        // Example: updateCounts("sent", 1, 2) adds 1 unread and 2 total to sent, then again to
        // inbox; for "inbox" itself the change is applied once.
        adjustCounts(folderSysName, unreadDelta, totalDelta);
        if (!"inbox".equals(folderSysName)) {
            adjustCounts("inbox", unreadDelta, totalDelta);
        }
    }

    abstract void adjustCounts(String folderSysName, int unread, int total);

}
