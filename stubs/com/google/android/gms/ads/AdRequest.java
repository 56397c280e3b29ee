/*
 * Stand-in written for this project (stubs/): the ad service is not rebuilt.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
