// Stand-in for the ad SDK, which is not served here: an ad service is not rebuilt, and this shows nothing.
package com.yandex.mobile.ads.common;

/** Why an ad could not be loaded. */
public class AdRequestError {
}
