/*
 * Holds one gift record and passes it between Android components as a Parcelable. Values arrive
 * either through the full constructor or through the Parcel constructor, which reads back exactly
 * what writeToParcel wrote, field by field in the same order. Only the comment can be changed
 * after construction; the other fields are read through getters. hasAvatar and hasPhoto answer the
 * HasAvatar interface from their own stored flags.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import ru.quavinia.android.utils.HasAvatar;

public class Gift implements Parcelable, HasAvatar {

    /**
     * Stores each argument as given; tags and createdAt keep the passed references, so later
     * changes to that list or Date show through this gift.
     */
    public Gift(long id, String text, String comment, boolean anonymous, String picture, int price, String cover,
                String title, String description, String thumbnail, List<String> tags, boolean hasAvatar, boolean hasPhoto,
                Date createdAt) {
        this.id = id;
        this.text = text;
        this.comment = comment;
        this.anonymous = anonymous;
        this.picture = picture;
        this.price = price;
        this.cover = cover;
        this.title = title;
        this.description = description;
        this.thumbnail = thumbnail;
        this.tags = tags;
        this.hasAvatar = hasAvatar;
        this.hasPhoto = hasPhoto;
        this.createdAt = createdAt;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public boolean hasAvatar() {
        return hasAvatar;
    }

    @Override
    public boolean hasPhoto() {
        return hasPhoto;
    }

    public int getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPicture() {
        return picture;
    }

    public long getId() {
        return id;
    }

    public String getCover() {
        return cover;
    }

    public String getComment() {
        return comment;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public List<String> getTags() {
        return tags;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getText() {
        return text;
    }

    private long id;
    private String text;
    private String comment;
    private boolean anonymous;
    private String picture;
    private int price;
    private String cover;
    private String title;
    private String description;
    private String thumbnail;
    private List<String> tags;
    private boolean hasAvatar;
    private boolean hasPhoto;
    private Date createdAt;

    /**
     * Reads fields in the order writeToParcel writes them; adding or moving one read without the
     * matching write shifts every value after it.
     */
    public Gift(Parcel p) {
        this.id = p.readLong();
        this.text = p.readString();
        this.comment = p.readString();
        // Booleans travel as ints, and only 1 counts as true.
        this.anonymous = p.readInt() == 1 ? true: false;
        this.picture = p.readString();
        this.price = p.readInt();
        this.cover = p.readString();
        this.title = p.readString();
        this.description = p.readString();
        this.thumbnail = p.readString();
        // A fresh list is needed because readStringList fills an existing list; a null tags list
        // written on the other side arrives here as an empty list, not null.
        this.tags = new LinkedList<>();
        p.readStringList(this.tags);
        this.hasAvatar = p.readInt() == 1;
        this.hasPhoto = p.readInt() == 1;
        // -1 marks a missing date: a null createdAt is written as -1 and read back as null, while
        // a stored 1000 becomes new Date(1000).
        long d = p.readLong();
        this.createdAt = d != -1 ? new Date(d) : null;
    }

    /**
     * Android calls CREATOR to rebuild gifts from a Parcel; createFromParcel hands the work to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Gift> CREATOR = new Parcelable.Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel source) {
            return new Gift(source);
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };

    /**
     * This write order is the format the Parcel constructor reads back, so both must change
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(text);
        dest.writeString(comment);
        dest.writeInt(anonymous ? 1 : 0);
        dest.writeString(picture);
        dest.writeInt(price);
        dest.writeString(cover);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(thumbnail);
        dest.writeStringList(tags);
        dest.writeInt(hasAvatar ? 1 : 0);
        dest.writeInt(hasPhoto ? 1 : 0);
        dest.writeLong(createdAt == null ? -1 : createdAt.getTime());
    }
}
