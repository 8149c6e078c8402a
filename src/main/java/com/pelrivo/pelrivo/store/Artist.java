/*
 * Holds one artist's name, id, cover image string, albums and singles with plain getters and
 * setters. Every field stays null until its setter runs, and the getters hand back the stored
 * lists themselves, so a caller that changes a returned list changes the artist's list.
 */
package com.pelrivo.pelrivo.store;

import com.pelrivo.pelrivo.Album;
import com.pelrivo.pelrivo.Music;

import java.util.ArrayList;

public class Artist {

    private String artist_name;
    private String artist_id;
    private String cover_image;
    private ArrayList<Album> albums;
    private ArrayList<Music> singles;

    public ArrayList<Album> getAlbums() {
        return albums;
    }

    public String getArtist_id() {
        return artist_id;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public String getCover_image() {
        return cover_image;
    }

    public ArrayList<Music> getSingles() {
        return singles;
    }

    public void setAlbums(ArrayList<Album> albums) {
        this.albums = albums;
    }

    public void setArtist_id(String artist_id) {
        this.artist_id = artist_id;
    }

    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public void setSingles(ArrayList<Music> singles) {
        this.singles = singles;
    }
}
