/*
 * Groups Music tracks under an album name, artist and art string, and sorts groups by the release
 * year of each group's first track, latest first, comparing the years as case-insensitive strings.
 */
package com.pelrivo.pelrivo;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public class AlbumList implements Comparable<AlbumList>{
    private ArrayList<Music> album;
    private String albumName;
    private String artist;
    private String albumArt;

    /**
     * The list is created on first use, so a group built with a null list can still take tracks.
     */
    public void addSingleMusic(Music music)
    {
        if(album==null)
        {
            album= new ArrayList<>();
        }
        album.add(music);
    }

    public AlbumList(ArrayList<Music> album, String albumName, String artist, String albumArt) {
        this.album = album;
        this.albumName = albumName;
        this.artist = artist;
        this.albumArt=albumArt;
    }
    public ArrayList<Music> getAlbum() {
        return album;
    }
    public String getAlbumArt() {
        return albumArt;
    }
    public String getAlbumName() {
        return albumName;
    }
    public String getArtist() {
        return artist;
    }
    public void setAlbum(ArrayList<Music> album) {
        this.album = album;
    }
    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }
    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }
    public void setArtist(String artist) {
        this.artist = artist;
    }
    @Override
    public int compareTo(@NonNull AlbumList o) {
        if(this==o)
        {
            return 0;
        }
        // Comparing o against this reverses the order: with this at "2019" and o at "2015", "2015"
        // compares below "2019", so this group sorts first. Each group needs at least one track
        // with a non-null year, or get(0) or the comparison throws.
        return (o.getAlbum().get(0).getRelease_year().compareToIgnoreCase(this.getAlbum().get(0).getRelease_year()));
    }

}
