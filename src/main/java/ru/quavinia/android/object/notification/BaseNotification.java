/*
 * Holds the data every notification type shares and defines the front of the parcel layout that
 * all subclasses build on. Subclasses implement the abstract key getters with a fixed per-type
 * prefix. They append their own fields after the base ones in writeToParcel and read them after
 * super(source) in their Parcel constructors. Serialisation is positional: writeToParcel and the
 * Parcel constructor must list the same values in the same order. Otherwise every later value,
 * including all subclass fields, is read from the wrong slot.
 */
package ru.quavinia.android.object.notification;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import ru.quavinia.android.utils.HasAvatar;

public abstract class BaseNotification implements Parcelable, HasAvatar {

    public BaseNotification() {

    }

    /**
     * Each boolean comes back from the 1 or 0 int that writeToParcel wrote, and any value other
     * than 1 reads as false. labels is replaced by a fresh list that readStringList fills in the
     * written order.
     */
    public BaseNotification(Parcel source) {
        userId = source.readLong();
        name = source.readString();
        login = source.readString();
        date = source.readLong();
        read = source.readInt() == 1;
        visible = source.readInt() == 1;
        message = source.readString();
        url = source.readString();
        title = source.readString();
        summary = source.readString();
        image = source.readString();
        footer = source.readString();
        count = source.readInt();
        labels = new LinkedList<>();
        source.readStringList(labels);
        highlighted = source.readInt() == 1;
        anonymous = source.readInt() == 1;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    // Empty values and the text "null" are stored as no message
    public void setMessage(String message) {
        // For example, "" and "Null" both become null. A single space " " is kept, because
        // TextUtils.isEmpty only tests for null or zero length.
        this.message = TextUtils.isEmpty(message) || message.equalsIgnoreCase("null") ? null : message;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public boolean hasAvatar() {
        return highlighted;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean hasPhoto() {
        return anonymous;
    }

    public int getCount() {
        return count;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Subclasses return a constant such as comment_owner_age or diary_owner_age. The other
     * abstract key getters follow the same prefix per type, so callers get the right key without
     * knowing the subclass.
     */
    public abstract String getAgeKey();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getMessage() {
        return message;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public abstract String getAvatarKey();

    public void setImage(String image) {
        this.image = image;
    }

    public String getFooter() {
        return footer;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public abstract String getCityKey();

    public void setName(String name) {
        this.name = name;
    }

    public long getUserId() {
        return userId;
    }

    public String getUrl() {
        return url;
    }

    public abstract String getLoginKey();

    public String getTitle() {
        return title;
    }

    public abstract String getNameKey();

    /**
     * Truncates date, in epoch milliseconds, to midnight in the device's default time zone. A
     * timestamp at 14:35:20.123 local time yields the same day at 00:00:00.000, so all
     * notifications from one local day return an equal value.
     */
    public long getDayStartMillis() {
        Date date = new Date(this.date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public String getSummary() {
        return summary;
    }

    public abstract String getSexKey();

    public abstract String getStateKey();

    public List<String> getLabels() {
        return labels;
    }

    public long getDate() {
        return date;
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    private long userId;
    private String name;
    private String login;
    private long date;
    private boolean read;
    private boolean visible;
    private String message;
    private String url;
    private String title;
    private String summary;
    private String image;
    private String footer;
    private int count;
    private boolean highlighted;
    private boolean anonymous;
    /**
     * Starts empty, so an instance built with the no-argument constructor returns a list from
     * getLabels until setLabels replaces it.
     */
    private List<String> labels = new LinkedList<>();

    /**
     * The order here is the parcel layout the Parcel constructor reads and that subclass data
     * follows. A new field must go at the same position in both methods. Booleans are written as 1
     * or 0 ints.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(name);
        dest.writeString(login);
        dest.writeLong(date);
        dest.writeInt(read ? 1 : 0);
        dest.writeInt(visible ? 1 : 0);
        dest.writeString(message);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(image);
        dest.writeString(footer);
        dest.writeInt(count);
        dest.writeStringList(labels);
        dest.writeInt(highlighted ? 1 : 0);
        dest.writeInt(anonymous ? 1 : 0);
    }
}
