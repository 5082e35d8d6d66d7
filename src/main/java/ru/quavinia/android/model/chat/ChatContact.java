/*
 * Chat contact model that Gson fills from JSON and that moves between Android components as a
 * Parcelable. It can also be built from a Contact through fromContact, which sets countTotal to 0
 * and lastMessageId to null. Contacts sort by last message id, highest first. The parcel
 * constructor reads fields in exactly the order writeToParcel writes them.
 */
package ru.quavinia.android.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.model.common.BaseResult;
import ru.quavinia.android.vo.Contact;

@Deprecated
public class ChatContact extends BaseResult implements Parcelable, Comparable {
    /**
     * Lets Android rebuild a ChatContact, or an array of them, from a Parcel.
     */
    public static final Creator<ChatContact> CREATOR = new Creator<ChatContact>() {
        @Override
        public ChatContact createFromParcel(Parcel in) {
            return new ChatContact(in);
        }

        @Override
        public ChatContact[] newArray(int size) {
            return new ChatContact[size];
        }
    };
    @SerializedName("age")
    @Expose
    private int age;
    @SerializedName("avatar_100")
    @Expose
    private String avatar100;
    @SerializedName("avatar_180")
    @Expose
    private String avatar180;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("deleted_allow_mail")
    @Expose
    private boolean isDeletedAllowMail;
    @SerializedName("count_total")
    @Expose
    private int countTotal;
    @SerializedName("count_unread")
    @Expose
    private int countUnread;
    @SerializedName("is_online")
    @Expose
    private boolean isOnline;
    @SerializedName("last_message_id")
    @Expose
    private String lastMessageId;
    @SerializedName("last_seen")
    @Expose
    private String lastSeen;
    @SerializedName("login")
    @Expose
    private String login;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("sex")
    @Expose
    private String sex;
    @SerializedName("state")
    @Expose
    private List<String> states = null;

    public ChatContact() {
    }

    /**
     * Reads in the same order writeToParcel writes; moving or adding a field on one side only
     * would shift every later value.
     */
    protected ChatContact(Parcel in) {
        login = in.readString();
        name = in.readString();
        age = in.readInt();
        sex = in.readString();
        avatar100 = in.readString();
        avatar180 = in.readString();
        states = new ArrayList<>();
        in.readStringList(states);
        countTotal = in.readInt();
        countUnread = in.readInt();
        lastMessageId = in.readString();
        lastSeen = in.readString();
        // Booleans travel as ints: 1 reads as true and any other value as false.
        isOnline = in.readInt() == 1;
        isDeletedAllowMail = in.readInt() == 1;
        city = in.readString();
    }

    public static ChatContact fromContact(Contact c) {
        ChatContact oldContact = new ChatContact();
        oldContact.login = c.getLogin();
        oldContact.name = c.getName();
        oldContact.age = c.getAge();
        oldContact.sex = c.getSex();
        // Avatars are stored as the strings of whatever objects Contact returns; a null avatar
        // stays null.
        oldContact.avatar100 = c.getAvatar100() == null ? null : c.getAvatar100().toString();
        oldContact.avatar180 = c.getAvatar180() == null ? null : c.getAvatar180().toString();
        oldContact.states = c.getState();
        oldContact.countTotal = 0;
        oldContact.countUnread = c.getCountUnread();
        // With lastMessageId null, compareTo on this contact throws NumberFormatException.
        oldContact.lastMessageId = null;
        oldContact.lastSeen = c.getNullMarker();
        // A null online flag from Contact counts as offline.
        oldContact.isOnline = c.getOnline() != null ? c.getOnline() : false;
        oldContact.isDeletedAllowMail = c.isDeletedAllowMail();
        oldContact.city = c.getCity();
        return oldContact;
    }

    public String getAvatar100() {
        return avatar100;
    }

    public String getAvatar180() {
        return avatar180;
    }

    public boolean isDeletedAllowMail() {
        return isDeletedAllowMail;
    }

    @Override
    public int compareTo(Object o) {
        // Both ids must be decimal strings within long range, or Long.valueOf throws
        // NumberFormatException; a non-ChatContact argument throws ClassCastException.
        long currMessageId = Long.valueOf(getLastMessageId());
        long cmpMessageId = Long.valueOf(((ChatContact)o).getLastMessageId());

        // Orders by descending id: with this id 5 and the other 9 the result is 1, so 9 sorts
        // before 5.
        if (cmpMessageId > currMessageId) {
            return 1;
        } else if (cmpMessageId == currMessageId) {
            return 0;
        }

        return -1;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public List<String> getStates() {
        return states;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(login);
        parcel.writeString(name);
        parcel.writeInt(age);
        parcel.writeString(sex);
        parcel.writeString(avatar100);
        parcel.writeString(avatar180);
        parcel.writeStringList(states);
        parcel.writeInt(countTotal);
        parcel.writeInt(countUnread);
        parcel.writeString(lastMessageId);
        parcel.writeString(lastSeen);
        parcel.writeInt(isOnline ? 1 : 0);
        parcel.writeInt(isDeletedAllowMail ? 1 : 0);
        parcel.writeString(city);
    }
}
