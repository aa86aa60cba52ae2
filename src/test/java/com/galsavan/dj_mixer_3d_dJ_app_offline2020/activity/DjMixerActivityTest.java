/*
 * Runs DjMixerActivity under Robolectric by touching its views and moving its seek bars, then
 * checks the deck players, loop players, sound pools and images the activity leaves behind. setUp
 * gives every player a 10 s clip and builds the activity from the launch intent. The helpers read
 * players from the activity's static arrays and read state from shadows. Time moves only when
 * play() idles the main looper, so positions and finished seeks are checked after that call.
 */
package com.galsavan.dj_mixer_3d_dJ_app_offline2020.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.galsavan.dj_mixer_3d_dJ_app_offline2020.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DjMixerActivityTest
{
	ActivityController<DjMixerActivity> controller;
	DjMixerActivity activity;

	@Before
	public void setUp()
	{
		// Every data source reports a 10000 ms duration and no prepare delay, so players can start
		// and seek without real audio files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// Started as Android starts the app: the launch intent that the manifest names.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.galsavan.dj_mixer_3d_dJ_app_offline2020");
		// setup() runs create, start, postCreate and resume and makes the activity visible, so the
		// decks exist before any test touches a view.
		controller = Robolectric.buildActivity(DjMixerActivity.class, launch).setup();
		activity = controller.get();
	}

	/**
	 * Sends only an ACTION_DOWN at (0,0), so it reaches handlers that react to the touch itself; a
	 * click listener would not fire without a matching up event.
	 */
	void touch(int id)
	{
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/**
	 * Reads the static array on each call, so a test sees a player that has replaced an earlier
	 * one, as after a track is loaded from a URL.
	 */
	static MediaPlayer deck(int i)
	{
		return DjMixerActivity.deckPlayers[i];
	}

	/**
	 * The left channel volume stands for the deck's volume in every assertion.
	 */
	static float volume(MediaPlayer player)
	{
		return shadowOf(player).getLeftVolume();
	}

	/**
	 * Returns the resource id the view's current drawable was made from, so image swaps can be
	 * compared with R.drawable ids.
	 */
	int imageOf(int id)
	{
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Lets the players run for a while, then runs what is due, such as a finished seek. */
	static void play(int ms)
	{
		// idleFor(0) still runs tasks that are already due, and the stop and sync tests depend on
		// this after a seek to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void startsFullScreenWithDecksAtTheirStartVolumes()
	{
		assertEquals(DjMixerActivity.class.getName(), controller.getIntent().getComponent().getClassName());
		// A nonzero masked value means the window was set to FLAG_FULLSCREEN.
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Levels at 85% and 15% of 15, crossfader in the middle.
		assertEquals(12 / 15f * 0.5f, volume(deck(0)), 1e-6);
		// The expected values work out to 0.4 for deck A and about 0.0667 for deck B: 12/15 = 0.8
		// and 2/15 ≈ 0.133, each halved by the centred crossfader.
		assertEquals(2 / 15f * 0.5f, volume(deck(1)), 1e-6);
		assertFalse(deck(0).isPlaying());
		// Robolectric's equalizer has 5 bands, so the EQ buttons stay.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_eqA).getVisibility());
	}

	@Test
	public void playTogglesTheDeckItsImageAndTheRecordSpin()
	{
		touch(R.id.iv_playB);
		assertTrue(deck(1).isPlaying());
		assertFalse(deck(0).isPlaying());
		assertEquals(R.drawable.s_pause, imageOf(R.id.iv_playB));
		Animation spin = activity.findViewById(R.id.iv_record2).getAnimation();
		// START_ON_FIRST_FRAME is the start time of an animation that has been started but not yet
		// drawn.
		assertEquals(Animation.START_ON_FIRST_FRAME, spin.getStartTime());

		touch(R.id.iv_playB);
		assertFalse(deck(1).isPlaying());
		assertEquals(R.drawable.pl, imageOf(R.id.iv_playB));
		// Long.MIN_VALUE is the start time of a cancelled Animation, so the same spin object is
		// checked as stopped.
		assertEquals(Long.MIN_VALUE, spin.getStartTime());
	}

	@Test
	public void stopPausesAndRewinds()
	{
		touch(R.id.iv_playA);
		play(500);
		assertTrue(deck(0).getCurrentPosition() >= 500);

		touch(R.id.iv_stopA);
		// Lets the seek back to 0 complete before the position is read.
		play(0);
		assertFalse(deck(0).isPlaying());
		assertEquals(0, deck(0).getCurrentPosition());
		assertEquals(R.drawable.pl, imageOf(R.id.iv_playA));
	}

	@Test
	public void crossfaderAndLevelsSetEachDecksVolume()
	{
		SeekBar crossfader = activity.findViewById(R.id.sb_AB_volume);
		SeekBar levelB = activity.findViewById(R.id.sb_levelB_volume);
		touch(R.id.iv_playB);

		// At full right, deck A is silenced and deck B plays at its own level of 2/15.
		crossfader.setProgress(100);
		assertEquals(0f, volume(deck(0)), 1e-6);
		assertEquals(2 / 15f, volume(deck(1)), 1e-6);
		// Moving the crossfader must not pause the deck that is playing.
		assertTrue(deck(1).isPlaying());

		// At 25, deck A gets 0.75 of its level (12/15 × 0.75 = 0.6) and deck B gets 0.25 of its
		// level (2/15 × 0.25 ≈ 0.0333).
		crossfader.setProgress(25);
		assertEquals(12 / 15f * 0.75f, volume(deck(0)), 1e-6);
		assertEquals(2 / 15f * 0.25f, volume(deck(1)), 1e-6);

		// Level B at 15 of 15 is full level, so only the crossfader's 0.25 is left.
		levelB.setProgress(15);
		assertEquals(0.25f, volume(deck(1)), 1e-6);
		((SeekBar) activity.findViewById(R.id.sb_levelA_volume)).setProgress(0);
		assertEquals(0f, volume(deck(0)), 1e-6);
	}

	@Test
	public void loopPadTogglesItsLoopingPlayer()
	{
		// The third loop pad drives index 2 of the loop array.
		MediaPlayer loop = DjMixerActivity.loopPlayers[2];
		touch(R.id.iv_loop3);
		assertTrue(loop.isPlaying());
		assertTrue(loop.isLooping());
		assertEquals(R.drawable.btn_loop_on, imageOf(R.id.iv_loop3));
		assertFalse(DjMixerActivity.loopPlayers[0].isPlaying());

		play(300);
		touch(R.id.iv_loop3);
		play(0);
		assertFalse(loop.isPlaying());
		assertEquals(0, loop.getCurrentPosition());
		assertEquals(R.drawable.btn_loop_off, imageOf(R.id.iv_loop3));
	}

	@Test
	public void fxStepsWrapAndPlayAtThePitch()
	{
		Button fx = activity.findViewById(R.id.btn_fx);
		ShadowSoundPool pool = shadowOf(activity.fxSoundPool);

		// Stepping left from the first effect is expected to wrap to the last one, FX 14; the two
		// right steps below wrap from 14 through 1 to 2.
		touch(R.id.iv_fx_left);
		assertEquals("FX 14", fx.getText().toString());
		((SeekBar) activity.findViewById(R.id.sb_pitch_fx)).setProgress(75);
		touch(R.id.btn_fx);
		assertEquals(1, pool.getResourcePlaybacks(R.raw.fx14).size());
		assertEquals(1.51f, pool.getResourcePlaybacks(R.raw.fx14).get(0).rate, 1e-6);

		touch(R.id.iv_fx_right);
		touch(R.id.iv_fx_right);
		assertEquals("FX 2", fx.getText().toString());
		touch(R.id.btn_fx);
		assertTrue(pool.wasResourcePlayed(R.raw.fx2));
	}

	@Test
	public void scratchPlaysOnlyWhileItsDeckPlays()
	{
		ShadowSoundPool poolA = shadowOf(activity.scratchPoolA);
		// Deck A is idle here, so touching its record must not play a scratch.
		touch(R.id.iv_record1);
		assertFalse(poolA.wasResourcePlayed(R.raw.scratch3));

		touch(R.id.iv_playA);
		touch(R.id.iv_record1);
		assertTrue(poolA.wasResourcePlayed(R.raw.scratch3));
		// Deck B is still idle, so its record stays silent while deck A plays.
		touch(R.id.iv_record2);
		assertFalse(shadowOf(activity.scratchPoolB).wasResourcePlayed(R.raw.scratch4));
	}

	@Test
	public void syncRestartsWhatPlaysFromTheStart()
	{
		touch(R.id.iv_playA);
		play(400);
		touch(R.id.iv_loop1);
		play(300);

		// Deck A has played for 700 ms and loop 1 for 300 ms; sync must put both back at 0 and
		// keep them playing, while idle deck B stays stopped.
		touch(R.id.btn_sync);
		play(0);
		assertTrue(deck(0).isPlaying());
		assertEquals(0, deck(0).getCurrentPosition());
		assertTrue(DjMixerActivity.loopPlayers[0].isPlaying());
		assertEquals(0, DjMixerActivity.loopPlayers[0].getCurrentPosition());
		assertFalse(deck(1).isPlaying());
	}

	@Test
	public void urlResultLoadsTheTrackIntoTheSelectedDeck()
	{
		touch(R.id.iv_playA);
		MediaPlayer old = deck(0);
		// Request code 1 with a "url" extra must swap in a new player for deck A on that path. The
		// new player keeps playing because the deck was playing, loops, and keeps the 12/15 level
		// at the centred crossfader.
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("url", "/sdcard/Music/track.mp3"));

		assertNotSame(old, deck(0));
		assertEquals(DataSource.toDataSource("/sdcard/Music/track.mp3"), shadowOf(deck(0)).getDataSource());
		assertTrue(deck(0).isPlaying());
		assertTrue(deck(0).isLooping());
		assertEquals(12 / 15f * 0.5f, volume(deck(0)), 1e-6);

		// A deck that was idle takes the track without starting.
		touch(R.id.iv_playA);
		// The touch above paused deck A, so this second result loads the track without starting
		// it.
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("url", "/sdcard/Music/c.mp3"));
		assertFalse(deck(0).isPlaying());
	}

	@Test
	public void pauseAndResumeRestartOnlyWhatWasPlaying()
	{
		touch(R.id.iv_playB);
		touch(R.id.iv_loop2);
		// Pausing the activity must stop both the deck and the loop that were playing.
		controller.pause();
		assertFalse(deck(1).isPlaying());
		assertFalse(DjMixerActivity.loopPlayers[1].isPlaying());

		// Resume restarts only what pause stopped, so deck A stays idle.
		controller.resume();
		assertTrue(deck(1).isPlaying());
		assertTrue(DjMixerActivity.loopPlayers[1].isPlaying());
		assertFalse(deck(0).isPlaying());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// After destroy, the static slot for deck B is expected to be null.
		controller.pause().stop().destroy();
		assertNull(deck(1));
	}
}
