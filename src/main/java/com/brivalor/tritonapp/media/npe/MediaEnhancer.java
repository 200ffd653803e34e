/*
 * Turns a now-playing style JSON response into a media bundle. The nested task reads the "song"
 * object, flattens its "track" attributes into the top level, and attaches the first artist under
 * "Artist". It attaches the album under "Album" only when that album has a cover image. When no
 * usable album exists but both track and artist were parsed, the task builds a substitute album
 * JSON whose cover points at a search URL made from the artist name and track title. That
 * substitute goes through the same parseAlbum path. The result is merged into the parser's data
 * bundle by NpeParser.syncTaskData.
 */
package com.brivalor.tritonapp.media.npe;

import android.content.Context;
import android.os.Bundle;

import com.brivalor.tritonapp.media.AlbumBundle;
import com.brivalor.tritonapp.media.MediaBundle;
import com.brivalor.tritonapp.parser.Parser;
import com.brivalor.tritonapp.util.StringUtil;
import com.brivalor.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaEnhancer extends NpeParser {

    public MediaEnhancer(Context context) {
        super(context);
    }


    /**
     * The task built here runs the JSON conversion in the background. NpeParser.syncTaskData
     * merges its result into the current data bundle.
     */
    @Override
    protected ParserTask createParserAsyncTask() {
        return new MediaEnhancerTask(this);
    }


    /*
     * Retrieve the media bundle extracted from the JSONObject
     */
    public Bundle getMedia() {
        // Only holds the enhanced fields after a task has finished and syncTaskData has merged
        // them. Before that it holds whatever was passed to setDataBundle.
        return getDataBundle();
    }


    /*
     * Async task
     * - Retrieve the JSONObject and parse it in doInBackgroundJsonParse()
     */
    private static class MediaEnhancerTask extends NpeParserTask {
        public MediaEnhancerTask(Parser bundleParser) {
            super(bundleParser);
        }


        @Override
        protected String getTag() {
            return Log.makeTag("MediaEnhancerTask");
        }


        /*
         * Convert the JSONObject into a printable format in the media bundle
         */
        @Override
        protected Bundle doInBackgroundJsonParse(JSONObject jsonObject) throws JSONException {
            // parseSong returns null when the response has no "song" object or the task was
            // cancelled before parsing began.
            Bundle media = parseSong(jsonObject, "song");
            MediaBundle.normalize(media);
            return media;
        }


        private Bundle parseSong(JSONObject jsonObject, String songName) throws JSONException {
            JSONObject jsonSong = getJsonObject(jsonObject, songName);
            // Cancellation is checked only once, here, so a task cancelled later still finishes
            // building the bundle.
            if (jsonSong != null && !isCancelled()) {
                Bundle mediaBundle = new Bundle();

                // Media attributes
                Bundle media = parseMedia(jsonSong, "track");
                if (media != null) {
                    // Track fields such as Title and Duration are copied to the root of the
                    // result, not nested, so getMedia().getString("Title") works directly.
                    mediaBundle.putAll(media);
                }

                // Artist info
                Bundle artist = parseArtistArray(jsonSong, "artists");
                if (artist != null) {
                    mediaBundle.putBundle("Artist", artist);
                }

                // Album info
                Bundle album = parseAlbum(jsonSong, "album");
                if (album != null) {
                    Bundle image = album.getBundle("Image");
                    if (image == null) {
                        // An album without an image is ignored.
                        album = null;
                    }
                }


                // If no image found, fallback to an itunes cover request.
                if (album == null && media != null && artist != null) {

                    // Cover section
                    JSONObject jsonCover = new JSONObject();
                    {
                        // One id serves as both the cover id and the album id. parseAlbum stores
                        // it as the album NpeId, copies it into the image as NpeAlbumId, and
                        // appends it to the cover URL as the callback parameter.
                        String npeAlbumId;
                        {
                            String artistName = artist.getString("Name");
                            String mediaTitle = media.getString("Title");

                            // The id is built from the raw, unencoded names, so it does not change
                            // with URL encoding.
                            npeAlbumId = "xyz_" + StringUtil.scrubString(artistName + "_" + mediaTitle) + "_zyx";

                            try {
                                // Form encoding turns spaces into '+': artist "A B" and title "C"
                                // give the term "A+B%20C". If encoding throws, the raw strings are
                                // used as they are.
                                artistName = URLEncoder.encode(artistName, "UTF-8");
                                mediaTitle = URLEncoder.encode(mediaTitle, "UTF-8");
                            } catch (UnsupportedEncodingException ex) {
                                // Do nothing (should'nt happen)
                            }

                            jsonCover.put("id", npeAlbumId);
                            jsonCover.put("staticURL", "http://itunes.apple.com/search?entity=song&limit=1&term=" + artistName + "%20" + mediaTitle);
                        }


                        // Album section
                        JSONObject jsonAlbum = new JSONObject();
                        {
                            jsonAlbum.put("cover", jsonCover);
                            jsonAlbum.put("id", npeAlbumId);
                            jsonAlbum.put("staticURL", "http://www.staticurl.com");
                            jsonAlbum.put("title", "generic");
                            // parseAlbum only tests that this key exists. Its presence sends the
                            // cover URL through appendStaticUrlCallback instead of the rewrite_id
                            // path.
                            jsonAlbum.put("useItunes", "true");
                        }

                        // Wrap into another object
                        JSONObject jsonAlbumRoot = new JSONObject();
                        // The wrapper is needed because parseAlbum(container, fieldName) looks the
                        // album up by field name inside a parent object.
                        jsonAlbumRoot.put("album", jsonAlbum);


                        // Retrieve the generated album
                        album = parseAlbum(jsonAlbumRoot, "album");
                    }
                }


                if (album != null) {
                    // In the substitute path the artist is always non-null. For an album taken
                    // from the response it can be null, which stores a null "Artist" entry.
                    album.putBundle("Artist", artist); // Put the artist in the album
                    AlbumBundle.normalize(album);

                    // Put the album in the media bundle
                    mediaBundle.putBundle("Album", album);
                }

                return mediaBundle;
            }

            return null;
        }
    }
}
