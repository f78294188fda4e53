// Stand-in for the Google Mobile Ads SDK's AdSize, which no registry here serves.
package com.google.android.gms.ads;

public final class AdSize {
	/** The banner that fits the screen's width. */
	public static final AdSize SMART_BANNER = new AdSize();

	/**
	 * Holds no dimensions, unlike the SDK's AdSize, which reports getWidth and getHeight.
	 */
	private AdSize() {
	}
}
