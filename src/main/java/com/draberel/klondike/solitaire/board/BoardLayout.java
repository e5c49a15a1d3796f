/*
 * Computes pixel origins for all thirteen piles from the screen width and the card size, and keeps
 * them in Point objects made once in the constructor. layout fills those Points in place, so a
 * Point taken from a getter before a relayout shows the new position afterwards. Call layout
 * before reading any position or card size, because until then every value is 0.
 */
package com.draberel.klondike.solitaire.board;

import android.graphics.Point;

/**
 * Where each pile stands on the board: seven columns across, the top row holding the foundations,
 * the waste and the stock. For the right hand the stock is in the last column; for the left hand
 * the row is mirrored, the stock in the first column.
 */
public class BoardLayout {
    private final Point stock = new Point();
    private final Point waste = new Point();
    private final Point[] foundations = new Point[4];
    private final Point[] tableaus = new Point[7];
    private int cardWidth;
    private int cardHeight;
    private int bottom;
    private boolean leftHand;

    public BoardLayout() {
        for (int i = 0; i < foundations.length; i++) {
            foundations[i] = new Point();
        }
        for (int i = 0; i < tableaus.length; i++) {
            tableaus[i] = new Point();
        }
    }

    /**
     * The top row sits one gap below the screen top. The tableau row starts after a card height
     * plus two gaps. height is stored only as the bottom limit.
     */
    public void layout(int width, int height, int cardW, int cardH, boolean leftHand) {
        this.cardWidth = cardW;
        this.cardHeight = cardH;
        this.bottom = height;
        this.leftHand = leftHand;
        // The gap is the space left over beside seven cards, shared among eight gaps (both margins
        // and six between). Example: width 1080 and cardW 140 leave 100, so the gap is 12 and
        // column x values run 12, 164, 316 and so on. If the cards are wider than the screen, the
        // gap is 0 and the columns touch.
        int gap = Math.max(0, (width - 7 * cardW) / 8);
        int top = gap;
        int tableauTop = top + cardH + gap * 2;
        for (int i = 0; i < 7; i++) {
            tableaus[i].set(columnX(i, gap), tableauTop);
        }
        int stockCol = leftHand ? 0 : 6;
        int wasteCol = leftHand ? 1 : 5;
        stock.set(columnX(stockCol, gap), top);
        waste.set(columnX(wasteCol, gap), top);
        for (int i = 0; i < 4; i++) {
            // Right hand puts the foundations in columns 0 to 3 and the waste in column 5. Left
            // hand puts them in columns 3 to 6 and the waste in column 1, so column 2 or 4 stays
            // empty.
            foundations[i].set(columnX(leftHand ? 3 + i : i, gap), top);
        }
    }

    private int columnX(int column, int gap) {
        // This depends on cardWidth, so layout must set that field before it calls here. Example:
        // column 6 with gap 12 and card 140 gives 12 + 6 × 152 = 924.
        return gap + column * (cardWidth + gap);
    }

    public Point getStock() {
        return stock;
    }

    public Point getWaste() {
        return waste;
    }

    public Point getFoundation(int column) {
        return foundations[column];
    }

    public Point getTableau(int column) {
        return tableaus[column];
    }

    public int getCardWidth() {
        return cardWidth;
    }

    public int getCardHeight() {
        return cardHeight;
    }

    /**
     * The lowest y a card may reach.
     */
    public int getBottom() {
        return bottom;
    }

    /**
     * Draw-3 fans the waste away from the stock: leftwards for the right hand.
     */
    public int getWasteFanStep() {
        // The sign is applied before the division, and Java division truncates toward zero.
        // Example: a card 140 wide gives -46 for the right hand and 46 for the left.
        return (leftHand ? 1 : -1) * cardWidth / 3;
    }
}
