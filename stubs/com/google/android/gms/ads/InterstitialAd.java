package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's interstitial ad (the ad service is not rebuilt here): loadAd() asks
 * no server, so no ad ever loads, the listener is never called, isLoaded() stays false and show()
 * has nothing to show.
 */
public class InterstitialAd
{
	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdListener(AdListener adListener)
	{
	}

	public void loadAd(AdRequest adRequest)
	{
	}

	public boolean isLoaded()
	{
		// Always false, unlike the SDK's.
		return false;
	}

	public void show()
	{
	}
}
