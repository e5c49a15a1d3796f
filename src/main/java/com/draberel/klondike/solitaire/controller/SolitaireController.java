/*
 * Turns taps into changes on a single Solitaire instance, and records each change as a group of
 * MoveActions so that undo can reverse it and take back its score. Every player move goes through
 * afterMove, which counts the move, plays a sound, redraws the board and checks for a win. Once
 * checkWin sees every card face up, a chain of autoStep tasks on the main Handler moves cards to
 * the foundations while the board is locked, and ends in onWon. The expected order of calls is:
 * constructor, then the setters, then initialize, then startGame, then onViewsReady. The lifecycle
 * methods start and stop the clock and save the game.
 */
package com.draberel.klondike.solitaire.controller;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.draberel.klondike.solitaire.CompatibleUtil;
import com.draberel.klondike.solitaire.activity.MainActivity;
import com.draberel.klondike.solitaire.board.BoardLayout;
import com.draberel.klondike.solitaire.game.GameConfig;
import com.draberel.klondike.solitaire.game.Solitaire;
import com.draberel.klondike.solitaire.helper.ClassHelper;
import com.draberel.klondike.solitaire.helper.GameHelper;
import com.draberel.klondike.solitaire.helper.HintHelper;
import com.draberel.klondike.solitaire.helper.ViewHelper;
import com.draberel.klondike.solitaire.model.Card;
import com.draberel.klondike.solitaire.model.GameStat;
import com.draberel.klondike.solitaire.model.MoveAction;
import com.draberel.klondike.solitaire.model.MusicPlayer;
import com.draberel.klondike.solitaire.model.SeaWorld_DrawStat;
import com.draberel.klondike.solitaire.util.BoardState;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the game for MainActivity: owns the one Solitaire, turns taps into moves by Klondike's
 * rules, counts moves, time and statistics, completes a won game and saves it all.
 */
public class SolitaireController {
    /**
     * This is the duration passed to activity.animateMove. Auto-complete steps use half of it.
     */
    private static final int MOVE_DURATION = 150;
    /**
     * Milliseconds before the first auto-complete step and between later steps.
     */
    private static final int AUTO_STEP_DELAY = 80;

    private final MainActivity activity;
    private final GameConfig config;
    private final SharedPreferences prefs;
    /**
     * The instance is never replaced. restoreFrom, dealNewGame and replayGame refill it, so a
     * reference from getSolitaire stays valid across deals.
     */
    private final Solitaire solitaire = new Solitaire();
    private final BoardLayout boardLayout = new BoardLayout();
    private final BoardState boardState = new BoardState();
    private final CompatibleUtil compatibleUtil;
    /**
     * The main looper runs the clock and the auto-complete steps on the UI thread, one at a time
     * with tap handling.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GameStat gameStat = new GameStat();
    /**
     * Holds the file's game from initialize until startGame uses it or drops it.
     */
    private Solitaire savedGame;
    private ClassHelper classHelper;
    private ViewHelper viewHelper;
    private HintHelper hintHelper;
    private GameHelper gameHelper;
    /**
     * The card selected while tap-move is off. It glows while it is held, and
     * setSelectionActive(false) is the only place that clears it.
     */
    private Card selected;
    private boolean focused;
    /**
     * Set while an autoStep chain is running. checkWin reads it so that it never starts a second
     * chain.
     */
    private boolean autoCompleting;

    /**
     * Counts a second while the activity is resumed and focused and the game is not won.
     */
    private final Runnable clock = new Runnable() {
        @Override
        public void run() {
            if (focused && !solitaire.isWon()) {
                solitaire.setTimes(solitaire.getTimes() + 1);
                refreshStatus();
            }
            // The task always posts itself again, even when it did not count a second. Only
            // removeCallbacks in onPause, onResume or onDestroy ends it.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * One card to a foundation, or a deal from the stock, each step, until all are up.
     */
    private final Runnable autoStep = new Runnable() {
        @Override
        public void run() {
            // Checked before anything else, so clearing the flag ends the chain at its next step.
            if (!autoCompleting) {
                return;
            }
            // False means no card fits a foundation and both stock and waste are empty. The chain
            // then ends and the board unlocks without a win.
            if (!autoMoveOne()) {
                stopAutoComplete();
                return;
            }
            refreshBoard(MOVE_DURATION / 2);
            if (solitaire.alreadyDone()) {
                stopAutoComplete();
                onWon();
            } else {
                handler.postDelayed(this, AUTO_STEP_DELAY);
            }
        }
    };

    public SolitaireController(MainActivity activity, GameConfig config, SharedPreferences prefs) {
        this.activity = activity;
        this.config = config;
        this.prefs = prefs;
        this.compatibleUtil = new CompatibleUtil(activity);
        MusicPlayer.init(activity, config);
    }

    public Solitaire getSolitaire() {
        return solitaire;
    }

    public BoardLayout getBoardLayout() {
        return boardLayout;
    }

    public BoardState getBoardState() {
        return boardState;
    }

    public GameStat getGameStat() {
        return gameStat;
    }

    public void setClassHelper(ClassHelper classHelper) {
        this.classHelper = classHelper;
    }

    public void setViewHelper(ViewHelper viewHelper) {
        this.viewHelper = viewHelper;
    }

    public void setHintHelper(HintHelper hintHelper) {
        this.hintHelper = hintHelper;
    }

    public void setGameHelper(GameHelper gameHelper) {
        this.gameHelper = gameHelper;
    }

    /**
     * Reads the saved game and statistics; the game is taken up by startGame.
     */
    public void initialize() {
        GameStat stat = compatibleUtil.readGameStatFromFile();
        if (stat != null) {
            gameStat = stat;
        }
        savedGame = compatibleUtil.readGameFromFile();
    }

    /**
     * Resumes the saved game when it is unfinished, else deals a new one in the given mode.
     */
    public void startGame(int mode) {
        // mode matters only when a new deal is needed. A saved game that is already won is not
        // resumed.
        if (savedGame != null && !savedGame.isWon()) {
            solitaire.restoreFrom(savedGame);
        } else {
            solitaire.dealNewGame(mode, config.isDraw3());
        }
        // Cleared so that calling startGame again deals fresh instead of restoring again.
        savedGame = null;
        // The saved game does not keep its draw mode; the setting does.
        solitaire.setDraw3(config.isDraw3());
    }

    /**
     * Deals a new game into the same Solitaire; an unfinished game with moves counts as lost.
     */
    public void newDeal() {
        stopAutoComplete();
        // The loss goes to the mode of the game being abandoned, read before the new deal. A won
        // game, or a deal with no moves yet, adds nothing.
        if (!solitaire.isWon() && solitaire.getMoves() > 0) {
            drawStat(solitaire.isDraw3()).addLost();
        }
        selected = null;
        // Always a random deal, whatever mode startGame was given.
        solitaire.dealNewGame(Solitaire.MODE_RANDOM, config.isDraw3());
        refreshBoard(0);
        save();
    }

    /**
     * The same deal from its start.
     */
    public void replay() {
        stopAutoComplete();
        selected = null;
        solitaire.replayGame();
        // After replayGame, the top card of every non-empty column is turned face up here. The
        // score is then set to 0.
        for (int i = 0; i < Solitaire.NUM_TABLEAUS; i++) {
            if (!solitaire.isTableauEmpty(i)) {
                solitaire.faceUpTableauCard(i);
            }
        }
        solitaire.setScores(0);
        refreshBoard(0);
        save();
    }

    private SeaWorld_DrawStat drawStat(boolean draw3) {
        return draw3 ? gameStat.getDraw3() : gameStat.getDraw1();
    }

    public boolean isWon() {
        return solitaire.isWon();
    }

    public void onCardClick(Card card) {
        // Taps are ignored while auto-complete holds the lock and after a win.
        if (card == null || boardState.isLocked() || solitaire.isWon()) {
            return;
        }
        // A tap on a stock card deals or recycles in both tap modes, and drops any selection.
        if (solitaire.belongStockCard(card)) {
            setSelectionActive(false);
            dealOrRecycle();
            return;
        }
        if (!config.isTapMove()) {
            onSelectTap(card);
            return;
        }
        setSelectionActive(false);
        // autoAction chooses and records the move itself. A null or empty result means nothing
        // moved, so no move is counted.
        List<Card> moved = solitaire.autoAction(card);
        if (moved != null && !moved.isEmpty()) {
            afterMove();
        }
    }

    /**
     * A tap on an empty pile: the stock recycles the waste; with a card selected, a foundation or
     * column takes it when the rules allow.
     */
    public void onPileClick(MoveAction.Position pos, int idx) {
        if (boardState.isLocked() || solitaire.isWon()) {
            return;
        }
        // A tap on any other empty pile matters only while a card is selected.
        if (pos == MoveAction.Position.POS_STOCK) {
            setSelectionActive(false);
            dealOrRecycle();
        } else if (selected != null) {
            dropSelected(pos, idx);
        }
    }

    /**
     * With tap-move off: a tap on the pile of another card drops the selected card there, else
     * selects the tapped card, or clears the selection when it was the one selected.
     */
    private void onSelectTap(Card card) {
        // Tapping a card on another pile tries to drop the selection onto that pile. If the drop
        // fails, the tap falls through to selection.
        if (selected != null && selected != card) {
            Solitaire.CardPosition target = solitaire.getCardPosition(card);
            if (target != null && dropSelected(target.pos, target.idx)) {
                return;
            }
        }
        // Read before setSelectionActive clears selected. Example: A is selected and A is tapped,
        // so select is false and nothing stays selected. A is selected, B is tapped and the drop
        // fails, so A is cleared and B is selected.
        boolean select = selected != card;
        setSelectionActive(false);
        // Only a card that starts a fan Solitaire can move may be selected.
        if (select && solitaire.fanBeginningWithCard(card) != null) {
            selected = card;
            card.setGlow(true);
            viewHelper.update();
        }
    }

    /**
     * Moves the selected card, with the cards above it, and scores as autoAction does.
     */
    private boolean dropSelected(MoveAction.Position toPos, int toIdx) {
        Card card = selected;
        Solitaire.CardPosition from = solitaire.getCardPosition(card);
        List<Card> fan = solitaire.fanBeginningWithCard(card);
        // Dropping onto the card's own pile returns false, so the caller handles the tap as a
        // selection change instead.
        if (from == null || fan == null || (from.pos == toPos && from.idx == toIdx)) {
            return false;
        }
        // A move from the waste always records index 0.
        int fromIdx = from.pos == MoveAction.Position.POS_WASTE ? 0 : from.idx;
        MoveAction drop;
        // A foundation takes only a single card. The move scores 10, or 0 when the card comes from
        // another foundation.
        if (toPos == MoveAction.Position.POS_FOUNDATION && fan.size() == 1
                && solitaire.canDropCardOnFoundation(card, toIdx)) {
            solitaire.didDropCardOnFoundation(card, toIdx);
            drop = new MoveAction(MoveAction.Act.ACTION_MOVE, from.pos, toPos, 1, fromIdx, toIdx,
                    from.pos == MoveAction.Position.POS_FOUNDATION ? 0 : 10);
        } else if (toPos == MoveAction.Position.POS_TABLEAU && solitaire.canDropFanOnTableau(fan, toIdx)) {
            solitaire.didDropFanOnTableau(fan, toIdx);
            // The score is -10 from a foundation, 5 from the waste and 0 from another column.
            int score = from.pos == MoveAction.Position.POS_FOUNDATION ? -10
                    : from.pos == MoveAction.Position.POS_WASTE ? 5 : 0;
            drop = new MoveAction(MoveAction.Act.ACTION_MOVE, from.pos, toPos, fan.size(), fromIdx, toIdx, score);
        } else {
            return false;
        }
        ArrayList<MoveAction> group = new ArrayList<>();
        group.add(drop);
        solitaire.setStepScore(drop.getScore());
        // Turning the newly exposed top card of the source column scores 5 more. It goes into the
        // same group, so one undo reverses both.
        MoveAction flip = solitaire.faceUpTableauTopCard(fan, from.pos, fromIdx);
        if (flip != null) {
            flip.setScore(5);
            solitaire.setStepScore(5);
            group.add(flip);
        }
        solitaire.pushAction(group);
        setSelectionActive(false);
        afterMove();
        return true;
    }

    private void dealOrRecycle() {
        if (pushDealOrRecycle()) {
            afterMove();
        }
    }

    /**
     * Deals to the waste, or turns the waste back into the stock when the stock is empty; false
     * when both are empty.
     */
    private boolean pushDealOrRecycle() {
        ArrayList<MoveAction> group = new ArrayList<>();
        // The stock is dealt from first. The waste is turned back only when the stock is empty,
        // and each turn adds one to getTiles.
        if (!solitaire.stock().isEmpty()) {
            List<Card> dealt = solitaire.didDealCard();
            // These actions carry no explicit score, so undo gives back whatever getScore reports
            // for them.
            group.add(new MoveAction(MoveAction.Act.ACTION_MOVE, MoveAction.Position.POS_STOCK,
                    MoveAction.Position.POS_WASTE, dealt.size(), 0, 0));
        } else if (!solitaire.waste().isEmpty()) {
            int count = solitaire.waste().size();
            solitaire.collectWasteCardsIntoStock();
            solitaire.setTiles(solitaire.getTiles() + 1);
            group.add(new MoveAction(MoveAction.Act.ACTION_MOVE, MoveAction.Position.POS_WASTE,
                    MoveAction.Position.POS_STOCK, count, 0, 0));
        } else {
            return false;
        }
        solitaire.pushAction(group);
        return true;
    }

    private void afterMove() {
        // Auto-complete steps skip this method and count their moves in autoMoveOne.
        solitaire.setMoves(solitaire.getMoves() + 1);
        MusicPlayer.play();
        refreshBoard(MOVE_DURATION);
        checkWin();
    }

    /**
     * Reverts the last group of moves and gives back the score each of them earned.
     */
    public void undo() {
        if (boardState.isLocked() || solitaire.isWon() || !solitaire.canUndo()) {
            return;
        }
        setSelectionActive(false);
        // undoAction(null) returns the actions of the reverted group, and each score is
        // subtracted. Example: a waste drop (+5) with a flip (+5) takes 10 back. The move count is
        // not lowered.
        for (MoveAction action : solitaire.undoAction(null)) {
            solitaire.setStepScore(-action.getScore());
        }
        refreshBoard(MOVE_DURATION);
    }

    /**
     * Shows the board as it now is; a hint for the old board goes and the pause starts over.
     */
    private void refreshBoard(int duration) {
        // hintHelper stays null until ActivityHelpers.setup has run.
        if (hintHelper != null) {
            hintHelper.reset();
            hintHelper.show();
        }
        activity.updateView();
        activity.animateMove(duration, MoveAction.Position.POS_NONE, -1);
        refreshStatus();
    }

    private void refreshStatus() {
        if (classHelper != null) {
            classHelper.refresh();
        }
    }

    /**
     * Auto-completes once every column is face up, and ends the game once all cards are up.
     */
    private void checkWin() {
        if (solitaire.isWon()) {
            return;
        }
        // alreadyDone is checked first, so a board with every card already on the foundations wins
        // at once. Otherwise, when gameWon holds, the board locks and the toolbar is disabled
        // until stopAutoComplete.
        if (solitaire.alreadyDone()) {
            onWon();
        } else if (solitaire.gameWon() && !autoCompleting) {
            autoCompleting = true;
            boardState.setLocked(true);
            activity.setClassHelperEnabled(false);
            handler.postDelayed(autoStep, AUTO_STEP_DELAY);
        }
    }

    private boolean autoMoveOne() {
        // Column tops are tried first, then the waste top, each against foundations 0 to 3. The
        // first card that fits moves. If none fits, a deal or recycle brings stock cards into
        // play.
        List<Card> tops = solitaire.getTableauTopCards();
        if (solitaire.getWasteTopCard() != null) {
            tops.add(solitaire.getWasteTopCard());
        }
        for (Card card : tops) {
            for (int i = 0; i < Solitaire.NUM_FOUNDATIONS; i++) {
                if (solitaire.canDropCardOnFoundation(card, i)) {
                    solitaire.autoAction(card);
                    solitaire.setMoves(solitaire.getMoves() + 1);
                    return true;
                }
            }
        }
        return pushDealOrRecycle();
    }

    /**
     * Calling this when no chain is running still unlocks the board and enables the toolbar.
     */
    private void stopAutoComplete() {
        autoCompleting = false;
        handler.removeCallbacks(autoStep);
        boardState.setLocked(false);
        activity.setClassHelperEnabled(true);
    }

    private void onWon() {
        // won is set first, so taps, undo, the clock and checkWin all stop. The statistic goes to
        // the current draw mode and is saved at once.
        solitaire.setWon(true);
        drawStat(solitaire.isDraw3()).addWon();
        save();
        refreshStatus();
        if (gameHelper != null) {
            gameHelper.showWinDialog();
        }
    }

    /**
     * false clears the selected card; true leaves it.
     */
    public void setSelectionActive(boolean active) {
        // true changes nothing. false removes the glow and the selection.
        if (!active && selected != null) {
            selected.setGlow(false);
            selected = null;
            if (viewHelper != null) {
                viewHelper.update();
            }
        }
    }

    public void save() {
        compatibleUtil.saveGameToFile(solitaire);
        compatibleUtil.saveGameStatToFile(gameStat);
    }

    public boolean isBoardLocked() {
        return boardState.isLocked();
    }

    public boolean isBoardIdle() {
        return boardState.isIdle();
    }

    public void reset() {
        stopAutoComplete();
        boardState.reset();
        setSelectionActive(false);
    }

    public void onViewsReady() {
        if (classHelper != null) {
            classHelper.applySettings();
        }
        refreshStatus();
        // Picks up a restored game that is already finished or ready for auto-complete.
        checkWin();
        activity.showHint();
    }

    /**
     * Lays the cards out again once MainActivity has measured the new screen.
     */
    public void onScreenSizeChanged() {
        // Posted to the main Handler, so the refresh runs after the current call returns.
        handler.post(() -> refreshBoard(0));
    }

    public void onStart() {
        config.reload();
    }

    public void onResume() {
        // Removed first, so a repeated onResume cannot start a second chain that would count two
        // seconds each second.
        handler.removeCallbacks(clock);
        handler.postDelayed(clock, 1000);
    }

    public void onPause() {
        handler.removeCallbacks(clock);
        save();
    }

    public void onStop() {
        save();
    }

    public void onDestroy() {
        // Drops the clock, any auto-complete step and any posted refresh.
        handler.removeCallbacksAndMessages(null);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        focused = hasFocus;
    }

    /**
     * Finishes the deal at once: every card to its suit's foundation, then the win.
     */
    public void runTest() {
        if (solitaire.isWon()) {
            return;
        }
        stopAutoComplete();
        setSelectionActive(false);
        // Every pile is emptied, then each foundation 0 to 3 gets Ace to King of its suit face up.
        // The undo history is cleared, so checkWin finds alreadyDone and calls onWon.
        solitaire.stock().clear();
        solitaire.waste().clear();
        for (int i = 0; i < Solitaire.NUM_TABLEAUS; i++) {
            solitaire.tableau(i).clear();
        }
        for (int suit = 0; suit < Solitaire.NUM_FOUNDATIONS; suit++) {
            List<Card> foundation = solitaire.foundation(suit);
            foundation.clear();
            for (int rank = Card.ACE; rank <= Card.KING; rank++) {
                Card card = Solitaire.getCard(rank, suit);
                card.setFaceUp(true);
                foundation.add(card);
            }
        }
        solitaire.getUndo().clear();
        refreshBoard(MOVE_DURATION);
        checkWin();
    }

    public void runTestLeft() {
        switchHand(true);
    }

    public void runTestRight() {
        switchHand(false);
    }

    private void switchHand(boolean leftHand) {
        // commit writes synchronously, so the recreated activity reads the new hand.
        prefs.edit().putBoolean(GameConfig.KEY_LEFT_HAND, leftHand).commit();
        save();
        activity.recreate();
    }
}
