/*
 * Fills an album layout's title and artist name views from an album bundle, and supplies an
 * AlbumEnhancer so that ViewHolder can load missing album details and call updateViews again.
 */
package com.brivalor.tritonapp.media;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivalor.tritonapp.R;
import com.brivalor.tritonapp.media.npe.AlbumEnhancer;
import com.brivalor.tritonapp.parser.Parser;
import com.brivalor.tritonapp.viewholder.ViewHolder;

/**
 * Shows an album's title and artist name.
 */
public class AlbumViewHolder extends ViewHolder {
    private final TextView mTitleView;
    private final TextView mArtistNameView;


    public AlbumViewHolder(View view, boolean enhance) {
        super(view, enhance);
        mTitleView = view.findViewById(R.id.tritonApp_album_textView_title);
        mArtistNameView = view.findViewById(R.id.tritonApp_album_textView_artistName);
    }

    @Override
    protected void updateViews(Bundle album) {
        mTitleView.setText(album.getString("Title"));
        // With no "Artist" bundle this sets null, and the view shows empty text.
        mArtistNameView.setText(MediaBundle.getArtistName(album));
    }

    @Override
    protected Parser createEnhancer(Context context) {
        return new AlbumEnhancer(context);
    }
}
