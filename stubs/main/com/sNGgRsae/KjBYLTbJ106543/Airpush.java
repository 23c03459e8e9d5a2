// Stand-in for the Airpush ad SDK: it pushes no notification and shows no ad, only logs the calls.
package com.sNGgRsae.KjBYLTbJ106543;

import android.content.Context;
import android.util.Log;

public class Airpush {

	public Airpush(Context context) {
	}

	public void startPushNotification(boolean test) {
		Log.i("Airpush", "push notification");
	}

	public void startIconAd() {
		Log.i("Airpush", "icon ad");
	}

	public void startSmartWallAd() {
		Log.i("Airpush", "smart wall ad");
	}
}
