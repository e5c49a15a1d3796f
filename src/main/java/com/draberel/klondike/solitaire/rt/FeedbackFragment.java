/*
 * Feedback stage of the rating dialog: the typed text becomes the body of a mail intent whose
 * address comes from a mailto string resource. A hand-off that starts stores the "feedback" flag.
 */
package com.draberel.klondike.solitaire.rt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.draberel.klondike.solitaire.R;

/**
 * Feedback stage: takes a text and hands it to an e-mail app.
 */
public class FeedbackFragment extends ActionFragment {
    private EditText feedbackText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rt_feedback, container, false);
        // Kept for onPositiveButtonClick, which can read the text only after this view has been
        // created.
        feedbackText = (EditText) view.findViewById(R.id.feedbackText);
        setStage(R.string.rt_feedback_title, R.string.rt_feedback_button);
        return view;
    }

    @Override
    void onPositiveButtonClick() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(getString(R.string.rt_feedback_mailto)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.rt_feedback_subject));
        // An empty field still sends, with an empty body.
        intent.putExtra(Intent.EXTRA_TEXT, feedbackText.getText().toString());
        // If no mail app answers, startAndNote closes the dialog without storing the flag.
        startAndNote(intent, "feedback");
    }
}
