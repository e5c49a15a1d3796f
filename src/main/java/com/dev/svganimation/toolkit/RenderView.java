/*
 * Gives a plain View a pluggable drawing delegate. setViewComponent stores the Renderer and then
 * calls its attach method, so the renderer holds a reference back to the view. After that, onDraw
 * hands each frame to renderer.draw, and the renderer's invalidate asks that view to redraw.
 * DefaultRenderer keeps the back-reference and a matrix, draws nothing, and reports the attached
 * view's size.
 */
package com.dev.svganimation.toolkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

public class RenderView extends View {
    Renderer renderer;

    public RenderView(Context context) {
        super(context);
    }

    public RenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The renderer is stored before attach is called, so it is in place if attach triggers a
     * redraw; c must be non-null because attach is called on it.
     */
    public void setViewComponent(Renderer c) {
        renderer = c;
        c.attach(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderer != null) {
            renderer.draw(canvas);
        }
    }

    public interface Renderer {
        void attach(RenderView v);

        void draw(Canvas canvas);

        void invalidate();
    }

    public static class DefaultRenderer implements Renderer {
        RenderView view;

        protected Matrix matrix;

        public void setMatrix(Matrix matrix) {
            this.matrix = matrix;
        }

        @Override
        public void attach(RenderView v) {
            this.view = v;
        }

        @Override
        public void draw(Canvas canvas) {

        }

        @Override
        public void invalidate() {
            if (view != null) {
                view.invalidate();
            }
        }

        /**
         * Requires attach to have run; unlike invalidate, this does not check view for null.
         */
        public float getViewWidth() {

            return view.getWidth();
        }

        public float getViewHeight() {

            return view.getHeight();

        }

        public void detach() {

        }

    }

}
