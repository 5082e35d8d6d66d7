/*
 * Mutable holder for one photo: a photo id, four avatar URLs keyed avatar_100 to avatar_540, a url
 * and a path, filled by Gson or by the setters. path has no SerializedName, so Gson matches it by
 * its field name.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

public class SympathyPhoto {
    private String path;
	@SerializedName("avatar_100")
	private String avatar100;
	@SerializedName("avatar_180")
    private String avatar180;
	@SerializedName("avatar_360")
    private String avatar360;
	@SerializedName("avatar_540")
    private String avatar540;
	/**
	 * Primitive, so a missing photo_id stays 0.
	 */
	@SerializedName("photo_id")
	private long photoId;
	@SerializedName("url")
    private String url;

	public String getAvatar100() {
		return avatar100;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public void setAvatar100(String url) {
		this.avatar100 = url;
	}

	public String getAvatar180() {
		return avatar180;
	}

	public void setAvatar180(String url) {
		this.avatar180 = url;
	}

	public String getAvatar360() {
		return avatar360;
	}

	public void setAvatar360(String url) {
		this.avatar360 = url;
	}

	public String getAvatar540() {
		return avatar540;
	}

	public void setAvatar540(String url) {
		this.avatar540 = url;
	}

	public long getPhotoId() {
		return photoId;
	}

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
