// Stand-in for the ad SDK, which is not served here: an ad service is not rebuilt, and this shows nothing.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

/** A loaded ad: show() reports it shown and at once dismissed, so the caller's reload path runs. */
public class InterstitialAd {
    private InterstitialAdEventListener listener;

    public void setAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is ignored. The SDK shows the ad over it.
     */
    public void show(Activity activity) {
        InterstitialAdEventListener current = listener;
        if (current != null) {
            current.onAdShown();
            current.onAdDismissed();
        }
    }
}
