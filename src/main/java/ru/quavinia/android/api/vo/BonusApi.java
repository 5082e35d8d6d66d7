package ru.quavinia.android.api.vo;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import ru.quavinia.android.vo.Bonus;

/**
 * Bonus offer as the server sends it (configuration, comet "bonus-status"), with the same keys as
 * the bonus part of "pay/cash".
 */
public class BonusApi {
    @SerializedName("bonus_id")
    private String id;
    @SerializedName("bonus_coef")
    private Integer coef;
    @SerializedName("bonus_left")
    private Integer left;
    @SerializedName("bonus_title")
    private String title;
    @SerializedName("bonus_is_personal")
    private Boolean personal;
    @SerializedName("bonus_image_url")
    private Uri imageUrl;
    @SerializedName("bonus_is_show_popup")
    private Boolean showPopup;

    public String getId() {
        return id;
    }

    public Boolean getShowPopup() {
        return showPopup;
    }

    /**
     * The time left is in seconds from now; for example, 3600 gives an expiry one hour after the
     * call.
     */
    public Bonus toBonus() {
        Date expire = null;
        if (left != null) {
            expire = new Date(System.currentTimeMillis() + left * 1000L);
        }
        return new Bonus(id, coef, expire, title, imageUrl, personal);
    }
}
