/*
 * An image view with only the three-argument constructor. Its onDraw just calls the parent's
 * drawing, so it renders exactly like a plain image view.
 */
package com.draberel.klondike.solitaire.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RedPointImageView extends AppCompatImageView{
    public RedPointImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
