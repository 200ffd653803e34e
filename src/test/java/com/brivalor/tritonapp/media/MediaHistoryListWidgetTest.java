/*
 * Checks the history page of MainActivity, which lists a station's latest track cue points through
 * CuePointHistory. Each test points the system property read by CuePointHistory at a temporary
 * folder and writes MOUNT.json there, so the page's requests read that file. A local cue point
 * broadcast refreshes the list only for the track type, a failed read empties the list, and a
 * station without song history gets no list view.
 */
package com.brivalor.tritonapp.media;

import static com.brivalor.tritonapp.TestUtil.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.brivalor.tritonapp.R;
import com.brivalor.tritonapp.app.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaHistoryListWidgetTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The times run 1, 3, 4, 2. The ad at time 4 is the newest but is not a track, so with a limit
     * of 2 the page shows Newest (3), then Middle (2), and Old (1) is cut off.
     */
    private static final String OLDER_CUE_POINTS = "{\"type\": \"track\", \"time\": 1, \"title\": \"Old\", \"artist\": \"A\"},"
            + "{\"type\": \"track\", \"time\": 3, \"title\": \"Newest\", \"artist\": \"B\"},"
            + "{\"type\": \"ad\", \"time\": 4, \"title\": \"Ad\", \"artist\": \"\"},"
            + "{\"type\": \"track\", \"time\": 2, \"title\": \"Middle\", \"artist\": \"C\"}";

    @Before
    public void setUp() {
        // For an existing directory, File.toURI ends the string with a slash, which the history
        // read needs because it appends the mount and ".json" directly.
        System.setProperty("com.brivalor.player.CuePointHistory.location", folder.getRoot().toURI().toString());
    }

    private void writeHistory(String cuePoints) throws Exception {
        // The cue points are wrapped in brackets so that the file holds one JSON array.
        Files.write(new File(folder.getRoot(), "MOUNT.json").toPath(), ("[" + cuePoints + "]").getBytes());
    }

    private static MainActivity launch(boolean hasSongHistory) {
        Bundle station = new Bundle();
        station.putString("Mount", "MOUNT");
        station.putBoolean("HasSongHistory", hasSongHistory);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("Class", MainActivity.HistoryPage.class.getName());
        // The widget reads its item limit, two here, from the intent extras.
        intent.putExtra(MediaHistoryListWidget.ARG_INT_MAX_ITEM_COUNT, 2);
        intent.putExtra("Station", station);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void cuePointReceived(String cueType) {
        Intent intent = new Intent("com.brivalor.playerservice.ACTION_CUE_POINT_RECEIVED");
        intent.putExtra("com.brivalor.extra.cuepointtype", cueType);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
    }

    @Test
    public void showsLastTracksAndRefreshesOnTrackCuePoint() throws Exception {
        writeHistory(OLDER_CUE_POINTS);
        MainActivity activity = launch(true);
        assertEquals(Arrays.asList("Newest / B", "Middle / C"), rows(activity));

        // The file changes before any broadcast, so unchanged rows after the ad broadcast show
        // that only a track cue point triggers a new request; after that, the new song at time 5
        // leads.
        writeHistory(OLDER_CUE_POINTS + ",{\"type\": \"track\", \"time\": 5, \"title\": \"New song\", \"artist\": \"D\"}");
        cuePointReceived("ad");
        assertEquals(Arrays.asList("Newest / B", "Middle / C"), rows(activity));
        cuePointReceived("track");
        assertEquals(Arrays.asList("New song / D", "Newest / B"), rows(activity));
    }

    @Test
    public void failedRequestClearsListAndStationWithoutHistoryHidesPage() throws Exception {
        writeHistory(OLDER_CUE_POINTS);
        MainActivity activity = launch(true);
        // Deleting the file makes the read throw, so the history reports ERROR_READ and the list
        // is cleared.
        new File(folder.getRoot(), "MOUNT.json").delete();
        cuePointReceived("track");
        assertEquals(Arrays.asList(), rows(activity));

        // With HasSongHistory false, the page's list view is never found.
        assertNull(launch(false).findViewById(R.id.tritonApp_mediaList_listView_items));
    }
}
