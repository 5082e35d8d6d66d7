// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads), which is not served here; written from the
// app's calls. A loaded native ad.
package com.yandex.mobile.ads.nativeads;

public interface NativeGenericAd {

    void setAdEventListener(NativeAdEventListener listener);
}
