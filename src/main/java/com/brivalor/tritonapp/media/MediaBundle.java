package com.brivalor.tritonapp.media;

import android.os.Bundle;

import java.util.UUID;

/**
 * A media (song, track) as a Bundle: "Id", "Title", "Duration", "Artist" (see {@link ArtistBundle}),
 * "Album" (see {@link AlbumBundle}) and the NPE keys.
 */
public final class MediaBundle {
    private MediaBundle() {
    }

    /**
     * Null when the media has no "Artist" bundle or the artist has no "Name". The media itself
     * must be non-null.
     */
    public static String getArtistName(Bundle media) {
        Bundle artist = media.getBundle("Artist");
        return (artist == null) ? null : artist.getString("Name");
    }

    /**
     * Gives a media without an "Id" one, taken from its NPE id when it has one.
     */
    public static void normalize(Bundle media) {
        if (media != null && media.getString("Id") == null)
            media.putString("Id", "Media:" + media.getString("NpeId", UUID.randomUUID().toString()));
    }
}
