/*
 * First stage of the rating dialog: the star value on the RatingBar decides whether RtDialog moves
 * on to the store stage or to the feedback stage.
 */
package com.draberel.klondike.solitaire.rt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.draberel.klondike.solitaire.R;

/**
 * Mark stage: the player gives one to five stars.
 */
public class PrimaryFragment extends ActionFragment {
    private RatingBar ratingBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rt_mark, container, false);
        // Kept for onPositiveButtonClick, which reads the rating when the button is pressed, not
        // when the stars change.
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        setStage(R.string.rt_mark_title, R.string.rt_mark_button);
        return view;
    }

    @Override
    void onPositiveButtonClick() {
        // Only five stars go to the store; anything less, no stars included, asks for feedback.
        if (ratingBar.getRating() >= 5) {
            getRtDialog().showGoogleStage();
        } else {
            getRtDialog().showFeedbackStage();
        }
    }
}
