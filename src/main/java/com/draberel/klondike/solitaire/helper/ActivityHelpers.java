/*
 * Builds every MainActivity helper in dependency order and hands the controller the ones it calls.
 * BackgroundFactory is initialised first, then the point and view helpers. HintHelper needs
 * ViewHelper, and GameHelper needs HintHelper, which sets the order. setup links the helpers to
 * the controller and the card views, and reapplies the orientation lock, so it must run after the
 * views exist.
 */
package com.draberel.klondike.solitaire.helper;

import com.draberel.klondike.solitaire.activity.MainActivity;
import com.draberel.klondike.solitaire.board.BoardLayout;
import com.draberel.klondike.solitaire.controller.SolitaireController;
import com.draberel.klondike.solitaire.game.GameConfig;
import com.draberel.klondike.solitaire.game.Solitaire;
import com.draberel.klondike.solitaire.util.BoardState;
import com.draberel.klondike.solitaire.util.ScreenMetrics;
import com.draberel.klondike.solitaire.view.CardDesktop;

/**
 * Creates MainActivity's helpers once the first layout has given the screen its size, and joins
 * them to the controller.
 */
public class ActivityHelpers {
    private final SolitaireController controller;
    private final ViewHelper viewHelper;
    private final ViewPointHelper viewPointHelper;
    private final HintHelper hintHelper;
    private final GameHelper gameHelper;
    private final ActivityResultHandler activityResultHandler;
    private final DisplayHelper displayHelper;

    public ActivityHelpers(MainActivity activity, SolitaireController controller, Solitaire solitaire,
                           GameConfig config, CardDesktop cardDesktop, BoardLayout boardLayout,
                           ScreenMetrics screenMetrics, BoardState boardState, ClassHelper classHelper) {
        this.controller = controller;
        // Runs before any helper can ask for a background.
        BackgroundFactory.init(activity);
        viewPointHelper = new ViewPointHelper(solitaire, boardLayout, config);
        viewHelper = new ViewHelper(activity, solitaire, config, cardDesktop, boardState);
        // Built after viewHelper, which it takes as a parameter.
        hintHelper = new HintHelper(activity, controller, config, viewHelper);
        // Built after hintHelper, which it takes as a parameter.
        gameHelper = new GameHelper(activity, controller, config, hintHelper);
        activityResultHandler = new ActivityResultHandler(activity, config);
        displayHelper = new DisplayHelper(activity, config);
    }

    /**
     * Joins the helpers to the controller and the card views to their taps; run again once the
     * card views are made anew.
     */
    public void setup() {
        controller.setHintHelper(hintHelper);
        controller.setGameHelper(gameHelper);
        // Gives the card views the controller to call on a tap.
        viewHelper.bind(controller);
        // Reapplies the orientation setting on every setup.
        displayHelper.refresh();
    }

    public ViewHelper getViewHelper() {
        return viewHelper;
    }

    public ViewPointHelper getViewPointHelper() {
        return viewPointHelper;
    }

    public HintHelper getHintHelper() {
        return hintHelper;
    }

    public GameHelper getGameHelper() {
        return gameHelper;
    }

    public ActivityResultHandler getActivityResultHandler() {
        return activityResultHandler;
    }

    public DisplayHelper getDisplayHelper() {
        return displayHelper;
    }
}
