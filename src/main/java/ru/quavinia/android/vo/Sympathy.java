/*
 * A user with avatar URLs, online state and the timestamps of a sympathy, parsed by Gson on top of
 * the User fields. Several getters are aliases over the same fields: getCreatedAt reads tmsCreate,
 * getUserStatus reads state, getExpiresAt reads tmsExpired, getAvatarUrl reads the avatar_180
 * value, getGender reads sex and getUserId reads login. equals builds on User.equals and also
 * requires the same expiry time.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Sympathy extends User {
	@SerializedName("avatar_100")
	private String avatar100;
	@SerializedName("avatar_180")
	private String avatar180;
	@SerializedName("avatar_360")
	private String avatar360;
	@SerializedName("avatar_540")
	private String avatar540;
	@SerializedName("last_seen")
	private Date lastSeen;
	@SerializedName("is_online")
	private Boolean isOnline;
	@SerializedName("state")
	private List<String> state;
	@SerializedName("tms_accept")
	private Date tmsAccept;
	@SerializedName("tms_create")
	private Date tmsCreate;
	@SerializedName("tms_create_left")
	private Long tmsCreateLeft;
	@SerializedName("tms_expired")
	private Date tmsExpired;
	@SerializedName("tms_reject")
	private Date tmsReject;
	@SerializedName("is_canceled")
	private Boolean isCanceled;
	@SerializedName("is_super")
	private Boolean isSuper;

	/**
	 * Both User.equals must hold and the tmsExpired values must match. The reference test covers
	 * the case of two nulls, and Date.equals compares non-null times by their millisecond value.
	 */
	@Override
	public boolean equals(Object another) {
		if (another == this) {
			return true;
		}
		if (!super.equals(another)) {
			return false;
		}
		if (another instanceof Sympathy) {
			Sympathy other = (Sympathy)another;
			boolean tmsEquals = (tmsExpired == other.tmsExpired);
			if (!tmsEquals) {
				tmsEquals = (tmsExpired != null && tmsExpired.equals(other.tmsExpired));
			}
			return (tmsEquals);
		}
		return false;
	}
	
	public String getAvatar100() {
		return avatar100;
	}
	public String getAvatar180() {
		return avatar180;
	}
	public String getAvatar360() {
		return avatar360;
	}
	public String getAvatar540() {
		return avatar540;
	}
	public Date getLastSeen() {
		return lastSeen;
	}
	public Boolean getIsOnline() {
		return isOnline;
	}
	public List<String> getState() {
		return state;
	}
	public Date getTmsAccept() {
		return tmsAccept;
	}
	public Date getTmsCreate() {
		return tmsCreate;
	}
	/**
	 * When the sympathy was created, the same as getTmsCreate.
	 */
	public Date getCreatedAt() {
		return tmsCreate;
	}
	/**
	 * The user's state list, the same as getState.
	 */
	public List<String> getUserStatus() {
		return state;
	}
	public Long getTmsCreateLeft() {
		return tmsCreateLeft;
	}
	public Date getTmsExpired() {
		return tmsExpired;
	}
	public Date getTmsReject() {
		return tmsReject;
	}
	public Boolean getIsCanceled() {
		return isCanceled;
	}
	public Boolean getIsSuper() {
		return isSuper;
	}
	/**
	 * A missing is_super counts as false.
	 */
	public boolean isSuperSympathy() {
		return Boolean.TRUE.equals(isSuper);
	}
	public Date getExpiresAt() {
		return tmsExpired;
	}
	public String getAvatarUrl() {
		// Returns the avatar_180 value, not avatar_100 or the larger sizes.
		return avatar180;
	}
	public String getGender() {
		return getSex();
	}
	public String getUserId() {
		return getLogin();
	}
}
