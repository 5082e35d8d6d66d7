/*
 * A user with four avatar URLs, a photo list, a state list and an integer status, parsed by Gson
 * on top of User and changeable through setters. getPhotoUrl returns the avatar_540 value.
 * Equality comes from User.equals, which compares SympathyUser objects by login.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SympathyUser extends User {
	@SerializedName("avatar_100")
    private String avatar100;
	@SerializedName("avatar_180")
    private String avatar180;
	@SerializedName("avatar_360")
    private String avatar360;
	@SerializedName("avatar_540")
    private String avatar540;
	@SerializedName("photos")
	private List<SympathyPhoto> photos;
	@SerializedName("state")
	private List<String> state;
	@SerializedName("status")
    private int status = 0;

    public void setStatus(int status) {
        this.status = status;
    }
    public void  setAvatar100(String url){
        this.avatar100=url;
    }
    public String getAvatar100(){
        return avatar100;
    }

    public void  setAvatar180(String url){
        this.avatar180=url;
    }
    public String getAvatar180(){
        return avatar180;
    }

    public void  setAvatar360(String url){
        this.avatar360=url;
    }
    public String getAvatar360(){
        return avatar360;
    }

    public void  setAvatar540(String url){
        this.avatar540=url;
    }
    public String getAvatar540(){
        return avatar540;
    }

    /**
     * The largest avatar.
     */
    public String getPhotoUrl(){
        return avatar540;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public List<SympathyPhoto> getPhotos(){
        return photos;
    }

    public int getStatus() {
        return status;
    }
}
