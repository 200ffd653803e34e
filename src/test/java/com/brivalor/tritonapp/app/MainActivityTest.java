package com.brivalor.tritonapp.app;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.brivalor.tritonapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in its host: a plain launch of MainActivity shows the favorites page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void plainLaunchShowsFavorites() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        TextView label = activity.findViewById(R.id.tritonApp_mediaList_textView_label);
        // Relies on the favorites label's string reading "Favorites". A plain launch has no
        // extras, so the default page is shown.
        assertEquals("Favorites", label.getText().toString());
    }
}
