/*
 * Holds one track's metadata, all as strings, plus three boolean flags, and orders tracks by title
 * without regard to case. A track is built either empty and filled through setters or with the
 * 17-argument constructor. LyricsFragment reads the title, lyrics and source of the playing track
 * from it.
 */
package com.pelrivo.pelrivo;

import android.support.annotation.NonNull;

public class Music implements Comparable<Music>{
    private String music_id;
    private String title;
    private String album;
    private String artist;
    /**
     * Track number, release year, file size, price and duration are stored as text, so any numeric
     * use must parse them first.
     */
    private String track_no;
    private String genre;
    private String release_year;
    private String type;
    private String album_art;
    private String file_name;
    private String file_size;
    private String price;
    /**
     * LyricsFragment compares this with "phone" to choose between a "No Lyrics" row and parsed
     * lyrics.
     */
    private String musicSource;
    private String musicDuration;
    private String hash_key;
    /**
     * checked, selected and checkedFromScroller start false from both constructors and change only
     * through their setters.
     */
    private boolean checked;
    private boolean selected;
    private boolean checkedFromScroller;
    private String count;
    /**
     * JSON text that LyricsFragment.readLyrics parses into timed lines: an array of one-key
     * objects mapping seconds to a line.
     */
    private String lyrics;
    private String pelrivoId;
/**
 * Leaves every string null and every flag false, for callers that fill the track through setters.
 */
public Music(){

}

    public String getAlbum() {
        return album;
    }

    public String getAlbum_art() {
        return album_art;
    }

    public String getArtist() {
        return artist;
    }

    public String getCount() {
        return count;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getFile_size() {
        return file_size;
    }

    public String getGenre() {
        return genre;
    }

    public String getHash_key() {
        return hash_key;
    }

    public String getLyrics() {
        return lyrics;
    }

    public String getMusicDuration() {
        return musicDuration;
    }

    public String getMusicSource() {
        return musicSource;
    }

    public String getMusic_id() {
        return music_id;
    }

    public String getPrice() {
        return price;
    }

    public String getRelease_year() {
        return release_year;
    }

    public String getPelrivoId() {
        return pelrivoId;
    }

    public String getTitle() {
        return title;
    }

    public String getTrack_no() {
        return track_no;
    }

    public String getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isCheckedFromScroller() {
        return checkedFromScroller;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbum_art(String album_art) {
        this.album_art = album_art;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCheckedFromScroller(boolean checkedFromScroller) {
        this.checkedFromScroller = checkedFromScroller;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setHash_key(String hash_key) {
        this.hash_key = hash_key;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public void setMusicDuration(String musicDuration) {
        this.musicDuration = musicDuration;
    }

    public void setMusicSource(String musicSource) {
        this.musicSource = musicSource;
    }

    public void setMusic_id(String music_id) {
        this.music_id = music_id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRelease_year(String release_year) {
        this.release_year = release_year;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPelrivoId(String pelrivoId) {
        this.pelrivoId = pelrivoId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrack_no(String track_no) {
        this.track_no = track_no;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The parameters run file_name, file_size, album_art, while the fields declare album_art
     * first, so callers must follow this parameter order. The three flags are not parameters and
     * are reset to false.
     */
    public Music(String music_id, String title, String album, String artist, String track_no, String genre, String release_year, String type, String file_name, String file_size, String album_art, String price, String musicSource, String musicDuration, String hash_key, String lyrics, String pelrivoId) {

        this.music_id = music_id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.track_no = track_no;
        this.genre = genre;
        this.release_year = release_year;
        this.type = type;
        this.album_art = album_art;
        this.file_name = file_name;
        this.file_size = file_size;
        this.price = price;
        this.musicSource = musicSource;
        this.musicDuration = musicDuration;
        this.hash_key = hash_key;
        this.checked = false;
        this.selected = false;
        this.checkedFromScroller = false;
        this.lyrics = lyrics;
        this.pelrivoId = pelrivoId;


    }

    @Override
    public int compareTo(@NonNull Music o) {
        if(this==o)
            return 0;
        return this.getTitle().compareToIgnoreCase(o.getTitle());
    }
}
