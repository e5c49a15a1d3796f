/*
 * Opens this package's store listing through a market: URI. When no app resolves it, or starting
 * it still fails, control passes to RtDialog's fallback stage instead of closing. Only an intent
 * that actually starts stores the "rted" flag and closes the dialog.
 */
package com.draberel.klondike.solitaire.rt;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draberel.klondike.solitaire.R;

/**
 * Google stage: asks for a rating in the store app.
 */
public class GoogleFragment extends ActionFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the dialog's title and button are touched here, so the call can come before this
        // fragment's view is inflated.
        setStage(R.string.rt_google_title, R.string.rt_google_button);
        return inflater.inflate(R.layout.fragment_rt_google, container, false);
    }

    @Override
    void onPositiveButtonClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getRtDialog().getPackageName()));
        // With no store app the web page is offered instead (RatingFragment).
        if (intent.resolveActivity(getRtDialog().getPackageManager()) == null) {
            getRtDialog().showGoogleFallbackStage();
            return;
        }
        // Resolving first does not rule out a failure at start, so the exception path leads to the
        // same fallback.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            getRtDialog().showGoogleFallbackStage();
            return;
        }
        noteAndClose("rted");
    }
}
