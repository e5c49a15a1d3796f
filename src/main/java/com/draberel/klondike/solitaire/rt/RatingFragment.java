/*
 * Opens the store's web page for this package in whatever app takes an https view intent. On
 * success it stores the same "rted" flag as GoogleFragment, so either path counts as rated.
 */
package com.draberel.klondike.solitaire.rt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draberel.klondike.solitaire.R;

/**
 * Fallback of the Google stage: offers the store's web page when no store app is installed.
 */
public class RatingFragment extends ActionFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStage(R.string.rt_rating_title, R.string.rt_rating_button);
        return inflater.inflate(R.layout.fragment_rt_rating, container, false);
    }

    @Override
    void onPositiveButtonClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getRtDialog().getPackageName()));
        // With no browser the dialog just closes and the flag stays unset.
        startAndNote(intent, "rted");
    }
}
