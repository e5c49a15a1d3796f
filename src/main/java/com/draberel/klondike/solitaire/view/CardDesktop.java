/*
 * A FrameLayout that holds the card views without laying them out and keeps them away from
 * accessibility services. One listener decides first whether a touch gesture goes to the container
 * instead of the cards. With onLayout empty, children are positioned only by calls made on them
 * directly.
 */
package com.draberel.klondike.solitaire.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class CardDesktop extends FrameLayout {
    /**
     * Its return value is combined with FrameLayout's own check in onInterceptTouchEvent.
     */
    public interface InterceptTouchListener {
        boolean onInterceptTouch(MotionEvent ev);
    }

    private InterceptTouchListener interceptListener;

    public CardDesktop(Context context) {
        super(context);
    }

    public CardDesktop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are not laid out by this container.
    }

    @Override
    public void addChildrenForAccessibility(ArrayList<View> childrenForAccessibility) {
        // Children are hidden from accessibility services.
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Returning false keeps child text out of accessibility events dispatched through this
        // view.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The listener is asked first; when it returns true the gesture is taken from the children
        // and FrameLayout's own check is skipped.
        return (interceptListener != null && interceptListener.onInterceptTouch(ev)) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

    }

    /**
     * Passing null restores FrameLayout's default interception.
     */
    public void setInterceptTouchEventListener(InterceptTouchListener listener) {
        interceptListener = listener;
    }
}
