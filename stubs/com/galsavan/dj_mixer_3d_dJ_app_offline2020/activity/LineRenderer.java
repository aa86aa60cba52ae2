package com.galsavan.dj_mixer_3d_dJ_app_offline2020.activity;

import android.graphics.Paint;

/**
 * Stand-in for the waveform line renderer (a renderer, not rebuilt here): it takes the paints
 * and the flag that the mixer hands it and draws nothing.
 */
public class LineRenderer
{
	public LineRenderer(Paint backPaint, Paint frontPaint, boolean cycleColor)
	{
	}
}
