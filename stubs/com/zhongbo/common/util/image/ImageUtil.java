/*
 * Stand-in for com.zhongbo.common.util.image.ImageUtil, an image helper library that ships with no
 * served package. Only the members CropActivity calls are here: decode and scale an image file,
 * and save a bitmap into the app's own files.
 */
package com.zhongbo.common.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /**
     * Decodes the image file at path and scales it to width x height; null when the path is null
     * or the file cannot be decoded.
     */
    public static Bitmap getExternalImage(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        Bitmap decoded = BitmapFactory.decodeFile(path);
        if (decoded == null) {
            return null;
        }
        if (decoded.getWidth() == width && decoded.getHeight() == height) {
            return decoded;
        }
        return Bitmap.createScaledBitmap(decoded, width, height, true);
    }

    /**
     * Writes bitmap as a PNG named name in the app's private files (Context.getFilesDir()).
     */
    public static void saveImageToData(Bitmap bitmap, String name, Context context) {
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "cannot save " + name, e);
        }
    }
}
