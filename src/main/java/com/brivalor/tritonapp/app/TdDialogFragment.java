package com.brivalor.tritonapp.app;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A dialog with a title and a content view, both given by the subclass.
 */
public abstract class TdDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs the fragment to be shown as a dialog, since getDialog() is null when it is added
        // as a plain fragment.
        getDialog().setTitle(getTitleResourceId());
        return onCreateContentView(inflater);
    }

    public abstract int getTitleResourceId();

    public abstract View onCreateContentView(LayoutInflater inflater);
}
