/*
 * Runs a two-deck DJ mixing screen with two looping beat players, six loop players that can be
 * switched on and off, scratch and effect sounds from sound pools, a crossfader with a level bar
 * for each deck, and a microphone recorder. init builds every player and pool, finds the views and
 * sends touches to onTouch and seek bar moves to onProgressChanged, which call play, stop, sync
 * and the volume helpers. The deck, loop and was-playing arrays are static, so they outlive a
 * single instance. For that reason init first releases whatever they still hold, onPause records
 * which players were running and onResume restarts them. Recording starts from the start button
 * once permissions are granted, a 100 ms ticker updates the timer, and stopRecording hands the
 * saved file path to ShareActivity.
 */
package com.galsavan.dj_mixer_3d_dJ_app_offline2020.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.media.audiofx.Equalizer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galsavan.dj_mixer_3d_dJ_app_offline2020.R;
import com.galsavan.dj_mixer_3d_dJ_app_offline2020.util.Glob;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DjMixerActivity extends Activity
		implements
		SoundPool.OnLoadCompleteListener,
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DialogInterface.OnClickListener
{

	// Recording
	public MediaRecorder mRecorder;
	/**
	 * Never assigned here; the recording location is kept in mOutputFile instead.
	 */
	private String outputFile = null;
	/**
	 * Elapsed-realtime moment recording began, read by tick to compute the shown time and set to 0
	 * by stopRecording.
	 */
	public long mStartTime;
	private ImageView start, stop;

	/**
	 * File chosen by getOutputFile when recording starts. It is set to null if prepare fails, and
	 * stopRecording uses that null to tell the user no recording was started.
	 */
	public File mOutputFile;
	public Handler mHandler = new Handler();
	/**
	 * The runnable reposts itself 100 ms ahead before calling tick, so the timer keeps updating
	 * until removeCallbacks in stopRecording or onDestroy breaks the chain.
	 */
	public Runnable mTickExecutor = new Runnable()
	{
		@Override
		public void run()
		{
			mHandler.postDelayed(mTickExecutor, 100);
			tick();
		}
	};


	private final String LOG_TAG = "myLogs";

	private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2000;
	private static final String TAG = "TAG";

	/**
	 * Index 0 is deck A and index 1 is deck B throughout the volume, play and stop code. Being
	 * static, the array is shared by every instance of the activity.
	 */
	static MediaPlayer deckPlayers[] = new MediaPlayer[2];
	/**
	 * Set by onPause for each deck it paused and cleared by onResume after restarting that deck.
	 */
	static boolean[] deckWasPlaying = new boolean[2];
	int beatResIds[] =
			{
					R.raw.record1_beat, R.raw.record2_beat
			};
	ImageView recordImageA, recordImageB;
	SeekBar abVolumeBar, levelABar, levelBBar, pitchFxBar;
	/**
	 * maxVolume is the system music stream's maximum volume and is the top of both level bars.
	 * crossRange is derived from it as maxVolume * 2 + 1, for example 31 when the maximum is 15.
	 */
	int crossRange, maxVolume;

	/**
	 * Stream id returned by the last fxSoundPool.play, which later setRate calls target.
	 */
	int fxStreamId;
	ImageView[] recordViews = new ImageView[2];
	ImageView[] deckViews = new ImageView[2];
	final int recordViewIds[] =
			{
					R.id.iv_record1, R.id.iv_record2
			};

	Button fxButton;

	/**
	 * Position in fxNames and fxResIds of the selected effect. It wraps around in both directions
	 * in onTouch.
	 */
	int fxIndex = 0;
	/**
	 * equalizerOpen is true while the equalizer screen launched by eqA or eqB is in front, and it
	 * stops onPause from pausing any player.
	 */
	boolean equalizerOpen, trackReady = true;
	InterstitialAd mInterstitialAd;

	Handler resumeHandler = new Handler();

	/**
	 * Deck that onActivityResult reloads from the returned url.
	 */
	int selectedDeck = 0;

	String musicNames[];

	private String url;
	private String mFileName;
	int scratch3SoundId;
	int scratch4SoundId;
	ImageView playAButton;
	ImageView stopAButton;
	ImageView playBButton;
	ImageView stopBButton;
	ImageView loadAButton;
	ImageView loadBButton;
	ImageView fxLeftButton;
	ImageView fxRightButton;
	ImageView syncButton;
	LinearLayout backLayout;
	AudioManager audioManager;
	Animation rotateAnimA;
	Animation rotateAnimB;
	SoundPool scratchPoolA;
	SoundPool scratchPoolB;
	int fxSoundId;

	SoundPool fxSoundPool;
	private TextView mTimerTextView;
	int[] deckCounters = new int[2];
	MediaPlayer samplePlayer;

	/**
	 * Static, like loopPlayers; flags which loops onPause paused so onResume can restart them.
	 */
	static boolean[] loopWasPlaying = new boolean[6];

	boolean loopsReady = true;
	ImageView loopButtons[]  = new ImageView[6];
	final int loopButtonIds[] =
			{
					R.id.iv_loop1, R.id.iv_loop2, R.id.iv_loop3, R.id.iv_loop4, R.id.iv_loop5, R.id.iv_loop6
			};

	int eqBandCount;
	private Equalizer mEqualizer;
	final int loopResIds[] =
			{
					R.raw.loop10, R.raw.loop11, R.raw.loop12, R.raw.loop7, R.raw.loop8, R.raw.loop9
			};

	static MediaPlayer loopPlayers[] = new MediaPlayer[6];
	private InterstitialAd interstitial;

	String fxNames[];

	/**
	 * Ring buffer of the last 100 recorder amplitude samples, filled by tick every 100 ms while
	 * recording.
	 */
	private int amplitudes[] = new int[100];
	private int amplitudeIndex = 0;
	/**
	 * Indexed with the same fxIndex as fxNames, so the fx_array resource must have no more entries
	 * than this array.
	 */
	final int fxResIds[] =
			{
					R.raw.fx1, R.raw.fx2, R.raw.fx3, R.raw.fx4, R.raw.fx5, R.raw.fx6, R.raw.fx7, R.raw.fx8, R.raw.fx9, R.raw.fx10, R.raw.fx11, R.raw.fx12, R.raw.fx13, R.raw.fx14
			};
	public Dialog dialog;
	public static String pack;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		AdRequest adRequest ;
		super.onCreate(savedInstanceState);

		// The title feature has to be requested before setContentView, or the window throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_dj_mixer);

		adRequest = new AdRequest.Builder().build();

		interstitial = new InterstitialAd(this);

		// Insert the Ad Unit ID
		interstitial.setAdUnitId(getString(R.string.interstitial_id));

		interstitial.loadAd(adRequest);

		// Prepare an Interstitial Ad Listener
		interstitial.setAdListener(new AdListener()
		{
			public void onAdLoaded()
			{
				// Call displayInterstitial() function
				displayInterstitial();
			}
		});

		init();

	}

	/**
	 * Formats the elapsed time as minutes:seconds.tenths. For 75300 ms, minutes = 1, seconds = 75
	 * % 60 = 15 and tenths = 753 % 10 = 3, giving "1:15.3", and seconds below 10 get a leading
	 * zero. A negative mStartTime shows 0:00.0.
	 */
	public void tick()
	{
		long time = (mStartTime < 0) ? 0 : (SystemClock.elapsedRealtime() - mStartTime);
		int minutes = (int) (time / DateUtils.MINUTE_IN_MILLIS);
		int seconds = (int) (time / DateUtils.SECOND_IN_MILLIS) % 60;
		int tenths = (int) (time / 100) % 10;
		String text = minutes + ":" + (seconds < 10 ? "0" + seconds : seconds) + "." + tenths;
		mTimerTextView.setText(text);

		if (mRecorder != null)
		{
			amplitudes[amplitudeIndex] = mRecorder.getMaxAmplitude();
			// Wraps the write index from 99 back to 0, so the oldest sample is overwritten.
			amplitudeIndex = (amplitudeIndex >= amplitudes.length - 1) ? 0 : amplitudeIndex + 1;
		}
	}

	/**
	 * Builds a new path under the external storage root in the "DJ Name Mixer" folder, with a
	 * timestamp down to milliseconds so consecutive recordings get distinct names. The folder
	 * itself is created by the caller with mkdirs.
	 */
	public File getOutputFile()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US);
		String external = Environment.getExternalStorageDirectory().getAbsolutePath();
		return new File(external + "/DJ Name Mixer/recordiong_" + dateFormat
				.format(new Date()) + ".mp3");
	}

	/**
	 * Stops and frees the recorder if there is one, stops the timer ticks, and deletes the file
	 * when saveFile is false. If a file path is still set, it stores that path in
	 * Glob.recordingPath, shows a progress dialog for 2 seconds, and then opens ShareActivity and
	 * finishes this activity, whether or not the network check passes. Without a path it only
	 * shows a toast.
	 */
	public void stopRecording(boolean saveFile)
	{
		if (mRecorder != null)
		{
			mRecorder.stop();
			mRecorder.reset();
			mRecorder.release();
			// Nulling the recorder stops tick from sampling amplitudes and lets onDestroy skip the
			// recorder.
			mRecorder = null;
		}
		else
		{
			Log.e(TAG, "stopRecording: no null ");
		}

		mStartTime = 0;
		mHandler.removeCallbacks(mTickExecutor);

		if (!saveFile && mOutputFile != null)
		{
			mOutputFile.delete();
		}

		if (mOutputFile != null)
		{
			final ProgressDialog progressDialog = new ProgressDialog(DjMixerActivity.this);
			progressDialog.setTitle("Loading...");
			progressDialog.setMessage("Please Wait");
			progressDialog.show();
			Glob.recordingPath = mOutputFile.getAbsolutePath();
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					progressDialog.dismiss();


					if (isOnline())
					{
						// New intent to go new screen
						Intent intent = new Intent(DjMixerActivity.this, ShareActivity.class);
						// Start the new activity
						startActivity(intent);
						finish();
					}
					else
					{
						// New intent to go new screen
						Intent intent = new Intent(DjMixerActivity.this, ShareActivity.class);
						// Start the new activity
						startActivity(intent);
						finish();
					}

				}
			}, 2000);
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Please first start recording", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true only when an active network exists and is connected or connecting; no network
	 * gives false.
	 */
	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Stops and releases one player and swallows any exception, such as the IllegalStateException
	 * that stop throws on a player that was never prepared. It does not null the array slot, so
	 * the caller must replace the reference right afterwards, as onActivityResult does.
	 */
	private void MPrelease(MediaPlayer deckPlayer)
	{
		// release MediaPlayer object
		try
		{
			if (deckPlayer != null)
			{
				if (deckPlayer.isPlaying())
				{
					deckPlayer.setLooping(false);
				}
				deckPlayer.stop();
				deckPlayer.release();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Creates a line renderer
	private void addLineRenderer(int sampleDeckId)
	{

		final Paint backLinePaint = new Paint();
		backLinePaint.setStrokeWidth(5f);
		backLinePaint.setAntiAlias(true);
		backLinePaint.setColor(Color.argb(88, 0, 128, 255));

		final Paint frontLinePaint = new Paint();
		frontLinePaint.setStrokeWidth(0.1f);
		frontLinePaint.setAntiAlias(true);
		frontLinePaint.setColor(Color.argb(188, 255, 255, 255));

		new LineRenderer(backLinePaint, frontLinePaint, true);
	}

	/**
	 * Reassigns the music stream type on both decks after master_volume changes the system volume.
	 * A playing deck is paused around the call and started again.
	 */
	private void changeVolume()
	{
		for (int i = 0; i < deckPlayers.length; i++)
		{
			if (deckPlayers[i].isPlaying())
			{
				deckPlayers[i].pause();
				deckPlayers[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
				deckPlayers[i].start();
			}
			else
			{
				deckPlayers[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
		}
	}

	/**
	 * Sets both deck volumes from the crossfader position. Deck A gets levelA * (1 - p) and deck B
	 * gets levelB * p, where p = progress / 100 and each level is its bar divided by maxVolume.
	 * For example, with maxVolume 15, bar A at 12, bar B at 2 and progress 25, deck A plays at 0.8
	 * * 0.75 = 0.6 and deck B at 0.133 * 0.25 = 0.033.
	 */
	private void cross_volume(int progress)
	{
		// Each deck's level is its level bar divided by maxVolume, giving a value from 0 to 1.
		float volumeA = (float) levelABar.getProgress() / maxVolume;
		float volumeB = (float) levelBBar.getProgress() / maxVolume;
		float percent = progress / 100f;
		for (int i = 0; i < deckPlayers.length; i++)
		{
			if (deckPlayers[i].isPlaying())
			{
				// A playing deck is paused around setVolume and started again, and it keeps its
				// position.
				deckPlayers[i].pause();

				switch (i)
				{
					case 0:
						float levelA = volumeA * (1 - percent);
						deckPlayers[i].setVolume(levelA, levelA);
						break;
					case 1:
						float levelB = percent * volumeB;
						deckPlayers[i].setVolume(levelB, levelB);
						break;
					default:
						break;
				}
				deckPlayers[i].start();

			}
			else
			{
				switch (i)
				{
					case 0:
						float levelA = volumeA * (1 - percent);
						deckPlayers[i].setVolume(levelA, levelA);
						break;
					case 1:
						float levelB = percent * volumeB;
						deckPlayers[i].setVolume(levelB, levelB);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Handles a move of one deck's level bar, where progress is that bar's new value. It scales by
	 * the crossfader share and divides by maxVolume. With maxVolume 15, progress 9 and the
	 * crossfader at 50, deck A gets 9 * 0.5 / 15 = 0.3.
	 */
	private void level_volume(int progress, int deckId)
	{
		float percent = abVolumeBar.getProgress() / 100f;
		if (deckPlayers[deckId].isPlaying())
		{
			deckPlayers[deckId].pause();
			switch (deckId)
			{
				case 0:
					float levelA = progress * (1 - percent);
					deckPlayers[deckId].setVolume(levelA / maxVolume, levelA / maxVolume);
					break;
				case 1:
					float levelB = progress * percent;
					deckPlayers[deckId].setVolume(levelB / maxVolume, levelB / maxVolume);
					break;
				default:
					break;
			}
			deckPlayers[deckId].start();
		}
		else
		{
			switch (deckId)
			{
				case 0:
					float levelA = progress * (1 - percent);
					deckPlayers[deckId].setVolume(levelA / maxVolume, levelA / maxVolume);
					break;
				case 1:
					float levelB = progress * percent;
					deckPlayers[deckId].setVolume(levelB / maxVolume, levelB / maxVolume);
					break;
				default:
					break;
			}
		}
	}

	private void master_volume(int progress)
	{
		// Sets the system music stream volume with no flags, so no volume panel is shown.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		changeVolume();
	}

	/**
	 * Toggles one deck between pause and play, swaps the button icon, and stops or starts the
	 * spinning animation on that deck's record image. Pausing keeps the track position.
	 */
	private void play(int playResId, int deckId)
	{

		ImageView playButton = findViewById(playResId);

		if (deckPlayers[deckId].isPlaying())
		{

			deckPlayers[deckId].pause();
			playButton.setImageResource(R.drawable.pl);
			switch (deckId)
			{
				case 0:
					rotateAnimA.cancel();
					break;
				case 1:
					rotateAnimB.cancel();
					break;
				default:
					break;
			}

		}
		else
		{
			deckPlayers[deckId].start();
			playButton.setImageResource(R.drawable.s_pause);

			switch (deckId)
			{
				case 0:
					recordImageA.startAnimation(rotateAnimA);
					break;
				case 1:
					recordImageB.startAnimation(rotateAnimB);
					break;
				default:
					break;
			}
		}
	}


	/**
	 * Frees every player held in the static arrays and the sample player, and nulls each slot.
	 * init calls it first so that players left over from an earlier instance are not leaked when
	 * new ones are created.
	 */
	private void releaseMP()
	{

		for (int i = 0; i < deckPlayers.length; i++)
		{
			if (deckPlayers[i] != null)
			{
				try
				{
					deckPlayers[i].release();
					deckPlayers[i] = null;
				}
				catch (Exception e)
				{
					e.printStackTrace();


				}
			}
		}

		if (samplePlayer != null)
		{
			try
			{
				samplePlayer.release();
				samplePlayer = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		for (int i = 0; i < loopPlayers.length; i++)
		{
			if (loopPlayers[i] != null)
			{
				try
				{
					loopPlayers[i].release();
					loopPlayers[i] = null;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Frees only the six loop players, leaving the decks and sample player untouched.
	 */
	private void releaseMPLoops()
	{
		for (int i = 0; i < loopPlayers.length; i++)
		{
			if (loopPlayers[i] != null)
			{
				try
				{
					loopPlayers[i].release();
					loopPlayers[i] = null;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Applies the same crossfader and level formula as cross_volume, but to one deck and from the
	 * bars' current positions. init calls it for both decks so the starting bar values take
	 * effect.
	 */
	public void setCurrentVolume(int deckId)
	{
		float cvPercent = abVolumeBar.getProgress() / 100f;
		float cvVolumeA = (float) levelABar.getProgress() / maxVolume;
		float cvVolumeB = (float) levelBBar.getProgress() / maxVolume;
		if (deckPlayers[deckId].isPlaying())
		{
			deckPlayers[deckId].pause();
			switch (deckId)
			{
				case 0:
					cvVolumeA = cvVolumeA * (1 - cvPercent);
					deckPlayers[deckId].setVolume(cvVolumeA, cvVolumeA);
					break;
				case 1:
					cvVolumeB = cvVolumeB * cvPercent;
					deckPlayers[deckId].setVolume(cvVolumeB, cvVolumeB);
					break;
				default:
					break;
			}
			deckPlayers[deckId].start();
		}
		else
		{
			switch (deckId)
			{
				case 0:
					cvVolumeA = cvVolumeA * (1 - cvPercent);
					deckPlayers[deckId].setVolume(cvVolumeA, cvVolumeA);
					break;
				case 1:
					cvVolumeB = cvVolumeB * cvPercent;
					deckPlayers[deckId].setVolume(cvVolumeB, cvVolumeB);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Rewinds and pauses a deck only if it is playing, then resets its play icon and animation. A
	 * paused deck keeps its position.
	 */
	private void stop(int playResId, int deckId)
	{

		ImageView playButton = findViewById(playResId);

		if (deckPlayers[deckId].isPlaying())
		{
			deckPlayers[deckId].pause();
			deckPlayers[deckId].seekTo(0);
			playButton.setImageResource(R.drawable.pl);
			switch (deckId)
			{
				case 0:
					rotateAnimA.cancel();
					break;
				case 1:
					rotateAnimB.cancel();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Rewinds every playing deck and loop to the start, then restarts the loops and then the decks
	 * so they all begin together. Stopped players are left stopped. The local arrays shadow the
	 * static fields of the same names, so onPause/onResume state is untouched.
	 */
	private void sync()
	{
		boolean deckWasPlaying[] = new boolean[deckPlayers.length];
		boolean loopWasPlaying[] = new boolean[loopPlayers.length];

		Arrays.fill(loopWasPlaying, false);

		for (int i = 0; i < deckPlayers.length; i++)
		{
			if (deckPlayers[i].isPlaying())
			{
				deckPlayers[i].pause();
				deckPlayers[i].seekTo(0);
				deckWasPlaying[i] = true;
			}
		}

		for (int i = 0; i < loopPlayers.length; i++)
		{
			if (loopPlayers[i].isPlaying())
			{
				loopPlayers[i].pause();
				loopPlayers[i].seekTo(0);
				loopWasPlaying[i] = true;
			}
		}

		for (int i = 0; i < loopPlayers.length; i++)
		{
			if (loopWasPlaying[i])
			{
				loopPlayers[i].start();
			}
		}

		for (int i = 0; i < deckPlayers.length; i++)
		{
			if (deckWasPlaying[i])
			{
				deckPlayers[i].start();
			}
		}
	}


	/**
	 * Opens the equalizer screen for deck A's audio session. The session id goes in an extra keyed
	 * by pack followed by "audioSessionId", and equalizerOpen keeps onPause from pausing the decks
	 * meanwhile.
	 */
	public void eqA(View view)
	{
		Intent intent = new Intent(DjMixerActivity.this, EqualizerView.class);
		intent.putExtra(pack + "audioSessionId", deckPlayers[0].getAudioSessionId());
		equalizerOpen = true;
		Log.d(LOG_TAG, "id = " + deckPlayers[0].getAudioSessionId());
		startActivityForResult(intent, 1);
	}

	/**
	 * Same as eqA but passes deck B's audio session id.
	 */
	public void eqB(View view)
	{
		Intent intent = new Intent(DjMixerActivity.this, EqualizerView.class);
		intent.putExtra(pack + "audioSessionId", deckPlayers[1].getAudioSessionId());
		equalizerOpen = true;
		Log.d(LOG_TAG, "id = " + deckPlayers[1].getAudioSessionId());
		startActivityForResult(intent, 1);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("WrongConstant")
	public void init()
	{
		// Set Stream type to Music
		//First Stream Control For MusicPlay volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Release MediaPlayer Objects
		releaseMP();

		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

		// Each pool allows one stream at a time, so a new scratch or effect play takes the place
		// of the one still sounding.
		scratchPoolA = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		scratchPoolA.setOnLoadCompleteListener(this);
		scratchPoolB = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		scratchPoolB.setOnLoadCompleteListener(this);
		fxSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		fxSoundPool.setOnLoadCompleteListener(this);
		fxSoundId = fxSoundPool.load(this, R.raw.fx1, 1);
		scratch3SoundId = scratchPoolA.load(this, R.raw.scratch3, 1);
		scratch4SoundId = scratchPoolB.load(this, R.raw.scratch4, 1);

		rotateAnimA = AnimationUtils.loadAnimation(this, R.anim.rotate);
		rotateAnimB = AnimationUtils.loadAnimation(this, R.anim.rotate);
		// Created from the first effect resource and released in releaseMP.
		samplePlayer = MediaPlayer.create(this, fxResIds[0]);

		fxNames = getResources().getStringArray(R.array.fx_array);
		musicNames = getResources().getStringArray(R.array.music_array);

		//MediaPlayer and audio  control
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		crossRange = maxVolume * 2 + 1;

		Arrays.fill(loopWasPlaying, false);

		for (int i = 0; i < deckPlayers.length; i++)
		{
			// MediaPlayer.create prepares the player, so decks and loops can be started
			// immediately. Looping makes each one repeat until paused.
			deckPlayers[i] = MediaPlayer.create(this, beatResIds[i]);
			deckPlayers[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
			deckPlayers[i].setLooping(true);
		}

		for (int i = 0; i < loopPlayers.length; i++)
		{
			loopPlayers[i] = MediaPlayer.create(this, loopResIds[i]);
			loopPlayers[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
			loopPlayers[i].setLooping(true);
		}

		// Priority 0 equalizer attached to deck A's session. When the device does not report
		// exactly 5 bands, both equalizer buttons are hidden.
		mEqualizer = new Equalizer(0, deckPlayers[0].getAudioSessionId());

		eqBandCount = mEqualizer.getNumberOfBands();
		Log.d(LOG_TAG, "mn " + eqBandCount);
		if (eqBandCount != 5)
		{
			ImageView eqBButton = findViewById(R.id.btn_eqB);
			ImageView eqAButton = findViewById(R.id.btn_eqA);
			eqAButton.setVisibility(View.INVISIBLE);
			eqBButton.setVisibility(View.INVISIBLE);
		}

		for (int i = 0; i < loopButtons.length; i++)
		{
			loopButtons[i] = findViewById(loopButtonIds[i]);
			loopButtons[i].setOnTouchListener(this);
		}

		fxLeftButton = findViewById(R.id.iv_fx_left);
		fxRightButton = findViewById(R.id.iv_fx_right);

		loadAButton = findViewById(R.id.iv_loadA);
		loadBButton = findViewById(R.id.iv_loadB);

		playAButton = findViewById(R.id.iv_playA);
		playBButton = findViewById(R.id.iv_playB);

		stopAButton = findViewById(R.id.iv_stopA);
		stopBButton = findViewById(R.id.iv_stopB);

		recordImageA = findViewById(R.id.iv_record1);
		recordImageB = findViewById(R.id.iv_record2);

		fxButton = findViewById(R.id.btn_fx);
		syncButton = findViewById(R.id.btn_sync);

		mTimerTextView = findViewById(R.id.timer);
		start = findViewById(R.id.start);
		stop = findViewById(R.id.stop);

		fxLeftButton.setOnTouchListener(this);
		fxRightButton.setOnTouchListener(this);

		loadAButton.setOnTouchListener(this);
		loadBButton.setOnTouchListener(this);

		playAButton.setOnTouchListener(this);
		playBButton.setOnTouchListener(this);

		stopAButton.setOnTouchListener(this);
		stopBButton.setOnTouchListener(this);

		recordImageA.setOnTouchListener(this);
		recordImageB.setOnTouchListener(this);

		fxButton.setOnTouchListener(this);
		syncButton.setOnTouchListener(this);

		start.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{

				// checkAndRequestPermissions returns false while any of the four permissions is
				// missing and asks for them. Nothing is recorded on that tap, so the button must
				// be pressed again after the permissions are granted.
				if (checkAndRequestPermissions())
				{
					mRecorder = new MediaRecorder();
					mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					// On Jelly Bean and later, the recorder uses HE-AAC at 48 kbit/s; on older
					// versions, plain AAC at 64 kbit/s. Both use 16 kHz sampling into an MPEG-4
					// container.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					{
						mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
						mRecorder.setAudioEncodingBitRate(48000);
					}
					else
					{
						mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
						mRecorder.setAudioEncodingBitRate(64000);
					}
					mRecorder.setAudioSamplingRate(16000);

					mOutputFile = getOutputFile();
					// Creates the "DJ Name Mixer" folder if it is missing before the recorder
					// opens the file.
					mOutputFile.getParentFile().mkdirs();
					mRecorder.setOutputFile(mOutputFile.getAbsolutePath());
					try
					{
						if (mRecorder != null)
						{
							mRecorder.prepare();
							mRecorder.start();
							// The ticker is posted only after start succeeds, so a failed prepare
							// leaves the timer stopped.
							mHandler.postDelayed(mTickExecutor, 100);
						}
						mStartTime = SystemClock.elapsedRealtime();
						Toast.makeText(DjMixerActivity.this, "Start Recording... ", Toast.LENGTH_SHORT).show();
						// The start button is disabled only once recording has begun, so a tap
						// that only asked for the permissions can be repeated.
						start.setEnabled(false);
						start.setClickable(false);
					}
					catch (IOException e)
					{
						Log.e("DJ Name Mixer", "prepare() failed " + e.getMessage());
						// On a failed prepare, the recorder is freed and the file path cleared so
						// a later stop shows the "first start recording" toast.
						mRecorder.release();
						mRecorder = null;
						mOutputFile = null;
					}
				}
			}
		});

		stop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				stopRecording(true);
			}
		});
		abVolumeBar = findViewById(R.id.sb_AB_volume);
		levelABar = findViewById(R.id.sb_levelA_volume);
		levelBBar = findViewById(R.id.sb_levelB_volume);
		pitchFxBar = findViewById(R.id.sb_pitch_fx);


		levelABar.setMax(maxVolume);
		levelBBar.setMax(maxVolume);
		abVolumeBar.setMax(100);
		abVolumeBar.setProgress(50);
		// Starts deck A's level near full and deck B's near silent. With maxVolume 15, that is
		// (int) 12.75 = 12 and (int) 2.25 = 2, and the crossfader starts at 50 of 100.
		levelABar.setProgress((int) (maxVolume * 0.85f));
		levelBBar.setProgress((int) (maxVolume * 0.15f));
		abVolumeBar.setOnSeekBarChangeListener(this);
		levelABar.setOnSeekBarChangeListener(this);
		levelBBar.setOnSeekBarChangeListener(this);
		pitchFxBar.setOnSeekBarChangeListener(this);

		setCurrentVolume(0);
		setCurrentVolume(1);

		Arrays.fill(deckWasPlaying, false);

		backLayout = findViewById(R.id.back_layout);


		for (int i = 0; i < recordViews.length; i++)
		{
			recordViews[i] = findViewById(recordViewIds[i]);
		}
	}

	public void clearPressed(View view) {

	}

	/**
	 * Constructs two LineRenderer objects with the same pair of paints, a wide translucent blue
	 * back line and a thin mostly opaque white front line.
	 */
	public void linePressed(View view)
	{
		addLineRenderer(1);
		addLineRenderer(2);
	}

	/**
	 * Checks storage read/write, record audio and modify audio settings. It requests all missing
	 * ones in one dialog under REQUEST_ID_MULTIPLE_PERMISSIONS and returns false, or returns true
	 * when nothing is missing.
	 */
	public boolean checkAndRequestPermissions()
	{
		int permissionWriteExternalStorage = ContextCompat.checkSelfPermission(DjMixerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int permissionReadExternalStorage = ContextCompat.checkSelfPermission(DjMixerActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
		int permissionRecordAudio = ContextCompat.checkSelfPermission(DjMixerActivity.this, Manifest.permission.RECORD_AUDIO);
		int permissionModifyAudioSettings = ContextCompat.checkSelfPermission(DjMixerActivity.this, Manifest.permission.MODIFY_AUDIO_SETTINGS);

		List<String> listPermissionsNeeded = new ArrayList<>();

		if (permissionWriteExternalStorage != PackageManager.PERMISSION_GRANTED)
		{
			listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		if (permissionReadExternalStorage != PackageManager.PERMISSION_GRANTED)
		{
			listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		if (permissionRecordAudio != PackageManager.PERMISSION_GRANTED)
		{
			listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
		}

		if (permissionModifyAudioSettings != PackageManager.PERMISSION_GRANTED)
		{
			listPermissionsNeeded.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
		}

		if (!listPermissionsNeeded.isEmpty())
		{
			ActivityCompat.requestPermissions(DjMixerActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
			return false;
		}
		return true;
	}


	/**
	 * Any result clears equalizerOpen. When data is present, the selected deck is replaced with a
	 * new player on the returned url. Exceptions from setDataSource or prepare are only logged,
	 * and the code goes on to set looping, restore the mixer volume and resume playback if the
	 * deck was playing before.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (data == null)
		{
			equalizerOpen = false;
			return;
		}

		equalizerOpen = false;
		url = data.getStringExtra("url");

		// Read before MPrelease, because the released player can no longer report whether it was
		// playing.
		boolean wasPlaying = deckPlayers[selectedDeck].isPlaying();
		MPrelease(deckPlayers[selectedDeck]);
		deckPlayers[selectedDeck] = new MediaPlayer();
		try
		{
			deckPlayers[selectedDeck].setDataSource(url);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		deckPlayers[selectedDeck].setAudioStreamType(AudioManager.STREAM_MUSIC);

		try
		{
			deckPlayers[selectedDeck].prepare();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		deckPlayers[selectedDeck].setLooping(true);
		setCurrentVolume(selectedDeck);
		if (wasPlaying)
		{
			deckPlayers[selectedDeck].start();
		}
	}

	@Override
	public void onBackPressed()
	{

		// Reports a cancelled result to any caller before closing.
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Frees all players, the recorder, the ticker, the equalizer and the three sound pools.
	 * mRecorder.stop runs only while a recording is in progress.
	 */
	@Override
	public void onDestroy()
	{
		releaseMP();
		if (mRecorder != null)
		{
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
		mHandler.removeCallbacks(mTickExecutor);
		mEqualizer.release();
		scratchPoolA.release();
		scratchPoolB.release();
		fxSoundPool.release();
		super.onDestroy();
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
	{
	}

	/**
	 * Pauses every playing deck and loop and flags it for onResume, unless the equalizer screen is
	 * open. In that case all audio keeps running behind it.
	 */
	@Override
	public void onPause()
	{
		for (int i = 0; i < deckPlayers.length; i++)
		{
			if (!equalizerOpen)
			{
				if (deckPlayers[i].isPlaying())
				{
					deckPlayers[i].pause();
					deckWasPlaying[i] = true;
				}
			}
		}

		for (int i = 0; i < loopPlayers.length; i++)
		{
			if (!equalizerOpen)
			{
				if (loopPlayers[i].isPlaying())
				{
					loopPlayers[i].pause();
					loopWasPlaying[i] = true;
				}
			}
		}

		super.onPause();
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress,
	                              boolean fromUser)
	{
		switch (bar.getId())
		{
			case R.id.sb_AB_volume:
				cross_volume(progress);
				break;
			case R.id.sb_levelA_volume:
				level_volume(progress, 0);
				break;
			case R.id.sb_levelB_volume:
				level_volume(progress, 1);
				break;
			case R.id.sb_pitch_fx:
				// The playback rate is progress * 2 / 100, so a bar value of 50 gives normal speed
				// 1.0 for the effect currently sounding.
				fxSoundPool.setRate(fxStreamId, (progress * 2) / 100f);
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Schedules emptyTask, which does nothing, 2 seconds after each resume.
		resumeHandler.postDelayed(emptyTask, 2000);

		// Restarts exactly the players onPause paused, and clears each flag so a later resume does
		// not start them again.
		for (int i = 0; i < deckPlayers.length; i++)
		{
			if (deckWasPlaying[i])
			{
				deckPlayers[i].start();
				deckWasPlaying[i] = false;
			}
		}

		for (int i = 0; i < loopPlayers.length; i++)
		{
			if (loopWasPlaying[i])
			{
				loopPlayers[i].start();
				loopWasPlaying[i] = false;
			}
		}
	}

	/**
	 * Finishes the activity on the positive button and cancels the dialog on the negative one.
	 */
	DialogInterface.OnClickListener exitDialogListener = new ExitDialogListener(this);

	Runnable emptyTask = new Runnable()
	{

		@Override
		public void run()
		{

		}
	};

	@Override
	public void onStartTrackingTouch(SeekBar bar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar)
	{
	}

	/**
	 * Acts only on ACTION_DOWN and returns false, so the event is never consumed and a view's
	 * click handling still runs. Loop buttons are matched by id first, then the switch handles the
	 * other controls. The load buttons do nothing here.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{

		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			for (int i = 0; i < loopButtonIds.length; i++)
			{
				if (view.getId() == loopButtonIds[i])
				{
					// A running loop is switched off by pausing and rewinding it, so turning it on
					// again starts from the beginning.
					if (loopPlayers[i].isPlaying())
					{
						loopButtons[i].setImageResource(R.drawable.btn_loop_off);
						if (loopPlayers[i].isPlaying())
						{
							loopPlayers[i].pause();
							loopPlayers[i].seekTo(0);
						}
					}
					else
					{
						loopButtons[i].setImageResource(R.drawable.btn_loop_on);
						if (!loopPlayers[i].isPlaying())
						{
							loopPlayers[i].start();
						}
					}
				}
			}
			switch (view.getId())
			{
				case R.id.btn_fx:
					// Plays the loaded effect once with no repeats, at a rate of 0.01 plus twice
					// the pitch fraction. A bar value of 50 gives 1.01.
					fxStreamId = fxSoundPool.play(fxSoundId, 1f, 1f, 0, 0, .01f + (pitchFxBar.getProgress() * 2) / 100f);
					break;
				case R.id.iv_record1:
					// Scratch sounds play only while the matching deck is playing.
					if (deckPlayers[0].isPlaying())
					{
						scratchPoolA.play(scratch3SoundId, 1f, 1f, 0, 0, 1f);
					}
					break;
				case R.id.iv_record2:
					if (deckPlayers[1].isPlaying())
					{
						scratchPoolB.play(scratch4SoundId, 1f, 1f, 0, 0, 1f);
					}
					break;
				case R.id.btn_sync:
					sync();
					break;
				case R.id.iv_loadA:
					break;

				case R.id.iv_loadB:
					break;

				case R.id.iv_playA:
					play(R.id.iv_playA, 0);
					break;

				case R.id.iv_playB:
					play(R.id.iv_playB, 1);
					break;

				case R.id.iv_stopA:
					stop(R.id.iv_playA, 0);
					break;

				case R.id.iv_stopB:
					stop(R.id.iv_playB, 1);
					break;

				case R.id.iv_fx_left:
					// Stepping left from index 0 wraps to the last effect name. The newly selected
					// effect is then loaded into the pool, replacing the sound id used by the fx
					// button.
					if (fxIndex > 0)
					{
						fxIndex--;
					}
					else
					{
						fxIndex = fxNames.length - 1;
					}
					fxButton.setText(fxNames[fxIndex]);
					fxSoundId = fxSoundPool.load(this, fxResIds[fxIndex], 1);
					fxSoundPool.setRate(fxStreamId, (pitchFxBar.getProgress() * 2) / 100f);
					break;

				case R.id.iv_fx_right:
					// Stepping right past the last effect name wraps to index 0.
					if (fxIndex < fxNames.length - 1)
					{
						fxIndex++;
					}
					else
					{
						fxIndex = 0;
					}
					fxButton.setText(fxNames[fxIndex]);
					fxSoundId = fxSoundPool.load(this, fxResIds[fxIndex], 1);
					fxSoundPool.setRate(fxStreamId, (pitchFxBar.getProgress() * 2) / 100f);
					break;
			}
		}
		return false;
	}

	// Handles the result of the permission request
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		switch (requestCode)
		{
			case REQUEST_ID_MULTIPLE_PERMISSIONS:
			{
				// Every permission starts as granted and is overwritten by the returned results,
				// so a permission missing from this request's list counts as already granted. If
				// any is denied, a rationale dialog is shown when the system allows one; otherwise
				// a toast points to the settings.
				Map<String, Integer> perms = new HashMap<>();
				perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.MODIFY_AUDIO_SETTINGS, PackageManager.PERMISSION_GRANTED);
				if (grantResults.length > 0)
				{
					for (int i = 0; i < permissions.length; i++)
						perms.put(permissions[i], grantResults[i]);

					if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
							|| perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
							|| perms.get(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
							|| perms.get(Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED)
					{
						if (ActivityCompat.shouldShowRequestPermissionRationale(DjMixerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
								|| ActivityCompat.shouldShowRequestPermissionRationale(DjMixerActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
								|| ActivityCompat.shouldShowRequestPermissionRationale(DjMixerActivity.this, Manifest.permission.RECORD_AUDIO)
								|| ActivityCompat.shouldShowRequestPermissionRationale(DjMixerActivity.this, Manifest.permission.MODIFY_AUDIO_SETTINGS))
						{
							showDialogOK("Permission required for this app",
									new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											switch (which)
											{
												case DialogInterface.BUTTON_POSITIVE:
													// Only OK requests the permissions again; Cancel
													// does nothing.
													checkAndRequestPermissions();
													break;
												case DialogInterface.BUTTON_NEGATIVE:
													break;
											}
										}
									});
						}
						//permission is denied (and never ask again is  checked)
						//shouldShowRequestPermissionRationale will return false
						else
						{
							Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}
		}
	}

	/**
	 * Uses the same listener for both buttons, so the listener must tell them apart by the which
	 * argument.
	 */
	private void showDialogOK(String message, DialogInterface.OnClickListener okListener)
	{
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", okListener)
				.create()
				.show();
	}

	/**
	 * Shows the interstitial only once it has finished loading; otherwise nothing happens.
	 */
	public void displayInterstitial()
	{
		// If Ads are loaded, show Interstitial else show nothing.
		if (interstitial.isLoaded())
		{
			interstitial.show();
		}

	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}

	/**
	 * Cancels whichever dialog it is attached to; the stored activity is not used in onClick.
	 */
	class CancelDialogOnClickListener implements DialogInterface.OnClickListener {
		final DjMixerActivity activity;

		CancelDialogOnClickListener(DjMixerActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}

	/**
	 * Dismisses the activity's dialog field when the view is clicked, so that field must be set
	 * first.
	 */
	class DismissDialogOnClickListener implements View.OnClickListener {
		DjMixerActivity activity;

		@Override
		public void onClick(View v) {
			dialog.dismiss();

		}
	}

	class ExitDialogListener implements DialogInterface.OnClickListener {
		final DjMixerActivity activity;

		ExitDialogListener(DjMixerActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			switch (which) {
				case Dialog.BUTTON_POSITIVE:
					activity.finish();
					break;

				case Dialog.BUTTON_NEGATIVE:
					dialog.cancel();
					break;
			}
		}

	}

	/**
	 * finish() here resolves to the enclosing DjMixerActivity, because this listener has no finish
	 * method of its own and the activity field is not used.
	 */
	class FinishOnClickListener implements View.OnClickListener {
		DjMixerActivity activity;

		@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void onClick(View v) {
			finish();
		}
	}
}
