package com.brivalor.tritonapp.player;

import android.os.Bundle;

/**
 * The player's service; here only what the app's lists take from it.
 */
public final class PlayerService {
    private PlayerService() {
    }

    /**
     * Makes a media bundle (title, artist, id) from a track cue point of
     * {@link com.brivalor.player.CuePointHistory}.
     */
    public static Bundle createMedia(Bundle cuePoint) {
        Bundle artist = new Bundle();
        artist.putString("Name", cuePoint.getString("Artist"));

        Bundle media = new Bundle();
        // getLong gives 0 for a missing "Time", so such cue points share "CuePoint:0". Time 1500
        // gives "CuePoint:1500".
        media.putString("Id", "CuePoint:" + cuePoint.getLong("Time"));
        media.putString("Title", cuePoint.getString("Title"));
        media.putBundle("Artist", artist);
        return media;
    }
}
