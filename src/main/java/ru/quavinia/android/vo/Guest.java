/*
 * Gson-mapped record of a profile visit: the visitor's login, name, sex, age, avatar, states,
 * flags and last visit time. getLastVisit, getDayStartMillis and getVisitDate all come from
 * lastTms. The last two cut it to the start of its day in the device's time zone, which lets
 * visits be grouped by day. The boxed flags may be null when the JSON leaves them out.
 */
package ru.quavinia.android.vo;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Guest {
    @SerializedName("login") private String login;
    @SerializedName("name") private String name;
    @SerializedName("sex") private String sex;
    @SerializedName("age") private Integer age;
    /**
     * Maps only the 180-pixel avatar key.
     */
    @SerializedName("avatar_180") private Uri avatar;
    @SerializedName("state") private List<String> state;
    @SerializedName("is_online") private Boolean online;
    @SerializedName("is_blocked") private Boolean blocked;
    @SerializedName("is_favorite") private Boolean favorite;
    @SerializedName("last_tms") private Date lastTms;
    @SerializedName("strawberry") private Boolean strawberry;
    @SerializedName("moderated") private Boolean moderated;
    @SerializedName("city") private String city;

    public Guest(String login, String name, String sex, Integer age, Uri avatar, List<String> state, Boolean online, Boolean blocked, Boolean favorite, Date lastTms, Boolean strawberry, Boolean moderated, String city) {
        this.login = login;
        this.name = name;
        this.sex = sex;
        this.age = age;
        this.avatar = avatar;
        this.state = state;
        this.online = online;
        this.blocked = blocked;
        this.favorite = favorite;
        this.lastTms = lastTms;
        this.strawberry = strawberry;
        this.moderated = moderated;
        this.city = city;
    }

    public Integer getAge() {
        return age;
    }

    public Uri getAvatar() {
        return avatar;
    }

    public String getCity() {
        return city;
    }

    public Date getLastTms() {
        return lastTms;
    }

    public String getLogin() {
        return login;
    }

    /**
     * Time of the last visit in milliseconds. Throws if lastTms is null.
     */
    public long getLastVisit() {
        return lastTms.getTime();
    }

    /**
     * Local midnight of the visit day. Throws if lastTms is null.
     */
    public Date getVisitDate() {
        return new Date(getDayStartMillis());
    }

    public String getName() {
        return name;
    }


    /**
     * Copies lastTms into a new Calendar in the default zone and zeroes hour, minute, second and
     * millisecond. E.g. 14:37:05.250 becomes 00:00:00.000 of the same day. Throws if lastTms is
     * null.
     */
    public Long getDayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastTms.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.MILLISECOND, 00);

        return calendar.getTimeInMillis();
    }

    public String getSex() {
        return sex;
    }

    public List<String> getState() {
        return state;
    }

    public Boolean getBlocked() {
        return blocked;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public Boolean getModerated() {
        return moderated;
    }

    public Boolean getOnline() {
        return online;
    }

    public Boolean getStrawberry() {
        return strawberry;
    }
}
