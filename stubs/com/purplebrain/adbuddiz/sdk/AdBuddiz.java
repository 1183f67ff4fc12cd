package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

/**
 * Stand-in for the interstitial ad service: it keeps the publisher key and caches no ad.
 */
public class AdBuddiz {
	static String publisherKey;

	public static void setPublisherKey(String key) {
		publisherKey = key;
	}

	public static void cacheAds(Activity activity) {
	}
}
