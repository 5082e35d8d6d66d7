/*
 * Holds a group of support categories, set once by the constructor: a service string as its key
 * and a title. It is carried through a Parcel as the service followed by the title. The getters
 * expose the service under two names and the title as the name.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Group of support categories, identified by its service.
 */
public class FeedbackGroup implements Parcelable {
    private String service;
    private String title;

    public FeedbackGroup(String service, String title) {
        this.service = service;
        this.title = title;
    }

    /**
     * Reads service then title, matching writeToParcel, since both are strings.
     */
    protected FeedbackGroup(Parcel in) {
        service = in.readString();
        title = in.readString();
    }

    /**
     * Returns the service, as FeedbackCategory.getGroupId does, so categories and groups are
     * joined on that string.
     */
    public String getId() {
        return service;
    }

    public String getService() {
        return service;
    }

    public String getName() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(service);
        dest.writeString(title);
    }

    public static final Parcelable.Creator<FeedbackGroup> CREATOR = new Parcelable.Creator<FeedbackGroup>() {
        @Override
        public FeedbackGroup createFromParcel(Parcel source) {
            return new FeedbackGroup(source);
        }

        @Override
        public FeedbackGroup[] newArray(int size) {
            return new FeedbackGroup[size];
        }
    };
}
