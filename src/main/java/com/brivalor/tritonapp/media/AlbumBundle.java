package com.brivalor.tritonapp.media;

import android.os.Bundle;

import java.util.UUID;

/**
 * An album as a Bundle: "Id", "Title", "Year", "Genres", "Artist", "Image" and "Tracks".
 */
public final class AlbumBundle {
    private AlbumBundle() {
    }

    /**
     * An existing "Id" is kept. "NpeId" "7" gives "Album:7", and without one a random UUID
     * follows.
     */
    public static void normalize(Bundle album) {
        if (album != null && album.getString("Id") == null)
            album.putString("Id", "Album:" + album.getString("NpeId", UUID.randomUUID().toString()));
    }
}
