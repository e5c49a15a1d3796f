/*
 * Holds one shared width and height pair. set replaces both together, and the getters return zero
 * until the first set.
 */
package com.draberel.klondike.solitaire.view;

/**
 * The size the card views were last made at, so a size change can tell whether they must be
 * rebuilt.
 */
public class CardSizeProvider {
    private static int width;
    private static int height;

    public static void set(int w, int h) {
        width = w;
        height = h;
    }

    public static int get_w() {
        return width;
    }

    public static int get_h() {
        return height;
    }
}
