/*
 * Holds one album's fields as plain strings, with two lists: one of track id strings and one of
 * Music objects. Every getter returns the stored reference and every setter replaces it, so a list
 * passed in or handed out stays shared with the caller and is not copied.
 */
package com.pelrivo.pelrivo;

import java.util.ArrayList;

public class Album {
    private String albumName;
    private String artist;
    private String albumId;
    private String hashKey;
    /**
     * Size, year and price are kept as strings; nothing here parses them, so any numeric check
     * belongs to the code that fills them.
     */
    private String fileSize;
    private String releaseYear;
    private String albumPrice;
    private String albumArt;
    private ArrayList<String> musicListId;
    private ArrayList<Music> musicList;

    public String getAlbum_art() {
        return albumArt;
    }

    public String getAlbum_id() {
        return albumId;
    }

    public String getAlbum_name() {
        return albumName;
    }

    public String getAlbum_price() {
        return albumPrice;
    }

    public String getArtist() {
        return artist;
    }

    public String getFile_size() {
        return fileSize;
    }

    public String getHash_key() {
        return hashKey;
    }

    /**
     * Returns the stored list itself, so a caller adding or removing tracks changes this Album,
     * and the result is null until setMusic_list is called.
     */
    public ArrayList<Music> getMusic_list() {
        return musicList;
    }

    public ArrayList<String> getMusic_list_id() {
        return musicListId;
    }

    public String getRelease_year() {
        return releaseYear;
    }

    public void setAlbum_art(String albumArt) {
        this.albumArt = albumArt;
    }

    public void setAlbum_id(String albumId) {
        this.albumId = albumId;
    }

    public void setAlbum_name(String albumName) {
        this.albumName = albumName;
    }

    public void setAlbum_price(String albumPrice) {
        this.albumPrice = albumPrice;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setFile_size(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setHash_key(String hashKey) {
        this.hashKey = hashKey;
    }

    public void setMusic_list(ArrayList<Music> musicList) {
        this.musicList = musicList;
    }

    public void setMusic_list_id(ArrayList<String> musicListId) {
        this.musicListId = musicListId;
    }

    public void setRelease_year(String releaseYear) {
        this.releaseYear = releaseYear;
    }
}
