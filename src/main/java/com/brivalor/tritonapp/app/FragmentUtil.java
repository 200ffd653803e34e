package com.brivalor.tritonapp.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.UUID;

/**
 * Creates fragments from widget arguments: "Class" names the fragment, "Id" is its tag.
 */
public final class FragmentUtil {
    private FragmentUtil() {
    }

    /** Gives arguments without an "Id" a unique one. */
    public static void normalize(Context context, Bundle args) {
        // An existing "Id" is kept, so a caller's id stays usable as the fragment's tag.
        if (args.getString("Id") == null)
            args.putString("Id", "Fragment:" + UUID.randomUUID());
    }

    public static Fragment instantiateFromBundle(Context context, Bundle args) {
        // The whole bundle becomes the fragment's arguments, "Label" included.
        return Fragment.instantiate(context, args.getString("Class"), args);
    }
}
