package com.selviro.ai.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Saves images from the web into the phone's gallery (Pictures/), off the main thread.
 */
public class GalleryUtil {
    private static final String TAG = "GalleryUtil";
    private static final OkHttpClient client = new OkHttpClient();

    public interface IDownloadCallback {
        /** Called on the main thread; uri is the gallery entry, null on failure. */
        void onDownloadFinished(boolean isSuccess, Uri uri);
    }

    public static void downloadImageAndAddToGallery(Context context, String url, IDownloadCallback callback) {
        Context appContext = context.getApplicationContext();
        new Thread(() -> {
            Uri uri = null;
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    uri = insertImage(appContext, body.contentType() == null ? null : body.contentType().toString(), body.byteStream());
                }
            } catch (Exception e) {
                LogUtil.error(TAG, "download failed: " + e.getMessage());
            }
            Uri result = uri;
            HandlerUtil.getInstance().runTaskOnMainThread(() -> callback.onDownloadFinished(result != null, result));
        }).start();
    }

    private static Uri insertImage(Context context, String mimeType, InputStream in) throws Exception {
        if (mimeType == null || !mimeType.startsWith("image/")) {
            mimeType = "image/jpeg";
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + "." + (ext == null ? "jpg" : ext));
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return uri;
    }
}
