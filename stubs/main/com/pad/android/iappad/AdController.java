// Stand-in for the LeadBolt ad SDK's controller: it loads no ad and only logs the calls.
package com.pad.android.iappad;

import android.app.Activity;
import android.util.Log;

public class AdController {

	private String sectionId;

	public AdController(Activity activity, String sectionId) {
		this.sectionId = sectionId;
	}

	public void loadAd() {
		Log.i("LeadBolt", "ad " + sectionId);
	}

	public void destroyAd() {
	}
}
