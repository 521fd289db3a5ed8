// Stand-in for the ad SDK, which is not served here: an ad service is not rebuilt, and this shows nothing.
package com.yandex.mobile.ads.common;

/** What is known of an ad's impression. */
public class ImpressionData {
}
