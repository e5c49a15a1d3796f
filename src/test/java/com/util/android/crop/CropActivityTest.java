/*
 * Follows CropActivity from the caller's start to the saved file for both image types, standing in
 * for the picker and crop screens by feeding their results back through Robolectric. selectGameBg
 * and selectCardBack start CropActivity with a type and a size. CropActivity asks for an image
 * with ACTION_PICK and hands the pick to CropImageActivity along with an output Uri. It then
 * stores the crop, scaled to the requested size, in the app's files and messages Unity. A
 * cancelled pick ends the activity without a message.
 */
package com.util.android.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    /**
     * The log line that UnityPlayer writes under the tag Unity when CropActivity reports a
     * finished image.
     */
    private static final String UNITY_MESSAGE = "themedialog.SelectCustomImageFinished()";

    @Test
    public void pickedAndCroppedImageIsSavedAtRequestedSizeAndUnityIsTold() throws Exception {
        // Indexed by type: 0 is the game background and 1 is the card back.
        String[] names = {"userdefined-background", "userdefined_backcard"};
        for (int type = 0; type < 2; type++) {
            // Cleared on each round so that get(0) below reads this round's message.
            ShadowLog.reset();
            // A bare activity plays the caller that starts CropActivity.
            Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
            if (type == 0) {
                CropActivity.selectGameBg(unity, 20, 30);
            } else {
                CropActivity.selectCardBack(unity, 20, 30);
            }
            Intent start = shadowOf(unity).getNextStartedActivity();
            assertEquals(CropActivity.class.getName(), start.getComponent().getClassName());
            assertEquals(type, start.getIntExtra("KEY_TYPE", -1));
            assertEquals(20, start.getIntExtra("KEY_WIDTH", -1));
            assertEquals(30, start.getIntExtra("KEY_HEIGHT", -1));

            CropActivity activity = Robolectric.buildActivity(CropActivity.class, start).setup().get();
            IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

            // The picked image is 40x60, twice the requested 20x30, so the saved size shows
            // whether scaling took place.
            File picked = writePng(new File(activity.getCacheDir(), "picked.png"), 40, 60);
            // receiveResult delivers to onActivityResult as if the gallery had returned this file
            // Uri.
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picked)));
            IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
            assertEquals(6709, crop.requestCode);

            // The crop screen writes its output where it was asked to and returns that Uri.
            Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The file has to exist before the result is delivered, because CropActivity reads it
            // while handling that result.
            writePng(new File(output.getPath()), 40, 60);
            shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                    new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

            // Legacy graphics decodes even a missing file to a stand-in bitmap: check the file first.
            File saved = new File(activity.getFilesDir(), names[type]);
            assertTrue(names[type], saved.isFile());
            Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
            // The saved image is 20x30 from a 40x60 source, so it was scaled to the size in the
            // start intent and not kept at the crop's size.
            assertEquals(20, bitmap.getWidth());
            assertEquals(30, bitmap.getHeight());
            assertEquals(UNITY_MESSAGE, ShadowLog.getLogsForTag("Unity").get(0).msg);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void cancelledPickFinishesWithoutTellingUnity() {
        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        CropActivity.selectGameBg(unity, 20, 30);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class,
                shadowOf(unity).getNextStartedActivity()).setup().get();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();

        // A cancelled result with null data must not reach the crop step.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }

    /**
     * Writes a solid-colour PNG of the given size. The colour is never checked.
     */
    private static File writePng(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
