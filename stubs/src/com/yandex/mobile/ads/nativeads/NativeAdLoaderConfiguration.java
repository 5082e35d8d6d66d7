// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads), which is not served here; written from the
// app's calls. Which ad unit a NativeAdLoader asks for.
package com.yandex.mobile.ads.nativeads;

public final class NativeAdLoaderConfiguration {

    private final String blockId;

    private NativeAdLoaderConfiguration(Builder builder) {
        blockId = builder.blockId;
    }

    public String getBlockId() {
        return blockId;
    }

    public static final class Builder {

        private final String blockId;

        public Builder(String blockId, boolean shouldLoadImagesAutomatically) {
            this.blockId = blockId;
        }

        // No ad is loaded, so there are no images to size.
        public Builder setImageSizes(String... imageSizes) {
            return this;
        }

        public NativeAdLoaderConfiguration build() {
            return new NativeAdLoaderConfiguration(this);
        }
    }
}
