package com.galsavan.dj_mixer_3d_dJ_app_offline2020.activity;

import android.app.Activity;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsavan.dj_mixer_3d_dJ_app_offline2020.R;

/**
 * Equalizer for one deck: DjMixerActivity hands over the deck's audio session id, and each band
 * of an Equalizer on that session gets a bar ranging over the band level range.
 */
public class EqualizerView extends Activity
{
	/**
	 * The equalizers by audio session, kept after this screen closes so the levels stay on the
	 * deck, and taken up again when the same deck's equalizer is opened.
	 */
	static SparseArray<Equalizer> equalizers = new SparseArray<>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equalizer);

		// Without the extra the id is 0, and that key is looked up and stored like any other.
		int audioSessionId = getIntent().getIntExtra(DjMixerActivity.pack + "audioSessionId", 0);
		// An equalizer kept from an earlier visit is reused, so its band levels stay as they were
		// left.
		Equalizer sessionEqualizer = equalizers.get(audioSessionId);
		if (sessionEqualizer == null)
		{
			sessionEqualizer = new Equalizer(0, audioSessionId);
			sessionEqualizer.setEnabled(true);
			equalizers.put(audioSessionId, sessionEqualizer);
		}
		final Equalizer equalizer = sessionEqualizer;

		LinearLayout bandsLayout = findViewById(R.id.eq_bands);
		short[] levelRange = equalizer.getBandLevelRange();
		final short minLevel = levelRange[0];
		// The levels are read once, before any bar is built.
		short[] bandLevels = equalizer.getProperties().bandLevels;

		for (short band = 0; band < equalizer.getNumberOfBands(); band++)
		{
			final short bandIndex = band;
			TextView label = new TextView(this);
			// Centre frequencies are given in milliHertz.
			label.setText((equalizer.getCenterFreq(band) / 1000) + " Hz");
			SeekBar bar = new SeekBar(this);
			// The bar counts from 0, so it spans max minus min; -1500..1500 mB gives 3000.
			bar.setMax(levelRange[1] - minLevel);
			bar.setProgress(bandLevels[band] - minLevel);
			// The listener is attached after the first setProgress, so showing the stored level
			// writes nothing back.
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Any progress change, whether from the user or from code, sets the level;
					// 2500 with a minimum of -1500 gives 1000 mB.
					equalizer.setBandLevel(bandIndex, (short) (progress + minLevel));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}
			});
			bandsLayout.addView(label);
			bandsLayout.addView(bar);
		}
	}
}
