/*
 * Keeps an application Context in a static field and uses it to turn the configured background
 * name into a bitmap sized to the screen.
 */
package com.draberel.klondike.solitaire.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.draberel.klondike.solitaire.game.GameConfig;

/**
 * Makes the table's background from the configured drawable, scaled to the screen.
 */
public class BackgroundFactory {
    private static Context context;

    /**
     * ActivityHelpers hands in the activity before the first background is made.
     */
    public static void init(Context ctx) {
        // The application context is kept so that the static field does not hold on to a recreated
        // activity.
        context = ctx.getApplicationContext();
    }

    /**
     * Null when there is no such image or no size yet.
     */
    public static BitmapDrawable createBackground(GameConfig config, int width, int height) {
        if (context == null || width <= 0 || height <= 0) {
            return null;
        }
        // The setting is a resource name looked up at runtime. 0 means no drawable by that name.
        int id = context.getResources().getIdentifier(config.getBackground(), "drawable", context.getPackageName());
        if (id == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        if (bitmap == null) {
            return null;
        }
        // Scaled to exactly width × height with filtering, so the image's aspect ratio is not
        // kept.
        return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
    }
}
