// Stand-in replacement of the xUtils3 library (the image loader behind org.xutils.x.image()), written
// from this app's callers: loads a picture from an http(s) URL or a local file path into an ImageView.
package org.xutils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageManager {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-image");
            t.setDaemon(true);
            return t;
        }
    });

    public void bind(final ImageView view, final String url, final ImageOptions options) {
        if (options.scaleType != null) {
            view.setScaleType(options.scaleType);
        }
        if (options.loadingDrawableId != 0) {
            view.setImageResource(options.loadingDrawableId);
        }
        final int width = view.getWidth();
        final int height = view.getHeight();
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                try {
                    // This stub has no memory or disk cache and no downsampling, so each bind
                    // reads the URL or file again and decodes it at full size. xUtils3 caches
                    // loaded pictures and scales them to the view.
                    bitmap = load(url);
                    if (bitmap != null && options.crop && width > 0 && height > 0) {
                        bitmap = crop(bitmap, width, height);
                    }
                } catch (IOException | RuntimeException e) {
                    Log.w("ImageManager", "cannot load " + url, e);
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    public void run() {
                        if (result != null) {
                            view.setImageBitmap(result);
                        } else if (options.failureDrawableId != 0) {
                            view.setImageResource(options.failureDrawableId);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) throws IOException {
        if (url == null) {
            return null;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return BitmapFactory.decodeFile(url);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } finally {
            conn.disconnect();
        }
    }

    /** The centred part of the bitmap that has the view's aspect ratio. */
    private static Bitmap crop(Bitmap src, int width, int height) {
        int w = src.getWidth();
        int h = src.getHeight();
        if ((long) w * height > (long) h * width) {
            int cw = (int) ((long) h * width / height);
            return cw > 0 ? Bitmap.createBitmap(src, (w - cw) / 2, 0, cw, h) : src;
        }
        int ch = (int) ((long) w * height / width);
        return ch > 0 ? Bitmap.createBitmap(src, 0, (h - ch) / 2, w, ch) : src;
    }
}
