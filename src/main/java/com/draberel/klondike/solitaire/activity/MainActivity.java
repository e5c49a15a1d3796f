/*
 * Hosts the solitaire board. onCreate sets up a full-screen window, picks a left- or right-hand
 * layout from the "user_setting" preferences, and builds the config, controller and class helper.
 * The other helpers come from ActivityHelpers only after the first layout pass, so hintHelper,
 * viewHelper, gameHelper and helpers stay null until then, and many methods guard against that by
 * logging a warning. Lifecycle events are forwarded to the controller, and music playback is
 * paused and resumed along with the activity. On an orientation change the screen is re-measured,
 * and if the card size changed the card views are rebuilt.
 */
package com.draberel.klondike.solitaire.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.draberel.klondike.solitaire.R;
import com.draberel.klondike.solitaire.board.BoardLayout;
import com.draberel.klondike.solitaire.controller.SolitaireController;
import com.draberel.klondike.solitaire.game.GameConfig;
import com.draberel.klondike.solitaire.game.Solitaire;
import com.draberel.klondike.solitaire.helper.ActivityHelpers;
import com.draberel.klondike.solitaire.helper.BackgroundFactory;
import com.draberel.klondike.solitaire.helper.ClassHelper;
import com.draberel.klondike.solitaire.helper.GameHelper;
import com.draberel.klondike.solitaire.helper.HintHelper;
import com.draberel.klondike.solitaire.helper.ViewHelper;
import com.draberel.klondike.solitaire.helper.ViewPointHelper;
import com.draberel.klondike.solitaire.model.MoveAction;
import com.draberel.klondike.solitaire.model.MusicPlayer;
import com.draberel.klondike.solitaire.util.AppInitializer;
import com.draberel.klondike.solitaire.util.BoardState;
import com.draberel.klondike.solitaire.util.ScreenMetrics;
import com.draberel.klondike.solitaire.view.CardSizeProvider;
import com.draberel.klondike.solitaire.view.CardDesktop;

public class MainActivity extends Activity {
    ScreenMetrics screenMetrics;
    ActivityHelpers helpers;
    ViewHelper viewHelper;
    ViewPointHelper viewPointHelper;
    HintHelper hintHelper;
    GameHelper gameHelper;
    ClassHelper classHelper;

    private SolitaireController controller;
    private GameConfig config;
    private Solitaire solitaire;
    private SharedPreferences prefs;

    private CardDesktop cardDesktop;
    private FrameLayout gameContainer;
    private View statusView;

    /**
     * These cache the last measured screen size; onConfigurationChanged compares them with fresh
     * measurements to decide whether anything needs relayout.
     */
    private float screenWidth;
    private float screenHeight;
    /**
     * Stays null until the first onConfigurationChanged, so that first call always passes the
     * orientation check.
     */
    private Integer lastOrientation = null;

    /**
     * Requires onLayoutReady to have run, since gameHelper is used without a null check here.
     */
    public void OnDialogModeClick(View v) {
        gameHelper.onDialogModeClick(v);
    }

    public void refreshView() {
        this.viewHelper.refresh();
    }

    public void refreshClassHelper() {
        this.classHelper.refresh();
    }

    public void resetController() {
        this.controller.reset();
    }

    public BoardState getBoardState() {
        return controller.getBoardState();
    }

    public boolean isBoardLocked() {
        return controller.isBoardLocked();
    }

    public boolean isBoardIdle() {
        return controller.isBoardIdle();
    }

    public void setClassHelperEnabled(boolean enabled) {
        this.classHelper.setEnabled(enabled);
    }

    /**
     * Returns true until finish() has been called on this activity.
     */
    public boolean isActive() {
        return !isFinishing();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // With the window background cleared, the only background drawn is the one applyBackground
        // later sets on the game container.
        getWindow().setBackgroundDrawable(null);
        super.onCreate(bundle);
        // initViews must come first, because bindListeners at the end of initGame uses
        // cardDesktop, which initViews looks up.
        initViews();

        initGame();

    }

    private void initViews() {
        // requestWindowFeature has to be called before setContentView, so the window is set up
        // before the layout is chosen.
        setupWindow();
        SharedPreferences prefs = getSharedPreferences("user_setting", MODE_PRIVATE);
        boolean leftHand = prefs.getBoolean("leftHand", false);
        // Both layouts must provide the flGame, status_view and card_parent ids that are looked up
        // below.
        if (leftHand) {
            setContentView(R.layout.activity_main_left);
        } else {
            setContentView(R.layout.activity_main);
        }

        gameContainer = (FrameLayout) findViewById(R.id.flGame);
        statusView = findViewById(R.id.status_view);
        cardDesktop = (CardDesktop) findViewById(R.id.card_parent);
        // This moves the status view to the top of its parent's drawing order, so it stays above
        // the game container.
        statusView.bringToFront();

    }

    /**
     * Order matters here: prefs are set before initConfig because GameConfig.load reads
     * this.prefs, config exists before the controller is built, and classHelper is handed to the
     * controller before controller.initialize runs.
     */
    private void initGame() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        prefs = getSharedPreferences("user_setting", MODE_PRIVATE);
        initEmpty();
        initConfig();
        controller = new SolitaireController(this, config, prefs);
        solitaire = controller.getSolitaire();
        classHelper = new ClassHelper(this, solitaire, config);
        controller.setClassHelper(classHelper);
        controller.initialize();
        screenMetrics = new ScreenMetrics();
        final View decorView = getWindow().getDecorView();
        // Finish setup once, after the first layout pass has given the views their sizes.
        decorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top,
                                       int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                MainActivity.this.onLayoutReady();
                // Without this removal, every later relayout would rebuild the helpers and deal
                // again; size changes after the first layout are handled in onConfigurationChanged
                // instead.
                decorView.removeOnLayoutChangeListener(this);
            }
        });
        bindListeners();
    }

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void initConfig() {
        this.config = GameConfig.load(this.prefs);
        AppInitializer.init(this);
    }

    /**
     * Screen metrics are measured first because the status bar height needs a laid-out view.
     * viewHelper is fetched and prepared before startInitialDeal, because updateView and
     * animateMove only log a warning while it is null. hintHelper is assigned only after the deal.
     */
    private void onLayoutReady() {
        updateScreenMetrics();
        BoardLayout boardLayout = controller.getBoardLayout();
        helpers = new ActivityHelpers(this,
                controller,
                solitaire,
                config,
                cardDesktop,
                boardLayout,
                screenMetrics,
                controller.getBoardState(),
                classHelper);
        viewHelper = helpers.getViewHelper();
        viewPointHelper = helpers.getViewPointHelper();
        updateViewPoint();
        startInitialDeal();
        hintHelper = helpers.getHintHelper();
        helpers.setup();
        applyBackground();
        gameHelper = helpers.getGameHelper();
        classHelper.applyLayout();
        viewHelper.start();
        controller.onViewsReady();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        cardDesktop.setInterceptTouchEventListener(new CardDesktop.InterceptTouchListener() {
            @Override
            public boolean onInterceptTouch(MotionEvent event) {
                // A touch can arrive before onLayoutReady creates hintHelper; in that case it is
                // only logged.
                if (hintHelper != null) {
                    hintHelper.stop();
                } else {
                    Log.w("MainActivity", "hintHelper == null");
                }
                // Returning false lets the touch carry on to the children; this listener only
                // stops a running hint.
                return false;
            }
        });

        cardDesktop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the desktop clears any selection, hands the click to the game helper
                // and then shows a hint again.
                controller.setSelectionActive(false);
                gameHelper.onDesktopClick();
                showHint();
            }
        });
    }


    /**
     * Must run after layout, because statusView reports a height of 0 before it has been laid out;
     * the cached width and height are refreshed from ScreenMetrics afterwards.
     */
    private void updateScreenMetrics() {
        ScreenMetrics.setStatusBarHeight(this.statusView.getHeight());
        screenMetrics.measure(this);
        this.screenWidth = ScreenMetrics.getScreenWidth();
        this.screenHeight = ScreenMetrics.getScreenHeight();
    }


    public void applyClassSettings() {
        this.classHelper.applySettings();
    }


    /**
     * Does nothing until viewHelper exists; otherwise it prepares viewHelper and registers it with
     * the controller.
     */
    private void updateViewPoint() {
        if (this.viewHelper != null) {
            this.viewHelper.prepare();
            this.controller.setViewHelper(this.viewHelper);
        }
    }

    /**
     * Starts the game, refreshes the views, then animates from pile 0 with POS_NONE and a target
     * pile of -1.
     */
    private void startInitialDeal() {
        this.controller.startGame(1);
        updateView();
        animateMove(0, MoveAction.Position.POS_NONE, -1);
    }


    public void applyBackground() {
        // The cached float sizes are truncated to int. If the factory returns null, the container
        // keeps its current background.
        BitmapDrawable drawable = BackgroundFactory.createBackground(config, (int) screenWidth, (int) screenHeight);
        if (drawable != null) {
            this.gameContainer.setBackgroundDrawable(drawable);
        }
    }

    public void showHint() {
        if (hintHelper != null) {
            hintHelper.show();
        } else {
            Log.w("MainActivity", "hintHelper == null");
        }
    }


    public void updateView() {
        if (viewHelper != null) {
            viewHelper.update();
        } else {
            Log.w("MainActivity", "viewHelper == null");
        }
    }

    /**
     * Defaults index to 0; for example, animateMove(0, POS_NONE, -1) becomes animateMove(0,
     * POS_NONE, -1, 0, false).
     */
    public void animateMove(int sourcePile, MoveAction.Position targetPos, int targetPile) {
        animateMove(sourcePile, targetPos, targetPile, 0);
    }

    /**
     * Defaults combine to false.
     */
    public void animateMove(int sourcePile, MoveAction.Position targetPos, int targetPile, int index) {
        animateMove(sourcePile, targetPos, targetPile, index, false);
    }

    /**
     * The shared viewPointHelper is passed on with the move; before onLayoutReady the move is only
     * logged.
     */
    public void animateMove(int sourcePile, MoveAction.Position targetPos, int targetPile, int index, boolean combine) {
        if (this.viewHelper != null) {
            this.viewHelper.animateMove(sourcePile,
                    targetPos,
                    targetPile,
                    index,
                    combine,
                    this.viewPointHelper);
        } else {
            Log.w("MainActivity", "viewHelper == null");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.controller.onStart();
        org.a.a.d.f.d("onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.controller.onResume();
        MusicPlayer.setPaused(false);
        org.a.a.d.f.d("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.controller.onPause();
        MusicPlayer.setPaused(true);
        org.a.a.d.f.d("onPause");
    }

    @Override
    protected void onStop() {
        // Unlike onStart, the controller is notified before super, while the activity is still in
        // the started state.
        this.controller.onStop();
        super.onStop();
        org.a.a.d.f.d("onStop");
    }

    @Override
    protected void onDestroy() {
        // The controller is torn down before super.onDestroy.
        this.controller.onDestroy();
        super.onDestroy();
        org.a.a.d.f.d("onDestroy");
    }

    @Override
    public void onConfigurationChanged(Configuration cfg) {
        org.a.a.d.d.a();

        // Only an actual orientation change is handled. For example, a first call in portrait is
        // handled and stored, and a later portrait call skips all of this but still reaches super.
        if (lastOrientation == null || cfg.orientation != lastOrientation.intValue()) {

            lastOrientation = cfg.orientation;

            if (this.gameHelper != null) {
                this.gameHelper.onOrientationChanged();
            } else {
                Log.w("MainActivity", "gameHelper == null");
            }
            if (this.hintHelper != null) {
                this.hintHelper.reset();
            } else {
                Log.w("MainActivity", "hintHelper == null");
            }
            showHint();
            if (this.viewHelper != null) {
                this.viewHelper.onOrientationChanged();
            } else {
                Log.w("MainActivity", "viewHelper == null");
            }
            // The screen is re-measured and compared with the cached size; everything below runs
            // only if the width or height changed.
            this.screenMetrics.remeasure(this);
            float w2 = ScreenMetrics.getScreenWidth();
            float h2 = ScreenMetrics.getScreenHeight();
            if (this.screenWidth != w2 || this.screenHeight != h2) {
                this.screenWidth = w2;
                this.screenHeight = h2;
                this.controller.onScreenSizeChanged();
                // The card size is read before updateScreenMetrics and compared with ScreenMetrics
                // afterwards. For example, an old 100x140 card against a new 90x126 triggers the
                // view rebuild; equal sizes only reapply the background and class settings.
                int iw = CardSizeProvider.get_w();
                int ih = CardSizeProvider.get_h();
                updateScreenMetrics();
                if (this.viewPointHelper != null) {
                    this.viewPointHelper.recalculate();
                } else {
                    Log.w("MainActivity", "viewPointHelper == null");
                }
                if ((iw != ScreenMetrics.getCardWidth()) || (ih != ScreenMetrics.getCardHeight())) {
                    if (this.viewHelper != null) {
                        // The old views are released before the layout is reset and the views are
                        // recreated, and the view point and helpers are then set up against the
                        // new views.
                        this.viewHelper.release();
                        this.viewHelper.resetLayout();
                        this.viewHelper.recreateViews();
                    } else {
                        Log.w("MainActivity", "viewHelper == null");
                    }
                    updateViewPoint();
                    if (this.helpers != null) {
                        this.helpers.setup();
                    } else {
                        Log.w("MainActivity", "helpers == null");
                    }
                    updateView();
                    animateMove(200, MoveAction.Position.POS_NONE, -1);
                }
                applyBackground();
                applyClassSettings();
                this.classHelper.applyLayout();
            }
        }
        org.a.a.d.f.d("onConfigurationChanged");
        // super is called last, after the orientation handling, and it runs even when the
        // orientation did not change.
        super.onConfigurationChanged(cfg);
    }

    @Override
    public void onBackPressed() {
        if (gameHelper != null) {
            gameHelper.onBackPressed();
        } else {
            Log.w("MainActivity", "gameHelper == null");
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The controller is told after super has processed the focus change.
        this.controller.onWindowFocusChanged(hasFocus);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Before onLayoutReady there are no helpers yet; the first layout then applies the
        // settings as they stand.
        if (this.helpers != null) {
            this.helpers.getActivityResultHandler().onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initEmpty() {
    }

    public void onGame(View view) {
        gameHelper.onGame();
    }

    public void onHint(View view) {
        gameHelper.onHint();
    }

    public void onSetting(View view) {
        gameHelper.onSetting();
    }

    public void onStats(View view) {
        gameHelper.onStats();
    }

    /**
     * Stops any running hint before undoing; both steps are null-guarded, so before onLayoutReady
     * this does nothing.
     */
    public void onUndo(View view) {
        if (this.hintHelper != null) {
            this.hintHelper.stop();
        }
        if (this.gameHelper != null) {
            this.gameHelper.onUndo();
        }
    }

    public void onTest(View view) {
        this.controller.runTest();
    }

    public void onTestLeft(View view) {
        this.controller.runTestLeft();
    }

    public void onTestRight(View view) {
        this.controller.runTestRight();
    }

    public void onDialogSwitchClick(View view) {
        this.gameHelper.onDialogSwitchClick(view);
    }

    /**
     * Before onLayoutReady this returns without logging.
     */
    public void refreshHelperSet() {
        if (this.helpers == null) {
            return;
        }
        this.helpers.getDisplayHelper().refresh();
    }

    public void openGameMenu() {
        if (this.gameHelper != null) {
            this.gameHelper.openGameMenu();
        } else {
            Log.w("MainActivity", "gameHelper == null");
        }
    }

    public void newDeal() {
        this.controller.newDeal();
    }

    public void dismissGameDialog() {
        // Unlike most guards here, this returns silently when gameHelper is null.
        if (this.gameHelper == null) {
            return;
        }
        this.gameHelper.dismissDialog();
    }

}
