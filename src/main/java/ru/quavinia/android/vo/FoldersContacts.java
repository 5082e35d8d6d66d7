package ru.quavinia.android.vo;

/**
 * Link of a contact to a mail folder (folders_contacts table).
 */
public class FoldersContacts {
    private final String folderSysName;
    private final String contactLogin;

    public FoldersContacts(String folderSysName, String contactLogin) {
        this.folderSysName = folderSysName;
        this.contactLogin = contactLogin;
    }

    public String getFolderSysName() {
        return folderSysName;
    }

    public String getContactLogin() {
        return contactLogin;
    }
}
