/*
 * Persists an audio player's state in one private SharedPreferences file. Library lists (songs,
 * shuffled songs, albums, artists, genres, playlists, tickets) are stored as Gson JSON strings,
 * and playback, navigation and account values are stored as scalars. Each method looks the file up
 * by name through the Context, so every instance reads and writes the same data, and the
 * preferences field only holds the latest lookup. Writers finish with apply(), so the in-memory
 * values change at once and reach disk later. Scalar getters fall back to a fixed default when a
 * key was never written, and JSON getters then return null.
 */
package com.pelrivo.pelrivo;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pelrivo.pelrivo.Components.EqualizerSettingsModel;
import com.pelrivo.pelrivo.GsonTypeAdapter.BooleanTypeAdapter;
import com.pelrivo.pelrivo.Models.PelrivoTicketModel;
import com.pelrivo.pelrivo.Models.Ticket;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.UUID;

import static android.content.Context.MODE_PRIVATE;

/**
 * Holds no cached values of its own: every getter reads the file at call time, so a value written
 * through one instance is visible to any other.
 */
public class StorageUtil
{
    /**
     * Reassigned at the start of every method before use, so it carries nothing between calls and
     * stays null until the first call.
     */
    private SharedPreferences preferences;
    /**
     * Only getPlaylistList uses this builder, and it is shared by all calls on the same instance;
     * every other JSON method builds a plain Gson.
     */
    GsonBuilder gsonBuilder = new GsonBuilder();
    private Context context;

    /**
     * Only keeps the Context; no preferences are opened until a method runs, so constructing an
     * instance does no I/O.
     */
    public StorageUtil(Context context)
    {
        this.context = context;
    }

    /**
     * Removes every key in the file, not just one group, so afterwards each getter returns its
     * default: lists become null, status strings "none", is_auth false and is_fresh_install true
     * again.
     */
    public void clear()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Returns "none" until storeAlbumList writes the caller's status; storeAlbumListStatus then
     * overwrites it with "updated".
     */
    public String getAlbumListStatus()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getString("statusAlbum", "none");
    }

    /**
     * Returns null when no album list was ever stored, because getString falls back to null and
     * Gson decodes a null string to null.
     */
    public ArrayList<AlbumList> getAlbumsList()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("albums", null);
        // The anonymous TypeToken subclass records ArrayList<AlbumList> so Gson builds AlbumList
        // elements; a plain ArrayList.class would lose the element type to erasure.
        Type type = new TypeToken<ArrayList<AlbumList>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Returns -1 when no selector was stored, so callers can tell "never set" from index 0.
     */
    public Integer getArtistAlbumAlbumSelector()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getInt("ArtistAlbum", -1);
    }

    /**
     * Defaults to "no" when setArtistAlbumHighlighter was never called.
     */
    public String getArtistAlbumHighlighter()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getString("highlighter", "no");
    }

    public ArrayList<ArtistList> getArtistList()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("artists", null);
        Type type = new TypeToken<ArrayList<ArtistList>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Same scheme as the album status: "none" at first, the caller's status after storeArtistList,
     * "updated" after storeArtistListStatus.
     */
    public String getArtistListStatus()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getString("statusArtist", "none");
    }

    /**
     * Defaults to 0, so a seek bar restored before any save starts at the beginning.
     */
    public Integer getCurrentTimeForSeekBar()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getInt("currentTime", 0);
    }

    /**
     * Returns a new Music decoded from the JSON written by storeCurrentlyPlayingMusic, or null if
     * nothing was stored.
     */
    public Music getCurrentlyPlayingMusic()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("currentAudioObject", null);
        Type type = new TypeToken<Music>() {}.getType();
        return gson.fromJson(json,  type);
    }

    /**
     * Decodes into a new EqualizerSettingsModel rather than into
     * EqualizerSettingsModel.getInstance(), so the singleton is left unchanged; returns null if
     * putEQData never ran.
     */
    public EqualizerSettingsModel getEQData()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("equalizer_data", null);
        Type type = new TypeToken<EqualizerSettingsModel>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Defaults to 0, matching the seek-bar position default.
     */
    public Integer getFullTime()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getInt("fullTime", 0);
    }

    public ArrayList<GenreList> getGenreList()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("genreList", null);
        Type type = new TypeToken<ArrayList<GenreList>>(){}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Unlike the other lists, the genre status is set to the fixed value "changed" by
     * storeGenreList and to "updated" by storeGenreListStatus; it is "none" before either runs.
     */
    public String getGenreListStatus()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getString("genreStatus", "none");
    }

    /**
     * Stored as a string flag with default "no", not as a boolean.
     */
    public String getIsInArtistCallingAlbum()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getString("isInArtist", "no");
    }

    /**
     * Defaults to "en" when setLanguage was never called.
     */
    public String getLanguage()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getString("lang", "en");
    }

    /**
     * Defaults to -1L when no position was stored.
     */
    public Long getLongValueForRotatingAlbumArt()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getLong("rotatingPosition", -1L);
    }

    public ArrayList<PlaylistList> getPlaylistList()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        // Boolean fields of PlaylistList are read through BooleanTypeAdapter, while
        // storePlaylistList writes them with a plain Gson.
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
        Gson gson = gsonBuilder.create();
        String json = preferences.getString("playlist", null);
        Type type = new TypeToken<ArrayList<PlaylistList>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Returns the text form of the UUID given to storeSelectedPlaylist, or "none"; callers must
     * check for "none" before parsing it with UUID.fromString.
     */
    public String getSelectedPlaylist()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getString("playlistUUID", "none");
    }

    /**
     * Returns null when no tickets have been stored under "PelrivoTicket".
     */
    public ArrayList<PelrivoTicketModel> getPelrivoTicketsList()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("PelrivoTicket", null);
        Type type = new TypeToken<ArrayList<PelrivoTicketModel>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Kept under its own key "shuffledSongs", separate from "songs", so the library order and the
     * shuffled order are stored side by side.
     */
    public ArrayList<Music> getShuffledSongsList()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("shuffledSongs", null);
        Type type = new TypeToken<ArrayList<Music>>() {}.getType();
        return gson.fromJson(json, type);
    }

    public ArrayList<Music> getSongsList()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("songs", null);
        Type type = new TypeToken<ArrayList<Music>>(){}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * "none" before storeSongsList runs, then the caller's status, then "updated" after
     * storeSongStatus.
     */
    public String getSongsStatus()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getString("statusSong", "none");
    }

    /**
     * Reads key "ticket", which is separate from the "PelrivoTicket" list, so the two ticket lists
     * never overwrite each other.
     */
    public ArrayList<Ticket> getTicketsList()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("ticket", null);
        Type type = new TypeToken<ArrayList<Ticket>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Defaults to false, so a missing entry reads as not playing.
     */
    public boolean isMusicPlaying()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getBoolean("isMusicPlaying", false);
    }

    public boolean is_auth()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getBoolean("is_auth", false);
    }

    /**
     * Defaults to true, unlike the other boolean flags, so an empty file (a new install or after
     * clear()) reports a fresh install until set_fresh_install(false) is written.
     */
    public boolean is_fresh_install()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getBoolean("is_fresh_install", true);
    }

    public boolean is_subscribed_to_all_device()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getBoolean("is_subscribed_to_all_device", false);
    }

    /**
     * Defaults to -1 when nothing was stored; the persistent variants below use their own keys, so
     * the two item values are stored independently.
     */
    public Integer loadGlobalFollowerItem()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getInt("globalFollowerItem", -1);
    }

    public Integer loadGlobalFollowerMusicNumber()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getInt("globalFollowerMusicNumber", -1);
    }

    /**
     * Defaults to "none"; reads the key written by storeGlobalFollowerTab.
     */
    public String loadGlobalFollowerTab()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getString("globalFollowerTabs", "none");
    }

    /**
     * Reads "globalPersistentFollowerItem", a separate key from loadGlobalFollowerItem, with the
     * same -1 default.
     */
    public Integer loadPersistentGlobalFollowerItem()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getInt("globalPersistentFollowerItem", -1);
    }

    public String loadPersistentGlobalFollowerTab()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getString("globalPersistentFollowerTabs", "none");
    }

    /**
     * Defaults to 0, so playback with no saved position resumes from the start.
     */
    public Integer loadResumePosition()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getInt("resumePosition", 0);
    }

    /**
     * The mode is stored under the key "shuffling" and defaults to "repeatAll";
     * setPlayNextPreviousStatus writes the same key.
     */
    public String playNextPreviousStatus()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getString("shuffling", "repeatAll");
    }

    /**
     * Serializes the current state of the EqualizerSettingsModel singleton, so changes made to it
     * are saved only when this is called again.
     */
    public void putEQData()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(EqualizerSettingsModel.getInstance());
        editor.putString("equalizer_data", json);
        editor.apply();
    }

    /**
     * Defaults to "none" when storeLastPlayingMusic was never called.
     */
    public String retreiveLastPlayingMusic()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        return preferences.getString("musicPath", "none");
    }

    public void setArtistAlbumHighlighter(String highlighter)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("highlighter", highlighter);
        editor.apply();
    }

    /**
     * The Integer is unboxed by putInt, so passing null throws a NullPointerException before
     * anything is written.
     */
    public void setCurrentTimeForSeekBar(Integer time){
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("currentTime", time);
        editor.apply();
    }

    /**
     * Integer argument is unboxed, so null throws before the write; read back by getFullTime with
     * default 0.
     */
    public void setFullTime(Integer time)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("fullTime", time);
        editor.apply();
    }

    public void setLanguage(String language){
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lang", language);
        editor.apply();
    }

    /**
     * Long argument is unboxed by putLong, so null throws before the write.
     */
    public void setLongValueForRotatingAlbumArt(Long position)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("rotatingPosition", position);
        editor.apply();
    }

    public void setPlayNextPreviousStatus(String status)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("shuffling", status);
        editor.apply();
    }

    /**
     * Written with apply(), so is_auth() returns the new value at once even before it reaches
     * disk.
     */
    public void set_auth(boolean value)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_auth", value);
        editor.apply();
    }

    public void set_fresh_install(boolean value)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_fresh_install", value);
        editor.apply();
    }

    public void set_subscribed_to_all_device(boolean value)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_subscribed_to_all_device", value);
        editor.apply();
    }

    /**
     * Writes the list and its status through one editor, so a single apply() commits both
     * together; for example storeAlbumList(list, "changed") makes getAlbumListStatus return
     * "changed".
     */
    public void storeAlbumList(ArrayList<AlbumList> list, String status)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        // Gson turns a null list into the JSON text "null", which getAlbumsList decodes back to
        // null.
        String json = gson.toJson(list);
        editor.putString("albums", json);
        editor.putString("statusAlbum", status);
        editor.apply();
    }

    /**
     * Changes only the status key and leaves the stored album JSON as it is.
     */
    public void storeAlbumListStatus()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("statusAlbum", "updated");
        editor.apply();
    }

    public void storeArtistAlbumAlbumSelector(Integer selector)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ArtistAlbum", selector);
        editor.apply();
    }

    /**
     * Stores the list and status under "artists" and "statusArtist" in one apply(), like
     * storeAlbumList.
     */
    public void storeArtistList(ArrayList<ArtistList> list, String status)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString("artists", json);
        editor.putString("statusArtist", status);
        editor.apply();
    }

    public void storeArtistListStatus()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("statusArtist", "updated");
        editor.apply();
    }

    /**
     * Replaces the previous JSON under "currentAudioObject" entirely; getCurrentlyPlayingMusic
     * returns a separate copy decoded from it.
     */
    public void storeCurrentlyPlayingMusic(Music music)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(music);
        editor.putString("currentAudioObject", json);
        editor.apply();
    }

    /**
     * Always sets the genre status to "changed" together with the list; callers cannot choose the
     * status here.
     */
    public void storeGenreList(ArrayList<GenreList> list)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString("genreList", json);
        editor.putString("genreStatus", "changed");
        editor.apply();
    }

    public void storeGenreListStatus()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("genreStatus", "updated");
        editor.apply();
    }

    /**
     * Integer argument is unboxed by putInt, so null throws; loadGlobalFollowerItem reads it back
     * with default -1.
     */
    public void storeGlobalFollowerItem(Integer item)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("globalFollowerItem", item);
        editor.apply();
    }

    public void storeGlobalFollowerMusicNumber(Integer number)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("globalFollowerMusicNumber", number);
        editor.apply();
    }

    public void storeGlobalFollowerTab(String tab)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("globalFollowerTabs", tab);
        editor.apply();
    }

    /**
     * The value is stored as given; getIsInArtistCallingAlbum only falls back to "no" when the key
     * is missing.
     */
    public void storeIsInArtistCallingAlbum(String value)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("isInArtist", value);
        editor.apply();
    }

    /**
     * Stored as a boolean and read back by isMusicPlaying with default false.
     */
    public void storeIsMusicPlaying(boolean playing)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isMusicPlaying", playing);
        editor.apply();
    }

    public void storeLastPlayingMusic(String path)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("musicPath", path);
        editor.apply();
    }

    /**
     * Writes the persistent key only; the non-persistent follower item is left unchanged.
     */
    public void storePersistentGlobalFollowerItem(Integer item)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("globalPersistentFollowerItem", item);
        editor.apply();
    }

    public void storePersistentGlobalFollowerTab(String tab)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("globalPersistentFollowerTabs", tab);
        editor.apply();
    }

    /**
     * Serialized with a plain Gson, while getPlaylistList reads it back through the shared builder
     * with the Boolean adapter.
     */
    public void storePlaylistList(ArrayList<PlaylistList> list)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString("playlist", json);
        editor.apply();
    }

    /**
     * Integer argument is unboxed by putInt, so null throws; loadResumePosition returns 0 when
     * nothing was stored.
     */
    public void storeResumePosition(Integer position)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("resumePosition", position);
        editor.apply();
    }

    /**
     * Stored as uuid.toString(), so a null uuid throws a NullPointerException before the editor is
     * touched.
     */
    public void storeSelectedPlaylist(UUID uuid)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("playlistUUID", uuid.toString());
        editor.apply();
    }

    /**
     * Writes the JSON list under "PelrivoTicket", which getPelrivoTicketsList decodes with an
     * ArrayList<PelrivoTicketModel> type token.
     */
    public void storePelrivoTicketList(ArrayList<PelrivoTicketModel> ticket, String status)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(ticket);
        editor.putString("PelrivoTicket", json);
        editor.apply();
    }

    /**
     * Saves the whole shuffled list each call, replacing the earlier one rather than merging with
     * it.
     */
    public void storeShuffledSongsList(ArrayList<Music> shuffledSongs)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(shuffledSongs);
        editor.putString("shuffledSongs", json);
        editor.apply();
    }

    /**
     * Changes only the status key and leaves the stored song JSON as it is.
     */
    public void storeSongStatus()
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("statusSong", "updated");
        editor.apply();
    }

    /**
     * Writes the song JSON and the caller's status through one editor, so a single apply() commits
     * both together.
     */
    public void storeSongsList(ArrayList<Music> audioList, String status)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(audioList);
        editor.putString("songs", json);
        editor.putString("statusSong", status);
        editor.apply();
    }

    /**
     * Writes the JSON list under "ticket", which getTicketsList decodes with an ArrayList<Ticket>
     * type token.
     */
    public void storeTicketList(ArrayList<Ticket> list, String status)
    {
        preferences = context.getSharedPreferences("com.sheklla.audioplayer.SToRAGE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString("ticket", json);
        editor.apply();
    }
}
