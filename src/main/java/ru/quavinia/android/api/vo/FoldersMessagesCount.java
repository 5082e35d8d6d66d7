/*
 * Gson wrapper that maps the "messages_count" array to a list of Folder objects.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.vo.Folder;

/**
 * Message folders with their counters ("messages/folders#get-messages-count").
 */
public class FoldersMessagesCount {
    /**
     * The JSON key differs from the field name, and the field is null if the key is absent.
     */
    @SerializedName("messages_count")
    private List<Folder> folders;

    public List<Folder> getFolders() {
        return folders;
    }
}
