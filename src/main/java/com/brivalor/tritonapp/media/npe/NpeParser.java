/*
 * Base for parsers that enrich an existing data bundle with fields fetched from a JSON endpoint.
 * The endpoint URL is the bundle's NpeStaticUrl, read in setDataBundle. When the background task
 * finishes, syncTaskData merges its result back into that same bundle while keeping the existing
 * ids. The nested task holds converters for albums, artists, images, genres and tracks, and they
 * call one another recursively: an artist parses its albums, and an album parses its artists,
 * cover and tracks. Each converter has a JSONObject/JSONArray form and a (container, fieldName)
 * form that first fetches the child. Every array converter except the artist one returns null
 * instead of an empty list.
 */
package com.brivalor.tritonapp.media.npe;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.brivalor.tritonapp.graphics.ImageBundle;
import com.brivalor.tritonapp.media.AlbumBundle;
import com.brivalor.tritonapp.media.ArtistBundle;
import com.brivalor.tritonapp.media.MediaBundle;
import com.brivalor.tritonapp.parser.JsonParser;
import com.brivalor.tritonapp.parser.Parser;
import com.brivalor.util.Assert;
import com.brivalor.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NpeParser extends JsonParser {
    /**
     * One day in milliseconds.
     */
    public static final long HTTP_CACHE_MAX_AGE = DateUtils.DAY_IN_MILLIS;

    public NpeParser(Context context) {
        super(context);
        setEnhancerMode(true); // Setup the NPE APi into enhancer mode.
    }


    /**
     * Called with the task's result bundle. The ids are read before putAll so the incoming data
     * cannot overwrite them. If no data bundle was set, the result is dropped.
     */
    @Override
    protected void syncTaskData(Bundle data) {
        // Merge the new data into the current data bundle.
        // (The current bundle should already contains the initial data)
        if (mDataBundle != null) {
            // Keep the Id, NpeId and NpeStaticUrl of the current bundle so they survive the merge.
            String id = mDataBundle.getString("Id");
            String npeId = mDataBundle.getString("NpeId");
            String npeStaticUrl = mDataBundle.getString("NpeStaticUrl");

            // Put the new values in the current bundle
            mDataBundle.putAll(data);

            // Mark the enhancement as done
            mDataBundle.putBoolean("NpeDone", true);

            // Restore the kept values
            if (id != null && !TextUtils.isEmpty(id)) {
                // Id and NpeId are restored only when non-empty. If the current NpeId is "42" and
                // the data carries "7", the bundle keeps "42", but an empty current NpeId lets the
                // new value win.
                mDataBundle.putString("Id", id);
            }

            if (npeId != null && !TextUtils.isEmpty(npeId)) {
                mDataBundle.putString("NpeId", npeId);
            }

            // NpeStaticUrl is restored even when it is empty, so the URL this parser fetched from
            // stays in the bundle.
            if (npeStaticUrl != null) {
                mDataBundle.putString("NpeStaticUrl", npeStaticUrl);
            }

            Assert.assertTrue(getTag(), mDataBundle.getBoolean("NpeDone"));
        }
    }


    @Override
    public void setUrl(String url) {
        Assert.fail(); // Not allowed, the URL is taken from the data bundle.
        super.setUrl(url);
    }

    @Override
    public void setDataBundle(Bundle data) {
        super.setDataBundle(data);

        // The URL is read from mDataBundle after super.setDataBundle has stored the data. Null
        // data clears the URL. Calling super.setUrl skips this class's own setUrl override.
        String url = (data == null) ? null : mDataBundle.getString("NpeStaticUrl");
        super.setUrl(url);
    }


    /*
     * Provides the time before the HTTP cache entry expire.
     */
    @Override
    protected long getHttpCacheMaxAge() {
        // Fetched responses are cached for one day.
        return HTTP_CACHE_MAX_AGE;
    }


    /*
     * Async Task
     * - Converts the NPE JSON objects into bundles.
     */
    protected static abstract class NpeParserTask extends JsonParserTask {
        public NpeParserTask(Parser bundleParser) {
            super(bundleParser);
        }


        /*
         * Convert an album into printable data
         */
        protected Bundle parseAlbum(JSONObject jsonAlbum) throws JSONException {
            // All single-object converters return null for a null object, which lets callers pass
            // the result of a missing-field lookup straight in.
            if (jsonAlbum == null)
                return null;

            Bundle bundle = new Bundle();
            {
                // Ids
                putStringInBundle(jsonAlbum, "id", bundle, "NpeId");
                // This NpeId is read back below to tag the cover image and to extend its URL.
                putStringInBundle(jsonAlbum, "staticURL", bundle, "NpeStaticUrl");

                // Main attributes
                putStringInBundle(jsonAlbum, "title", bundle, "Title");
                // Only the first four characters of "release" are used, so "1998-05-01" becomes
                // Year 1998.
                putYearInBundle(jsonAlbum, "release", bundle, "Year");

                if (hasKey(jsonAlbum, "duration")) {
                    // The JSON duration is in seconds: 215 becomes 215000 ms.
                    int durationInMs = jsonAlbum.getInt("duration") * 1000;
                    bundle.putInt("Duration", durationInMs);
                }

                // Flags
                boolean enforceStaticUrl = hasKey(jsonAlbum, "useItunes");

                // Artist
                Bundle artist = parseArtistArray(jsonAlbum, "artists");
                // The artist comes from parseArtistArray, so only the first artist of the array is
                // kept.
                if (artist != null) {
                    bundle.putBundle("Artist", artist);
                }

                // Image
                {
                    // The image is normalized before the album id is added and its URL is
                    // rewritten.
                    Bundle image = parseImage(jsonAlbum, "cover");
                    if (image != null) {
                        ImageBundle.normalize(image);

                        // If the album has no id, NpeAlbumId is stored as null and both URL
                        // appenders leave the URL unchanged, because they skip empty ids.
                        String npeAlbumId = bundle.getString("NpeId");

                        // Add the image in the album
                        bundle.putBundle("Image", image);
                        image.putString("NpeAlbumId", npeAlbumId);

                        // Add some params to the staticStringUrl string
                        if (enforceStaticUrl) {
                            // iTunes cover: pass the album id as callback
                            appendStaticUrlCallback(image, "NpeStaticUrl", npeAlbumId);

                        } else {
                            // With album id "42", the cover URL gains the query parameter
                            // rewrite_id=42.
                            appendStaticUrlRewriteId(image, "NpeStaticUrl", npeAlbumId);
                        }
                    }
                }


                // Tags
                {
                    // Genre entries without a "name" are skipped. An album with no named genre
                    // gets no "Genres" key.
                    ArrayList<String> genres = parseGenreArray(jsonAlbum, "genres");
                    if (genres != null && !genres.isEmpty()) {
                        bundle.putStringArrayList("Genres", genres);
                    }
                }


                // Media
                {
                    // parseMediaArray has already numbered and normalized each track. Each track
                    // is normalized again after it receives the artist.
                    ArrayList<Bundle> tracks = parseMediaArray(jsonAlbum, "tracks");
                    if (tracks != null && !tracks.isEmpty()) {
                        for (Bundle track : tracks) {
                            // This replaces any artist parsed from the track itself with the album
                            // artist, even when the album artist is null.
                            track.putBundle("Artist", artist); // Put the album artist in the track
                            MediaBundle.normalize(track);
                        }

                        bundle.putParcelableArrayList("Tracks", tracks);
                    }
                }
            }
            return bundle;
        }


        protected Bundle parseAlbum(JSONObject jsonAlbumContainer, String fieldName) throws JSONException {
            JSONObject jsonAlbum = getJsonObject(jsonAlbumContainer, fieldName);
            return parseAlbum(jsonAlbum);
        }


        protected ArrayList<Bundle> parseAlbumArray(JSONArray jsonAlbumArray) throws JSONException {
            if (jsonAlbumArray == null)
                return null;

            ArrayList<Bundle> albums = new ArrayList<>();
            int albumCount = jsonAlbumArray.length();
            for (int i = 0; i < albumCount; i++) {

                // getJSONObject throws on a non-object element, which aborts the whole album list
                // instead of skipping that entry.
                JSONObject jsonAlbum = jsonAlbumArray.getJSONObject(i);
                Bundle album = parseAlbum(jsonAlbum);
                if (album != null) {
                    AlbumBundle.normalize(album);
                    albums.add(album);
                }

            }

            if (!albums.isEmpty())
                return albums;

            return null;
        }


        protected ArrayList<Bundle> parseAlbumArray(JSONObject jsonAlbumArrayContainer, String fieldName) throws JSONException {
            JSONArray jsonAlbumArray = getJsonArray(jsonAlbumArrayContainer, fieldName);
            return parseAlbumArray(jsonAlbumArray);
        }


        /*
         * Convert an Artist into printable data
         */
        protected Bundle parseArtist(JSONObject jsonArtist) throws JSONException {
            // Artist bundles can contain full album bundles, which can contain artists again, as
            // deep as the JSON nests them.
            if (jsonArtist == null)
                return null;

            Bundle bundle = new Bundle();
            {
                // Ids
                putStringInBundle(jsonArtist, "id", bundle, "NpeId");
                putStringInBundle(jsonArtist, "name", bundle, "Name");
                putStringInBundle(jsonArtist, "staticURL", bundle, "NpeStaticUrl");

                // Albums
                {
                    ArrayList<Bundle> albums = parseAlbumArray(jsonArtist, "albums");
                    if (albums != null && !albums.isEmpty()) {
                        bundle.putParcelableArrayList("Albums", albums);
                    }
                }

                // Biography
                {
                    // isNull is true both for a missing key and for an explicit JSON null, so
                    // getString below always has a value.
                    if (!jsonArtist.isNull("biography")) {
                        String bio = jsonArtist.getString("biography");
                        // Every single newline becomes two. Any run of two or more original
                        // newlines doubles to four or more and is then collapsed back to exactly
                        // two: "a\nb" and "a\n\n\nb" both end up as "a\n\nb".
                        if (!TextUtils.isEmpty(bio)) {
                            // Replace single \n by double \n\n (gives the missing reline spaces for the final textview)
                            bio = bio.replace("\n", "\n\n");

                            // Collapse each run of \n\n\n\n or more (to \n\n)
                            bio = bio.replaceAll("\n{4,}", "\n\n");

                            bundle.putString("Biography", bio);
                        }
                    }
                }

                // Artist images (head shots)
                {
                    ArrayList<Bundle> images = parseImageArray(jsonArtist, "pictures");
                    if (images != null && !images.isEmpty()) {
                        // Images are tagged with the artist id and get rewrite_id URLs only when
                        // the artist has an id. Otherwise they are stored as parsed.
                        String npeArtistId = bundle.getString("NpeId");
                        if (npeArtistId != null) {
                            for (Bundle image : images) {
                                image.putString("NpeArtistId", npeArtistId);
                                appendStaticUrlRewriteId(image, "NpeStaticUrl", npeArtistId);
                            }
                        }

                        bundle.putParcelableArrayList("Images", images);
                    }
                }
            }

            return bundle;
        }


        /*
         * Add the rewrite query parameter in the URL.
         */
        private static void appendStaticUrlRewriteId(Bundle bundle, String urlKey, String rewriteId) {
            // Uri.Builder keeps any existing query and appends the new parameter. Nothing changes
            // when the bundle is null, the id is empty, or the bundle has no URL under urlKey.
            if (bundle != null && !TextUtils.isEmpty(rewriteId)) {
                String url = bundle.getString(urlKey);
                if (url != null) {
                    Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
                    uriBuilder.appendQueryParameter("rewrite_id", rewriteId);
                    bundle.putString(urlKey, uriBuilder.build().toString());
                }
            }
        }


        /*
         * Add the callback query parameter in the URL.
         */
        private static void appendStaticUrlCallback(Bundle bundle, String urlKey, String callbackId) {
            // Same as appendStaticUrlRewriteId but with the parameter name "callback". It is used
            // for covers of albums flagged with "useItunes".
            if (bundle != null && !TextUtils.isEmpty(callbackId)) {
                String url = bundle.getString(urlKey);
                if (url != null) {
                    Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
                    uriBuilder.appendQueryParameter("callback", callbackId);
                    bundle.putString(urlKey, uriBuilder.build().toString());
                }
            }
        }


        protected Bundle parseArtist(JSONObject jsonArtistContainer, String fieldName) throws JSONException {
            JSONObject jsonArtist = getJsonObject(jsonArtistContainer, fieldName);
            return parseArtist(jsonArtist);
        }


        /**
         * Returns the first artist that parses, already normalized. parseArtist returns null only
         * for null input, and getJSONObject throws on non-objects, so a non-empty array yields its
         * first element. An empty array yields null.
         */
        protected Bundle parseArtistArray(JSONArray jsonArtistArray) throws JSONException {
            if (jsonArtistArray == null)
                return null;

            int artistCount = jsonArtistArray.length();
            for (int i = 0; i < artistCount; i++) {
                JSONObject jsonArtist = jsonArtistArray.getJSONObject(i);

                Bundle artist = parseArtist(jsonArtist);
                if (artist != null) {
                    ArtistBundle.normalize(artist);
                    return artist;
                }
            }

            return null;
        }


        protected Bundle parseArtistArray(JSONObject jsonArtistArrayContainer, String fieldName) throws JSONException {
            JSONArray jsonArtistArray = getJsonArray(jsonArtistArrayContainer, fieldName);
            return parseArtistArray(jsonArtistArray);
        }


        protected ArrayList<String> parseGenreArray(JSONArray jsonGenreArray) throws JSONException {
            if (jsonGenreArray == null)
                return null;

            ArrayList<String> genres = new ArrayList<>();

            int genreCount = jsonGenreArray.length();
            for (int i = 0; i < genreCount; i++) {
                // A non-object entry throws JSONException instead of being skipped, so the null
                // check never filters anything out.
                JSONObject jsonGenre = jsonGenreArray.getJSONObject(i);
                if (jsonGenre != null) {
                    if (!jsonGenre.isNull("name")) {
                        String genre = jsonGenre.getString("name");
                        genres.add(genre);
                    }
                }
            }

            if (!genres.isEmpty())
                return genres;

            return null;
        }


        protected ArrayList<String> parseGenreArray(JSONObject jsonGenreArrayContainer, String fieldName) throws JSONException {
            JSONArray jsonGenreArray = getJsonArray(jsonGenreArrayContainer, fieldName);
            return parseGenreArray(jsonGenreArray);
        }


        /*
         * Convert an Image into printable data
         */
        protected Bundle parseImage(JSONObject jsonImage) throws JSONException {
            if (jsonImage == null)
                return null;

            Bundle bundle = new Bundle();
            {
                // An image bundle holds only the id and URL. Callers add NpeAlbumId or NpeArtistId
                // and extend the URL afterwards.
                putStringInBundle(jsonImage, "id", bundle, "NpeId");
                putStringInBundle(jsonImage, "staticURL", bundle, "NpeStaticUrl");
            }

            return bundle;
        }


        protected Bundle parseImage(JSONObject jsonImageContainer, String fieldName) throws JSONException {
            JSONObject jsonImage = getJsonObject(jsonImageContainer, fieldName);
            return parseImage(jsonImage);
        }


        protected ArrayList<Bundle> parseImageArray(JSONArray jsonImageArray) throws JSONException {
            if (jsonImageArray == null)
                return null;

            ArrayList<Bundle> images = new ArrayList<>();
            int imageCount = jsonImageArray.length();
            for (int i = 0; i < imageCount; i++) {
                JSONObject jsonImage = jsonImageArray.getJSONObject(i);

                // The bundle is normalized here, before callers such as parseArtist tag it and
                // rewrite its URL.
                Bundle image = parseImage(jsonImage);
                if (image != null) {
                    ImageBundle.normalize(image);
                    images.add(image);
                }
            }

            if (!images.isEmpty())
                return images;

            return null;
        }


        protected ArrayList<Bundle> parseImageArray(JSONObject jsonImageArrayContainer, String fieldName) throws JSONException {
            JSONArray jsonImageArray = getJsonArray(jsonImageArrayContainer, fieldName);
            return parseImageArray(jsonImageArray);
        }


        /*
         * Convert a track into printable data
         */
        protected Bundle parseMedia(JSONObject jsonMedia) throws JSONException {
            if (jsonMedia == null)
                return null;

            // Media
            Bundle bundle = new Bundle();
            {
                // Ids
                putIntInBundle(jsonMedia, "disc", bundle, "DiscIdx");
                putStringInBundle(jsonMedia, "id", bundle, "NpeId");
                putStringInBundle(jsonMedia, "staticURL", bundle, "NpeStaticUrl");

                // Main attributes
                putStringInBundle(jsonMedia, "title", bundle, "Title");

                if (hasKey(jsonMedia, "duration")) {
                    // The value is converted from seconds to milliseconds, as in parseAlbum.
                    int durationInMs = jsonMedia.getInt("duration") * 1000;
                    bundle.putInt("Duration", durationInMs);
                }

                // Artist
                Bundle artist = parseArtistArray(jsonMedia, "artists");
                if (artist != null) {
                    bundle.putBundle("Artist", artist);
                }
            }

            return bundle;
        }


        protected Bundle parseMedia(JSONObject jsonMediaContainer, String fieldName) throws JSONException {
            JSONObject jsonMedia = getJsonObject(jsonMediaContainer, fieldName);
            return parseMedia(jsonMedia);
        }


        protected ArrayList<Bundle> parseMediaArray(JSONArray jsonMediaArray) throws JSONException {
            if (jsonMediaArray == null)
                return null;

            ArrayList<Bundle> tracks = new ArrayList<>();

            // Starting at -1 makes the first track always reset the counter. Disc values 1, 1, 2
            // give TrackId 1, 2, 1. Only changes between neighbouring tracks count, so 1, 2, 1
            // gives 1, 1, 1.
            int discIdx = -1;
            int trackIdx = 0;

            int trackCount = jsonMediaArray.length();
            for (int i = 0; i < trackCount; i++) {

                JSONObject jsonTrack = jsonMediaArray.getJSONObject(i);
                Bundle track = parseMedia(jsonTrack);

                if (track != null) {
                    // Generate the track number, restarting at each new disc index
                    int newDiscIdx = track.getInt("DiscIdx");
                    if (discIdx != newDiscIdx) {
                        discIdx = newDiscIdx;
                        trackIdx = 0;
                    }

                    trackIdx++;
                    // TrackId is the position within the current disc run, counted from 1. Any
                    // track number in the JSON is not used.
                    track.putInt("TrackId", trackIdx);

                    MediaBundle.normalize(track);
                    tracks.add(track);
                }
            }

            // An empty array gives null, so callers only store "Tracks" when at least one track
            // was parsed.
            if (!tracks.isEmpty())
                return tracks;

            return null;
        }


        protected ArrayList<Bundle> parseMediaArray(JSONObject jsonMediaArrayContainer, String fieldName) throws JSONException {
            JSONArray jsonMediaArray = getJsonArray(jsonMediaArrayContainer, fieldName);
            return parseMediaArray(jsonMediaArray);
        }


        /*
         * Put the 4 first year digits in the bundle
         */
        private void putYearInBundle(JSONObject jsonObject, String jsonField, Bundle bundle, String bundleField) throws JSONException {
            // A value shorter than four characters is ignored and Year is left unset.
            if (hasKey(jsonObject, jsonField)) {

                String year = jsonObject.getString(jsonField);
                if (year != null && year.length() >= 4) {
                    year = year.substring(0, 4);
                    try {
                        bundle.putInt(bundleField, Integer.valueOf(year));

                    } catch (NumberFormatException ex) {
                        // A non-numeric prefix such as "c.19" is logged as a warning, and Year
                        // stays unset instead of failing the whole parse.
                        Log.w(getTag(), ex);
                    }
                }
            }
        }
    }
}
