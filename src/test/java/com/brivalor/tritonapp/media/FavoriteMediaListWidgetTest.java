/*
 * Checks that MainActivity's favorites list follows FavoriteMediaDatabase as entries are added and
 * removed, and that each removal opens a "Favorites" dialog offering undo. Rows are read with
 * rows, each as "title / artist". A removed entry stays out of both the list and the database
 * until the dialog is answered: the positive button or a cancel puts it back, and the negative
 * button keeps it gone.
 */
package com.brivalor.tritonapp.media;

import static com.brivalor.tritonapp.TestUtil.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.brivalor.tritonapp.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavoriteMediaListWidgetTest {
    private final FavoriteMediaDatabase database = new FavoriteMediaDatabase(RuntimeEnvironment.getApplication());

    /**
     * Sets Id and Title, and adds a nested Artist bundle holding Name only when artistName is
     * non-null; the null case gives rows and messages with an empty artist.
     */
    private static Bundle media(String id, String title, String artistName) {
        Bundle media = new Bundle();
        media.putString("Id", id);
        media.putString("Title", title);
        if (artistName != null) {
            Bundle artist = new Bundle();
            artist.putString("Name", artistName);
            media.putBundle("Artist", artist);
        }
        return media;
    }

    private static String message(Dialog dialog) {
        return ((TextView)dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void listsAddsAndRemovesWithUndo() {
        // These are added out of order, with a lowercase "apple". A case-sensitive sort would put
        // "Zebra" (Z = 90) before "apple" (a = 97), so the expected order shows titles sorted
        // ignoring case.
        database.addFavorite(media("2", "Zebra", "Band"));
        database.addFavorite(media("1", "apple", "Crew"));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(Arrays.asList("apple / Crew", "Zebra / Band"), rows(activity));

        // The favorite is added after the activity is up, so the list tracks the database live,
        // and Mango falls between apple and Zebra.
        database.addFavorite(media("3", "Mango", "Band"));
        assertEquals(Arrays.asList("apple / Crew", "Mango / Band", "Zebra / Band"), rows(activity));

        database.removeFavorite(media("3", "Mango", "Band"));
        assertEquals(Arrays.asList("apple / Crew", "Zebra / Band"), rows(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Favorites", shadowOf(dialog).getTitle().toString());
        assertEquals("\"Mango\" by Band was removed from your favorites.", message(dialog));
        // button1 is the positive button. The database count of 3 shows that the undo re-adds
        // Mango, not only its row.
        dialog.findViewById(android.R.id.button1).performClick();
        assertEquals(Arrays.asList("apple / Crew", "Mango / Band", "Zebra / Band"), rows(activity));
        assertEquals(3, database.getAllFavorites().size());

        database.removeFavorite(media("3", "Mango", "Band"));
        // The result is unused; rows runs before the latest dialog is looked up, in the same order
        // as the first removal.
        rows(activity);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        assertEquals(Arrays.asList("apple / Crew", "Zebra / Band"), rows(activity));
        assertEquals(2, database.getAllFavorites().size());
    }

    @Test
    public void secondRemovalWhileDialogShowsIsNotOfferedAndBackUndoes() {
        database.addFavorite(media("1", "Song", null));
        database.addFavorite(media("2", "Other", "Band"));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        database.removeFavorite(media("1", "Song", null));
        assertEquals(Arrays.asList("Other / Band"), rows(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no Artist bundle the name is empty, which leaves two spaces after "by".
        assertEquals("\"Song\" by  was removed from your favorites.", message(dialog));

        database.removeFavorite(media("2", "Other", "Band"));
        assertEquals(Arrays.asList(), rows(activity));
        // The second removal still drops its row but opens no new dialog, so Other is never
        // offered an undo.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // Cancelling, as the back key would, restores only Song; Other stays removed.
        dialog.cancel();
        assertEquals(Arrays.asList("Song / "), rows(activity));
    }

    @Test
    public void removalDialogOutlivesRecreationAndStillUndoes() {
        database.addFavorite(media("1", "Song", "Band"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        database.removeFavorite(media("1", "Song", "Band"));
        rows(controller.get());

        // recreate replaces the activity and controller.get() then returns the new instance; the
        // dialog found afterwards still undoes into the new list.
        controller.recreate();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("\"Song\" by Band was removed from your favorites.", message(dialog));
        dialog.findViewById(android.R.id.button1).performClick();
        assertEquals(Arrays.asList("Song / Band"), rows(controller.get()));
    }
}
