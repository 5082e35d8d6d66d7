/*
 * Holds one photo comment with its author's data and carries it through a Parcel. It implements
 * HasAvatar so avatar views can pick a url by screen density. The parcel layout is fixed: id,
 * level, user id, name, gender, state list, both avatar urls, content, time, and then the deleted
 * flag as an int. writeToParcel and the parcel constructor must keep that order, because
 * neighbouring fields share types and a swap would go unnoticed.
 */
package ru.quavinia.android.object;

import ru.quavinia.android.utils.HasAvatar;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Photo comment. The level is the reply depth (0 for top-level comments) and is set when the
 * thread is laid out. The user id is the author's login.
 */
public class Comment implements Parcelable, HasAvatar {
    private long id;
    private int level;
    private String userId;
    private String name;
    private String gender;
    private List<String> userState;
    private String avatar100;
    private String avatar180;
    private String content;
    private long time;
    private boolean deleted;

    public Comment() {

    }

    protected Comment(Parcel in) {
        id = in.readLong();
        level = in.readInt();
        userId = in.readString();
        name = in.readString();
        gender = in.readString();
        // createStringArrayList returns null when a null list was written, so userState may be
        // null after unparcelling.
        userState = in.createStringArrayList();
        avatar100 = in.readString();
        avatar180 = in.readString();
        content = in.readString();
        time = in.readLong();
        // The flag is stored as 1 or 0, and any other int reads as false.
        deleted = in.readInt() == 1;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public List<String> getUserState() {
        return userState;
    }

    public void setUserState(List<String> userState) {
        this.userState = userState;
    }

    public void setAvatar100(String avatar100) {
        this.avatar100 = avatar100;
    }

    public void setAvatar180(String avatar180) {
        this.avatar180 = avatar180;
    }

    /**
     * The 180 px avatar from hdpi up (or when there is no small one), the 100 px one below.
     */
    public String getAvatarUrl(Context context) {
        // Example: an xhdpi screen (320 dpi) is at or above DENSITY_HIGH (240), so it gets
        // avatar180. An mdpi screen (160 dpi) gets avatar100, unless that is null; then it falls
        // back to avatar180, which may itself be null.
        int density = context.getResources().getDisplayMetrics().densityDpi;
        if (density >= DisplayMetrics.DENSITY_HIGH || avatar100 == null) {
            return avatar180;
        }
        return avatar100;
    }

    /**
     * Comments carry the author's avatar urls only, so any url counts.
     */
    public boolean hasAvatar() {
        // True if either url is set, even when getAvatarUrl would pick the null one. For example,
        // on an mdpi screen avatar100 is returned if it is set, and only a null avatar100 leads to
        // avatar180.
        return avatar180 != null || avatar100 != null;
    }

    /**
     * Comments carry no intimate-avatar flag.
     */
    public boolean hasPhoto() {
        return false;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(level);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(gender);
        // writeStringList accepts null and pairs with createStringArrayList in the parcel
        // constructor.
        dest.writeStringList(userState);
        dest.writeString(avatar100);
        dest.writeString(avatar180);
        dest.writeString(content);
        dest.writeLong(time);
        // The boolean is written as an int so the parcel constructor can compare it with 1.
        dest.writeInt(deleted ? 1 : 0);
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
