package com.brivalor.tritonapp.media;

/**
 * The list of an album's tracks, its "Bundles" argument.
 */
public class TrackListWidget extends MediaListWidget {
}
