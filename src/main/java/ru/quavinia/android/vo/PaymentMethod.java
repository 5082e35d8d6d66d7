/*
 * Holds one alternative payment method, filled by Gson from the keys page_url, title and icon_url
 * or built directly with the constructor; the getters hand back the fields as stored.
 */
package ru.quavinia.android.vo;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

/**
 * Alternative payment method; code is the site path of its payment page.
 */
public class PaymentMethod {
    @SerializedName("page_url")
    private String code;
    @SerializedName("title")
    private String title;
    @SerializedName("icon_url")
    private Uri icon;

    public PaymentMethod(String code, String title, Uri icon) {
        this.code = code;
        this.title = title;
        this.icon = icon;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public Uri getIcon() {
        return icon;
    }
}
