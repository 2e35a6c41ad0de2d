/*
 * The public method hands each request to one background thread, which runs download and then
 * posts the resulting Uri back through HandlerUtil. Download fetches the image with a shared
 * OkHttp client and checks its type. It creates a Pictures row in MediaStore and streams the body
 * into that row. Because the executor has a single thread, downloads run one at a time in the
 * order they were asked for.
 */
package com.selviro.ai.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads an image and stores it in the shared Pictures collection (MediaStore), so it shows in
 * the gallery. The listener runs on the main thread with the new item's Uri, or false and null on
 * any failure (the half-written item is removed).
 */
public class GalleryUtil {
    private static final String TAG = "GalleryUtil";
    /**
     * One client is shared by all downloads, so its connections and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * A single worker thread keeps requests serial, so rows are inserted one after another.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface OnDownloadListener {
        void onDownloadFinished(boolean isSuccess, Uri uri);
    }

    public static void downloadImageAndAddToGallery(Context context, String url, OnDownloadListener listener) {
        // Only the application context is captured, so a queued task does not keep a screen's
        // context alive.
        Context appContext = context.getApplicationContext();
        executor.execute(() -> {
            Uri uri = download(appContext, url);
            if (listener != null) {
                // Success is derived from the Uri alone, since download returns null for every
                // failure.
                HandlerUtil.getInstance().runTaskOnMainThread(() -> listener.onDownloadFinished(uri != null, uri));
            }
        });
    }

    private static Uri download(Context context, String url) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        // Try-with-resources closes the response on every exit, including the early returns.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                LogUtil.error(TAG, "download failed: " + response.code());
                return null;
            }
            // A response without a content type is treated as JPEG rather than rejected.
            String mimeType = body.contentType() != null ? body.contentType().toString() : "image/jpeg";
            if (!mimeType.startsWith("image/")) {
                LogUtil.error(TAG, "not an image: " + mimeType);
                return null;
            }
            ContentValues values = new ContentValues();
            // The display name comes from the current time, e.g. "IMG_" followed by the
            // millisecond count.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            // RELATIVE_PATH exists only from Android Q, so older versions keep MediaStore's
            // default location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            }
            // The Uri is kept in the outer variable before any bytes are written, so the catch
            // block can delete the row if copying fails.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            try (InputStream in = body.byteStream(); OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null) {
                    // A null stream is turned into an exception so that the catch block removes
                    // the empty row.
                    throw new IllegalStateException("no output stream");
                }
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return uri;
        } catch (Exception e) {
            LogUtil.error(TAG, "save image failed: " + e.getMessage());
            if (uri != null) {
                // Removes the partially written row so that no broken image shows in the gallery.
                resolver.delete(uri, null, null);
            }
            return null;
        }
    }
}
