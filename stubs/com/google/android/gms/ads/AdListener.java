package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's listener (the ad service is not rebuilt here); the stand-in
 * InterstitialAd never loads an ad, so onAdLoaded() is never called.
 */
public abstract class AdListener
{
	public void onAdLoaded()
	{
	}
}
