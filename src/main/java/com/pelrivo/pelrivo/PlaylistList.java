/*
 * Holds one playlist: its name, its songs, a creation time and two flags. The constructor draws a
 * random UUID for each new object, so two playlists with the same name still have different
 * identifiers.
 */
package com.pelrivo.pelrivo;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A playlist as stored (Gson) under the "playlist" key. The "Create new" tile of the playlists
 * grid is a PlaylistList too, with creater set.
 */
public class PlaylistList {

    private String playlistName;
    private ArrayList<Music> audioList;
    /**
     * Boxed, so this field can be null; isCreater and isCreatedByApp both read null as false.
     */
    private Boolean creater;
    private Boolean createdByApp = false;
    private long createdDate;
    /**
     * Set only by the constructor, which draws a fresh random value; there is no setter.
     */
    private UUID identifier;

    public PlaylistList(String playlistName, ArrayList<Music> audioList, boolean creater, long createdDate) {
        this.playlistName = playlistName;
        this.audioList = audioList;
        this.creater = creater;
        this.createdDate = createdDate;
        this.identifier = UUID.randomUUID();
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public ArrayList<Music> getAudioList() {
        return audioList;
    }

    public void setAudioList(ArrayList<Music> audioList) {
        this.audioList = audioList;
    }

    public boolean isCreater() {
        // A null flag counts as false, so a record without the flag reads as an ordinary playlist.
        return creater != null && creater;
    }

    public boolean isCreatedByApp() {
        return createdByApp != null && createdByApp;
    }

    public void setCreatedByApp(boolean createdByApp) {
        this.createdByApp = createdByApp;
    }

    public UUID getIdentifier() {
        return identifier;
    }
}
