/*
 * Stores favorite media as rows of id, title and artist name in a SQLite table and rebuilds them
 * as media bundles. Adding replaces any row with the same id, removing deletes by id, and each
 * change is then sent as a local broadcast carrying the caller's bundle.
 */
package com.brivalor.tritonapp.media;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * The favorite media (id, title and artist name), kept in SQLite. Each addition and removal is
 * broadcast locally with the media as the extra "com.brivalor.extra.Bundle".
 */
public class FavoriteMediaDatabase extends SQLiteOpenHelper {
    private final Context mContext;


    public FavoriteMediaDatabase(Context context) {
        // Version 1 with an empty onUpgrade, so a schema change here needs upgrade code.
        super(context, "favorites.db", null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favorites (id TEXT PRIMARY KEY, title TEXT, artist_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<Bundle> getAllFavorites() {
        ArrayList<Bundle> favorites = new ArrayList<>();
        // Try-with-resources closes the cursor; the column indexes 0 to 2 below follow the order
        // of this projection.
        try (Cursor cursor = getReadableDatabase().query("favorites", new String[] {"id", "title", "artist_name"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // The name is nested under "Artist" so that MediaBundle.getArtistName reads it
                // back like any media.
                Bundle artist = new Bundle();
                artist.putString("Name", cursor.getString(2));

                Bundle media = new Bundle();
                media.putString("Id", cursor.getString(0));
                media.putString("Title", cursor.getString(1));
                media.putBundle("Artist", artist);
                favorites.add(media);
            }
        }
        return favorites;
    }

    public void addFavorite(Bundle media) {
        ContentValues values = new ContentValues();
        values.put("id", media.getString("Id"));
        values.put("title", media.getString("Title"));
        values.put("artist_name", MediaBundle.getArtistName(media));
        // CONFLICT_REPLACE keeps one row per "Id": adding a media with id "Media:7" twice leaves a
        // single row holding the second title and artist.
        getWritableDatabase().insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        broadcast("com.brivalor.FavoriteMediaDatabase.action.MEDIA_ADDED", media);
    }

    public void removeFavorite(Bundle media) {
        // Deleting an id that is not stored changes nothing, but the removal broadcast is still
        // sent.
        getWritableDatabase().delete("favorites", "id = ?", new String[] {media.getString("Id")});

        broadcast("com.brivalor.FavoriteMediaDatabase.action.MEDIA_REMOVED", media);
    }

    public void release() {
        close();
    }

    private void broadcast(String action, Bundle media) {
        Intent intent = new Intent(action);
        // Receivers get the bundle that was passed in, with all its keys, not the three stored
        // columns.
        intent.putExtra("com.brivalor.extra.Bundle", media);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
