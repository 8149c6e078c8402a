/*
 * Runs as a foreground service holding a single static MediaPlayer and an isPlaying flag that
 * other classes can read. On the first start command it scans the media store and the purchased
 * songs in the local database, then builds and stores the songs, albums, artists and genres lists.
 * The queue is never kept here. Each request rebuilds it from StorageUtil, either as the ordered
 * list that the stored tab and item point to or as a stored shuffled copy. After each change,
 * sendInfo saves the playing state and duration, broadcasts, restarts the 500 ms progress loop and
 * refreshes the notification.
 */
package com.pelrivo.pelrivo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.pelrivo.pelrivo.Effects.AudioEffectsManage;
import com.pelrivo.pelrivo.utills.SQLiteDBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The player: keeps the one MediaPlayer of the app, plays the queue the screens choose through
 * StorageUtil, and scans the library. Screens talk to it only by broadcasts: it receives newAudio,
 * operateMusic, newTime and refreshSongs, and answers with newInfo, newContiniousTime and the
 * refresh...Update replies.
 */
public class shekllaMusicService extends Service implements MediaPlayer.OnCompletionListener {

    /**
     * Static so other classes can reach the player without binding; onDestroy releases it and sets
     * it back to null.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Kept in step with the player by play, pause, stop and playMusic; progressUpdater stops
     * reposting itself once this is false.
     */
    public static boolean isPlaying = false;

    private static final String CHANNEL_ID = "pelrivo_player";
    private static final int NOTIFICATION_ID = 1001;
    /**
     * Size cap for the first stored playlist, which addToRecentlyPlayed fills.
     */
    private static final int RECENTLY_PLAYED_MAX = 30;

    private final IBinder iBinder = new LocalBinder();
    private StorageUtil storage;
    private Handler handler;
    /**
     * Set before the first scan, so each service instance scans once at start; later scans come
     * only from refresh broadcasts.
     */
    private boolean libraryLoaded = false;
    // The song prepared in mediaPlayer; null until one is loaded.
    private Music loadedMusic;

    /**
     * Lets a client in the same process that binds through onBind get this service object
     * directly.
     */
    public class LocalBinder extends Binder {
        public shekllaMusicService getService() {
            return shekllaMusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        storage = new StorageUtil(getApplicationContext());
        handler = new Handler();
        // The player screen may have made the player before the service started.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // Set on a new player and on an already existing one alike, so the end of every track
        // reaches onCompletion here.
        mediaPlayer.setOnCompletionListener(this);
        // Each receiver registered here has a matching unregisterReceiver in onDestroy; an
        // unmatched one would be reported as leaked when the service ends.
        registerReceiver(newAudioReceiver, new IntentFilter("com.sheklla.newAudio#12123434"));
        registerReceiver(operateMusicReceiver, new IntentFilter("com.sheklla.operateMusic#12123434"));
        registerReceiver(newTimeReceiver, new IntentFilter("com.sheklla.newTime#12123434"));
        registerReceiver(refreshReceiver, new IntentFilter("com.sheklla.refreshSongs#211232"));
        // Notification channels exist only from API 26, and the channel must exist before
        // startForeground posts on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService and then startService, so this can run twice.
        startForeground(NOTIFICATION_ID, buildNotification());
        if (!libraryLoaded) {
            libraryLoaded = true;
            // One scan feeds all four lists, so they are built from the same snapshot.
            ArrayList<Music> songs = scanLibrary();
            for (String request : new String[]{"loadAudio", "loadAlbums", "loadArtists", "loadGenre"}) {
                storeLibrary(request, songs);
            }
        }
        // START_STICKY asks the system to recreate the service after killing it; the intent is not
        // read here, so a null redelivery is harmless.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any queued progress tick before the player is released.
        handler.removeCallbacks(progressUpdater);
        unregisterReceiver(newAudioReceiver);
        unregisterReceiver(operateMusicReceiver);
        unregisterReceiver(newTimeReceiver);
        unregisterReceiver(refreshReceiver);
        if (mediaPlayer != null) {
            // release() frees the player; setting the field to null lets the next onCreate build a
            // new one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
    }

    /**
     * Uses the stored current song, not loadedMusic, so the title shows even before anything is
     * prepared. setOngoing follows isPlaying, so the notification can be dismissed while paused.
     * Only when a song is stored does a tap open MusicPlayerActivity.
     */
    private Notification buildNotification() {
        Music music = storage.getCurrentlyPlayingMusic();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher5)
                .setOngoing(isPlaying);
        if (music == null) {
            builder.setContentTitle(getString(R.string.app_name));
        } else {
            builder.setContentTitle(music.getTitle())
                    .setContentText(music.getArtist())
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MusicPlayerActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder.build();
    }

    // ---------------------------------------------------------------- receivers

    private BroadcastReceiver newAudioReceiver = new BroadcastReceiver() {
        // The sender stores the tab, item and index before broadcasting; this reads them back and
        // plays the chosen song from the start. In shuffling mode it first builds a fresh shuffled
        // queue led by that song.
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<Music> queue = orderedQueue();
            int number = storage.loadGlobalFollowerMusicNumber();
            // An index outside the ordered queue is ignored; for example, index 5 in a five-song
            // list plays nothing.
            if (queue == null || number < 0 || number >= queue.size()) {
                return;
            }
            Music music = queue.get(number);
            if (storage.playNextPreviousStatus().equals("shuffling")) {
                storeShuffledQueue(queue, music);
            }
            playMusic(music, 0);
        }
    };

    private BroadcastReceiver operateMusicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra is ignored, and an unknown request string falls through the switch
            // without effect.
            String request = intent.getStringExtra("operationRequest");
            if (request == null) {
                return;
            }
            switch (request) {
                case "playRequest":
                    play();
                    break;
                case "pauseRequest":
                    pause();
                    break;
                case "nextRequest":
                    // false marks a user request, so in noRepeat mode a request past either end
                    // leaves playback as it is.
                    skip(1, false);
                    break;
                case "previousRequest":
                    skip(-1, false);
                    break;
                case "shuffleRequest":
                    shuffle();
                    break;
                case "stopRequest":
                    stop();
                    break;
            }
        }
    };

    private BroadcastReceiver newTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Seeking is skipped when no song is prepared. The time, in milliseconds, is also
            // saved as the resume point, so a later play() after a restart starts there.
            if (loadedMusic != null) {
                int time = intent.getIntExtra("newTime", 0);
                mediaPlayer.seekTo(time);
                storage.setCurrentTimeForSeekBar(time);
                storage.storeResumePosition(time);
            }
        }
    };

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String request = intent.getStringExtra("swipeRequest");
            if (request != null) {
                // Each refresh request triggers a full rescan, but only the list named in
                // swipeRequest is stored and answered.
                storeLibrary(request, scanLibrary());
            }
        }
    };

    // ---------------------------------------------------------------- playback

    private final Runnable progressUpdater = new Runnable() {
        // Reposts itself every 500 ms while playing, broadcasting the position in milliseconds. It
        // stops once isPlaying is false or the player is gone, and sendInfo removes it before
        // reposting it, so only one copy is queued.
        @Override
        public void run() {
            if (isPlaying && mediaPlayer != null) {
                int position = mediaPlayer.getCurrentPosition();
                storage.setCurrentTimeForSeekBar(position);
                Intent intent = new Intent("com.sheklla.newContiniousTime#12123434");
                intent.putExtra("fullTime", position);
                sendBroadcast(intent);
                handler.postDelayed(this, 500);
            }
        }
    };

    private boolean load(Music music) {
        // Cleared first, so a failed prepare leaves nothing marked as loaded and the seek and
        // pause paths skip the player.
        loadedMusic = null;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(music.getFile_name());
            // prepare() is synchronous and returns only once the file is ready to start.
            mediaPlayer.prepare();
        } catch (Exception e) {
            Log.d("error_test", "cannot play " + music.getFile_name() + ": " + e);
            return false;
        }
        loadedMusic = music;
        // Audio effects are attached after each successful prepare, to this player's session id.
        AudioEffectsManage.getInstance().addAudioFx(getApplicationContext(), mediaPlayer.getAudioSessionId());
        return true;
    }

    private void playMusic(Music music, int position) {
        // The song is stored as current even if loading fails, so the screens and the notification
        // still name it.
        storage.storeCurrentlyPlayingMusic(music);
        storage.storeLastPlayingMusic(music.getFile_name());
        boolean loaded = load(music);
        if (loaded) {
            // A position of 0 skips the seek; a resumed song passes its stored position in
            // milliseconds.
            if (position > 0) {
                mediaPlayer.seekTo(position);
            }
            mediaPlayer.start();
            addToRecentlyPlayed(music);
        }
        // A failed load leaves isPlaying false, and nothing is added to recently played.
        isPlaying = loaded;
        storage.storeResumePosition(position);
        storage.setCurrentTimeForSeekBar(position);
        // true adds the "change" action, marking a new song for the listeners.
        sendInfo(true);
    }

    /**
     * Restarts the prepared song, or with none prepared starts the stored one; with nothing
     * stored, it does nothing and sends nothing.
     */
    private void play() {
        if (loadedMusic == null) {
            // Nothing prepared yet (a new start of the app): resume the stored song.
            Music music = storage.getCurrentlyPlayingMusic();
            if (music != null) {
                playMusic(music, storage.loadResumePosition());
            }
            return;
        }
        mediaPlayer.start();
        isPlaying = true;
        // No "change" action, because the song is the same.
        sendInfo(false);
    }

    private void pause() {
        // Only a prepared, playing player is paused and its position saved; isPlaying and the
        // broadcast are updated either way, so the screens stay in step.
        if (loadedMusic != null && isPlaying) {
            mediaPlayer.pause();
            storage.storeResumePosition(mediaPlayer.getCurrentPosition());
        }
        isPlaying = false;
        sendInfo(false);
    }

    private void stop() {
        if (loadedMusic != null) {
            // The position is saved before reset(), which discards it.
            storage.storeResumePosition(mediaPlayer.getCurrentPosition());
            mediaPlayer.reset();
            loadedMusic = null;
        }
        isPlaying = false;
        sendInfo(false);
        // true also removes the notification; stopSelf() then ends the service, and onDestroy
        // releases the player.
        stopForeground(true);
        stopSelf();
    }

    /**
     * Moves by step in the queue being played. At either end the queue wraps, except with
     * "noRepeat", where a request stays put and the end of the last song stops playing.
     */
    private void skip(int step, boolean completed) {
        Music current = storage.getCurrentlyPlayingMusic();
        ArrayList<Music> queue = activeQueue();
        if (current == null || queue == null || queue.isEmpty()) {
            return;
        }
        // indexOf returns −1 when the current song is not in the queue. A next step then lands on
        // 0; a previous step lands on −2, which wraps to size − 2 (3 for five songs) or, in
        // noRepeat mode, stays put.
        int index = indexOf(queue, current);
        int next = index + step;
        if (next < 0 || next >= queue.size()) {
            if (storage.playNextPreviousStatus().equals("noRepeat")) {
                if (completed) {
                    isPlaying = false;
                    storage.storeResumePosition(0);
                    sendInfo(false);
                }
                return;
            }
            // Example with five songs: at index 4 with step 1, next is 5 and wraps to (5 + 5) % 5
            // = 0; at index 0 with step −1, (−1 + 5) % 5 = 4.
            next = (next + queue.size()) % queue.size();
        }
        Music music = queue.get(next);
        ArrayList<Music> ordered = orderedQueue();
        // The stored index always points into the ordered list, even while the shuffled queue is
        // used, so newAudioReceiver and turning shuffle off find the song again.
        if (ordered != null && indexOf(ordered, music) >= 0) {
            storage.storeGlobalFollowerMusicNumber(indexOf(ordered, music));
        }
        playMusic(music, 0);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // repeatOne replays the prepared song from the start; every other mode moves on with
        // completed set, which lets noRepeat stop at the end of the queue.
        if (storage.playNextPreviousStatus().equals("repeatOne") && loadedMusic != null) {
            playMusic(loadedMusic, 0);
        } else {
            skip(1, true);
        }
    }

    /**
     * The mode under "shuffling" is already set by the sender: shuffling makes a shuffled queue
     * that starts with the current song, anything else goes back to the ordered one.
     */
    private void shuffle() {
        ArrayList<Music> queue = orderedQueue();
        Music current = storage.getCurrentlyPlayingMusic();
        if (storage.playNextPreviousStatus().equals("shuffling")) {
            if (queue != null) {
                storeShuffledQueue(queue, current);
            }
        } else {
            // Clearing the shuffled list makes activeQueue fall back to the ordered one.
            storage.storeShuffledSongsList(null);
            if (queue != null && current != null && indexOf(queue, current) >= 0) {
                storage.storeGlobalFollowerMusicNumber(indexOf(queue, current));
            }
        }
    }

    /**
     * Shuffles a copy, so the stored ordered list keeps its order, then moves first to the front.
     * Example: [A, B, C] shuffled to [C, A, B] with first B gives [B, C, A].
     */
    private void storeShuffledQueue(ArrayList<Music> queue, Music first) {
        ArrayList<Music> shuffled = new ArrayList<>(queue);
        Collections.shuffle(shuffled);
        if (first != null && indexOf(shuffled, first) >= 0) {
            shuffled.add(0, shuffled.remove(indexOf(shuffled, first)));
        }
        storage.storeShuffledSongsList(shuffled);
    }

    private void sendInfo(boolean change) {
        storage.storeIsMusicPlaying(isPlaying);
        // The duration is only read from a prepared player; otherwise 0 is stored.
        storage.setFullTime(loadedMusic != null ? mediaPlayer.getDuration() : 0);
        Intent intent = new Intent("com.sheklla.newInfo#12123434");
        if (change) {
            intent.putExtra("action", "change");
        }
        sendBroadcast(intent);
        // Removing the callback before posting keeps at most one progress loop running.
        handler.removeCallbacks(progressUpdater);
        if (isPlaying) {
            handler.post(progressUpdater);
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification());
    }

    private void addToRecentlyPlayed(Music music) {
        // The first stored playlist serves as the recently played list; with no playlists stored,
        // nothing is recorded.
        ArrayList<PlaylistList> playlists = storage.getPlaylistList();
        if (playlists == null || playlists.isEmpty()) {
            return;
        }
        ArrayList<Music> recent = playlists.get(0).getAudioList();
        // Any earlier copy of the song, matched by music id, is removed, so the song appears once,
        // at the front.
        int index = indexOf(recent, music);
        if (index >= 0) {
            recent.remove(index);
        }
        recent.add(0, music);
        // Example: 30 entries plus the new song make 31, so the oldest, last entry is dropped.
        while (recent.size() > RECENTLY_PLAYED_MAX) {
            recent.remove(recent.size() - 1);
        }
        // The whole playlist list is saved again, because the change was made to the copy read at
        // the top.
        storage.storePlaylistList(playlists);
    }

    // ---------------------------------------------------------------- the queue

    /**
     * The list the screens last played from: the tab under globalPersistentFollowerTabs and, but
     * for songs, the item under globalPersistentFollowerItem. Null when it no longer exists.
     */
    private ArrayList<Music> orderedQueue() {
        String tab = storage.loadPersistentGlobalFollowerTab();
        int item = storage.loadPersistentGlobalFollowerItem();
        try {
            // A null tab makes the String switch throw NullPointerException, which is caught
            // below, so it also yields null.
            switch (tab) {
                case "songs":
                    return storage.getSongsList();
                case "playlists":
                    return storage.getPlaylistList().get(item).getAudioList();
                case "albums":
                    return storage.getAlbumsList().get(item).getAlbum();
                case "artists":
                    ArtistList artist = storage.getArtistList().get(item);
                    // In the artist tab with the album highlighter at "yes", the queue is the
                    // single album picked by the album selector index, not all the artist's songs.
                    if (storage.getArtistAlbumHighlighter().equals("yes")) {
                        return artist.getAlbumList().get(storage.getArtistAlbumAlbumSelector()).getAlbum();
                    }
                    return artist.getAudioList();
                case "genres":
                    return storage.getGenreList().get(item).getAudioList();
                default:
                    return null;
            }
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    private ArrayList<Music> activeQueue() {
        // Shuffling mode with no shuffled list stored falls back to the ordered list.
        if (storage.playNextPreviousStatus().equals("shuffling") && storage.getShuffledSongsList() != null) {
            return storage.getShuffledSongsList();
        }
        return orderedQueue();
    }

    /**
     * Matches by music id, because lists read back from storage hold separate objects for the same
     * song; the first match wins, and −1 means absent.
     */
    private static int indexOf(ArrayList<Music> list, Music music) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMusic_id().equals(music.getMusic_id())) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- the library

    /**
     * The device's music and the store songs the user owns (rows with a hash_key), by title.
     */
    private ArrayList<Music> scanLibrary() {
        ArrayList<Music> songs = new ArrayList<>();
        // Only rows whose IS_MUSIC value is non-zero are read.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        if (cursor != null) {
            // Genres are read once, before the loop, and looked up by audio id; a song with no
            // genre gets null.
            Map<String, String> genres = deviceGenres();
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                Music music = new Music(id,
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TRACK)),
                        genres.get(id),
                        String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR))),
                        "Music",
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                        null,
                        "content://media/external/audio/albumart/" + cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)),
                        null, "phone",
                        duration(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))),
                        null, null, null);
                songs.add(music);
            }
            cursor.close();
        }
        // Purchased files live in a folder at the root of external storage, and each file name is
        // built from the song's music id.
        File pelrivo = new File(Environment.getExternalStorageDirectory(), "Pelrivo");
        for (Music music : new SQLiteDBHelper(getApplicationContext()).getDBMusic()) {
            // Database songs without a hash key are skipped and never reach the library.
            if (music.getHash_key() == null || music.getHash_key().isEmpty()) {
                continue; // not a verified purchase
            }
            music.setMusicSource("pelrivo");
            music.setFile_name(new File(pelrivo, "music_data/" + music.getMusic_id() + ".hmz").getPath());
            music.setAlbum_art(Uri.fromFile(new File(pelrivo, "album_art/" + music.getMusic_id() + ".jpg")).toString());
            songs.add(music);
        }
        // Device and purchased songs are merged before sorting, so they interleave in one list.
        Collections.sort(songs);
        return songs;
    }

    // Audio id -> genre name, from the media store's genre tables.
    private Map<String, String> deviceGenres() {
        Map<String, String> genres = new HashMap<>();
        Cursor genreCursor = getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null, null);
        if (genreCursor == null) {
            return genres;
        }
        while (genreCursor.moveToNext()) {
            // One members query per genre, mapping each audio id in it to the genre's name.
            Cursor members = getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", genreCursor.getLong(0)),
                    new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, null, null, null);
            if (members != null) {
                while (members.moveToNext()) {
                    // A song listed in several genres keeps the name of the last genre read.
                    genres.put(members.getString(0), genreCursor.getString(1));
                }
                members.close();
            }
        }
        genreCursor.close();
        return genres;
    }

    private static String duration(long millis) {
        long seconds = millis / 1000;
        // Example: 185000 ms is 185 s, which gives "3:05"; minutes are not capped, so 3725000 ms
        // gives "62:05".
        return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
    }

    /**
     * Stores the list a refresh request asks for, marked "changed" when it differs from the
     * stored one, and always answers, since the screens stop their spinner on the answer.
     */
    private void storeLibrary(String request, ArrayList<Music> songs) {
        Gson gson = new Gson();
        String notifier = "noChange";
        Intent reply;
        switch (request) {
            case "loadAudio":
                // Compares the Gson JSON of the new list and the stored list, so any field
                // difference, order included, counts as a change.
                if (!gson.toJson(songs).equals(gson.toJson(storage.getSongsList()))) {
                    // Runs before the new list is stored, because it reads the stored list as the
                    // old library.
                    updateLastAdded(songs);
                    storage.storeSongsList(songs, "changed");
                    notifier = "updated";
                }
                reply = new Intent("com.sheklla.refreshSongsUpdate#211232");
                break;
            case "loadAlbums":
                ArrayList<AlbumList> albums = albums(songs);
                if (!gson.toJson(albums).equals(gson.toJson(storage.getAlbumsList()))) {
                    storage.storeAlbumList(albums, "changed");
                    notifier = "updated";
                }
                reply = new Intent("com.sheklla.refreshAlbumsUpdate#211232");
                break;
            case "loadArtists":
                ArrayList<ArtistList> artists = artists(songs);
                if (!gson.toJson(artists).equals(gson.toJson(storage.getArtistList()))) {
                    storage.storeArtistList(artists, "changed");
                    notifier = "updated";
                }
                reply = new Intent("com.sheklla.refreshArtistsUpdate#211232");
                break;
            case "loadGenre":
                ArrayList<GenreList> genres = genres(songs);
                if (!gson.toJson(genres).equals(gson.toJson(storage.getGenreList()))) {
                    storage.storeGenreList(genres);
                    notifier = "updated";
                }
                reply = new Intent("com.sheklla.refreshGenreUpdate#211232");
                break;
            default:
                // An unknown request name returns here, before any reply is sent.
                return;
        }
        reply.putExtra("notifier", notifier);
        sendBroadcast(reply);
    }

    // "Last added" (index 1) becomes the songs that were not in the library before.
    private void updateLastAdded(ArrayList<Music> songs) {
        ArrayList<PlaylistList> playlists = storage.getPlaylistList();
        // At least two playlists are needed, because index 1 is the one overwritten.
        if (playlists == null || playlists.size() < 2) {
            return;
        }
        Set<String> known = new HashSet<>();
        // On the first scan no songs are stored, so every scanned song counts as added.
        if (storage.getSongsList() != null) {
            for (Music music : storage.getSongsList()) {
                known.add(music.getMusic_id());
            }
        }
        ArrayList<Music> added = new ArrayList<>();
        for (Music music : songs) {
            if (!known.contains(music.getMusic_id())) {
                added.add(music);
            }
        }
        // When the scan only removes songs, the difference is empty and the previous "Last added"
        // list is kept.
        if (!added.isEmpty()) {
            playlists.get(1).setAudioList(added);
            storage.storePlaylistList(playlists);
        }
    }

    private static ArrayList<AlbumList> albums(ArrayList<Music> songs) {
        Map<String, AlbumList> albums = new LinkedHashMap<>();
        for (Music music : songs) {
            // The key joins album and artist with a newline, so same-named albums by different
            // artists stay apart. Each album takes its art from its first song, and LinkedHashMap
            // keeps first-seen order until the sort.
            String key = music.getAlbum() + "\n" + music.getArtist();
            if (!albums.containsKey(key)) {
                albums.put(key, new AlbumList(new ArrayList<Music>(), music.getAlbum(), music.getArtist(), music.getAlbum_art()));
            }
            albums.get(key).addSingleMusic(music);
        }
        ArrayList<AlbumList> list = new ArrayList<>(albums.values());
        Collections.sort(list);
        return list;
    }

    private static ArrayList<ArtistList> artists(ArrayList<Music> songs) {
        Map<String, ArtistList> artists = new LinkedHashMap<>();
        for (Music music : songs) {
            if (!artists.containsKey(music.getArtist())) {
                artists.put(music.getArtist(), new ArtistList(music.getArtist(), new ArrayList<AlbumList>(), new ArrayList<Music>(), music.getAlbum_art()));
            }
            artists.get(music.getArtist()).addSingleMusic(music);
        }
        ArrayList<ArtistList> list = new ArrayList<>(artists.values());
        for (ArtistList artist : list) {
            // Each artist's albums are rebuilt from that artist's own songs, using the same
            // grouping as the album list.
            artist.setAlbumList(albums(artist.getAudioList()));
        }
        Collections.sort(list, new Comparator<ArtistList>() {
            @Override
            public int compare(ArtistList a, ArtistList b) {
                // Artists sort by name, ignoring case.
                return a.getArtistName().compareToIgnoreCase(b.getArtistName());
            }
        });
        return list;
    }

    // Songs without a genre are in none.
    private static ArrayList<GenreList> genres(ArrayList<Music> songs) {
        Map<String, GenreList> genres = new LinkedHashMap<>();
        for (Music music : songs) {
            if (music.getGenre() == null || music.getGenre().isEmpty()) {
                continue;
            }
            if (!genres.containsKey(music.getGenre())) {
                genres.put(music.getGenre(), new GenreList(music.getGenre(), new ArrayList<Music>()));
            }
            genres.get(music.getGenre()).addSingleMusic(music);
        }
        ArrayList<GenreList> list = new ArrayList<>(genres.values());
        // Genres keep first-seen order until this sort by GenreList's natural order.
        Collections.sort(list);
        return list;
    }
}
