/*
 * Runs DjMixerActivity and EqualizerView under Robolectric, with a shadow equalizer that reports a
 * level range of -1500..1500 mB and a band count a test can change. One test checks that the mixer
 * hides both EQ buttons when the band count is not 5. The other test opens deck B's equalizer from
 * the mixer and moves a band bar. It then checks that the level lands on the equalizer stored for
 * deck B's session and stays there after the screen closes.
 */
package com.galsavan.dj_mixer_3d_dJ_app_offline2020.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.galsavan.dj_mixer_3d_dJ_app_offline2020.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerViewTest.RangedEqualizer.class)
public class EqualizerViewTest
{
	/**
	 * Robolectric's equalizer, with a band level range of -1500..1500 mB in place of 0..0 and the
	 * number of bands that a test gives it.
	 */
	@Implements(Equalizer.class)
	public static class RangedEqualizer extends ShadowEqualizer
	{
		/**
		 * This field is static and shared by every test in the class, so a test that changes it
		 * puts 5 back once its activity is built.
		 */
		static short bands = 5;

		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter)
		{
			// The parameter id is the first int of the buffer. Reading it from a duplicate set to
			// native order leaves the caller's buffer order unchanged.
			switch (parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0))
			{
				case Equalizer.PARAM_NUM_BANDS:
					return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(0, bands));
				case Equalizer.PARAM_LEVEL_RANGE:
					// The range is two native-order shorts, minimum then maximum, in millibels.
					return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort(0, (short) -1500).putShort(2, (short) 1500));
				default:
					// Any other parameter, such as a band level, gets Robolectric's default
					// answer.
					return super.getDefaultParameter(parameter);
			}
		}
	}

	@Before
	public void setUp()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	@Test
	public void eqButtonsHideUnlessTheDeviceHasFiveBands()
	{
		RangedEqualizer.bands = 4;
		DjMixerActivity activity = Robolectric.buildActivity(DjMixerActivity.class).setup().get();
		RangedEqualizer.bands = 5;
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_eqA).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_eqB).getVisibility());
	}

	@Test
	public void eqBOpensTheEqualizerOfDeckBWhileTheDecksPlayOn()
	{
		ActivityController<DjMixerActivity> mixer = Robolectric.buildActivity(DjMixerActivity.class).setup();
		DjMixerActivity activity = mixer.get();
		MediaPlayer deckB = DjMixerActivity.deckPlayers[1];
		activity.findViewById(R.id.iv_playB).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

		// The EQ button is clicked rather than touched, since it acts on a click.
		activity.findViewById(R.id.btn_eqB).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(EqualizerView.class.getName(), intent.getComponent().getClassName());
		// A default of -1 makes the check fail if the pack-prefixed session extra is missing.
		assertEquals(deckB.getAudioSessionId(), intent.getIntExtra(DjMixerActivity.pack + "audioSessionId", -1));
		mixer.pause();
		// Pausing the mixer while the equalizer is open must leave deck B playing.
		assertTrue(deckB.isPlaying());

		ActivityController<EqualizerView> screen = Robolectric.buildActivity(EqualizerView.class, intent).setup();
		LinearLayout bands = screen.get().findViewById(R.id.eq_bands);
		// Each band adds a label and then a bar, so 5 bands give 10 children, and band 2's bar is
		// child 2 × 2 + 1 = 5.
		assertEquals(5 * 2, bands.getChildCount());
		SeekBar band2 = (SeekBar) bands.getChildAt(2 * 2 + 1);
		// The maximum is 1500 − (−1500) = 3000; progress 1500 is a band level of 0 shifted up by
		// 1500.
		assertEquals(3000, band2.getMax());
		assertEquals(1500, band2.getProgress());
		band2.setProgress(2500);

		Equalizer equalizer = EqualizerView.equalizers.get(deckB.getAudioSessionId());
		assertTrue(equalizer.getEnabled());
		// Progress 2500 plus the minimum of −1500 gives 1000 mB.
		assertEquals(1000, equalizer.getBandLevel((short) 2));

		// Back closes it with no result data; the level stays on the deck.
		screen.get().onBackPressed();
		assertTrue(screen.get().isFinishing());
		assertNull(shadowOf(screen.get()).getResultIntent());
		screen.pause().stop().destroy();
		// The equalizer stays in the static map after the screen is destroyed, so its level is
		// kept.
		assertEquals(1000, equalizer.getBandLevel((short) 2));

		shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		mixer.resume();
		mixer.pause();
		// After the cancelled result comes back, the mixer's next pause stops deck B again.
		assertFalse(deckB.isPlaying());
	}
}
