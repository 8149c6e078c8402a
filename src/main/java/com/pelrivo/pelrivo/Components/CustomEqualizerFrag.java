/*
 * Builds its view in code: for each band of an Equalizer attached to the given audio session, it
 * adds a label with the band's centre frequency and a SeekBar for the band's level. Levels come
 * from the shared EqualizerSettingsModel. The first time that model has no levels, it is filled
 * from StorageUtil's stored data, or with zeros where nothing is stored. The Builder writes the
 * colour and session id into one fresh instance before it is attached. Each onCreateView makes a
 * new Equalizer, and onDestroyView releases it.
 */
package com.pelrivo.pelrivo.Components;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrivo.pelrivo.StorageUtil;

/**
 * The equalizer of one audio session: a slider per band. Each change goes to the session at once
 * and into EqualizerSettingsModel, which the host stores when it closes this fragment.
 */
public class CustomEqualizerFrag extends Fragment {

    /**
     * Used to tint both the progress and the thumb of every slider; stays white unless the Builder
     * sets another colour.
     */
    private int accentColor = Color.WHITE;
    private int audioSessionId;
    /**
     * Replaced on each onCreateView and released in onDestroyView. The current sliders' listeners
     * write to whichever instance is held here.
     */
    private Equalizer equalizer;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The builder sets fields on this one instance directly, so calling build twice returns
         * the same fragment.
         */
        private final CustomEqualizerFrag fragment = new CustomEqualizerFrag();

        public Builder setAccentColor(int color) {
            fragment.accentColor = color;
            return this;
        }

        public Builder setAudioSessionId(int audioSessionId) {
            fragment.audioSessionId = audioSessionId;
            return this;
        }

        public CustomEqualizerFrag build() {
            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.argb(230, 0, 0, 0));
        // A clickable layout takes touches on the panel itself, so they do not pass through to
        // views underneath.
        layout.setClickable(true);

        final EqualizerSettingsModel settings = EqualizerSettingsModel.getInstance();
        equalizer = new Equalizer(0, audioSessionId);
        equalizer.setEnabled(settings.isEqualizerEnabled());
        short bands = equalizer.getNumberOfBands();
        // getBandLevelRange gives the minimum and maximum band level in millibels; every slider
        // maps onto this range.
        final short minLevel = equalizer.getBandLevelRange()[0];
        short maxLevel = equalizer.getBandLevelRange()[1];
        // The model is filled only while it has no levels. After that, the sliders' writes stay in
        // memory and are reused the next time the view is built.
        if (settings.getBandLevels() == null) {
            // The stored settings, or flat (level 0) where there are none.
            EqualizerSettingsModel stored = new StorageUtil(inflater.getContext().getApplicationContext()).getEQData();
            short[] levels = new short[bands];
            for (short band = 0; band < bands; band++) {
                // The stored array may be shorter or longer than this device's band count. Extra
                // stored values are ignored, and bands with no stored value stay at 0.
                if (stored != null && stored.getBandLevels() != null && band < stored.getBandLevels().length) {
                    levels[band] = stored.getBandLevels()[band];
                }
            }
            settings.setBandLevels(levels);
        }

        // Bounded by both the band count and the array length, in case the model's array was sized
        // for a different number of bands.
        for (short i = 0; i < bands && i < settings.getBandLevels().length; i++) {
            // A final copy of the loop index lets the anonymous listener capture the band it
            // belongs to.
            final short band = i;
            equalizer.setBandLevel(band, settings.getBandLevels()[band]);

            TextView frequency = new TextView(inflater.getContext());
            frequency.setTextColor(Color.WHITE);
            frequency.setGravity(Gravity.CENTER);
            // getCenterFreq returns milliherz; integer division by 1000 gives whole hertz, so
            // 60000 becomes "60 Hz".
            frequency.setText(equalizer.getCenterFreq(band) / 1000 + " Hz");
            layout.addView(frequency);

            SeekBar seekBar = new SeekBar(inflater.getContext());
            // A SeekBar starts at 0, so the range is shifted. With a range of -1500 to 1500 the
            // maximum is 3000, and a level of 0 sits at progress 1500.
            seekBar.setMax(maxLevel - minLevel);
            seekBar.setProgress(settings.getBandLevels()[band] - minLevel);
            seekBar.setProgressTintList(ColorStateList.valueOf(accentColor));
            seekBar.setThumbTintList(ColorStateList.valueOf(accentColor));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // This is the reverse shift: progress 2100 with a minimum of -1500 gives a
                    // level of 600.
                    short level = (short) (progress + minLevel);
                    equalizer.setBandLevel(band, level);
                    // Writes into the model's array in place, so the shared settings see the
                    // change without calling a setter.
                    settings.getBandLevels()[band] = level;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(seekBar);
        }
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the native effect; the view built next makes its own Equalizer.
        equalizer.release();
    }
}
