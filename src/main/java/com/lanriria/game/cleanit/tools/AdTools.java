/*
 * Builds plain ad requests and limits how often interstitial ads may show, using one process-wide
 * timestamp.
 */
package com.lanriria.game.cleanit.tools;

import com.google.android.gms.ads.AdRequest;

public class AdTools {
	
	public static final long LIMIT_INTERSTITIAL = 240L * 1000000000L; // 4 minutes

	public static AdRequest newAdRequest() {
		AdRequest.Builder builder = new AdRequest.Builder();
		return builder.build();
	}

	/*************************************************************************
	 * Interstitial
	 *************************************************************************/

	private static long sLastInterstitial = 0;
	
	/**
	 * The first call only starts the clock and returns false; later calls return true, restarting
	 * the clock, once over 240 s has passed since then.
	 */
	public static boolean canShowInterstitial() {
		boolean result = false;
		long current = System.nanoTime();
		
		if (sLastInterstitial == 0) sLastInterstitial = current;
		else if (current - sLastInterstitial > LIMIT_INTERSTITIAL) {
			sLastInterstitial = current;
			result = true;
		}
		
		return result;
	}
}
