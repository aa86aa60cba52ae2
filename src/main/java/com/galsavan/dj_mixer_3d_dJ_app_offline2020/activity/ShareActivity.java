package com.galsavan.dj_mixer_3d_dJ_app_offline2020.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.galsavan.dj_mixer_3d_dJ_app_offline2020.R;
import com.galsavan.dj_mixer_3d_dJ_app_offline2020.util.Glob;

import java.io.File;

/**
 * Shares the recording that DjMixerActivity saved; its path comes from Glob.recordingPath, as the
 * intent that starts this screen carries no extras.
 */
public class ShareActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		// The path comes only from Glob; if it is null here, this File constructor throws a
		// NullPointerException.
		final File recording = new File(Glob.recordingPath);
		((TextView) findViewById(R.id.tv_recording)).setText(recording.getName());

		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// A file:// Uri is refused from Android 7 on, so the file goes out through the
				// FileProvider declared in the manifest.
				Uri uri = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".fileprovider", recording);
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("audio/*");
				share.putExtra(Intent.EXTRA_STREAM, uri);
				// Without this grant the receiving app cannot open the content Uri.
				share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(share, "Share recording"));
			}
		});
	}
}
