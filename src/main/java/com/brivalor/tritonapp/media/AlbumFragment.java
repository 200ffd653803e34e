/*
 * Shows an album and hosts its track list as a child fragment. On the first activity creation it
 * builds the track list widget from the album bundle's "Tracks" list and adds it under a tag read
 * from the widget's own "Id" argument. On recreation it only restores that tag from saved state.
 * The tag is the one piece of state linking creation, lookup and saving. Whenever the album view
 * holder's enhancer succeeds or fails, the tracks are read again from the album bundle and pushed
 * into the child found by that tag.
 */
package com.brivalor.tritonapp.media;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.brivalor.tritonapp.BundleFragment;
import com.brivalor.tritonapp.R;
import com.brivalor.tritonapp.app.FragmentUtil;
import com.brivalor.tritonapp.viewholder.ViewHolder;
import com.brivalor.util.Assert;

import java.util.ArrayList;

/**
 * Display an album with its information and a list of tracks (named "TrackListWidget").
 */
public abstract class AlbumFragment extends BundleFragment implements ViewHolder.EnhancerListener {
    /**
     * Album as a Bundle object.
     * See {@link MediaBundle}
     */
    public static final String ARG_ALBUM = "Bundle"; // (Bundle)

    private String mTrackListWidgetId;

    private static final String SAVE_STR_TRACKLISTWIDGET_TAG = "TrackListWidgetTag";


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState == null) { // -- First call
            TrackListWidget trackListWidget = createTrackListWidget();
            if (trackListWidget != null) {
                // The tag comes from the built widget's arguments, not from this class, and the
                // assert requires every created widget to carry one.
                mTrackListWidgetId = trackListWidget.getArguments().getString("Id");
                Assert.assertNotNull(mTrackListWidgetId);

                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.add(R.id.tritonApp_album_viewGroup_trackList, trackListWidget, mTrackListWidgetId);
                ft.commit();
            }
        }
        else {
            // The child fragment manager restores the widget itself after recreation, so only its
            // tag is needed here; adding it again would create a second copy.
            mTrackListWidgetId = savedInstanceState.getString(SAVE_STR_TRACKLISTWIDGET_TAG);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AlbumViewHolder albumViewHolder = getAlbumViewHolder();
        if (albumViewHolder != null) {
            // Registering here is what lets the enhancer callbacks below refresh the track list.
            albumViewHolder.setEnhancerListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that getTrackListWidget can still find the restored child after recreation.
        outState.putString(SAVE_STR_TRACKLISTWIDGET_TAG, mTrackListWidgetId);
    }

    protected abstract Class<? extends TrackListWidget> getTrackListWidgetClass();

    protected ViewHolder createViewHolder(View fragmentView) {
        return new AlbumViewHolder(fragmentView, true);
    }

    /**
     * Success and failure both refresh the tracks, while cancellation leaves the list as it is.
     */
    public void onEnhancerSuccess(ViewHolder viewHolder) {
        updateTrackListWidget();
    }

    @Override
    public void onEnhancerFailed(ViewHolder viewHolder, int errorCode) {
        updateTrackListWidget();
    }

    @Override
    public void onEnhancerCancelled(ViewHolder viewHolder) {
    }

    public Bundle getAlbumBundle() {
        return getBundle();
    }

    public AlbumViewHolder getAlbumViewHolder() {
        return (AlbumViewHolder)getViewHolder();
    }

    /** Gets the list of tracks. */
    private ArrayList<Bundle> getTracks() {
        Bundle albumBundle = getAlbumBundle();
        if (albumBundle == null) {
            return null;
        }

        // Yields null when the album has no "Tracks" entry, and that null is passed on to setItems
        // or into the widget arguments.
        return albumBundle.getParcelableArrayList("Tracks");
    }

    /** Gets the track list widget */
    public TrackListWidget getTrackListWidget() {
        // Returns null when no widget was created, for example when getTrackListWidgetClass
        // returned null, so callers must check.
        return (TrackListWidget)getChildFragmentManager().findFragmentByTag(mTrackListWidgetId);
    }

    /** Update the track list widget with the new track list */
    private void updateTrackListWidget() {
        TrackListWidget trackListWidget = getTrackListWidget();
        if (trackListWidget != null) {
            trackListWidget.setItems(getTracks());
        }
    }

    private TrackListWidget createTrackListWidget() {
        // A null class means the album has no track list, and onActivityCreated then adds nothing.
        Class<? extends TrackListWidget> widgetClass = getTrackListWidgetClass();
        if (widgetClass == null)
            return null;

        Bundle widgetArgs = new Bundle();
        widgetArgs.putString("Class", widgetClass.getName());
        widgetArgs.putParcelableArrayList("Bundles", getTracks());
        widgetArgs.putInt("Label", R.string.tritonApp_trackList_label);
        FragmentUtil.normalize(getActivity(), widgetArgs);

        return (TrackListWidget)FragmentUtil.instantiateFromBundle(getActivity(), widgetArgs);
    }
}
