/*
 * Derives the card size from the display. setStatusBarHeight should come before measure, because
 * the board height used for the card size subtracts the bar. All fields are static, so every
 * instance and caller shares the last measured values.
 */
package com.draberel.klondike.solitaire.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen and card sizes, shared statically. The board is the screen less the status bar, and a
 * card fits seven columns across and three card heights down.
 */
public class ScreenMetrics {
    private static int screenWidth;
    private static int screenHeight;
    private static int statusBarHeight;
    private static int cardWidth;
    private static int cardHeight;

    public static void setStatusBarHeight(int height) {
        statusBarHeight = height;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getBoardHeight() {
        return screenHeight - statusBarHeight;
    }

    public static int getCardWidth() {
        return cardWidth;
    }

    public static int getCardHeight() {
        return cardHeight;
    }

    public void measure(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // The width is the smaller of 90% of the screen width over seven and the board height over
        // 3.2 and then 1.4. For 1080 by 1920 with a 60 px bar: 1080*0.9/7 = 138.9 and 1860/3.2/1.4
        // = 415.2, so the width is 138.
        cardWidth = (int) Math.min(screenWidth * 0.9f / 7, getBoardHeight() / 3.2f / 1.4f);
        // The height keeps a 1.4 ratio: 138*1.4 = 193.2 rounds to 193.
        cardHeight = Math.round(cardWidth * 1.4f);
    }

    /**
     * Measures again after a configuration change; the status bar keeps its last height.
     */
    public void remeasure(Activity activity) {
        measure(activity);
    }
}
