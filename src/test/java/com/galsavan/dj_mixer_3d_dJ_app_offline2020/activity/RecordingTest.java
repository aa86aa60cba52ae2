/*
 * Tests DjMixerActivity's recording flow under Robolectric: the start and stop buttons, the
 * runtime permission request and its denial paths, the looper-driven timer, and the hand-off to
 * ShareActivity through Glob.recordingPath. Tests that need a recorder grant the four permissions
 * on the application shadow before clicking start. Without those grants, a click is expected only
 * to request them. ShareActivity is built by itself, with Glob.recordingPath set by hand.
 */
package com.galsavan.dj_mixer_3d_dJ_app_offline2020.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galsavan.dj_mixer_3d_dJ_app_offline2020.R;
import com.galsavan.dj_mixer_3d_dJ_app_offline2020.util.Glob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest
{
	/**
	 * The order matters, because assertArrayEquals compares this array with the requested one
	 * element by element.
	 */
	static final String[] PERMISSIONS =
			{
					Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS
			};
	ActivityController<DjMixerActivity> controller;
	DjMixerActivity activity;
	View start, stop;

	@Before
	public void setUp()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		controller = Robolectric.buildActivity(DjMixerActivity.class).setup();
		activity = controller.get();
		start = activity.findViewById(R.id.start);
		stop = activity.findViewById(R.id.stop);
	}

	/**
	 * Advances the main looper's clock and runs what comes due, which drives the timer text and
	 * the delayed hand-off to sharing.
	 */
	static void idleFor(int ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void startThenStopSavesTheRecordingAndOpensShare()
	{
		shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
		start.performClick();
		ShadowMediaRecorder recorder = shadowOf(activity.mRecorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		String path = recorder.getOutputPath();
		// The recording goes under external storage in the "DJ Name Mixer" folder, with the
		// "recordiong_" prefix as the code writes it.
		assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory() + "/DJ Name Mixer/recordiong_"));
		assertTrue(new File(path).getParentFile().isDirectory());
		// Start stays disabled while recording, so a second recorder can't be started.
		assertFalse(start.isEnabled());
		idleFor(1500);
		// 1500 ms shows as minutes, seconds and tenths: 0:01.5.
		assertEquals("0:01.5", ((TextView) activity.findViewById(R.id.timer)).getText().toString());

		stop.performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertEquals(path, Glob.recordingPath);
		// A dialog shows for 2 s after stop; after that, ShareActivity is started and the mixer
		// finishes.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		idleFor(2000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/** Leaves MediaRecorder's own prepare(), which opens the output file, in place. */
	@Implements(MediaRecorder.class)
	public static class FrameworkMediaRecorder
	{
	}

	/**
	 * With the empty shadow, the real prepare() runs and fails. A failed start must leave
	 * mRecorder null and start enabled, and a later stop then acts as if nothing was recorded.
	 */
	@Test
	@Config(shadows = FrameworkMediaRecorder.class)
	public void aFailedPrepareLeavesNothingToStopOrShare() throws IOException
	{
		// The recordings folder's name is taken by a file, so the output file can't be opened.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DJ Name Mixer").createNewFile());
		shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
		start.performClick();
		assertNull(activity.mRecorder);
		assertTrue(start.isEnabled());

		stop.performClick();
		assertEquals("Please first start recording", ShadowToast.getTextOfLatestToast());
		idleFor(2000);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backWhileRecordingStopsTheRecorderAndTheTimer()
	{
		shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
		start.performClick();
		ShadowMediaRecorder recorder = shadowOf(activity.mRecorder);
		activity.onBackPressed();
		// Going back while recording must release the recorder and remove the timer's runnable
		// from the handler.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertFalse(activity.mHandler.hasCallbacks(activity.mTickExecutor));
	}

	@Test
	public void firstTapAsksForPermissionsAndASecondTapRecords()
	{
		// Without grants, the click requests all four permissions in order and creates no
		// recorder.
		start.performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(PERMISSIONS, request.requestedPermissions);
		assertNull(activity.mRecorder);
		assertTrue(start.isEnabled());

		shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
		start.performClick();
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(activity.mRecorder).getState());
	}

	@Test
	public void stopWithNothingRecordedOnlyShowsAToast()
	{
		stop.performClick();
		assertEquals("Please first start recording", ShadowToast.getTextOfLatestToast());
		idleFor(2000);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void denialShowsTheRationaleDialogOrTheSettingsToast()
	{
		String[] audio = {Manifest.permission.RECORD_AUDIO};
		int[] denied = {PackageManager.PERMISSION_DENIED};
		// Request code 2000 with RECORD_AUDIO denied and no rationale flag shows the settings
		// toast and no dialog.
		activity.onRequestPermissionsResult(2000, audio, denied);
		assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Once a rationale should be shown, the dialog appears instead, and its positive button
		// asks for all four permissions again.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
		activity.onRequestPermissionsResult(2000, audio, denied);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Permission required for this app", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog button's click is delivered through a handler message, so the looper has to
		// run before the new request is recorded.
		idleFor(0);
		assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
	}

	@Test
	public void shareSendsTheRecording()
	{
		File recording = new File(Environment.getExternalStorageDirectory(), "DJ Name Mixer/recordiong_1.mp3");
		// ShareActivity reads only this static field, so it is set before the activity is built.
		Glob.recordingPath = recording.getAbsolutePath();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		assertEquals("recordiong_1.mp3", ((TextView) share.findViewById(R.id.tv_recording)).getText().toString());

		share.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/*", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		// The file goes out as a content Uri whose authority is the package name plus
		// ".fileprovider".
		assertEquals("com.galsavan.dj_mixer_3d_dJ_app_offline2020.fileprovider", uri.getAuthority());
		assertTrue(uri.getPath().endsWith("/recordiong_1.mp3"));
		// The read grant flag lets the receiving app open the content Uri.
		assertNotEquals(0, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}
}
