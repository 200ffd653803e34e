/*
 * Lets Robolectric tests hold AsyncTask work, run it when they choose, and read the media list
 * rows on screen.
 */
package com.brivalor.tritonapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public final class TestUtil {
    /** Background work waits here, as a network read would, until the test finishes it. */
    private static final List<Runnable> BACKGROUND_WORK = new ArrayList<>();

    private TestUtil() {
    }

    /**
     * Swaps the AsyncTask executor for one that only queues tasks, so a page can be checked in its
     * loading state.
     */
    public static void holdBackgroundWork() {
        BACKGROUND_WORK.clear();
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND_WORK::add);
    }

    public static void finishBackgroundWork() {
        // Runs the queued tasks in order; idling the main looper then delivers their posted
        // onPostExecute results.
        BACKGROUND_WORK.forEach(Runnable::run);
        BACKGROUND_WORK.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each row of the activity's media list as "title / artist name", after pending work. */
    public static List<String> rows(Activity activity) {
        // Idling first lets pending main-thread work such as list updates take effect.
        shadowOf(Looper.getMainLooper()).idle();
        // findViewById returns the first list with this id, which on the album page is its track
        // list.
        ListView list = activity.findViewById(R.id.tritonApp_mediaList_listView_items);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView)row.findViewById(android.R.id.text1)).getText() + " / "
                    + ((TextView)row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }
}
