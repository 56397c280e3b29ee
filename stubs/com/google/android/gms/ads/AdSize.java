/*
 * Stand-in written for this project (stubs/): the ad service is not rebuilt.
 */
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * Carries no width or height, unlike the real BANNER of 320 by 50 dp.
	 */
	public static final AdSize BANNER = new AdSize();
}
