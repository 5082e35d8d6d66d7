// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads), which is not served here; written from the
// app's calls. Events of a shown native ad.
package com.yandex.mobile.ads.nativeads;

public interface NativeAdEventListener {

    void onAdClosed();

    void onAdLeftApplication();

    void onAdOpened();
}
