/*
 * Launches MainActivity on the album page with an album bundle and checks the title, artist name
 * and track rows it shows. Background reads are held in setUp, so a test sees the state before the
 * album details load and after finishBackgroundWork. Both the recreate path and a load that fails
 * are covered.
 */
package com.brivalor.tritonapp.media;

import static com.brivalor.tritonapp.TestUtil.finishBackgroundWork;
import static com.brivalor.tritonapp.TestUtil.holdBackgroundWork;
import static com.brivalor.tritonapp.TestUtil.rows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivalor.tritonapp.R;
import com.brivalor.tritonapp.app.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumFragmentTest {
    @Before
    public void setUp() {
        // Without this, AsyncTasks would not wait for finishBackgroundWork.
        holdBackgroundWork();
    }

    private static ActivityController<MainActivity> launch(Bundle album) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("Class", MainActivity.AlbumPage.class.getName());
        intent.putExtra("Id", "album");
        // The album is an extra, so it reaches the page as one of its arguments through
        // MainActivity.
        intent.putExtra(AlbumFragment.ARG_ALBUM, album);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * The album has an "Id" and "Title" but no "Artist", which is why the artist name shows as
     * empty.
     */
    private static Bundle album(String title, String url, String... trackTitles) {
        Bundle album = new Bundle();
        album.putString("Id", "album1");
        album.putString("Title", title);
        album.putString("NpeStaticUrl", url);
        ArrayList<Bundle> tracks = new ArrayList<>();
        for (String trackTitle : trackTitles) {
            Bundle track = new Bundle();
            track.putString("Title", trackTitle);
            tracks.add(track);
        }
        album.putParcelableArrayList("Tracks", tracks);
        return album;
    }

    /** The album's title, its artist name, then its track rows. */
    private static List<String> shown(MainActivity activity) {
        List<String> shown = new ArrayList<>();
        shown.add(((TextView)activity.findViewById(R.id.tritonApp_album_textView_title)).getText().toString());
        shown.add(((TextView)activity.findViewById(R.id.tritonApp_album_textView_artistName)).getText().toString());
        shown.addAll(rows(activity));
        return shown;
    }

    @Test
    public void showsAlbumWithTracksAndLoadsItsDetails() {
        ActivityController<MainActivity> controller = launch(album("Live", null, "One", "Two"));
        // With a null URL nothing is requested; tracks show as "title / " because they have no
        // artist.
        assertEquals(Arrays.asList("Live", "", "One / ", "Two / "), shown(controller.get()));

        // On recreate, MainActivity skips adding a page, so the page found by tag "album" is the
        // one the fragment manager restored.
        controller.recreate();
        MainActivity activity = controller.get();
        AlbumFragment page = (AlbumFragment)activity.getSupportFragmentManager().findFragmentByTag("album");
        assertEquals(page.getTrackListWidget().getView().getParent(), activity.findViewById(R.id.tritonApp_album_viewGroup_trackList));
        // A single child means the restore did not add a second track list.
        assertEquals(1, ((ViewGroup)activity.findViewById(R.id.tritonApp_album_viewGroup_trackList)).getChildCount());
        assertEquals(Arrays.asList("Live", "", "One / ", "Two / "), shown(activity));

        controller = launch(album("Loading", getClass().getResource("/npe/album.json").toString()));
        // Before the held read runs, only the given title shows, with no artist and no tracks.
        assertEquals(Arrays.asList("Loading", ""), shown(controller.get()));
        finishBackgroundWork();
        // The values and the track order are those of the album.json resource.
        assertEquals(Arrays.asList("Record", "Band", "B side / Band", "A side / Band"), shown(controller.get()));
    }

    @Test
    public void failedLoadShowsWhatTheAlbumHolds() {
        // The read of a missing file fails, so the listener gets ERROR_READ and the views are
        // refilled from the unchanged album.
        ActivityController<MainActivity> controller = launch(album("Live", "file:/nonexistent/album.json", "One"));
        finishBackgroundWork();
        assertEquals(Arrays.asList("Live", "", "One / "), shown(controller.get()));
    }
}
