/*
 * An image view that grows by 5% while pressed and goes back to normal size on release. It also
 * reports each change in pressed state to one optional listener.
 */
package com.draberel.klondike.solitaire.rt;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RtImageView extends AppCompatImageView {
    private PressedChangeListener pressedChangeListener;

    public interface PressedChangeListener {
        void onPressedChanged(RtImageView view, boolean pressed);
    }

    public RtImageView(Context context) {
        super(context);
    }

    public RtImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RtImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scaling is around the view's pivot, which is its centre by default. The listener, if set, is
     * called after the scale changes and gets the same pressed flag.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        if (pressed) {
            setScaleX(1.05f);
            setScaleY(1.05f);
        } else {
            setScaleX(1.00f);
            setScaleY(1.00f);
        }
        if (pressedChangeListener != null) {
            pressedChangeListener.onPressedChanged(this, pressed);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnPressedChangeListener(PressedChangeListener pressedChangeListener) {
        this.pressedChangeListener = pressedChangeListener;
    }
}
