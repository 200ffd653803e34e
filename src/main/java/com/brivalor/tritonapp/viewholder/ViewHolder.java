/*
 * Fills a view from a bundle at once and, when built to enhance, starts a Parser on that bundle
 * and listens to it. The parser's success or failure refills the views from its data bundle, and
 * each outcome is passed on to an optional EnhancerListener. The enhancer is made from the view's
 * context on every qualifying setBundle call.
 */
package com.brivalor.tritonapp.viewholder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brivalor.tritonapp.parser.Parser;

/**
 * Holds a view and fills it from a bundle. A holder made to enhance loads what the bundle lacks
 * through its NPE parser, on that same bundle, then fills its views again.
 */
public abstract class ViewHolder implements Parser.ParserListener {
    public interface EnhancerListener {
        void onEnhancerSuccess(ViewHolder viewHolder);

        void onEnhancerFailed(ViewHolder viewHolder, int errorCode);

        void onEnhancerCancelled(ViewHolder viewHolder);
    }

    private final View mView;
    private final boolean mEnhance;
    private EnhancerListener mEnhancerListener;


    protected ViewHolder(View view, boolean enhance) {
        mView = view;
        mEnhance = enhance;
    }

    public void setEnhancerListener(EnhancerListener listener) {
        mEnhancerListener = listener;
    }

    /**
     * A null bundle does nothing: the views keep whatever they showed before.
     */
    public void setBundle(Bundle bundle) {
        if (bundle == null)
            return;

        updateViews(bundle);

        // A request starts only for a holder made to enhance, with a bundle that has
        // "NpeStaticUrl" and lacks a true "NpeDone"; a null URL, as in the first AlbumFragmentTest
        // launch, skips it.
        if (mEnhance && bundle.getString("NpeStaticUrl") != null && !bundle.getBoolean("NpeDone")) {
            Parser enhancer = createEnhancer(mView.getContext());
            // The parser works on the caller's bundle rather than a copy, so what it adds is also
            // seen by others holding that bundle.
            enhancer.setDataBundle(bundle);
            enhancer.setListener(this);
            enhancer.request();
        }
    }

    protected abstract void updateViews(Bundle bundle);

    protected abstract Parser createEnhancer(Context context);

    @Override
    public void onParserSuccess(Parser parser) {
        // Runs on the main thread, from ParserTask.onPostExecute.
        updateViews(parser.getDataBundle());
        if (mEnhancerListener != null)
            mEnhancerListener.onEnhancerSuccess(this);
    }

    @Override
    public void onParserFailed(Parser parser, int errorCode) {
        // On failure the data bundle keeps what it held, so the views show the bundle's own values
        // again.
        updateViews(parser.getDataBundle());
        if (mEnhancerListener != null)
            mEnhancerListener.onEnhancerFailed(this, errorCode);
    }

    @Override
    public void onParserCancelled(Parser parser) {
        // Views are not refilled on cancel.
        if (mEnhancerListener != null)
            mEnhancerListener.onEnhancerCancelled(this);
    }
}
