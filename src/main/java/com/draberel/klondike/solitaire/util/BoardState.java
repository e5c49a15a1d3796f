/*
 * Tracks a lock flag and a count of cards in motion. isIdle needs both to be clear, so a tap
 * handler can check everything with one call.
 */
package com.draberel.klondike.solitaire.util;

/**
 * Whether the board takes taps (not locked, as during auto-complete) and whether it is idle (not
 * locked and no card is moving).
 */
public class BoardState {
    private boolean locked;
    private int moving;

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isIdle() {
        return !locked && moving == 0;
    }

    public void onMoveStart() {
        moving++;
    }

    public void onMoveEnd() {
        // Floors at zero: an extra end never makes the count negative, so the next start still
        // brings it back to one.
        if (moving > 0) {
            moving--;
        }
    }

    public void reset() {
        locked = false;
        moving = 0;
    }
}
