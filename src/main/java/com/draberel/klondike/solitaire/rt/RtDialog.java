/*
 * Shows a rating dialog as its own activity, started through start with an int type that picks the
 * label used in analytics. The content area begins with PrimaryFragment and is later swapped by
 * the show…Stage methods, each of which sets the current stage name and logs a Show event. The
 * positive button is handled by whichever fragment is current, while the close icon logs and
 * finishes. Every event goes to Flurry and logcat as count_type_stage_event, so typeName and
 * stageName must be set before the first log.
 */
package com.draberel.klondike.solitaire.rt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.draberel.klondike.solitaire.R;
import com.draberel.klondike.solitaire.data.stats.SessionCounter;

import java.util.Locale;

public class RtDialog extends AppCompatActivity {
    String typeName;
    String stageName;
    TextView titleView;
    Button positiveButton;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, RtDialog.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 means the extra is missing; the activity then closes at once without logging
        // anything.
        int type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            finish();
            return;
        }
        // Only 1, 2 and 3 are accepted; any other value throws and crashes the activity instead of
        // closing it.
        switch (type) {
            case 1: {
                typeName = "Normal";
                break;
            }
            case 2: {
                typeName = "RemovedAd";
                break;
            }
            case 3: {
                typeName = "Special";
                break;
            }
            default:
                throw new RuntimeException("unknown type");
        }
        // Must come before logStageEvent, which reads both typeName and stageName to build the
        // event name.
        stageName = "StageMark";
        logStageEvent("Show");
        setContentView(R.layout.dialog_rt);
        titleView = (TextView) findViewById(R.id.title);
        positiveButton = (Button) findViewById(R.id.positiveButton);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new PrimaryFragment()).commit();
        positiveButton.setOnClickListener(v -> {
            logStageEvent("Positive");
            // The fragment is looked up at click time, so the button always acts for the stage now
            // shown. A fragment that is not an ActionFragment fails the cast.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null) {
                ((ActionFragment) fragment).onPositiveButtonClick();
            }
        });
        findViewById(R.id.ivClose).setOnClickListener(v -> {
            logStageEvent("Negative");
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // Back is ignored; the dialog closes only through its own buttons.
    }

    void showGoogleStage() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new GoogleFragment()).commit();
        // The name is set right after commit, so the Show event logged next carries the new stage.
        stageName = "StageGoogle";
        logStageEvent("Show");
    }

    void showFeedbackStage() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new FeedbackFragment()).commit();
        stageName = "StageFeedback";
        logStageEvent("Show");
    }

    void showGoogleFallbackStage() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new RatingFragment()).commit();
        // Uses the same stage name as showGoogleStage, so the two stages cannot be told apart in
        // the logged events.
        stageName = "StageGoogle";
        logStageEvent("Show");
    }

    public void logStageEvent(String event) {
        // With session count 3, type RemovedAd, stage StageFeedback and event Positive, this gives
        // 3_RemovedAd_StageFeedback_Positive. Locale.US keeps the digits ASCII.
        String eventName = String.format(Locale.US, "%d_%s_%s_%s", SessionCounter.getCount(), typeName, stageName, event);
        FlurryAgent.logEvent(eventName);
        Log.i("RtDialog", eventName);
    }
}
