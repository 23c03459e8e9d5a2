// Stand-in for the Chitika ad SDK's banner view: a plain view that loads no ad.
package com.chitika.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ChitikaView extends View {

	public ChitikaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setClient(String client) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd() {
	}

	public void destroy() {
	}
}
