/*
 * Holds one support category and carries it through a Parcel. Several accessors are aliases onto
 * the same field: setName writes title, setForm writes type, and getService, getGroupId and
 * getGroupKey all return service. Because FeedbackGroup.getId also returns its service, equal
 * service strings link a category to its group. Parcel order is id, title, text, type, order,
 * service, then flags.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Support category. It belongs to the group named by its service; the form ("textarea" or other)
 * is the category type. The name from the server is its title.
 */
public class FeedbackCategory implements Parcelable {
    private String id;
    private String title;
    private String text;
    private String type;
    private int order;
    private String service;
    private ArrayList<String> flags;

    public FeedbackCategory() {

    }

    protected FeedbackCategory(Parcel in) {
        id = in.readString();
        title = in.readString();
        text = in.readString();
        type = in.readString();
        order = in.readInt();
        service = in.readString();
        flags = in.createStringArrayList();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Alias of setTitle, since both write the same field, so whichever is called last wins.
     */
    public void setName(String name) {
        this.title = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Alias of setType. The form name, such as "textarea", becomes the category type.
     */
    public void setForm(String form) {
        this.type = form;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    /**
     * Returns the same value as getService and getGroupKey. It equals FeedbackGroup.getId for the
     * group the category belongs to.
     */
    public String getGroupId() {
        return service;
    }

    public String getGroupKey() {
        return service;
    }

    public ArrayList<String> getFlags() {
        return flags;
    }

    public void setFlags(ArrayList<String> flags) {
        this.flags = flags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(type);
        dest.writeInt(order);
        dest.writeString(service);
        // this.flags is needed because the parameter flags (the parcel write flags) shadows the
        // field inside this method.
        dest.writeStringList(this.flags);
    }

    public static final Parcelable.Creator<FeedbackCategory> CREATOR = new Parcelable.Creator<FeedbackCategory>() {
        @Override
        public FeedbackCategory createFromParcel(Parcel source) {
            return new FeedbackCategory(source);
        }

        @Override
        public FeedbackCategory[] newArray(int size) {
            return new FeedbackCategory[size];
        }
    };
}
