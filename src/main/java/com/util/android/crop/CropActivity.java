/*
 * Lets a Unity game have the user pick a gallery image, crop it to a set aspect, and store it as a
 * custom game background or card back. A static launcher starts this activity with a type and a
 * target size as extras, and onCreate reads them and opens the system picker. onActivityResult
 * passes the picked URI to the crop screen. The crop result is then loaded, saved under a name
 * fixed by the type, and reported to Unity before the activity finishes. mType, mWidth and mHeight
 * are set in onCreate and read by every later step.
 */
package com.util.android.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.util.ImageUtil;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class CropActivity extends Activity {
    /**
     * Type values carried in the KEY_TYPE extra. saveImage uses them to choose the stored file
     * name.
     */
    private static final int TYPE_UNKNOWN = -1;
    private static final int TYPE_GAME_BG = 0;
    private static final int TYPE_CARD_BACK = 1;

    /**
     * One picker request code per type, so onActivityResult can tell a pick result from the crop
     * result.
     */
    private static final int REQUEST_CODE_GAME_BG = 100;
    private static final int REQUEST_CODE_CARD_BACK = 101;
    private static final int REQUEST_CODE_CROP_IMAGE = Crop.REQUEST_CROP;

    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_WIDTH = "KEY_WIDTH";
    private static final String KEY_HEIGHT = "KEY_HEIGHT";

    /**
     * Target size from the launch extras. It sets both the crop aspect and the size passed to the
     * image loader.
     */
    private int mType;
    private int mWidth;
    private int mHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to TYPE_UNKNOWN and -1. An unknown type opens no picker,
            // and the activity then stays open with nothing to do. A recreated activity keeps the
            // picker it opened before.
            mType = intent.getIntExtra(KEY_TYPE, TYPE_UNKNOWN);
            mWidth = intent.getIntExtra(KEY_WIDTH, -1);
            mHeight = intent.getIntExtra(KEY_HEIGHT, -1);
            if (savedInstanceState == null) {
                selectImage(mType, mWidth, mHeight);
            }
        }
    }

    /**
     * Starts this activity from any Context. The width and height become the crop aspect, so 1080
     * and 1920 give a 9:16 crop.
     */
    public static void selectGameBg(Context context, int width, int height) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_GAME_BG);
        intent.putExtra(KEY_WIDTH, width);
        intent.putExtra(KEY_HEIGHT, height);
        context.startActivity(intent);
    }

    public static void selectCardBack(Context context, int width, int height) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_CARD_BACK);
        intent.putExtra(KEY_WIDTH, width);
        intent.putExtra(KEY_HEIGHT, height);
        context.startActivity(intent);
    }

    /**
     * Opens the media-store image picker. The request code records which type the pick was for.
     */
    private void selectImage(int type, int width, int height) {
        Log.d("unity", "selectImage");
        if (type == TYPE_GAME_BG) {
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    REQUEST_CODE_GAME_BG);
        } else if (type == TYPE_CARD_BACK) {
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    REQUEST_CODE_CARD_BACK);
        }
    }

    /**
     * Crops into one fixed cache file named cropped, so each crop overwrites the last. The crop
     * library returns its result to onActivityResult.
     */
    private void beginCrop(Uri source) {
        Log.d("unity", "beginCrop");
        Uri outputUri = Uri.fromFile(
                new File(getCacheDir(), "cropped"));
        Crop.of(source, outputUri)
                .withAspect(mWidth, mHeight)
                .start(this);
    }

    /**
     * Resolves the crop output URI to a file path, loads it at the target size, and saves it under
     * the name for mType.
     */
    private void saveImage(Intent result) {
        Log.d("unity", "saveImage");
        Uri uri = Crop.getOutput(result);
        String path = ImageUtil.getPathFromUri(CropActivity.this, uri);
        Bitmap bitmap = com.zhongbo.common.util.image.ImageUtil.getExternalImage(path, mWidth, mHeight);
        // A failed load returns here, before the save, the Unity message and finish().
        if (bitmap == null) {
            return;
        }
        if (mType == TYPE_GAME_BG) {
            com.zhongbo.common.util.image.ImageUtil.saveImageToData(bitmap, "userdefined-background", CropActivity.this);
        } else if (mType == TYPE_CARD_BACK) {
            com.zhongbo.common.util.image.ImageUtil.saveImageToData(bitmap, "userdefined_backcard", CropActivity.this);
        }

        // Calls SelectCustomImageFinished on the Unity object themedialog with an empty argument.
        UnityPlayer.UnitySendMessage("themedialog", "SelectCustomImageFinished", "");
        finish();
    }

    /**
     * Runs the two-stage flow: a successful pick leads to the crop, and a successful crop leads to
     * the save. Any non-OK result, such as backing out of the picker or the crop, closes the
     * activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        Log.d("unity", "onActivityResult");
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_GAME_BG
                    || requestCode == REQUEST_CODE_CARD_BACK) {
                beginCrop(result.getData());
            } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
                saveImage(result);
            }
        } else {
            finish();
        }
    }
}
