package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.vo.UrlPattern;

/**
 * Routing rules of the web shell ("util#get-url-patterns") and the script run after each page load.
 */
public class UrlPatterns {
    @SerializedName("patterns")
    private List<UrlPattern> patterns;

    @SerializedName("embed_js")
    private String embedJs;

    public List<UrlPattern> getPatterns() {
        return patterns;
    }

    public String getEmbedJs() {
        return embedJs;
    }
}
