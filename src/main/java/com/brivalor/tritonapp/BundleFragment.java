package com.brivalor.tritonapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.brivalor.tritonapp.viewholder.ViewHolder;

/**
 * A fragment that shows one Bundle, its argument "Bundle", through a view holder.
 */
public class BundleFragment extends Fragment {
    /**
     * Set in onViewCreated. It is null before that, and stays null when createViewHolder returns
     * none.
     */
    private ViewHolder mViewHolder;


    public Bundle getBundle() {
        Bundle args = getArguments();
        // Null when the fragment has no arguments or they hold no "Bundle".
        return (args == null) ? null : args.getBundle("Bundle");
    }

    public ViewHolder getViewHolder() {
        return mViewHolder;
    }

    /** Returns the holder of the fragment's view; none by default. */
    protected ViewHolder createViewHolder(View fragmentView) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewHolder = createViewHolder(view);
        if (mViewHolder != null)
            mViewHolder.setBundle(getBundle());
    }
}
