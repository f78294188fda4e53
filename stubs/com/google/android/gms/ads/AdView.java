// Stand-in for the Google Mobile Ads SDK's AdView, which no registry here serves:
// a plain empty View that keeps what the app sets on it; it shows and fetches no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Extends View, whereas the SDK's AdView is a ViewGroup through BaseAdView.
 */
public class AdView extends View {
	private AdSize adSize;
	private String adUnitId;
	private AdRequest request;
	private boolean destroyed;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Overwrites a size set before, whereas the SDK's AdView throws IllegalStateException on a
	 * second setAdSize.
	 */
	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public void destroy() {
		destroyed = true;
	}
}
