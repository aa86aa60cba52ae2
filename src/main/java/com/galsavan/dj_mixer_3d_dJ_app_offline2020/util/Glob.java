package com.galsavan.dj_mixer_3d_dJ_app_offline2020.util;

/**
 * Values handed between screens: the mixer puts the saved recording's path here before it
 * starts ShareActivity, whose intent carries no extras.
 */
public class Glob
{
	/**
	 * Static only, so it is null again if the process restarts before sharing.
	 */
	public static String recordingPath;
}
