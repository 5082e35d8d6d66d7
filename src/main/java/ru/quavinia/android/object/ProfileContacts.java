/*
 * Groups a user's contacts into six named relationship slots, each holding at most one
 * ProfileContact, plus a list of other contacts. The slots are filled by setters, and isEmpty
 * reports whether anything is set at all. The class crosses Android component boundaries as a
 * Parcelable, whose write and read methods share one fixed order: the six slots, then the list.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;
import java.util.List;

/**
 * Связи пользователя.
 */

public class ProfileContacts implements Parcelable {

    // Друг
    private ProfileContact friend;
    // Брат или сестра
    private ProfileContact sibling;
    // Родитель
    private ProfileContact parent;
    // Супруг(а)
    private ProfileContact partner;
    // Коллега
    private ProfileContact colleague;
    // Экстренный контакт
    private ProfileContact emergencyContact;
    // Прочие контакты
    private List<ProfileContact> contacts;

    public ProfileContacts() {}

    public ProfileContact getParent() {
        return parent;
    }

    public void setContacts(List<ProfileContact> contacts) {
        this.contacts = contacts;
    }

    public void setParent(ProfileContact parent) {
        this.parent = parent;
    }

    public ProfileContact getSibling() {
        return sibling;
    }

    public void setColleague(ProfileContact colleague) {
        this.colleague = colleague;
    }

    public ProfileContact getFriend() {
        return friend;
    }

    public void setPartner(ProfileContact partner) {
        this.partner = partner;
    }

    /**
     * True only when all six slots are null and the list is null or has no entries; a single set
     * slot or a single list entry makes it false.
     */
    public boolean isEmpty() {
        return friend == null && sibling == null && parent == null && partner == null && colleague == null && emergencyContact == null && (contacts == null || contacts.isEmpty());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setSibling(ProfileContact sibling) {
        this.sibling = sibling;
    }

    public void setFriend(ProfileContact friend) {
        this.friend = friend;
    }

    public void setEmergencyContact(ProfileContact contact) {
        emergencyContact = contact;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each slot's class name before its data and accepts null slots,
        // which come back as null.
        dest.writeParcelable(friend, 0);
        dest.writeParcelable(sibling, 0);
        dest.writeParcelable(parent, 0);
        dest.writeParcelable(partner, 0);
        dest.writeParcelable(colleague, 0);
        dest.writeParcelable(emergencyContact, 0);

        // writeTypedList stores only the items' data and not their class, so the reader must
        // supply ProfileContact.CREATOR.
        dest.writeTypedList(contacts);
    }

    public static final Parcelable.Creator<ProfileContacts> CREATOR
            = new Parcelable.Creator<ProfileContacts>() {
        @Override
        public ProfileContacts createFromParcel(Parcel in) {
            return new ProfileContacts(in);
        }

        @Override
        public ProfileContacts[] newArray(int size) {
            return new ProfileContacts[size];
        }
    };

    public ProfileContacts(Parcel in) {
        // A single loader from ProfileContact serves all six slots, since each slot holds that
        // type.
        ClassLoader loader = ProfileContact.class.getClassLoader();

        friend = in.readParcelable(loader);
        sibling = in.readParcelable(loader);
        parent = in.readParcelable(loader);
        partner = in.readParcelable(loader);
        colleague = in.readParcelable(loader);
        emergencyContact = in.readParcelable(loader);

        // The list starts empty and readTypedList fills it in place, so after unparceling,
        // contacts is never null even when no contacts were sent.
        contacts = new LinkedList<>();
        in.readTypedList(contacts, ProfileContact.CREATOR);
    }
}
