/*
 * Story item parsed by Gson, with a title, display flags, hit and like counters, a content list,
 * an image URI and start and end dates. Through Expired it also carries an expiry date that is
 * neither in the JSON nor in the constructor. That date is only set and read through setExpiration
 * and getExpiration, and it is separate from endTime. No other field changes after construction.
 */
package ru.quavinia.android.vo;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Story implements BaseItem, Expired {
	@SerializedName("story_id")
	private long storyId;
	@SerializedName("title")
	private String title;
	@SerializedName("is_dark")
	private boolean isDark;
	@SerializedName("hits_count")
	private int hitsCount;
	@SerializedName("likes_count")
	private int likesCount;
	/**
	 * Elements are typed as Object, so callers must check each element's runtime type before using
	 * it.
	 */
	@SerializedName("content")
	private List<Object> content;
	@SerializedName("img")
	private Uri image;
	@SerializedName("is_liked_by_my")
	private boolean isLikedByMy;
	/**
	 * The JSON key is readed; renaming the annotation value breaks parsing of this flag.
	 */
	@SerializedName("readed")
	private boolean read;
	@SerializedName("start_time")
	private Date startTime;
	@SerializedName("end_time")
	private Date endTime;
    /**
     * Null until setExpiration is called; it is not derived from end_time.
     */
    private Date expiry;

    public Story(long storyId, String title, boolean isDark, int hitsCount, int likesCount, List<Object> content, Uri image, boolean isLikedByMy, boolean read, Date startTime, Date endTime) {
        this.storyId = storyId;
        this.title = title;
        this.isDark = isDark;
        this.hitsCount = hitsCount;
        this.likesCount = likesCount;
        this.content = content;
        this.image = image;
        this.isLikedByMy = isLikedByMy;
        this.read = read;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public Date getExpiration() {
        return expiry;
    }

    @Override
    public void setExpiration(Date expiration) {
        this.expiry = expiration;
    }

	public List<Object> getContent() {
		return content;
	}

	public Date getEndTime() {
		return endTime;
	}

	public int getHitsCount() {
		return hitsCount;
	}

	public long getStoryId() {
		return storyId;
	}

	public Uri getImage() {
		return image;
	}

	public int getLikesCount() {
		return likesCount;
	}

	public Date getStartTime() {
		return startTime;
	}

	public String getTitle() {
		return title;
	}

	public boolean isDark() {
		return isDark;
	}

	public boolean isLikedByMy() {
		return isLikedByMy;
	}

	public boolean isRead() {
		return read;
	}
}
