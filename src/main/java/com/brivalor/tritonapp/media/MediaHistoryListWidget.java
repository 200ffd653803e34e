package com.brivalor.tritonapp.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.brivalor.player.CuePointHistory;
import com.brivalor.tritonapp.app.MainActivity;
import com.brivalor.tritonapp.player.PlayerService;

import java.util.List;

/**
 * A base class for a widget that lists the recently played tracks of the current station.
 */
public abstract class MediaHistoryListWidget extends MediaListWidget implements CuePointHistory.CuePointHistoryListener {
    /**
     * Upper limit on history entries requested, 25 by default.
     */
    public static final String ARG_INT_MAX_ITEM_COUNT = "MaxItemCount"; // (int)

    private static final IntentFilter PLAYER_RECEIVER_FILTER = new IntentFilter("com.brivalor.playerservice.ACTION_CUE_POINT_RECEIVED");
    private final CuePointHistory mCuePointHistory = new CuePointHistory();
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Starts at the default; a value from saved state, or else from the arguments, replaces it in
     * onCreate.
     */
    private int mMaxItemCount = 25;


    // -----------------------------------------------------------------------------------------
    // Receiver used to capture the cue points from the playing media, to update the last played
    // media list.
    // -----------------------------------------------------------------------------------------
    private final BroadcastReceiver mPlayerReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            onMediaCuePointReceived(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -----------------------------------------------------------------------------------------
        // Cue point history
        // -----------------------------------------------------------------------------------------
        mCuePointHistory.setListener(this);
        // Only cue points of type "track" go into the history.
        mCuePointHistory.setCueTypeFilter("track");

        // -----------------------------------------------------------------------------------------
        // Restore then get arguments
        // -----------------------------------------------------------------------------------------
        if (savedInstanceState == null)
            savedInstanceState = getArguments();

        // Saved state wins over the arguments, so a value saved on rotation is kept.
        if (savedInstanceState != null) {
            mMaxItemCount = savedInstanceState.getInt(ARG_INT_MAX_ITEM_COUNT, mMaxItemCount);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetched here, not in onCreate, since it needs the activity; onResume and onPause rely on
        // it.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // -----------------------------------------------------------------------------------------
        // Register broadcast receiver
        // -----------------------------------------------------------------------------------------
        mLocalBroadcastManager.registerReceiver(mPlayerReceiver, PLAYER_RECEIVER_FILTER);

        // -----------------------------------------------------------------------------------------
        // Refresh the data list
        // -----------------------------------------------------------------------------------------
        refreshListData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // -----------------------------------------------------------------------------------------
        // Save parameters
        // -----------------------------------------------------------------------------------------
        outState.putInt(ARG_INT_MAX_ITEM_COUNT, mMaxItemCount);
    }

    @Override
    public void onPause() {
        // -----------------------------------------------------------------------------------------
        // Cancel the request
        // -----------------------------------------------------------------------------------------
        mCuePointHistory.cancelRequest();

        // -----------------------------------------------------------------------------------------
        // Unregister player events
        // -----------------------------------------------------------------------------------------
        mLocalBroadcastManager.unregisterReceiver(mPlayerReceiver);

        super.onPause();
    }

    protected void refreshListData() {
        MainActivity mainActivity = (MainActivity)getActivity();

        Bundle station = null;
        if (mainActivity != null)
            station = mainActivity.getStation();

        if (station == null) {
            // With no MainActivity or no station, the list is cleared.
            setItems(null);
        }
        else {
            String mount = station.getString("Mount");
            mCuePointHistory.setMount(mount);
            mCuePointHistory.setMaxItems(mMaxItemCount);
            mCuePointHistory.request();
        }
    }

    /**
     * Called when the cue point history has been received.
     */
    public void onCuePointHistoryReceived(CuePointHistory cuePointHistory, List<Bundle> cuePoints) {
        // Copy cue points to the item list
        List<Bundle> items = getItems();
        // The shared item list is filled in place, then redrawn; setItems is not used.
        items.clear();
        if (cuePoints != null && !cuePoints.isEmpty()) {
            for (Bundle cp : cuePoints) {
                items.add(PlayerService.createMedia(cp));
            }
        }

        refreshList();
        // Loading ends only after the list is rebuilt.
        setListLoading(false);
    }

    /**
     * Called when retrieving the cue point history fails.
     */
    @Override
    public void onCuePointHistoryFailed(CuePointHistory cuePointHistory, int errorCode) {
        // On failure the list is cleared, not left showing stale tracks.
        setItems(null);
    }

    /**
     * Check if an item is to be displayed or not.
     * @param data Media bundle.
     * @param activeStation Active station bundle.
     * @param visibleCondition Bundle containing additional visibility display condition.
     * @return True to display the item, false to omit the item.
     */
    @Override
    public boolean shouldBeDisplayed(Bundle data, Bundle activeStation, Bundle visibleCondition) {
        // Shown only for an active station that has song history.
        if (activeStation != null)
            return activeStation.getBoolean("HasSongHistory");
        else
            return false;
    }

    private void onMediaCuePointReceived(Intent intent) {
        if (intent != null) {
            String cueType = intent.getStringExtra("com.brivalor.extra.cuepointtype");
            // Each new track cue point requests the whole history again, so it includes the new
            // song.
            if ("track".equals(cueType))
                refreshListData();
        }
    }
}
