/*
 * Robolectric tests of CompatibleUtil. A game and the statistics are saved and read back through
 * its files, missing files read as null, and the settings getters give their defaults when nothing
 * is stored. setUp builds a new CompatibleUtil over the Robolectric application for each test.
 */
package com.draberel.klondike.solitaire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draberel.klondike.solitaire.game.Solitaire;
import com.draberel.klondike.solitaire.model.GameStat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompatibleUtilTest {
    private CompatibleUtil util;

    @Before
    public void setUp() {
        util = new CompatibleUtil(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedGameRestoresIntoExistingSolitaire() {
        Solitaire game = new Solitaire();
        // Mode MODE_WIN with draw 3. One stock card is then dealt and the waste top played
        // automatically, so the save holds a non-empty undo list and a moved card.
        game.dealNewGame(Solitaire.MODE_WIN, true);
        game.didDealCard();
        game.autoAction(game.getWasteTopCard());
        game.setTimes(42);
        game.setMoves(3);
        game.setStepScore(7);
        util.saveGameToFile(game);

        Solitaire current = new Solitaire();
        // The receiver is set to draw 1 while the saved game is draw 3. The last assertion shows
        // that restoreFrom keeps the receiver's draw setting.
        current.setDraw3(false);
        current.restoreFrom(util.readGameFromFile());

        // toString compares the piles; the stock and tableau backups are checked separately below.
        assertEquals(game.toString(), current.toString());
        assertArrayEquals(game.getStockBackup(), current.getStockBackup());
        for (int i = 0; i < Solitaire.NUM_TABLEAUS; i++) {
            assertArrayEquals(game.getTableauBackup(i), current.getTableauBackup(i));
        }
        assertEquals(game.getUndoListSize(), current.getUndoListSize());
        assertEquals(42, current.getTimes());
        assertEquals(3, current.getMoves());
        assertEquals(game.getScores(), current.getScores());
        assertEquals(Solitaire.MODE_WIN, current.getMode());
        // After a restore the game reports isFirstAuto as true.
        assertTrue(current.isFirstAuto());
        assertFalse(current.isDraw3());
    }

    @Test
    public void savedStatCountsSurvive() {
        GameStat stat = new GameStat();
        stat.getDraw1().addWon();
        stat.getDraw1().addWon();
        stat.getDraw3().addLost();
        util.saveGameStatToFile(stat);

        GameStat read = util.readGameStatFromFile();
        // The two modes are stored apart: two wins in draw 1 and one loss in draw 3 read back as
        // 2/0 and 0/1.
        assertEquals(2, read.getDraw1().getWonCnt());
        assertEquals(0, read.getDraw1().getLostCnt());
        assertEquals(0, read.getDraw3().getWonCnt());
        assertEquals(1, read.getDraw3().getLostCnt());
    }

    @Test
    public void missingFilesReadAsNull() {
        // Nothing was saved in this test, so both reads find no file and return null instead of
        // throwing.
        assertNull(util.readGameFromFile());
        assertNull(util.readGameStatFromFile());
    }

    @Test
    public void settingsDefaults() {
        // With empty preferences the game uses draw 1, with sound, timer, tap-to-move and hints
        // all on.
        assertFalse(util.isDraw3On());
        assertTrue(util.isSoundOn());
        assertTrue(util.isTimeMoveOn());
        assertTrue(util.isTapMoveOn());
        assertTrue(util.isHintOn());
        assertEquals("desktopback17", util.getBackground());
        assertEquals("card_back25", util.getCardBack());
    }
}
