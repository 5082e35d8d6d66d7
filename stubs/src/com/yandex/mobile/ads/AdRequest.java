// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads), which is not served here; written from the
// app's calls. An ad request; it carries nothing, since no ad is ever loaded.
package com.yandex.mobile.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
