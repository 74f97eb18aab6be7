/*
 * Loads images by URL in the background, with two cache levels: an in-memory LRU of bitmaps keyed
 * by URL, and one file per URL under the app's external "nox" directory, named by the URL's MD5.
 * Every public load overload funnels into loadAsync, which runs loadInto on the Bolts background
 * executor. loadInto checks memory, then the file, and otherwise downloads through DownloadHelper.
 * ImageDownloadCallback decodes the file, downsampled when a size is requested, reports to the
 * callback and posts the bitmap to the ImageView on the main thread. Bitmaps enter the memory
 * cache only through the callback wrapper built in loadInto.
 */
package nox.install2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.collection.LruCache;

import bolts.Task;

import com.miralor.NoxImageLoader;
import com.miralor.update.DownloadHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import org.obvabex.common.utils.ConvertUtil;
import org.obvabex.common.utils.FileUtil;
import org.obvabex.common.utils.StringCodeUtils;

/**
 * 缓存图片加载
 */
@SuppressLint("LongLogTag")
public class CachedImageLoader extends NoxImageLoader {

    /**
     * Static, so every loader instance shares one memory cache.
     */
    public static BitmapCache cache = new BitmapCache();

    public static BitmapCache getCache() {
        return cache;
    }

    public static class BitmapCache extends LruCache<String, Bitmap> {

        public BitmapCache() {
            // sizeOf is not overridden, so each entry counts as 1 and the cache holds at most 20
            // bitmaps, whatever their pixel size.
            super(20);
        }

        @Override
        public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            // As shown, removal only passes through to LruCache's default behaviour.
            notifyEntryRemoved(evicted, key, oldValue, newValue);
        }

        public void notifyEntryRemoved(boolean evicted, final String key, final Bitmap oldValue, final Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
        }

    }

    @Override
    public void load(Context appContext, String url, ImageLoadCallback callback) {
        // Use -1 quality load
        loadAsync(appContext, url, callback, null, -1, -1);
    }

    @Override
    public void load(Context appContext, String url, ImageLoadCallback callback, int reqWidth, int reqHeight) {
        loadAsync(appContext, url, callback, null, reqWidth, reqHeight);
    }

    @Override
    public void load(Context appContext, String url) {
        // Use -1 quality load
        loadAsync(appContext, url, null, null, -1, -1);
    }

    @Override
    public void load(Context appContext, String url, int reqWidth, int reqHeight) {
        loadAsync(appContext, url, null, null, reqWidth, reqHeight);
    }

    @Override
    public void loadTo(Context appContext, String url, ImageView imageView) {
        // Defaults to -1 when there is no view. A view that has not been laid out yet reports 0,
        // which ends up as a sample size of 1, so the image decodes at full size.
        int reqWidth = -1, reqHeight = -1;
        if (imageView != null) {
            reqWidth = imageView.getWidth();
            reqHeight = imageView.getHeight();
        }
        loadAsync(appContext, url, null, imageView, reqWidth, reqHeight);
    }

    @Override
    public void loadTo(Context appContext, String url, ImageView imageView, int reqWidth, int reqHeight) {
        loadAsync(appContext, url, null, imageView, reqWidth, reqHeight);
    }

    private void loadAsync(final Context appContext, final String url, final ImageLoadCallback callback,
                           final ImageView imageView, final int reqWidth, final int reqHeight) {
        // Moves the whole lookup, including file IO and decoding, off the calling thread; the
        // returned Task is discarded.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                doLoad(CachedImageLoader.this, appContext, url, callback, imageView, reqWidth, reqHeight);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    public static void doLoad(CachedImageLoader loader, Context appContext, String url,
                              ImageLoadCallback callback, ImageView imageView, int reqWidth, int reqHeight) {
        loader.loadInto(appContext, url, callback, imageView, reqWidth, reqHeight);
    }

    private void loadInto(Context appContext, final String url, ImageLoadCallback callback,
                          final ImageView imageView, int reqWidth, int reqHeight) {

        // load from cache
        final Bitmap bitmap = getCache().get(url);
        // A memory hit is used only when there is a view to show it in; callback-only loads go on
        // to the file cache. Setting the view is posted to the main looper because this code runs
        // on a background thread.
        if (bitmap != null && imageView != null) {
            new Handler(appContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(bitmap);
                }
            });
            return;
        }

        // Wraps the caller's callback so that a decoded bitmap is stored in the memory cache under
        // this URL before the caller sees it.
        if (callback != null) {
            final ImageLoadCallback target = callback;
            callback = new ImageLoadCallback() {
                @Override
                public void onImageLoadComplete(Bitmap bitmap) {
                    getCache().put(url, bitmap);
                    target.onImageLoadComplete(bitmap);
                }

                @Override
                public void onImageFailed(String msg) {
                    target.onImageFailed(msg);
                }
            };
        }

        File cacheFile = getCacheFile(appContext, url);
        // Null when external storage is unavailable; the load then fails.
        if (cacheFile == null) {
            if (callback != null) {
                callback.onImageFailed(url);
            }
            return;
        }

        ImageDownloadCallback downloadCallback = new ImageDownloadCallback(callback, imageView, reqWidth, reqHeight);
        // The download callback holds the callback only weakly; this strong field keeps the
        // wrapper alive until the download finishes.
        downloadCallback.cacheCallback = callback;
        // A non-empty file from an earlier load is decoded right away on this background thread;
        // an empty or absent file is fetched first.
        if (cacheFile.exists() && cacheFile.length() > 0) {
            downloadCallback.onDownloadComplete(url, cacheFile);
        } else {
            DownloadHelper.download(appContext, url, cacheFile, downloadCallback);
        }
    }

    @Override
    public void clear(Context appContext) {

        // The first directory's name comes from StringCodeUtils.decodeString at runtime. Each
        // directory is deleted in its own try, so a failed delete of one does not stop the other.
        File extraDir = appContext.getExternalFilesDir(StringCodeUtils.decodeString(new byte[]{22, (byte) 230, (byte) 230, 22}));
        if (extraDir != null && extraDir.exists()) {
            try {
                FileUtil.deleteDirectory(extraDir);
            } catch (IOException ex) {
                // ignore
            }
        }

        File cacheDir = appContext.getExternalFilesDir("nox");
        if (cacheDir != null && cacheDir.exists()) {
            try {
                FileUtil.deleteDirectory(cacheDir);
            } catch (IOException ex) {
                // ignore
            }
        }
    }

    /**
     * Returns null when external storage is unavailable. The file name is the MD5 of the whole
     * URL, so the same URL always maps to the same file.
     */
    public static File getCacheFile(Context appContext, String url) {
        File cacheDir = appContext.getExternalFilesDir("nox");
        if (cacheDir == null) {
            return null;
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        return new File(cacheDir, ConvertUtil.getMD5(url));
    }

    /**
     * Handles DownloadHelper events and also the already-cached-file path in loadInto. The
     * callback and the view are held weakly, so a pending download does not keep a dead view
     * alive; whichever has been collected simply gets no result.
     */
    public static class ImageDownloadCallback implements DownloadHelper.DownloadCallback {

        public int reqWidth;
        public int reqHeight;

        public final WeakReference<ImageLoadCallback> callbackRef;
        public final WeakReference<ImageView> viewRef;

        // Holds the cache-filling callback while the download runs; callbackRef alone is weak.
        private ImageLoadCallback cacheCallback;

        public Handler handler;

        public ImageDownloadCallback(ImageLoadCallback callback, ImageView imageView) {
            callbackRef = new WeakReference<ImageLoadCallback>(callback);
            viewRef = new WeakReference<ImageView>(imageView);
            // Bound to the main looper, so view updates run on the UI thread whichever thread
            // completes the download.
            handler = new Handler(Looper.getMainLooper());
        }

        public ImageDownloadCallback(ImageLoadCallback callback, ImageView imageView, int reqWidth, int reqHeight) {
            this(callback, imageView);
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
        }

        @Override
        public boolean beforeDownload(String url, File targetFile) {
            return true;
        }

        @Override
        public void onDownloadComplete(String url, File downloadedPath) {
            final ImageLoadCallback callback = callbackRef.get();
            final ImageView imageView = viewRef.get();
            // The larger requested side is the sampling target; for example, 300x200 gives 300.
            Bitmap bitmap = decodeBitmap(downloadedPath, (reqWidth > reqHeight ? reqWidth : reqHeight));
            if (bitmap == null) {
                if (callback != null) {
                    callback.onImageFailed("decode " + downloadedPath.getAbsolutePath());
                }

            } else {
                if (callback != null) {
                    // With the wrapper from loadInto, this also fills the memory cache. It runs on
                    // whatever thread delivers onDownloadComplete, which for a cached file is the
                    // background task.
                    callback.onImageLoadComplete(bitmap);
                }

                if (imageView != null) {
                    final Bitmap target = bitmap;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(target);
                        }
                    });
                }
            }

        }

        @Override
        public int getMaxDownloadTimes() {
            return 0;
        }

        private Bitmap decodeBitmap(File path, int maxSize) {
            int reqWidth = this.reqWidth;
            int reqHeight = this.reqHeight;
            // any size that is not a real pixel value disables sampling
            if (reqWidth == ViewGroup.LayoutParams.WRAP_CONTENT || reqWidth == ViewGroup.LayoutParams.MATCH_PARENT
                    || reqHeight == ViewGroup.LayoutParams.WRAP_CONTENT || reqHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                reqWidth = -1;
                reqHeight = -1;
            }

            // The first pass with inJustDecodeBounds only fills outWidth and outHeight without
            // allocating pixels; the second pass decodes with the computed inSampleSize.
            if (reqWidth > -1 && reqHeight > -1) {
                BitmapFactory.Options options;
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path.getAbsolutePath(), options);
                return BitmapFactory.decodeFile(path.getAbsolutePath(), calculateSampleOptions(options, maxSize));
            } else {
                return BitmapFactory.decodeFile(path.getAbsolutePath());
            }

        }

        /**
         * Halves both sides while both halves stay at or above the target, doubling the sample
         * size each time, so the result is a power of two. Example: 1000x800 with target 200 goes
         * to 500x400 (2), then 250x200 (4), then stops because 125 < 200, giving 4. An unreadable
         * file leaves outWidth at -1, so the loop stops at once and gives 1. reqWidth here is the
         * larger requested side passed from decodeBitmap.
         */
        public static BitmapFactory.Options calculateSampleOptions(BitmapFactory.Options options, int reqWidth) {
            int sampleOptions = 1;
            final int rawWidth = options.outWidth;
            final int rawHeight = options.outHeight;
            int newWidth = rawWidth;
            int newHeight = rawHeight;

            while (true) {
                // A reqWidth of 0 or less means no target, so the image is not sampled.
                if (reqWidth <= 0 || newWidth / 2 < reqWidth || newHeight / 2 < reqWidth) {
                    break;
                }
                newWidth /= 2;
                newHeight /= 2;
                sampleOptions *= 2;
            }

            // A fresh Options object is used because the bounds-pass options still have
            // inJustDecodeBounds set.
            BitmapFactory.Options newOptions = new BitmapFactory.Options();
            newOptions.inSampleSize = sampleOptions;
            return newOptions;
        }

    }

}
