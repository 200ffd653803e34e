/*
 * Stand-in for the player SDK's CuePointHistory, which no registry serves, and for the history
 * server that it asks. It reads a mount's cue points from "<location><mount>.json", the location
 * being the system property "com.brivalor.player.CuePointHistory.location" (a URL ending in "/"):
 * a JSON array of {"type", "time" (ms), "title", "artist"}.
 */
package com.brivalor.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests the last cue points of a mount: those of the filter's type, newest first, at most the
 * maximum. The listener is told on the main thread, unless the request was cancelled.
 */
public class CuePointHistory {
    public static final int ERROR_READ = 1;

    public interface CuePointHistoryListener {
        void onCuePointHistoryReceived(CuePointHistory cuePointHistory, List<Bundle> cuePoints);

        void onCuePointHistoryFailed(CuePointHistory cuePointHistory, int errorCode);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CuePointHistoryListener mListener;
    private String mCueTypeFilter;
    private String mMount;
    private int mMaxItems;
    /** Counts requests and cancels, so that only the last request is answered. */
    private int mRequestCount;


    public void setListener(CuePointHistoryListener listener) {
        mListener = listener;
    }

    public void setCueTypeFilter(String cueType) {
        mCueTypeFilter = cueType;
    }

    public void setMount(String mount) {
        mMount = mount;
    }

    public void setMaxItems(int maxItems) {
        mMaxItems = maxItems;
    }

    public void request() {
        final int requestNumber = ++mRequestCount;
        final List<Bundle> cuePoints = read();
        mHandler.post(() -> {
            if (requestNumber != mRequestCount || mListener == null)
                return;
            if (cuePoints == null)
                mListener.onCuePointHistoryFailed(this, ERROR_READ);
            else
                mListener.onCuePointHistoryReceived(this, cuePoints);
        });
    }

    public void cancelRequest() {
        mRequestCount++;
    }

    private List<Bundle> read() {
        String location = System.getProperty("com.brivalor.player.CuePointHistory.location");
        try (InputStream in = new URL(location + mMount + ".json").openStream()) {
            JSONArray jsonCuePoints = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            List<Bundle> cuePoints = new ArrayList<>();
            for (int i = 0; i < jsonCuePoints.length(); i++) {
                JSONObject jsonCuePoint = jsonCuePoints.getJSONObject(i);
                if (jsonCuePoint.optString("type").equals(mCueTypeFilter)) {
                    Bundle cuePoint = new Bundle();
                    cuePoint.putString("Type", jsonCuePoint.optString("type"));
                    cuePoint.putLong("Time", jsonCuePoint.optLong("time"));
                    cuePoint.putString("Title", jsonCuePoint.optString("title"));
                    cuePoint.putString("Artist", jsonCuePoint.optString("artist"));
                    cuePoints.add(cuePoint);
                }
            }
            cuePoints.sort((a, b) -> Long.compare(b.getLong("Time"), a.getLong("Time")));
            return new ArrayList<>(cuePoints.subList(0, Math.min(mMaxItems, cuePoints.size())));
        } catch (IOException | JSONException ex) {
            return null;
        }
    }
}
