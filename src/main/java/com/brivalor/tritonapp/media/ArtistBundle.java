package com.brivalor.tritonapp.media;

import android.os.Bundle;

import java.util.UUID;

/**
 * An artist as a Bundle: "Id", "Name", "Biography", "Images" and "Albums".
 */
public final class ArtistBundle {
    private ArtistBundle() {
    }

    public static void normalize(Bundle artist) {
        // An existing "Id" is kept. "NpeId" "7" gives "Artist:7", and without one a random UUID
        // follows.
        if (artist != null && artist.getString("Id") == null)
            artist.putString("Id", "Artist:" + artist.getString("NpeId", UUID.randomUUID().toString()));
    }
}
