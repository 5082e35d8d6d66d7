/*
 * Holds one dialog entry of the contact list and carries it through a Parcel. It is filled only
 * through the all-field constructor and has no setters or getters. Fields go out in declaration
 * order. The short age and the three flags are widened to ints, so the parcel constructor must
 * narrow and compare them at the same positions.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Dialog entry of the old contact list ("messages/contact-list").
 */
public class Contact implements Parcelable {
    private String login;
    private String name;
    private short age;
    private String sex;
    private boolean online;
    private String lastSeen;
    private String avatar100;
    private String avatar180;
    private int countTotal;
    private int countUnread;
    private long lastMessageId;
    private ArrayList<String> states;
    private boolean moderated;
    private boolean strawberry;

    /**
     * The states list is stored by reference, so later changes the caller makes to that list show
     * through here.
     */
    public Contact(String login, String name, short age, String sex, boolean online, String lastSeen,
                   String avatar100, String avatar180, int countTotal, int countUnread,
                   long lastMessageId, ArrayList<String> states, boolean moderated,
                   boolean strawberry) {
        this.login = login;
        this.name = name;
        this.age = age;
        this.sex = sex;
        this.online = online;
        this.lastSeen = lastSeen;
        this.avatar100 = avatar100;
        this.avatar180 = avatar180;
        this.countTotal = countTotal;
        this.countUnread = countUnread;
        this.lastMessageId = lastMessageId;
        this.states = states;
        this.moderated = moderated;
        this.strawberry = strawberry;
    }

    protected Contact(Parcel in) {
        login = in.readString();
        name = in.readString();
        // Age was written with writeInt, so it is read as an int and cast back to short. Any value
        // that started as a short comes back unchanged.
        age = (short) in.readInt();
        sex = in.readString();
        // Flags are stored as 1 or 0, and only 1 reads as true.
        online = in.readInt() == 1;
        lastSeen = in.readString();
        avatar100 = in.readString();
        avatar180 = in.readString();
        countTotal = in.readInt();
        countUnread = in.readInt();
        lastMessageId = in.readLong();
        // Null if a null list was written. Otherwise this is a new list holding the same strings.
        states = in.createStringArrayList();
        moderated = in.readInt() == 1;
        strawberry = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(login);
        dest.writeString(name);
        // The short is widened to int here, which the cast in the parcel constructor undoes.
        dest.writeInt(age);
        dest.writeString(sex);
        dest.writeInt(online ? 1 : 0);
        dest.writeString(lastSeen);
        dest.writeString(avatar100);
        dest.writeString(avatar180);
        dest.writeInt(countTotal);
        dest.writeInt(countUnread);
        dest.writeLong(lastMessageId);
        dest.writeStringList(states);
        dest.writeInt(moderated ? 1 : 0);
        dest.writeInt(strawberry ? 1 : 0);
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
