/*
 * Gson fills the card from the reply by reflection, and the Parcel constructor rebuilds it; there
 * is no public constructor. The flags are primitive booleans, so any flag missing from the reply
 * reads as false. setBlocked is the only setter, and its change is carried into the Parcel form
 * written afterwards. getState returns the stored list itself, so changes made through it change
 * this card.
 */
package ru.quavinia.android.model.user;

import ru.quavinia.android.utils.HasAvatar;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Chat partner's card from the legacy "user/info" command. The Parcel constructor reads the
 * fields in the order writeToParcel writes them.
 */
public class Uinfo implements Parcelable, HasAvatar {
    @SerializedName("login")
    @Expose
    private String login;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("sex")
    @Expose
    private String gender;
    @SerializedName("state")
    @Expose
    private List<String> state;
    /**
     * Primitive, so a missing "is_blocked" key leaves false, as for every flag below.
     */
    @SerializedName("is_blocked")
    @Expose
    private boolean blocked;
    @SerializedName("is_admin")
    @Expose
    private boolean admin;
    @SerializedName("is_banned")
    @Expose
    private boolean banned;
    @SerializedName("is_anonymous")
    @Expose
    private boolean anonymous;
    @SerializedName("is_deleted")
    @Expose
    private boolean deleted;
    @SerializedName("is_deleted_permanently")
    @Expose
    private boolean deletedPermanently;
    @SerializedName("is_online")
    @Expose
    private boolean online;
    @SerializedName("last_seen")
    @Expose
    private String lastSeen;
    @SerializedName("avatar_180")
    @Expose
    private String avatarUrl;
    @SerializedName("avatar_540")
    @Expose
    private String photoUrl;
    @SerializedName("moderated")
    @Expose
    private boolean moderated;
    @SerializedName("strawberry")
    @Expose
    private boolean strawberry;

    protected Uinfo(Parcel in) {
        login = in.readString();
        name = in.readString();
        gender = in.readString();
        // createStringArrayList returns null when a null list was written, so a missing state
        // survives the round trip as null.
        state = in.createStringArrayList();
        // Each flag was written as 1 or 0; any value but 1 reads as false.
        blocked = in.readInt() == 1;
        admin = in.readInt() == 1;
        banned = in.readInt() == 1;
        anonymous = in.readInt() == 1;
        deleted = in.readInt() == 1;
        deletedPermanently = in.readInt() == 1;
        online = in.readInt() == 1;
        lastSeen = in.readString();
        avatarUrl = in.readString();
        photoUrl = in.readString();
        moderated = in.readInt() == 1;
        strawberry = in.readInt() == 1;
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public List<String> getState() {
        return state;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * Changes only this object's flag; the value goes into any Parcel written after the call.
     */
    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isBanned() {
        return banned;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isDeletedPermanently() {
        return deletedPermanently;
    }

    /**
     * Last-seen text, empty for a user who is online.
     */
    public String getOnlineStatus() {
        return lastSeen;
    }

    /**
     * Whether the user is online now.
     */
    public boolean getLastVisit() {
        return online;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * The avatar has passed moderation.
     */
    public boolean hasAvatar() {
        return moderated;
    }

    /**
     * The avatar is marked intimate (strawberry).
     */
    public boolean hasPhoto() {
        return strawberry;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(login);
        dest.writeString(name);
        dest.writeString(gender);
        dest.writeStringList(state);
        // Flags go out as ints, 1 for true and 0 for false, which the constructor compares with 1.
        dest.writeInt(blocked ? 1 : 0);
        dest.writeInt(admin ? 1 : 0);
        dest.writeInt(banned ? 1 : 0);
        dest.writeInt(anonymous ? 1 : 0);
        dest.writeInt(deleted ? 1 : 0);
        dest.writeInt(deletedPermanently ? 1 : 0);
        dest.writeInt(online ? 1 : 0);
        dest.writeString(lastSeen);
        dest.writeString(avatarUrl);
        dest.writeString(photoUrl);
        dest.writeInt(moderated ? 1 : 0);
        dest.writeInt(strawberry ? 1 : 0);
    }

    /**
     * The Parcelable mechanism looks up this static CREATOR field to rebuild Uinfo objects and
     * arrays.
     */
    public static final Parcelable.Creator<Uinfo> CREATOR = new Parcelable.Creator<Uinfo>() {
        @Override
        public Uinfo createFromParcel(Parcel source) {
            return new Uinfo(source);
        }

        @Override
        public Uinfo[] newArray(int size) {
            return new Uinfo[size];
        }
    };
}
