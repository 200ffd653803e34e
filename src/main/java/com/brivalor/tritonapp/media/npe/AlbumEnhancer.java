package com.brivalor.tritonapp.media.npe;

import android.content.Context;
import android.os.Bundle;

import com.brivalor.tritonapp.media.AlbumBundle;
import com.brivalor.tritonapp.parser.Parser;
import com.brivalor.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser that enriches an album from an NPE "album" response: its title, artist, cover, genres
 * and tracks.
 */
public class AlbumEnhancer extends NpeParser {

    public AlbumEnhancer(Context context) {
        super(context);
    }


    /**
     * Called for each request, since an AsyncTask runs only once.
     */
    @Override
    protected ParserTask createParserAsyncTask() {
        return new AlbumEnhancerTask(this);
    }


    /**
     * Static, so the task reaches the enhancer only through the parser it is given.
     */
    private static class AlbumEnhancerTask extends NpeParserTask {
        public AlbumEnhancerTask(Parser bundleParser) {
            super(bundleParser);
        }


        @Override
        protected String getTag() {
            return Log.makeTag("AlbumEnhancerTask");
        }


        @Override
        protected Bundle doInBackgroundJsonParse(JSONObject jsonObject) throws JSONException {
            // Null when the response has no "album" object.
            Bundle album = parseAlbum(jsonObject, "album");
            // Ignores null, so a response without an album returns null and is reported as
            // ERROR_PARSE.
            AlbumBundle.normalize(album);
            return album;
        }
    }
}
