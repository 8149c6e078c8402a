/*
 * Holds one artist's name, image string, album list and track list as a mutable value object. The
 * lists are kept by reference, so changes made by the caller after construction, or through the
 * returned lists, show up here too.
 */
package com.pelrivo.pelrivo;

import java.util.ArrayList;

public class ArtistList
{
    private ArrayList<AlbumList> albumList;
    private ArrayList<Music> audioList;
    private String artistImage;
    private String artistName;

    public ArtistList(String artistName, ArrayList<AlbumList> albumList, ArrayList<Music> audioList, String artistImage)
    {
        this.artistName=artistName;
        this.audioList=audioList;
        this.artistImage=artistImage;
        this.albumList=albumList;
    }

    /**
     * Adds one track to the end of the list. If the constructor or setter left the list null, it
     * first creates the list, so the track becomes its only item.
     */
    public void addSingleMusic(Music incoming)
    {
        if(audioList==null){audioList=new ArrayList<Music>();}
        audioList.add(incoming);
    }

    public ArrayList<AlbumList> getAlbumList()
    {
        return albumList;
    }

    public void setAlbumList(ArrayList<AlbumList> albumList)
    {
        this.albumList = albumList;
    }

    public ArrayList<Music> getAudioList()
    {
        return audioList;
    }

    public void setAudioList(ArrayList<Music> audioList)
    {
        this.audioList = audioList;
    }

    public String getArtistImage()
    {
        return artistImage;
    }

    public void setArtistImage(String artistImage)
    {
        this.artistImage = artistImage;
    }

    public String getArtistName()
    {
        return artistName;
    }

    public void setArtistName(String artistName)
    {
        this.artistName = artistName;
    }

}
