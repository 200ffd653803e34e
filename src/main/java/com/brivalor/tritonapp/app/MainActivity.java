/*
 * Starts the app on one page, a fragment whose class and arguments come from the launch intent's
 * extras or, on a plain launch, from a built-in favorites setup. The arguments get an "Id" before
 * the page is made, and that id becomes the fragment's tag. A page that is a MediaListWidget is
 * added only if it agrees to be displayed for the active station. The nested pages set the layouts
 * and the track list class that their base classes ask for.
 */
package com.brivalor.tritonapp.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivalor.tritonapp.R;
import com.brivalor.tritonapp.media.AlbumFragment;
import com.brivalor.tritonapp.media.FavoriteMediaListWidget;
import com.brivalor.tritonapp.media.MediaHistoryListWidget;
import com.brivalor.tritonapp.media.MediaListWidget;
import com.brivalor.tritonapp.media.TrackListWidget;

/**
 * The app's start. Shows the page that the launch intent's extras describe ("Class" and the
 * page's own arguments), or the favorites page on a plain launch. The extra "Station" is the
 * active station ("Mount", "HasSongHistory").
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a restore the fragment manager has already re-added the page.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras();
            // Extras without a "Class" are replaced as a whole, so other extras on such a launch
            // are not passed to the favorites page.
            if (args == null || args.getString("Class") == null) {
                args = new Bundle();
                args.putString("Class", FavoritesPage.class.getName());
                // MediaListWidget shows this string id as its label; 0 would leave the label
                // unset.
                args.putInt("Label", R.string.tritonApp_common_favorites);
            }
            // Must come before the add below, which uses "Id" as the fragment tag that later
            // lookups by tag depend on.
            FragmentUtil.normalize(this, args);

            Fragment page = FragmentUtil.instantiateFromBundle(this, args);
            // Pages other than MediaListWidget are always added; a vetoed widget leaves the
            // activity with no page at all.
            if (!(page instanceof MediaListWidget) || ((MediaListWidget)page).shouldBeDisplayed(args, getStation(), null)) {
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, page, args.getString("Id"))
                        .commit();
            }
        }
    }

    /**
     * Null when the intent carries no "Station", and that null is what shouldBeDisplayed receives.
     */
    public Bundle getStation() {
        return getIntent().getBundleExtra("Station");
    }


    public static class AlbumPage extends AlbumFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout must hold the album text views and the track list container that
            // AlbumFragmentTest finds by id.
            return inflater.inflate(R.layout.tritonapp_album, container, false);
        }

        @Override
        protected Class<? extends TrackListWidget> getTrackListWidgetClass() {
            return TrackListWidget.class;
        }
    }

    public static class FavoritesPage extends FavoriteMediaListWidget {
        @Override
        public int getDialogDefaultLayoutId() {
            return R.layout.tritonapp_favorites_dialog;
        }
    }

    public static class HistoryPage extends MediaHistoryListWidget {
    }
}
