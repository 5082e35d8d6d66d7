package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.vo.Contact;

/**
 * Page of the dialog list ("messages/contact-list2"); the cursor of the next page is null on the
 * last one.
 */
public class Contacts {
    @SerializedName("contacts")
    private List<Contact> items;

    @SerializedName("ps_next")
    private String nextCursor;

    public List<Contact> getItems() {
        return items;
    }

    public String getNextCursor() {
        return nextCursor;
    }
}
