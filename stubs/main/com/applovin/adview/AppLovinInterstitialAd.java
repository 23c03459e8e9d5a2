// Stand-in for the AppLovin ad SDK's interstitial: it shows no ad and only logs the call.
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

public class AppLovinInterstitialAd {

	public static void show(Activity activity) {
		Log.i("AppLovin", "interstitial for " + activity.getClass().getSimpleName());
	}
}
