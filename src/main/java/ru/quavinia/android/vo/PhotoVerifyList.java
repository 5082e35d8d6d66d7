/*
 * Wraps a Gson-parsed list of submitted verification photos together with a sample-image URI. Each
 * photo exposes its URL, an accepted flag, and its server timestamp turned into epoch milliseconds
 * by TimeUtils.parseServerTime.
 */
package ru.quavinia.android.vo;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import ru.quavinia.android.utils.TimeUtils;

public class PhotoVerifyList {
	@SerializedName("photos")
	private List<PhotoVerify> photos;
	@SerializedName("photo_verify_sample_url")
	private Uri photoVerifySampleUrl;

    public List<PhotoVerify> getPhotos() {
        // Read-only view; changes made through it throw UnsupportedOperationException.
        return Collections.unmodifiableList(photos);
    }

	public Uri getPhotoVerifySampleUrl() {
		return photoVerifySampleUrl;
	}

	public class PhotoVerify {
		@SerializedName("photo_url")
		private String photoUrl;
		@SerializedName("tms")
		private String tms;
		@SerializedName("accepted")
		private Boolean accepted;

		public PhotoVerify() {
		}

		public String getPhotoUrl() {
			return photoUrl;
		}

		public long getTimeMillis() {
			return TimeUtils.parseServerTime(tms);
		}

		public Boolean getAccepted() {
			return accepted;
		}
	}
}
