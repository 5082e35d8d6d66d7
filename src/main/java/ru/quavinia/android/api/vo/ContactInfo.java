/*
 * Gson reply wrapper holding one Contact read from the "contact" key.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.vo.Contact;

/**
 * Reply of "messages/contact-list2#contact-info": one dialog entry.
 */
public class ContactInfo {
    /**
     * Null when the answer has no "contact" key, because Gson leaves the field unset.
     */
    @SerializedName("contact")
    private Contact contact;

    public Contact getContact() {
        return contact;
    }
}
