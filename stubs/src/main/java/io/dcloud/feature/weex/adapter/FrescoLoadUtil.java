// Stand-in for the runtime's image loader (the runtime's core is not in the repo): decodes a local
// image (a file path, file:, content: or android.resource: URI) at the asked size and answers on the
// main looper; anything else fails.
package io.dcloud.feature.weex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.dcloud.feature.uniapp.utils.bitmap.BitmapLoadCallback;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FrescoLoadUtil {
    private static final FrescoLoadUtil sInstance = new FrescoLoadUtil();

    public static FrescoLoadUtil getInstance() {
        return sInstance;
    }

    /** width or height not above 0 keeps the image's own size. */
    public void loadImageBitmap(Context context, final String url, int width, int height, final BitmapLoadCallback<Bitmap> callback) {
        Bitmap bitmap = null;
        Throwable error = null;
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            boolean file = scheme == null || "file".equals(scheme);
            if (file || "content".equals(scheme) || "android.resource".equals(scheme)) {
                try (InputStream in = file ? new FileInputStream(uri.getPath()) : context.getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
            if (bitmap == null) {
                throw new FileNotFoundException("no local image at " + url);
            }
            if (width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
        } catch (Exception e) {
            error = e;
        }
        final Bitmap result = bitmap;
        final Throwable failure = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure == null) {
                callback.onSuccess(url, result);
            } else {
                callback.onFailure(url, failure);
            }
        });
    }
}
