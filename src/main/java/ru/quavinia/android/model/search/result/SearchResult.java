/*
 * Gson fills the exposed fields from one search reply entry. Boxed fields stay null when the entry
 * omits them, so getAge, getPhotosCount and isOnline can return null and must be checked before
 * unboxing, while hasAvatar and hasPhoto turn a missing flag into false.
 */
package ru.quavinia.android.model.search.result;

import ru.quavinia.android.utils.HasAvatar;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Person found by the legacy "search" command. The viewed time is kept on the device only.
 */
public class SearchResult implements HasAvatar {
    @SerializedName("login")
    @Expose
    private String login;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("age")
    @Expose
    private Integer age;
    @SerializedName("sex")
    @Expose
    private String sex;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("avatar_180")
    @Expose
    private String avatar;
    @SerializedName("photos_count")
    @Expose
    private Integer photosCount;
    @SerializedName("is_online")
    @Expose
    private Boolean online;
    @SerializedName("moderated")
    @Expose
    private Boolean moderated;
    @SerializedName("strawberry")
    @Expose
    private Boolean strawberry;

    /**
     * transient keeps this field out of Gson's reading and writing and out of Java serialization;
     * it is set only through setViewedAt.
     */
    private transient Date viewedAt;

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public Integer getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public String getCity() {
        return city;
    }

    public String getAvatar() {
        return avatar;
    }

    public Integer getPhotosCount() {
        return photosCount;
    }

    /**
     * Null when the server did not say.
     */
    public Boolean isOnline() {
        return online;
    }

    /**
     * The avatar has passed moderation.
     */
    public boolean hasAvatar() {
        // A missing or false flag gives false, with no unboxing of null.
        return moderated != null && moderated;
    }

    /**
     * The avatar is marked intimate (strawberry).
     */
    public boolean hasPhoto() {
        // Like hasAvatar, a missing or false flag gives false.
        return strawberry != null && strawberry;
    }

    /**
     * Null until setViewedAt has been called on this instance.
     */
    public Date getViewed() {
        return viewedAt;
    }

    public void setViewedAt(Date viewedAt) {
        this.viewedAt = viewedAt;
    }
}
