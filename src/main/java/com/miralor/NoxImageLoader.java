/*
 * Abstract image-loading contract. Its overloads fetch a URL with or without a target size and a
 * completion callback, load straight into an ImageView, or clear loader state for a context.
 */
package com.miralor;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public abstract class NoxImageLoader {
    /**
     * Reports either the decoded bitmap or, on failure, the URL that could not be loaded.
     */
    public interface ImageLoadCallback {
        void onImageLoadComplete(Bitmap bitmap);
        void onImageFailed(String url);
    }

    public abstract void load(Context context, String url, ImageLoadCallback imageLoadCallback,
                              int width, int height);

    public abstract void load(Context context, String url, ImageLoadCallback imageLoadCallback);

    public abstract void load(Context context, String url);

    public abstract void load(Context context, String url, int width, int height);

    public abstract void loadTo(Context context, String url, ImageView imageView, int width,
                                int height);

    public abstract void loadTo(Context context, String url, ImageView imageView);

    public abstract void clear(Context context);
}
