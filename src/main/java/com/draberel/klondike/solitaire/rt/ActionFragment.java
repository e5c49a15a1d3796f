/*
 * Base of the rating dialog's stages. Each stage inflates its view, calls setStage to relabel the
 * dialog, and implements onPositiveButtonClick. The helpers then either start another app and
 * store a preference flag, or just close the host. All of them reach the host through getRtDialog,
 * so a stage works only while attached to an RtDialog.
 */
package com.draberel.klondike.solitaire.rt;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * A stage of RtDialog: it names the dialog's title and positive button, and acts on that button.
 */
public abstract class ActionFragment extends Fragment {

    abstract void onPositiveButtonClick();

    RtDialog getRtDialog() {
        // A plain cast: hosting a stage in any other activity throws ClassCastException, and
        // before attach getActivity gives null.
        return (RtDialog) getActivity();
    }

    /**
     * Called from onCreateView, after RtDialog has looked up its title and button.
     */
    void setStage(int titleId, int buttonId) {
        getRtDialog().titleView.setText(titleId);
        getRtDialog().positiveButton.setText(buttonId);
    }

    /**
     * Stores key = true in "user_setting", the flags CompatibleUtil reads, and closes the dialog.
     */
    void noteAndClose(String key) {
        // Mode 0 is private mode. apply writes in the background, so finish does not wait for the
        // disk.
        getRtDialog().getSharedPreferences("user_setting", 0).edit().putBoolean(key, true).apply();
        getRtDialog().finish();
    }

    /**
     * Hands the intent to the app that takes it, then notes key and closes; with no such app
     * nothing is noted, and the dialog still closes.
     */
    void startAndNote(Intent intent, String key) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            getRtDialog().finish();
            return;
        }
        noteAndClose(key);
    }
}
