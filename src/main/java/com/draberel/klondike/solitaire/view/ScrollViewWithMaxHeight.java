/*
 * A scroll view that can cap its own height. When the parent offers an at-most height, the offer
 * is lowered to a set maximum before normal measuring runs.
 */
package com.draberel.klondike.solitaire.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewWithMaxHeight extends ScrollView {
    public static int UNSET_MAX_HEIGHT = -1;
    private int maxHeight = UNSET_MAX_HEIGHT;

    public ScrollViewWithMaxHeight(Context context) {
        super(context);
    }

    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int specMode = MeasureSpec.getMode(heightMeasureSpec);
            // Only AT_MOST specs are capped; EXACTLY and UNSPECIFIED pass through unchanged. For
            // example, with a maximum of 300, an offer of 500 becomes AT_MOST 300, while 200 stays
            // 200.
            if (specMode == MeasureSpec.AT_MOST) {
                int specSize = MeasureSpec.getSize(heightMeasureSpec);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        (maxHeight != UNSET_MAX_HEIGHT && specSize > maxHeight) ? maxHeight : specSize, MeasureSpec.AT_MOST);
            }
        } catch (Exception e) {
            // measure with whatever spec is at hand
        } finally {
            // Runs in finally, so the view is measured even if adjusting the spec throws, using
            // the original spec in that case.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Applies from the next measure pass. Passing UNSET_MAX_HEIGHT removes the cap.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
