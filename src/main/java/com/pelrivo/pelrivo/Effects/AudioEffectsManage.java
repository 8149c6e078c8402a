package com.pelrivo.pelrivo.Effects;

import android.content.Context;
import android.media.audiofx.Equalizer;

import com.pelrivo.pelrivo.Components.EqualizerSettingsModel;
import com.pelrivo.pelrivo.StorageUtil;

/**
 * Puts the stored equalizer settings on a player's audio session. The Equalizer is kept, as the
 * effect ends when it is released.
 */
public class AudioEffectsManage {

    private static AudioEffectsManage instance;
    private Equalizer equalizer;

    public static AudioEffectsManage getInstance() {
        if (instance == null) {
            instance = new AudioEffectsManage();
        }
        return instance;
    }

    public void addAudioFx(Context context, int audioSessionId) {
        EqualizerSettingsModel settings = new StorageUtil(context).getEQData();
        // Reads storage on every call, not the in-memory model. With nothing stored, the session
        // is left untouched.
        if (settings == null || settings.getBandLevels() == null) {
            return; // the user never set the equalizer
        }
        // Only one Equalizer is kept, so the previous session's one is released before attaching
        // to the new session.
        if (equalizer != null) {
            equalizer.release();
        }
        equalizer = new Equalizer(0, audioSessionId);
        short[] levels = settings.getBandLevels();
        // Bounded by both counts, since the stored levels may have a different length.
        for (short band = 0; band < equalizer.getNumberOfBands() && band < levels.length; band++) {
            equalizer.setBandLevel(band, levels[band]);
        }
        equalizer.setEnabled(settings.isEqualizerEnabled());
    }
}
