/*
 * Stand-in for com.soundcloud.android.util.ImageUtil, a helper library that ships with no served
 * package. Only the member CropActivity calls is here: it finds the file behind a Uri.
 */
package com.soundcloud.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtil {
    /**
     * The file path of a file: Uri, or the MediaStore DATA column of a content: Uri; null when
     * neither is known.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (column >= 0) {
                        return cursor.getString(column);
                    }
                }
            } catch (RuntimeException e) {
                // no provider or no such column: the path is unknown
            }
        }
        return null;
    }
}
