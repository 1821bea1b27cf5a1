/*
 * Bitmap helpers that halve a bitmap into a new ARGB_8888 copy, take a thumbnail frame from a
 * video file, and save a bitmap as JPEG at a path.
 */
package com.nordaren.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {
    /** A new bitmap of half the size (at least 1x1); the source is left as it was. */
    public static Bitmap scale(Bitmap src) {
        // Integer halving with a floor of 1: 5x1 becomes 2x1 and 1x1 stays 1x1, so createBitmap
        // never gets a zero size.
        int width = Math.max(1, src.getWidth() / 2);
        int height = Math.max(1, src.getHeight() / 2);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A null source rect draws the whole source scaled into the destination rect, and the
        // filter flag smooths the downscale.
        new Canvas(result).drawBitmap(src, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** A frame of the video file, or null when none can be read. */
    public static Bitmap createVideoThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /** Writes the bitmap as JPEG, making the folder if needed. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        // The result of mkdirs is ignored. If the folder cannot be made, opening the stream throws
        // and the method returns false.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The JPEG quality is 90 on a 0 to 100 scale. Try-with-resources closes the stream
            // before the compress result is returned.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
