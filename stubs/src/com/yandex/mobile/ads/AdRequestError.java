// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads), which is not served here; written from the
// app's calls. The reason an ad request failed.
package com.yandex.mobile.ads;

public final class AdRequestError {

    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return code + ": " + description;
    }
}
