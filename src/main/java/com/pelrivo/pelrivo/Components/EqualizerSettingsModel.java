package com.pelrivo.pelrivo.Components;

/**
 * The equalizer settings the user made: whether it is on and the level of each band in
 * millibels. One instance lives for the app; StorageUtil.putEQData stores it.
 */
public class EqualizerSettingsModel {

    /**
     * Created on first use and shared for the life of the process.
     */
    private static EqualizerSettingsModel instance;

    /**
     * On by default, so a fresh model enables the equalizer.
     */
    private boolean isEqualizerEnabled = true;
    /**
     * Null until the equalizer screen or stored data fills it, so readers check for null.
     */
    private short[] bandLevels;

    public static EqualizerSettingsModel getInstance() {
        if (instance == null) {
            instance = new EqualizerSettingsModel();
        }
        return instance;
    }

    public boolean isEqualizerEnabled() {
        return isEqualizerEnabled;
    }

    public short[] getBandLevels() {
        return bandLevels;
    }

    public void setBandLevels(short[] bandLevels) {
        // Keeps the array itself, not a copy, so a caller that changes it changes the model.
        this.bandLevels = bandLevels;
    }
}
