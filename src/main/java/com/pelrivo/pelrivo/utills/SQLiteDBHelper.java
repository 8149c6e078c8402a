/*
 * Stores downloaded tracks and albums in two SQLite tables, music and album, with every column
 * kept as VARCHAR. Album track lists are flattened into one string with strSeparator by
 * convertArrayToString and split back by convertStringToArray. Every read and write method opens
 * the database through this helper, and most close it before returning. Readers map cursor columns
 * by position, so the column order in onCreate and the setter order in getDBMusic must stay in
 * step.
 */
package com.pelrivo.pelrivo.utills;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelrivo.pelrivo.Album;
import com.pelrivo.pelrivo.Music;

import java.util.ArrayList;

public class SQLiteDBHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "music";
    public static final String TABLE_NAME2 = "album";

    //version
    public static final int DATABASE_VERSION = 2;
    // Database Name
    public static final String DATABASE_NAME = "Pelrivo_Music";

    //Column Names
    public static final String KEY_COUNT = "count";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_HASH_KEY = "hash_key";
    /**
     * Same column name as KEY_HASH_KEY, so both constants refer to the one hash_key column.
     */
    public static final String KEY_HASH_KEY2 = "hash_key";
    public static final String KEY_MUSIC_ID = "music_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_ALBUM = "album";
    public static final String KEY_ARTIST = "artist";
    public static final String KEY_TRACK_NO = "track_no";
    public static final String KEY_GENRE = "genre";
    public static final String KEY_RELEASE_YEAR = "release_year";
    public static final String KEY_LYRICS = "lyrics";
    public static final String KEY_MUSIC_TYPE = "type";
    //album
    public static final String KEY_ALBUM_ID = "album_id";
    public static final String KEY_MUSIC_LIST = "music_list";

    public SQLiteDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Column positions 0 to 11 here are the indexes that getDBMusic reads after SELECT *;
        // reordering columns breaks that mapping.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + KEY_MUSIC_ID + "  VARCHAR PRIMARY KEY, "
                + KEY_TITLE + " VARCHAR, "
                + KEY_ALBUM + "  VARCHAR, "
                + KEY_ARTIST + "  VARCHAR, "
                + KEY_TRACK_NO + "  VARCHAR, "
                + KEY_GENRE + "  VARCHAR, "
                + KEY_RELEASE_YEAR + "  VARCHAR, "
                + KEY_LYRICS + "  VARCHAR, "
                + KEY_MUSIC_TYPE + "  VARCHAR, "
                + KEY_HASH_KEY + "  VARCHAR, "
                + KEY_DURATION + "  VARCHAR, "
                + KEY_COUNT + "  VARCHAR"
                + " );";
        sqLiteDatabase.execSQL(CREATE_TABLE);

        // The same statement appears in onUpgrade's version-2 case, so changes to the album schema
        // must be made in both places.
        String CREATE_ALBUM = "CREATE TABLE " + TABLE_NAME2 + " ("
                + KEY_ALBUM_ID + "  VARCHAR PRIMARY KEY, "
                + KEY_HASH_KEY + "  VARCHAR, "
                + KEY_MUSIC_LIST + "  VARCHAR"
                + " );";
        sqLiteDatabase.execSQL(CREATE_ALBUM);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Dispatches on the target version only, not the starting one. Moving to 1, which
        // onDowngrade also does, drops both tables and all their rows. Moving to 2 runs a plain
        // CREATE TABLE for album.
        switch (newVersion) {
            case 1:
                // Drop both tables and recreate them
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME2);
                onCreate(sqLiteDatabase);
                break;
            case 2:
                // Version 2 adds the album table
                sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_NAME2 + " ("
                        + KEY_ALBUM_ID + "  VARCHAR PRIMARY KEY, "
                        + KEY_HASH_KEY + "  VARCHAR, "
                        + KEY_MUSIC_LIST + "  VARCHAR"
                        + " );");
                break;
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades reuse the upgrade logic
        onUpgrade(db, oldVersion, newVersion);
    }
    /*---------------------------------------------------------------------------------------------------
    ----------------------------------------CONVERT STRING TO ARRAY---------------------------------------
    ---------------------------------------------------------------------------------------------------*/

    public static String strSeparator = "__,__";
    /**
     * Joins elements with strSeparator; ["a","b","c"] becomes "a__,__b__,__c" and an empty list
     * becomes "".
     */
    public static String convertArrayToString( ArrayList<String> array){
        String str = "";
        for (int i = 0;i<array.size(); i++) {
            str = str+array.get(i);
            // Do not append the separator after the last element
            if(i<array.size()-1){
                str = str+strSeparator;
            }
        }
        return str;
    }

    /**
     * split takes a regex, but "__,__" has no special characters, so it matches literally.
     * Trailing empty pieces are dropped, "" gives a one-element list holding "", and an element
     * that itself contains the separator does not survive the round trip.
     */
    public static ArrayList<String> convertStringToArray(String str){
        ArrayList<String> arr = new ArrayList<>();
        String[] tmp = str.split(strSeparator);
        for(int i=0; i<tmp.length; i++){
            arr.add(tmp[i]);
        }
        return arr;
    }


    /* -------------------------------------------------------------------------------------------------
    ----------------------------------------- INSERTING VALUE TO THE TABLE --------------------------------------
    ----------------------------------------------------------------------------------------------------*/

    /**
     * inserting new album into table
     */

    public long addAlbum(Album album) {
        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ALBUM_ID, album.getAlbum_id());
        values.put(KEY_HASH_KEY, album.getHash_key());
        // The track ids are stored as a single separator-joined string; getDBAlbum and
        // getAlbumByID decode it with convertStringToArray.
        values.put(KEY_MUSIC_LIST, convertArrayToString(album.getMusic_list_id()));
        // insert row
        long id;
        try {
            // A duplicate album_id violates the primary key, so insertOrThrow throws and the
            // method returns -1 instead of a row id.
            id = db.insertOrThrow(TABLE_NAME2, null, values);
            db.close(); // Closing database connection
            return id;
        } catch (SQLException e) {
            Log.d("error_test", e.toString());
            db.close(); // Closing database connection
            id = -1;
            return id;
        }
    }

    /**
     * inserting new music into table
     */
    public long addMusic(Music music) {
        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_MUSIC_ID, music.getMusic_id());
        values.put(KEY_TITLE, music.getTitle());
        values.put(KEY_ALBUM, music.getAlbum());
        values.put(KEY_ARTIST, music.getArtist());
        values.put(KEY_TRACK_NO, music.getTrack_no());
        values.put(KEY_GENRE, music.getGenre());
        values.put(KEY_RELEASE_YEAR, music.getRelease_year());
        values.put(KEY_LYRICS, music.getLyrics());
        values.put(KEY_MUSIC_TYPE, music.getType());
        values.put(KEY_HASH_KEY, music.getHash_key());
        values.put(KEY_DURATION, music.getMusicDuration());
        // Every new track starts with a play count of 0, which updateMusicCount later sets or
        // increments.
        values.put(KEY_COUNT, 0);

        // insert row
        long id;
        try {
            // As in addAlbum, an existing music_id makes the insert throw and the method returns
            // -1.
            id = db.insertOrThrow(TABLE_NAME, null, values);
            db.close(); // Closing database connection
            return id;
        } catch (SQLException e) {
            Log.d("error_test", e.toString());
            db.close(); // Closing database connection
            id = -1;
            return id;
        }
    }

    /**-------------------------------------------------------------------------------------------
     ----------------------------------- GETTING VALUE FROM THE TABLE --------------------------------
     ---------------------------------------------------------------------------------------------*/
    /**
     * Get all music from database
     */
    public ArrayList<Music> getDBMusic() {
        ArrayList<Music> musicList = new ArrayList<Music>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " ORDER BY "+ KEY_MUSIC_ID + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Music music = new Music();
                // The indexes 0 to 11 follow the column order from onCreate.
                music.setMusic_id(cursor.getString(0));
                music.setTitle(cursor.getString(1));
                music.setAlbum(cursor.getString(2));
                music.setArtist(cursor.getString(3));
                music.setTrack_no(cursor.getString(4));
                music.setGenre(cursor.getString(5));
                music.setRelease_year(cursor.getString(6));
                music.setLyrics(cursor.getString(7));
                music.setType(cursor.getString(8));
                music.setHash_key(cursor.getString(9));
                music.setMusicDuration(cursor.getString(10));
                music.setCount(cursor.getString(11));
                musicList.add(music);
            } while (cursor.moveToNext());
        }
        // return music list
        db.close();
        return musicList;
    }

    /**
     * Get all Album from database
     */
    public ArrayList<Album> getDBAlbum() {
        ArrayList<Album> albumList = new ArrayList<Album>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_NAME2 + " ORDER BY "+ KEY_ALBUM_ID + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Album album = new Album();
                album.setAlbum_id(cursor.getString(0));
                album.setHash_key(cursor.getString(1));
                // Column 2 holds the joined track-id string, which is decoded back into a list.
                album.setMusic_list_id(convertStringToArray(cursor.getString(2)));
                albumList.add(album);
            } while (cursor.moveToNext());
        }
        // return album list
        db.close();
        return albumList;
    }
    /**
     * Get specified music from DB
     */
    public Music getMusicByID(String music_id) {

        // When no row matches, this Music is returned with no setters applied.
        Music music = new Music();
        SQLiteDatabase db = this.getReadableDatabase();
        // music_id is the primary key, so at most one row matches and only the first is read.
        Cursor cursor = db.query(TABLE_NAME, new String[]{
                KEY_MUSIC_ID,
                KEY_TITLE,
                KEY_ALBUM,
                KEY_ARTIST,
                KEY_TRACK_NO,
                KEY_GENRE,
                KEY_RELEASE_YEAR,
                KEY_LYRICS,
                KEY_MUSIC_TYPE,
                KEY_HASH_KEY,
                KEY_DURATION,
                KEY_COUNT
        }, KEY_MUSIC_ID + "=?",
                new String[]{String.valueOf(music_id)}, null, null, null);
        if (cursor != null) {

            int rowcount = cursor.getCount();

            if (rowcount <= 0) {
                return music;
            }
            cursor.moveToFirst();
            music.setMusic_id(cursor.getString(0));
            music.setTitle(cursor.getString(1));
            music.setAlbum(cursor.getString(2));
            music.setArtist(cursor.getString(3));
            music.setTrack_no(cursor.getString(4));
            music.setGenre(cursor.getString(5));
            music.setRelease_year(cursor.getString(6));
            music.setLyrics(cursor.getString(7));
            music.setType(cursor.getString(8));
            music.setHash_key(cursor.getString(9));
            music.setMusicDuration(cursor.getString(10));
            music.setCount(cursor.getString(11));
            return music;
        }
        db.close();
        return music;
    }

    /**
     * Get specified Album from DB
     */
    public Album getAlbumByID(String album_id) {

        // As in getMusicByID, an unmatched id yields an Album with no setters applied.
        Album album = new Album();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME2, new String[]{
                KEY_ALBUM_ID,
                KEY_HASH_KEY,
                KEY_MUSIC_LIST
        }, KEY_ALBUM_ID + "=?",
                new String[]{String.valueOf(album_id)}, null, null, null);
        if (cursor != null) {

            int rowcount = cursor.getCount();

            if (rowcount <= 0) {
                db.close();
                return album;
            }
            cursor.moveToFirst();
            album.setAlbum_id(cursor.getString(0));
            album.setHash_key(cursor.getString(1));
            album.setMusic_list_id(convertStringToArray(cursor.getString(2)));
            db.close();
            return album;
        }
        db.close();
        return album;
    }
/**
 * checking for exiting music in the table by ID
 */

public int checkMusicID( String music_id){

    // Returns 1 when a row with this music_id exists and -1 otherwise; only the row count is used,
    // not the selected columns.
    SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME, new String[] {
                KEY_MUSIC_ID,
                KEY_TITLE,
                KEY_ALBUM,
                KEY_ARTIST,
                KEY_TRACK_NO,
                KEY_GENRE,
                KEY_RELEASE_YEAR,
                KEY_LYRICS,
                KEY_MUSIC_TYPE,
                KEY_HASH_KEY,
                KEY_DURATION,
                KEY_COUNT
        }, KEY_MUSIC_ID + "=?",
                new String[] { String.valueOf(music_id) }, null, null, null);
        if (cursor != null) {

            int rowcount = cursor.getCount();

            if (rowcount <= 0) {
                db.close();
                return -1;
            }

            db.close();
            return 1;
        }
    db.close();
    return -1;
    }


    /**
     * checking for exiting Album in the table by ID
     */

    public int checkID( String album_id){

    // The album equivalent of checkMusicID: 1 if album_id is stored, -1 if not.
    SQLiteDatabase db = this.getReadableDatabase();

    Cursor cursor = db.query(TABLE_NAME2, new String[] {
            KEY_ALBUM_ID,
            KEY_HASH_KEY
    }, KEY_ALBUM_ID + "=?",
            new String[] { String.valueOf(album_id) }, null, null, null);
    if (cursor != null) {

        int rowcount = cursor.getCount();

        if (rowcount <= 0) {
            db.close();
            return -1;
        }

        db.close();
        return 1;
    }
    db.close();
    return -1;
}



    /* -------------------------------------------------------------------------------------------
   ----------------------------------------- UPDATING VALUE FROM THE TABLE --------------------------------
   ----------------------------------------------------------------------------------------------*/

    public int updateMusic(String musicID, String hashKey) {
        // Replaces only the hash key and returns the number of rows changed, which is 0 when
        // musicID has no row.
        SQLiteDatabase db = this.getWritableDatabase();

        String strFilter = KEY_MUSIC_ID+"= ?";
        String[] temp = new String[1];
        temp[0] = musicID;

        ContentValues values = new ContentValues();
        values.put(KEY_HASH_KEY, hashKey);

        int count = db.update(TABLE_NAME, values, strFilter, temp);

        db.close(); // Closing database connection
        return count;
    }

    public void updateAlbum(String albumID, String hashKey) {
        // Like updateMusic but for the album table, and the number of changed rows is not
        // returned.
        SQLiteDatabase db = this.getWritableDatabase();

        String strFilter = KEY_ALBUM_ID+"= ?";
        String[] temp = new String[1];
        temp[0] = albumID;

        ContentValues values = new ContentValues();
        values.put(KEY_HASH_KEY, hashKey);

        db.update(TABLE_NAME2, values, strFilter, temp);

        db.close(); // Closing database connection
    }

    /**
     * method "set" stores count as given. Any other method value ignores count and stores the
     * stored value plus one.
     */
    public void updateMusicCount(String musicID, int count, String method) {
        SQLiteDatabase db = this.getWritableDatabase();

        String strFilter = KEY_MUSIC_ID+"= ?";
        String[] temp = new String[1];
        temp[0] = musicID;

        // Reads the current count before the update. No matching row means the update below
        // changes nothing.
        Music music = getMusicByID(musicID);

        ContentValues values = new ContentValues();

        if("set".equals(method)){
            values.put(KEY_COUNT, count);
        }else {
            // Increment the stored count; a missing or non-numeric value counts as zero
            int current = 0;
            try {
                // A stored "4" becomes 5. A null count turns into the text "null", fails to parse,
                // and becomes 1.
                current = Integer.parseInt(String.valueOf(music.getCount()));
            } catch (NumberFormatException e) {
                current = 0;
            }
            values.put(KEY_COUNT, current + 1);
        }

        db.update(TABLE_NAME, values, strFilter, temp);

        db.close(); // Closing database connection
    }

    /**
     * deleting the music from the database
     */
    public void deleteMusic(String music_id) {
        // Deletes the row with this id; an id with no row leaves the table unchanged.
        String strFilter = KEY_MUSIC_ID+"= ?";
        String[] temp = new String[1];
        temp[0] = music_id;
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_NAME, strFilter, temp);
        db.close();
    }

    /**
     * deleting the Album from the database
     */
    public void deleteAlbum(String album_id) {
        // Deletes only the album row; the music rows for its listed tracks are left in place.
        String strFilter = KEY_ALBUM_ID+"= ?";
        String[] temp = new String[1];
        temp[0] = album_id;
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_NAME2, strFilter, temp);
        db.close();
    }

}
