/*
 * Holds a genre name with its songs and orders genres by name, ignoring case. Lists are kept by
 * reference, and addSingleMusic creates the song list when it is still null.
 */
package com.pelrivo.pelrivo;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public class GenreList implements Comparable<GenreList>{
    private String genreName;
    private ArrayList<Music> audioList;

    public GenreList(String genreName, ArrayList<Music> audioList) {
        this.genreName = genreName;
        this.audioList = audioList;
    }


    public String getGenreName() {
        return genreName;
    }

    public ArrayList<Music> getAudioList() {
        return audioList;
    }

    public void setAudioList(ArrayList<Music> audioList) {
        this.audioList = audioList;
    }

    public void setGenreName(String genreName) {
        this.genreName = genreName;
    }

    /**
     * The list is created on first use, so a genre built with a null list can still collect songs.
     */
    public void addSingleMusic(Music music){
        if(audioList == null){
            audioList = new ArrayList<Music>();
        }
        audioList.add(music);
    }

    /**
     * Returns 0 for the same instance without comparing; otherwise it compares names ignoring
     * case, so "rock" and "Rock" compare as 0.
     */
    @Override
    public int compareTo(@NonNull GenreList genreList) {
        if (this == genreList){
            return 0;
        }else {
            return this.getGenreName().compareToIgnoreCase(genreList.genreName);
        }
    }
}
