package com.brivalor.tritonapp.parser;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.brivalor.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads a URL in the background and turns the response into a data bundle.
 * Start with {@link #request()}; the listener is told on the main thread how it ended.
 */
public abstract class Parser {
    /** The URL could not be read. */
    public static final int ERROR_READ = 1;
    /** The response could not be parsed into data. */
    public static final int ERROR_PARSE = 2;

    public interface ParserListener {
        void onParserSuccess(Parser parser);

        void onParserFailed(Parser parser, int errorCode);

        void onParserCancelled(Parser parser);
    }

    private final Context mContext;
    private String mUrl;
    protected Bundle mDataBundle;
    /** Whether the parser enhances the data bundle that it is given, as the NPE parsers do. */
    private boolean mEnhancerMode;
    private ParserListener mListener;
    private ParserTask mTask;


    public Parser(Context context) {
        // The application context, so a running task does not keep an activity alive.
        mContext = context.getApplicationContext();
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setDataBundle(Bundle data) {
        mDataBundle = data;
    }

    public Bundle getDataBundle() {
        return mDataBundle;
    }

    public void setEnhancerMode(boolean enhancerMode) {
        mEnhancerMode = enhancerMode;
    }

    public void setListener(ParserListener listener) {
        mListener = listener;
    }

    public String getTag() {
        return Log.makeTag(getClass().getSimpleName());
    }

    /** Starts reading the URL, cancelling the request before it. */
    public void request() {
        // A cancelled task reports onParserCancelled instead of a result.
        cancelRequest();
        // An AsyncTask runs only once, so each request needs a new task.
        mTask = createParserAsyncTask();
        mTask.execute(mUrl);
    }

    public void cancelRequest() {
        // cancel(true) may interrupt the background thread. A task that has already ended is
        // unaffected.
        if (mTask != null)
            mTask.cancel(true);
    }

    /** Takes the data that a task parsed, on the main thread. */
    protected abstract void syncTaskData(Bundle data);

    /** A response younger than this (in ms) is read again from the cache, not fetched. */
    protected long getHttpCacheMaxAge() {
        // With 0 every request fetches, since no file is ever younger than 0 ms.
        return 0;
    }

    protected abstract ParserTask createParserAsyncTask();


    protected static abstract class ParserTask extends AsyncTask<String, Void, Bundle> {
        private final Parser mParser;
        private int mErrorCode;


        public ParserTask(Parser parser) {
            mParser = parser;
        }

        protected String getTag() {
            return Log.makeTag("ParserTask");
        }

        /** Returns the data read from the response, or null when there is none. */
        protected abstract Bundle parse(String response) throws Exception;

        @Override
        protected Bundle doInBackground(String... urls) {
            String response;
            try {
                // A null URL throws MalformedURLException, an IOException, so it too ends as
                // ERROR_READ.
                response = read(urls[0]);
            } catch (IOException ex) {
                Log.w(getTag(), ex);
                mErrorCode = ERROR_READ;
                return null;
            }

            // Told to the listener when no data comes out of the response.
            mErrorCode = ERROR_PARSE;
            try {
                // A null result is reported with the ERROR_PARSE set above.
                return parse(response);
            } catch (Exception ex) {
                Log.w(getTag(), ex);
                return null;
            }
        }

        private String read(String url) throws IOException {
            URL location = new URL(url);
            // One cache file per URL hash code, written after every fetch.
            File cacheFile = new File(mParser.mContext.getCacheDir(), "http-" + Integer.toHexString(url.hashCode()));
            // lastModified is 0 for a missing file, so its age equals the clock value and it is
            // fetched. With a max age of 60000, a file written 30000 ms ago is read instead.
            if (System.currentTimeMillis() - cacheFile.lastModified() < mParser.getHttpCacheMaxAge())
                return new String(Files.readAllBytes(cacheFile.toPath()), StandardCharsets.UTF_8);

            try (InputStream in = location.openStream()) {
                byte[] response = in.readAllBytes();
                // Writing the file also resets its age.
                Files.write(cacheFile.toPath(), response);
                // Bytes are decoded as UTF-8 whatever charset the server names.
                return new String(response, StandardCharsets.UTF_8);
            }
        }

        @Override
        protected void onPostExecute(Bundle data) {
            // Data goes to the parser before the listener hears of it, so listeners read it
            // through getDataBundle.
            if (data != null)
                mParser.syncTaskData(data);

            ParserListener listener = mParser.mListener;
            // A parser without a listener still takes the data.
            if (listener == null)
                return;
            if (data != null)
                listener.onParserSuccess(mParser);
            else
                listener.onParserFailed(mParser, mErrorCode);
        }

        @Override
        protected void onCancelled(Bundle data) {
            if (mParser.mListener != null)
                mParser.mListener.onParserCancelled(mParser);
        }
    }
}
