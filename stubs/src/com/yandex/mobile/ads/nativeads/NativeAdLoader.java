// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads), which is not served here; written from the
// app's calls. The ad service is not rebuilt: every request ends in onAdFailedToLoad, posted to the main thread,
// so the app's lists show without ad rows.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;

public class NativeAdLoader {

    private static final int ERROR_CODE_NO_FILL = 4;

    private final NativeAdLoaderConfiguration configuration;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnLoadListener listener;

    public NativeAdLoader(Context context, NativeAdLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final AdRequestError error = new AdRequestError(ERROR_CODE_NO_FILL,
                "No ad for " + configuration.getBlockId() + ": the ad service is not available");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(error);
                }
            }
        });
    }

    public interface OnLoadListener {

        void onAdFailedToLoad(AdRequestError error);

        void onAppInstallAdLoaded(NativeAppInstallAd ad);

        void onContentAdLoaded(NativeContentAd ad);
    }
}
