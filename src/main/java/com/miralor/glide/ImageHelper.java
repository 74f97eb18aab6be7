/*
 * Loads images by URL through Glide in three ways: showing one in an ImageView, handing a decoded
 * Bitmap to a NoxImageLoader callback, or only preloading into the cache when no callback is
 * given. clearCache empties Glide's memory cache on the main thread and its disk cache on a
 * background Bolts task, because Glide requires those two calls on those threads.
 */
package com.miralor.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import bolts.Task;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.miralor.NoxImageLoader;

import java.util.concurrent.Callable;

public class ImageHelper {
    public static final boolean DEBUG = false;
    public static final String TAG = "nox.ImageHelper";

    /**
     * The ImageView is captured by a SimpleTarget instead of being passed to into(). The drawable
     * is set and the view made visible only once a resource is ready. DiskCacheStrategy.ALL keeps
     * both the source and the transformed result on disk.
     */
    public static void displayImage(final Context context, String url, final ImageView imageView) {
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                                                GlideAnimation<? super GlideDrawable> glideAnimation) {
                        showDrawable(resource, glideAnimation);
                    }

                    // The animation argument is not applied, so the drawable appears at once.
                    public void showDrawable(GlideDrawable resource,
                                             GlideAnimation<? super GlideDrawable> animation) {
                        imageView.setImageDrawable(resource);
                        imageView.setVisibility(View.VISIBLE);
                    }
                });
    }
    public static void load(Context context, String url) {
        load(context, url, null);
    }
    public static void load(Context context, String url,
            final NoxImageLoader.ImageLoadCallback callback) {
        load(context, url, callback, -1, -1);
    }
    /**
     * The shorter overloads pass -1 for width and height, which means no override. Both must be
     * zero or more for override to apply, so 200 by -1 loads at the decoded size.
     */
    public static void load(Context context, String url, final NoxImageLoader.ImageLoadCallback callback,
                            int width, int height) {
        DrawableTypeRequest<String> d = Glide.with(context)
                .load(url);
        // Without a callback nothing can receive the result, so the request only warms the cache
        // through preload.
        if (callback == null) {
            d.preload();
            return;
        }
        BitmapTypeRequest<String> bitmapRequest = d
                .asBitmap();
        if (width > -1 && height > -1) {
            bitmapRequest.override(width,height);
        }
        bitmapRequest
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        showBitmap(resource, glideAnimation);
                    }

                    public void showBitmap(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                        callback.onImageLoadComplete(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // A null exception is reported as "unknown error"; a non-null one passes
                        // its message, which can itself be null.
                        String error = e != null ? e.getMessage() : "unknown error";
                        callback.onImageFailed(error);
                    }
                });

    }
    public static void clearCache(final Context context) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Failures of either clear are caught and discarded. clearCache returns before
                // both run and gives the caller no signal of the outcome.
                try {
                    Glide.get(context).clearMemory();
                } catch (Exception e) {
                }
            }
        });

        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    Glide.get(context).clearDiskCache();
                } catch (Exception e) {
                }
                return null;
            }
        });
    }
}
