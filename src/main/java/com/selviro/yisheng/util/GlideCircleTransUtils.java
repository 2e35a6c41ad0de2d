/*
 * Glide transformation that crops each bitmap to a circle of the requested output size. Because
 * every instance is equal and hashes alike, Glide treats all of them as the same transformation,
 * and the fixed ID bytes keep its disk cache entries apart from other transformations.
 */
package com.selviro.yisheng.util;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that crops the picture to a circle (avatars).
 */
public class GlideCircleTransUtils extends BitmapTransformation {
    /**
     * Fed into the disk cache key; changing these bytes invalidates previously cached circle
     * crops.
     */
    private static final byte[] ID = "com.selviro.yisheng.util.GlideCircleTransUtils".getBytes(StandardCharsets.UTF_8);

    /**
     * The context is not used; the constructor keeps no state.
     */
    public GlideCircleTransUtils(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID);
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal, matching the shared ID and hashCode so memory cache keys
        // agree.
        return o instanceof GlideCircleTransUtils;
    }

    @Override
    public int hashCode() {
        return GlideCircleTransUtils.class.getName().hashCode();
    }
}
