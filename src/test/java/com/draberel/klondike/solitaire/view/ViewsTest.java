/*
 * Checks four custom views on their own, with no activity. Each test builds its view with the
 * application context and calls the view's measure, touch, press or draw hook directly. It then
 * reads back the measured size, the scale, the listener calls or the invalidation flag that
 * Robolectric keeps.
 */
package com.draberel.klondike.solitaire.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import com.dev.svganimation.toolkit.RenderView;
import com.draberel.klondike.solitaire.rt.RtImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void scrollViewCapsAtMostHeightAtItsMaximum() {
        ScrollViewWithMaxHeight scroll = new ScrollViewWithMaxHeight(context);
        View child = new View(context);
        child.setMinimumHeight(2000);
        scroll.addView(child);
        // The child asks for 2000 pixels, far more than the 500 maximum, so any measured height
        // below 2000 shows the cap at work.
        scroll.setMaxHeight(500);
        int width = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY);

        scroll.measure(width, MeasureSpec.makeMeasureSpec(800, MeasureSpec.AT_MOST));
        // Under an AT_MOST spec of 800, the height is capped at the 500 maximum.
        assertEquals(500, scroll.getMeasuredHeight());

        scroll.measure(width, MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        // An EXACTLY spec of 800 wins over the maximum, so the cap applies only under AT_MOST.
        assertEquals(800, scroll.getMeasuredHeight());
    }

    @Test
    public void rtImageViewGrowsWhilePressedAndTellsItsListener() {
        RtImageView image = new RtImageView(context);
        List<Boolean> heard = new ArrayList<>();
        // The listener records each press state in the order it arrives.
        image.setOnPressedChangeListener((view, pressed) -> heard.add(pressed));

        image.setPressed(true);
        // Scales are floats and are compared within 1e-6.
        assertEquals(1.05f, image.getScaleX(), 1e-6f);
        assertEquals(1.05f, image.getScaleY(), 1e-6f);

        image.setPressed(false);
        assertEquals(1f, image.getScaleX(), 1e-6f);
        // The listener fires on release as well as on press, giving true then false.
        assertEquals(List.of(true, false), heard);
    }

    @Test
    public void cardDesktopInterceptsWhenItsListenerSaysSo() {
        CardDesktop desktop = new CardDesktop(context);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN object is reused for both calls, so the identity check below must
        // see that same instance twice.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        List<MotionEvent> asked = new ArrayList<>();
        boolean[] answer = {true};
        desktop.setInterceptTouchEventListener(ev -> {
            asked.add(ev);
            return answer[0];
        });

        // onInterceptTouchEvent returns whatever the listener answers, asking it on every call
        // rather than keeping the first answer.
        assertTrue(desktop.onInterceptTouchEvent(down));
        answer[0] = false;
        assertFalse(desktop.onInterceptTouchEvent(down));
        assertEquals(List.of(down, down), asked);
    }

    @Test
    public void renderViewDrawsThroughItsRendererAndRendererInvalidatesView() {
        RenderView view = new RenderView(context);
        List<Canvas> drawn = new ArrayList<>();
        RenderView.DefaultRenderer renderer = new RenderView.DefaultRenderer() {
            @Override
            public void draw(Canvas canvas) {
                drawn.add(canvas);
            }
        };
        view.setViewComponent(renderer);
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));

        view.draw(canvas);
        assertEquals(1, drawn.size());
        assertSame(canvas, drawn.get(0));

        // Resets Robolectric's flag so the next assertion proves that the renderer's own
        // invalidate reaches the view it was set on.
        shadowOf(view).clearWasInvalidated();
        renderer.invalidate();
        assertTrue(shadowOf(view).wasInvalidated());
    }
}
