/*
 * Holds one support ticket as values set once in the constructor, exposed through getters only and
 * passed between components as a Parcelable.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One of my support tickets. A ticket assigned to an operator is in progress, otherwise queued.
 */
public class UserFeedback implements Parcelable {
    private int id;
    private String categoryName;
    private String text;
    private boolean inProgress;

    /**
     * inProgress is decided by the caller; nothing here checks an operator assignment.
     */
    public UserFeedback(int id, String categoryName, String text, boolean inProgress) {
        this.id = id;
        this.categoryName = categoryName;
        this.text = text;
        this.inProgress = inProgress;
    }

    protected UserFeedback(Parcel in) {
        id = in.readInt();
        categoryName = in.readString();
        text = in.readString();
        // Reads back in the order writeToParcel writes: id, category, text, then the flag as 1 or
        // 0.
        inProgress = in.readInt() == 1;
    }

    public int getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getText() {
        return text;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(categoryName);
        dest.writeString(text);
        dest.writeInt(inProgress ? 1 : 0);
    }

    /**
     * CREATOR lets Android rebuild tickets from a Parcel, one element at a time when they are read
     * as a typed list.
     */
    public static final Parcelable.Creator<UserFeedback> CREATOR = new Parcelable.Creator<UserFeedback>() {
        @Override
        public UserFeedback createFromParcel(Parcel source) {
            return new UserFeedback(source);
        }

        @Override
        public UserFeedback[] newArray(int size) {
            return new UserFeedback[size];
        }
    };
}
