/*
 * Stand-in written for this project (stubs/): the ad service is not rebuilt. The banner shows
 * nothing and asks nothing of any network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private AdSize adSize;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Does nothing here, unlike the real AdView, which requests an ad over the network.
	 */
	public void loadAd(AdRequest request) {
	}

	/** Takes no room: there is no ad to show. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}
}
