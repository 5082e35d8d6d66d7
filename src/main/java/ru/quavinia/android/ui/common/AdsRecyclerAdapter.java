/*
 * Base RecyclerView adapter that mixes native ad rows into a list of items. While ads are on, each
 * run of adInterval item rows is followed by one ad row, and subclasses map rows to items or ads
 * with isAdPosition, getAdIndex and getAdCount. AdViewHolder asks a NativeAdLoader for one ad at a
 * time and keeps its banner hidden until an ad arrives. Each loaded ad is stored in the shared
 * adViews map, so a later bind with the same key reuses it instead of loading again. Ad events go
 * to analytics with the holder's last bound position.
 */
package ru.quavinia.android.ui.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAdEventListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdLoaderConfiguration;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAd;
import com.yandex.mobile.ads.nativeads.NativeContentAd;
import com.yandex.mobile.ads.nativeads.NativeGenericAd;
import com.yandex.mobile.ads.nativeads.template.NativeBannerView;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.analytic.YandexMetricaHelper;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.twentyfouropen.android.R;

/**
 * Базовый класс для адаптера с показом тизеров
 */
public abstract class AdsRecyclerAdapter<T> extends BaseAdapter<T, RecyclerView.ViewHolder> {

  /**
   * Shared by every AdViewHolder of this adapter. It is keyed by the position value that was
   * passed to bindAd when the request started, and it is cleared only when setItems receives null.
   */
  private Map<Integer, NativeGenericAd> adViews = new Hashtable<>();
  private final int adInterval;
  private boolean adsEnabled;

  protected AdsRecyclerAdapter(int adInterval, boolean enableAds) {
    this.adInterval = adInterval;
    this.adsEnabled = enableAds;
  }

  public void setAdsEnabled(boolean enable) {
    // Turning ads on or off shifts the rows, so the whole list is rebound, but only when the flag
    // actually changes.
    boolean isDirty = adsEnabled != enable;
    adsEnabled = enable;

    if (isDirty) {
      notifyDataSetChanged();
    }
  }

  protected static View inflate(int id, ViewGroup parent) {
    return LayoutInflater.from(parent.getContext())
            .inflate(id, parent, false);
  }

  @Override
  public void setItems(List<T> items) {
    // Only a null list drops cached ads. A new non-null list keeps them under their old keys.
    if (items == null) {
      adViews.clear();
    }
    super.setItems(items);
  }

  protected int getAdCount() {
    int itemCount = items == null ? 0 : items.size();
    // One ad per full run of adInterval items: 10 items with adInterval 3 give 10 / 3 = 3 ads.
    // adInterval must be positive while ads are enabled, since it is a divisor here and below.
    return adsEnabled ? itemCount / adInterval : 0;
  }

  protected int getAdIndex(int position) {
    // Counts the complete item-plus-ad blocks before the row. With adInterval 3, row 7 gives 7 / 4
    // = 1, which is the second ad. Returns 0 when ads are off.
    return adsEnabled ? position / (adInterval + 1) : 0;
  }

  protected NativeGenericAd getAd(int index) {
    return adViews.get(index);
  }

  public boolean isAdPosition(int position) {
    // Each block of adInterval item rows ends with an ad row, so with adInterval 3 the ad rows are
    // 3, 7 and 11.
    return adsEnabled && (position % (adInterval + 1) == adInterval);
  }

  /**
   * Ad row holder that is also its own load and event listener, so loader callbacks update this
   * holder's banner directly.
   */
  public class AdViewHolder extends RecyclerView.ViewHolder implements NativeAdLoader.OnLoadListener, NativeAdEventListener {

    NativeBannerView adView;
    private NativeAdLoader adLoader;
    /**
     * The last position given to bindAd. It is used to rebind after a load and as the position in
     * analytics events.
     */
    private int position;
    /**
     * Position whose ad request is in flight, or -1 when none. This keeps each holder to one
     * request at a time.
     */
    private int loadingPosition = -1;

    public AdViewHolder(View view) {
      super(view);
      adView = view.findViewById(R.id.ad);
      NativeAdLoaderConfiguration configuration = new NativeAdLoaderConfiguration.Builder("YOUR_YANDEX_AD_UNIT_ID", true).setImageSizes("medium").build();
      // When YandexMetricaHelper.isEnabled() is false, no loader is made, so bindAd with no cached
      // ad only hides the banner.
      if (YandexMetricaHelper.isEnabled()) {
        adLoader = new NativeAdLoader(adView.getContext(), configuration);
        adLoader.setOnLoadListener(this);
      }
    }

    public void bindAd(NativeGenericAd ad, int position) {
      // Stored even while a request for another position is pending, so the load callbacks rebind
      // whatever position the holder shows now.
      this.position = position;
      // No cached ad: request one unless a request is already pending, and keep the banner hidden
      // until a load callback binds the result.
      if (ad == null) {
        if (adLoader != null && loadingPosition == -1) {
          loadingPosition = position;
          adLoader.loadAd(AdRequest.builder().build());
        }
        adView.setVisibility(View.GONE);
      } else {
        ad.setAdEventListener(this);
        adView.setAd(ad);
        adView.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void onAdClosed() {
      AnalyticsUtils.logEvent("yad_closed", Param.ofLong("position", position));
    }

    @Override
    public void onAdFailedToLoad(AdRequestError adRequestError) {
      AnalyticsUtils.logEvent("yad_failed_to_load");
      // If the holder was rebound while loading, the current position is bound again. That bind
      // may start a fresh request, since loadingPosition is now -1. Otherwise the banner stays
      // hidden.
      int failedPosition = loadingPosition;
      loadingPosition = -1;
      if (failedPosition != position) {
        bindAd(adViews.get(position), position);
      } else {
        adView.setVisibility(View.GONE);
      }
    }

    private void storeLoadedAd(NativeGenericAd ad) {
      // The ad is stored under the position that was requested, not the current one. If the holder
      // has moved on, bindAd then shows the cached ad for the new position or requests one.
      int loadedPosition = loadingPosition;
      loadingPosition = -1;
      adViews.put(loadedPosition, ad);
      bindAd(adViews.get(position), position);
    }

    @Override
    public void onAdLeftApplication() {
      AnalyticsUtils.logEvent("yad_left_app", Param.ofLong("position", position));
    }

    @Override
    public void onAdOpened() {
      AnalyticsUtils.logEvent("yad_opened", Param.ofLong("position", position));
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
      AnalyticsUtils.logEvent("yad_loaded", Param.ofString("content", "app_install"));
      // Stored under the requested position before binding, so a later rebind of that position
      // finds the ad without a new request.
      storeLoadedAd(nativeAppInstallAd);
    }

    @Override
    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
      AnalyticsUtils.logEvent("yad_loaded", Param.ofString("content", "content"));
      storeLoadedAd(nativeContentAd);
    }
  }
}
