/*
 * Fetches a profile image as a Bitmap, falling back to a bundled default drawable.
 */
package com.altarex.present.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.altarex.present.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class ImageUtils {
    public static Bitmap getProfileImageAsBitmap (Context context, String imageURL)
    {
        Bitmap largeIconBitmap;

        try {
            // Picasso's get() loads synchronously on the calling thread and applies
            // CircleTransformation to the result. Only an IOException leads to the default_recruit
            // fallback; other exceptions propagate.
            largeIconBitmap = Picasso.get().load(imageURL).transform(new CircleTransformation()).get();
        } catch (IOException iOE) {
            largeIconBitmap = BitmapFactory
                    .decodeResource(context.getResources(), R.drawable.default_recruit);
        }

        return largeIconBitmap;
    }
}
