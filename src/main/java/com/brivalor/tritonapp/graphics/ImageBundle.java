package com.brivalor.tritonapp.graphics;

import android.os.Bundle;

import java.util.UUID;

/**
 * An image as a Bundle: "Id" and the "NpeStaticUrl" it is read from.
 */
public final class ImageBundle {
    private ImageBundle() {
    }

    /**
     * Ignores null. "NpeId" "42" gives "Image:42", and without one a random UUID follows.
     */
    public static void normalize(Bundle image) {
        if (image != null && image.getString("Id") == null)
            image.putString("Id", "Image:" + image.getString("NpeId", UUID.randomUUID().toString()));
    }
}
