/*
 * Gson-mapped contact in a message list: profile fields (login, name, age, sex, city, avatars,
 * states, rank), online state, unread count, and a summary of the last message. The constructor
 * fills the profile fields and the unread count, but the last-message fields are set only by JSON,
 * so they stay null for contacts built in code. Only the unread count, online flag and system name
 * can be changed afterwards.
 */
package ru.quavinia.android.vo;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Contact {
    @SerializedName("login")
    private String login;
    @SerializedName("sys_name")
    private String sysName;
    @SerializedName("name")
    private String name;
    @SerializedName("age")
    private Integer age;
    @SerializedName("sex")
    private String sex;
    @SerializedName("state")
    private List<String> state;
    /**
     * Stays null when the JSON has no is_online, so callers can tell unknown from offline.
     */
    @SerializedName("is_online")
    private Boolean online = null;
    @SerializedName("city")
    private String city;
    @SerializedName("avatar_100")
    private Uri avatar100;
    @SerializedName("avatar_180")
    private Uri avatar180;
    @SerializedName("count_unread")
    private Integer countUnread;
    /**
     * Primitive, so a missing value reads as false.
     */
    @SerializedName("deleted_allow_mail")
    private boolean deletedAllowMail;
    @SerializedName("last_message_tms")
    private Date lastMessageTms;
    @SerializedName("last_message_readed")
    private Boolean lastMessageReaded;
    @SerializedName("last_message_muid")
    private Long lastMessageMuid;
    @SerializedName("last_message")
    private String lastMessage;
    @SerializedName("last_message_bits")
    private List<String> lastMessageBits;
    @SerializedName("rank")
    private Integer rank;

    public Contact(String login, String name, Integer age, String sex, List<String> state, Boolean online, String city, Integer countUnread, Uri avatar100, Uri avatar180, boolean deletedAllowMail, Integer rank, String sysName) {
        this.login = login;
        this.name = name;
        this.age = age;
        this.sex = sex;
        this.state = state;
        this.online = online;
        this.city = city;
        this.countUnread = countUnread;
        this.avatar100 = avatar100;
        this.avatar180 = avatar180;
        this.deletedAllowMail = deletedAllowMail;
        this.rank = rank;
        this.sysName = sysName;
    }

    public String getSysName() {
        return sysName;
    }

    public Integer getAge() {
        return age;
    }

    /**
     * Takes an int, so a count set here is never null.
     */
    public void setCountUnread(int countUnread) {
        this.countUnread = countUnread;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public Uri getAvatar100() {
        return avatar100;
    }

    public Uri getAvatar180() {
        return avatar180;
    }

    public String getCity() {
        return city;
    }

    public Integer getCountUnread() {
        // A missing count reads as 0, e.g. JSON with no count_unread gives 0 rather than null.
        return countUnread != null ? countUnread : 0;
    }

    public Boolean getOnline() {
        return online;
    }

    public List<String> getLastMessageBits() {
        return lastMessageBits;
    }

    public Long getLastMessageMuid() {
        return lastMessageMuid;
    }

    public Boolean getLastMessageReaded() {
        return lastMessageReaded;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public Date getLastMessageTms() {
        return lastMessageTms;
    }

    public String getNullMarker() {
        // Always the literal text "null", not a null reference.
        return "null";
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public Integer getRank() {
        return rank;
    }

    public String getSex() {
        return sex;
    }

    public List<String> getState() {
        return state;
    }

    public boolean isDeletedAllowMail() {
        return deletedAllowMail;
    }
}
