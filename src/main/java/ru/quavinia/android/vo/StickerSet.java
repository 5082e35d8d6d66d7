/*
 * Sticker pack: a name, a category icon URI and a map from sticker ids to sticker values, parsed
 * by Gson and passed between Android components as a Parcelable. writeToParcel writes the name,
 * the icon, a count and then key-value pairs, and the Parcel constructor reads them back in that
 * same order, so the two must change together. The date is set separately and is not written to
 * the parcel.
 */
package ru.quavinia.android.vo;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerSet implements Parcelable {
	@SerializedName("category_ico")
	private Uri categoryIco;
	@SerializedName("pack_name")
	private String packName;
	@SerializedName("stickers")
	private Map<String, String> stickers;
	private Date date;

    public static final Parcelable.Creator<StickerSet> CREATOR = new Parcelable.Creator<StickerSet>() {
		@Override
		public StickerSet createFromParcel(Parcel source) {
			return new StickerSet(source);
		}

		@Override
		public StickerSet[] newArray(int size) {
			return new StickerSet[size];
		}
	};

    /**
     * Reads fields in exactly the order writeToParcel wrote them. The count prefix decides how
     * many key-value pairs are read, so a null map that was written comes back as an empty
     * HashMap.
     */
    protected StickerSet(Parcel in) {
		this.packName = in.readString();
		this.categoryIco = in.readParcelable(Uri.class.getClassLoader());
        int size = in.readInt();
        this.stickers = new HashMap<>();
        while(size-- > 0) {
        	stickers.put(in.readString(), in.readString());
		}
    }

    public StickerSet(String packName, Uri categoryIco, Map<String, String> stickers) {
		this.packName = packName;
		this.categoryIco = categoryIco;
		this.stickers = stickers;
	}

    /**
     * Returns the value for stickerId from the first pack, in list order, whose map has that key.
     * Returns null when the list is null or when no pack has the key.
     */
    public static String findSticker(List<StickerSet> stickerPacks, String stickerId) {
        if(stickerPacks == null) return null;
        for (StickerSet pack : stickerPacks) {
            Map<String, String> stickers = pack.getStickers();
            if (stickers.containsKey(stickerId)) return stickers.get(stickerId);
        }
        return null;
    }

    public Uri getCategoryIco() {
		return categoryIco;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public Date getDate() {
		return date;
	}
	public String getPackName() {
		return packName;
	}
	public Map<String, String> getStickers() {
		return stickers;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.packName);
		dest.writeParcelable(this.categoryIco, flags);
		// A null map is written as count 0, so the reader loops zero times.
		dest.writeInt(stickers == null ? 0 : stickers.size());
		if (stickers != null) {
			for (Map.Entry<String, String> me : stickers.entrySet()) {
				dest.writeString(me.getKey());
				dest.writeString(me.getValue());
			}
		}
	}

}
