// Stand-in for the Google Mobile Ads SDK's AdSize, which no registry here serves.
package com.google.android.gms.ads;

public final class AdSize {
	/** The banner size, under the name the app calls. */
	public static final AdSize g = new AdSize();

	private AdSize() {
	}
}
