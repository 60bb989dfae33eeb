/*
 * A single-line text view that scrolls its text sideways with a linear Scroller at `scrollSpeed`
 * pixels per second, fading in each time a scroll starts. startScroll measures the text and
 * scrolls only when it is wider than the screen; otherwise it centres the text. computeScroll
 * restarts the scroll whenever the Scroller finishes, unless stopScroll has run. stopScroll hides
 * the view and resets it to first-loop state. startScroll uses getWidth, so it gives sensible
 * positions only after layout.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelnonix.schoolinfocore.util.DisplayUtils;

/**
 * Can be used instead of TextView if marquee is desired with custom speed
 *
 */
public class ScrollTextView extends androidx.appcompat.widget.AppCompatTextView {

    private Scroller scroller;
    private boolean firstLoop = true;
    /**
     * A restart from computeScroll happens only while this is false, and only a started scroll
     * sets it false.
     */
    private boolean stopped = true;
    private static final int FADE_DURATION = 300;
    private float scrollSpeed = 250;

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setScrollSpeed(float scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    public ScrollTextView(Context context) {
        this(context, null);
        init();
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
        init();
    }

    private void init() {
        setSingleLine();
        setEllipsize(null);
        // Kept invisible until startScroll fades it in.
        setVisibility(View.INVISIBLE);
    }

    public void startScroll() {
        // Set first so the short-text branch leaves no restart pending.
        stopped = true;
        // A negative scroll offset shifts the text right: on a 400 px view the first loop starts
        // at -200, with the text beginning mid-view, and later loops start at -400, entering from
        // the right edge.
        int xPos = (int) ((firstLoop ? -0.5F : -1.0F) * getWidth());
        if (getTextWith() > DisplayUtils.getScreenWidth()) {
            if (firstLoop) {
                StringBuilder spaceText = new StringBuilder();
                // On the first loop only, the text is replaced by ten copies with spacing, so a
                // single long loop passes many repetitions.
                for (int i = 0; i < 10; i++) {
                    spaceText.append(getText()).append("                              ");
                }
                setText(spaceText.toString());
            }
            setGravity(Gravity.START);
            setHorizontallyScrolling(true);
            scroller = new Scroller(getContext(), new LinearInterpolator());
            setScroller(scroller);
            // Distance is text width plus half the view, minus the view's visible part. With text
            // 3000 px, view 400 px and a first-loop start of -200, this gives
            // 3000+200-(400-200)=3000 px; at 250 px/s the duration is 12000 ms.
            int scrollingLen = calculateScrollingLength() - (getWidth() + xPos);
            int duration = (int) (scrollingLen * 1000f / scrollSpeed);
            scroller.startScroll(xPos, 0, scrollingLen, 0, duration);
            stopped = false;
        } else {
            setGravity(Gravity.CENTER);
        }

        setAlpha(0);
        invalidate();
        setVisibility(View.VISIBLE);
        animate().setDuration(FADE_DURATION).setInterpolator(new AccelerateInterpolator()).alpha(1).start();
    }

    private int calculateScrollingLength() {
        // Text width plus half the view width.
        return getTextWith() + getWidth() / 2;
    }

    private int getTextWith() {
        Rect rect = new Rect();
        // Measures the current text's pixel bounds with this view's paint, so on the first loop it
        // sees the repeated text.
        TextPaint paint = getPaint();
        String str = getText().toString();
        paint.getTextBounds(str, 0, str.length(), rect);
        return rect.width();
    }

    public void stopScroll() {
        // Does nothing if no scroll is running.
        if (scroller == null || stopped) {
            return;
        }
        stopped = true;
        setVisibility(INVISIBLE);
        setAlpha(0);
        scroller.abortAnimation();
        setScroller(null);
        scroller = null;
        firstLoop = true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller != null && scroller.isFinished()) {
            // Marks later loops as non-first so the restart begins at the right edge.
            firstLoop = false;
            if (!stopped) {
                stopScroll();
                // stopScroll has just reset firstLoop to true, so it is cleared again before
                // restarting; this keeps the text from being repeated again.
                firstLoop = false;
                startScroll();
            }
        }
    }

}
