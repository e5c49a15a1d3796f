/*
 * Runs RtDialog as an activity whose type extra picks the first stage, and walks its star-rating
 * flow: five stars lead toward the store, three lead to mailed feedback. Each stage is a fragment
 * in R.id.content that is replaced when positiveButton is clicked. Fragment commits run
 * asynchronously, so the tests idle the main looper after a click before reading the stage.
 * Outcomes are read from the next started activity and from boolean flags in the user_setting
 * preferences.
 */
package com.draberel.klondike.solitaire.rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.RatingBar;

import com.draberel.klondike.solitaire.R;
import com.draberel.klondike.solitaire.data.stats.SessionCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RtDialogTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private RtDialog start(int type) {
        Intent intent = new Intent(context, RtDialog.class).putExtra("type", type);
        return Robolectric.buildActivity(RtDialog.class, intent).setup().get();
    }

    private boolean noted(String key) {
        // Flags that are absent read as false, so only a flow that writes the flag can pass these
        // checks.
        return context.getSharedPreferences("user_setting", 0).getBoolean(key, false);
    }

    private Fragment stage(RtDialog dialog) {
        return dialog.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Gives the stars and presses the positive button, then lets the fragment change run. */
    private RtDialog rate(int stars) {
        // Type 1 starts at the mark stage, which holds the rating bar.
        RtDialog dialog = start(1);
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        dialog.positiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void typeOneShowsMarkStageAndLogsIt() {
        // The session count is raised first, and its value must prefix the logged event; after an
        // increment that returns 3, the line reads 3_Normal_StageMark_Show.
        int count = SessionCounter.increment(context);
        RtDialog dialog = start(1);
        assertTrue(stage(dialog) instanceof PrimaryFragment);
        assertEquals(context.getString(R.string.rt_mark_title), dialog.titleView.getText().toString());
        assertTrue(ShadowLog.getLogsForTag("RtDialog").stream()
                .anyMatch(log -> log.msg.equals(count + "_Normal_StageMark_Show")));
    }

    @Test
    public void noTypeFinishes() {
        // With no type extra at all, the activity finishes itself during setup.
        RtDialog dialog = Robolectric.buildActivity(RtDialog.class,
                new Intent(context, RtDialog.class)).setup().get();
        assertTrue(dialog.isFinishing());
    }

    @Test(expected = RuntimeException.class)
    public void unknownTypeThrows() {
        // An unknown type makes creation throw, and the exception comes out of setup.
        start(7);
    }

    @Test
    public void fiveStarsWithoutStoreAppFallBackToWebPage() {
        // Five stars lead to the GoogleFragment stage first, then to RatingFragment, whose button
        // opens the store page.
        RtDialog dialog = rate(5);
        assertTrue(stage(dialog) instanceof GoogleFragment);
        dialog.positiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stage(dialog) instanceof RatingFragment);
        dialog.positiveButton.performClick();
        // Nothing is registered to handle a market: Uri here, so the dialog falls back to the Play
        // web page for this package.
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(),
                shadowOf(dialog).getNextStartedActivity().getDataString());
        assertTrue(noted("rted"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void fiveStarsWithStoreAppOpenItAndNoteRating() {
        Intent market = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Registering a resolver for the market Uri makes the store app look installed. A single
        // click on the GoogleFragment stage then starts the market Uri, skipping RatingFragment.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(market, store);
        RtDialog dialog = rate(5);
        dialog.positiveButton.performClick();
        assertEquals(market.getData(), shadowOf(dialog).getNextStartedActivity().getData());
        assertTrue(noted("rted"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void fewerStarsLeadToFeedbackThatIsMailed() {
        RtDialog dialog = rate(3);
        // Three stars lead to FeedbackFragment instead of the store stages.
        assertTrue(stage(dialog) instanceof FeedbackFragment);
        ((EditText) dialog.findViewById(R.id.feedbackText)).setText("Too hard");
        dialog.positiveButton.performClick();
        // The typed text must travel in EXTRA_TEXT of an ACTION_SENDTO intent.
        Intent mail = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Too hard", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(noted("feedback"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void backDoesNotClose() {
        RtDialog dialog = start(1);
        // Back is consumed while the dialog is open, which leaves the activity running.
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
    }
}
