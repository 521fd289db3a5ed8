// Stand-in for the ad SDK, which is not served here: an ad service is not rebuilt, and this shows nothing.
package com.yandex.mobile.ads.common;

/** A request for an ad of one ad unit. */
public class AdRequestConfiguration {
    private final String adUnitId;

    private AdRequestConfiguration(String adUnitId) {
        // Kept but never read. The SDK requests ads for this unit.
        this.adUnitId = adUnitId;
    }

    public static class Builder {
        private final String adUnitId;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public AdRequestConfiguration build() {
            return new AdRequestConfiguration(adUnitId);
        }
    }
}
