/*
 * Checks MediaEnhancer, which reads a response from the URL in a bundle's NpeStaticUrl and fills
 * that bundle with song, artist and album data. Each test builds an enhancer on the application
 * context, gives it a bundle, records the listener's success, failure and cancel callbacks into
 * events, and starts the request. setUp holds background work so that no request ends until
 * finishBackgroundWork runs it. Responses come from the /npe/ test resources or a temporary
 * folder.
 */
package com.brivalor.tritonapp.media.npe;

import static com.brivalor.tritonapp.TestUtil.finishBackgroundWork;
import static com.brivalor.tritonapp.TestUtil.holdBackgroundWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.brivalor.tritonapp.parser.Parser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaEnhancerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every enhancer a test starts shares this list, so its order shows how each request ended.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        holdBackgroundWork();
    }

    private static String resource(String name) {
        return MediaEnhancerTest.class.getResource("/npe/" + name).toString();
    }

    private MediaEnhancer start(Bundle media) {
        MediaEnhancer enhancer = new MediaEnhancer(RuntimeEnvironment.getApplication());
        enhancer.setDataBundle(media);
        enhancer.setListener(new Parser.ParserListener() {
            public void onParserSuccess(Parser parser) { events.add("success"); }
            public void onParserFailed(Parser parser, int errorCode) { events.add("failed " + errorCode); }
            public void onParserCancelled(Parser parser) { events.add("cancelled"); }
        });
        enhancer.request();
        return enhancer;
    }

    /**
     * Puts in exactly three keys; the failure test relies on this count to prove that nothing was
     * added.
     */
    private static Bundle media(String id, String npeId, String url) {
        Bundle media = new Bundle();
        media.putString("Id", id);
        media.putString("NpeId", npeId);
        media.putString("NpeStaticUrl", url);
        return media;
    }

    @Test
    public void enhancesSong() {
        MediaEnhancer enhancer = start(media("m1", "n1", resource("song.json")));
        finishBackgroundWork();

        assertEquals(Arrays.asList("success"), events);
        Bundle song = enhancer.getMedia();
        assertEquals("Song", song.getString("Title"));
        assertEquals(215000, song.getInt("Duration"));
        // The input Id, NpeId and NpeStaticUrl come back unchanged, and NpeDone marks a finished
        // enhancement.
        assertEquals("m1", song.getString("Id"));
        assertEquals("n1", song.getString("NpeId"));
        assertEquals(resource("song.json"), song.getString("NpeStaticUrl"));
        assertTrue(song.getBoolean("NpeDone"));

        Bundle artist = song.getBundle("Artist");
        assertEquals("Band", artist.getString("Name"));
        // Biography paragraphs are joined with a blank line between them.
        assertEquals("One\n\nTwo\n\nThree", artist.getString("Biography"));
        Bundle picture = artist.<Bundle>getParcelableArrayList("Images").get(0);
        // Image URLs carry a rewrite_id value: a1 for this artist picture and al1 for the album
        // cover below.
        assertEquals("http://img/p1?rewrite_id=a1", picture.getString("NpeStaticUrl"));

        Bundle album = song.getBundle("Album");
        assertEquals("Record", album.getString("Title"));
        assertEquals(1999, album.getInt("Year"));
        assertEquals(Arrays.asList("Rock", "Pop"), album.getStringArrayList("Genres"));
        assertEquals("http://img/c1?rewrite_id=al1", album.getBundle("Image").getString("NpeStaticUrl"));
        assertEquals("Band", album.getBundle("Artist").getString("Name"));
        List<Integer> trackIds = new ArrayList<>();
        for (Bundle track : album.<Bundle>getParcelableArrayList("Tracks"))
            trackIds.add(track.getInt("TrackId"));
        // The order is checked and the repeated 1 appears twice, so track entries are neither
        // sorted nor merged.
        assertEquals(Arrays.asList(1, 2, 1), trackIds);
    }

    @Test
    public void albumWithoutCoverFallsBackToItunesAndEmptyIdIsReplaced() {
        MediaEnhancer enhancer = start(media("", null, resource("song_without_cover.json")));
        finishBackgroundWork();

        Bundle song = enhancer.getMedia();
        // An empty Id is replaced by "Media:" plus the NpeId, and the null NpeId by the one from
        // the response, here t2.
        assertEquals("Media:t2", song.getString("Id"));
        assertEquals("t2", song.getString("NpeId"));
        Bundle album = song.getBundle("Album");
        assertEquals("generic", album.getString("Title"));
        // With no cover, the album gets an iTunes search URL built from "The Band" and "Hey You":
        // spaces become + within each part and %20 between the parts. The callback joins both
        // parts with underscores between xyz_ and _zyx, and the album also keeps it as its NpeId.
        assertEquals("xyz_The_Band_Hey_You_zyx", album.getString("NpeId"));
        assertEquals("http://itunes.apple.com/search?entity=song&limit=1&term=The+Band%20Hey+You&callback=xyz_The_Band_Hey_You_zyx",
                album.getBundle("Image").getString("NpeStaticUrl"));
    }

    @Test
    public void recentResponseIsNotFetchedAgain() throws Exception {
        File response = folder.newFile("song.json");
        Files.write(response.toPath(), Files.readAllBytes(Paths.get(getClass().getResource("/npe/song.json").toURI())));
        start(media("m1", "n1", response.toURI().toString()));
        finishBackgroundWork();
        // The file now holds invalid JSON, so a second success with Title "Song" shows that the
        // first response was reused and not read again.
        Files.write(response.toPath(), "not json".getBytes());

        MediaEnhancer enhancer = start(media("m1", "n1", response.toURI().toString()));
        finishBackgroundWork();

        assertEquals(Arrays.asList("success", "success"), events);
        assertEquals("Song", enhancer.getMedia().getString("Title"));
    }

    @Test
    public void failedOrCancelledRequestLeavesBundleAsItWas() {
        // A file URL to a missing path fails at reading, while not_json.txt reads but fails at
        // parsing; both requests finish in one finishBackgroundWork call.
        Bundle unreadable = media("m1", "n1", "file:/nonexistent/song.json");
        start(unreadable);
        Bundle notJson = media("m2", "n2", resource("not_json.txt"));
        start(notJson);
        finishBackgroundWork();
        Bundle cancelled = media("m3", "n3", resource("song.json"));
        // This request is cancelled while its work is still held, so the listener hears
        // "cancelled" and gets no result.
        start(cancelled).cancelRequest();
        finishBackgroundWork();

        assertEquals(Arrays.asList("failed " + Parser.ERROR_READ, "failed " + Parser.ERROR_PARSE, "cancelled"), events);
        for (Bundle media : Arrays.asList(unreadable, notJson, cancelled)) {
            assertFalse(media.containsKey("NpeDone"));
            // Each bundle still holds only the three keys put in by media.
            assertEquals(3, media.size());
        }
    }
}
