/*
 * Adds visit time and relationship flags to the base user info and appends them after the base
 * class's Parcel data. getVisitDay truncates the visit time to local midnight so visits can be
 * grouped by day. Most fields are filled through setters after the no-argument constructor.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * Profile I viewed ("hits-history" command). Its own fields are written after the common ones.
 */
public class UserHistoryView extends BaseUserInfo {
    private String lastVisit;
    /**
     * getVisitDay reads this as epoch milliseconds; it stays 0 until setLastVisitTime runs.
     */
    private long lastVisitTime;
    private boolean favorite;
    private boolean blocked;
    // Not in the "hits-history" reply, so it stays false
    private boolean invisible;

    public UserHistoryView() {

    }

    protected UserHistoryView(Parcel in) {
        // The base class reads its fields first, matching super.writeToParcel running first below.
        super(in);
        lastVisit = in.readString();
        lastVisitTime = in.readLong();
        favorite = in.readInt() == 1;
        blocked = in.readInt() == 1;
        // Still read and written, so both sides keep the same layout.
        invisible = in.readInt() == 1;
    }

    public void setLastVisit(String lastVisit) {
        this.lastVisit = lastVisit;
    }

    public String getLastVisit() {
        return lastVisit;
    }

    public void setLastVisitTime(long lastVisitTime) {
        this.lastVisitTime = lastVisitTime;
    }

    public long getVisitTime() {
        return lastVisitTime;
    }

    /**
     * Start of the visit's day in the device time zone, so visits of one day share the value.
     */
    public long getVisitDay() {
        // Calendar.getInstance uses the device's default time zone, so the day boundary moves with
        // it. Visits at 09:05 and 23:40 of one local day both return that day's 00:00, while a
        // visit at 00:10 the next day returns the next midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastVisitTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isInvisible() {
        return invisible;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(lastVisit);
        dest.writeLong(lastVisitTime);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeInt(blocked ? 1 : 0);
        dest.writeInt(invisible ? 1 : 0);
    }

    public static final Parcelable.Creator<UserHistoryView> CREATOR = new Parcelable.Creator<UserHistoryView>() {
        @Override
        public UserHistoryView createFromParcel(Parcel source) {
            return new UserHistoryView(source);
        }

        @Override
        public UserHistoryView[] newArray(int size) {
            return new UserHistoryView[size];
        }
    };
}
