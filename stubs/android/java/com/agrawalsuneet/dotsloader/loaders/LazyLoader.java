/*
 * Stand-in for dotsloader's LazyLoader (com.agrawalsuneet.dotsloader), which no registry here
 * serves: three dots in a row in the colours that it is given, without the animation.
 */
package com.agrawalsuneet.dotsloader.loaders;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LazyLoader extends LinearLayout {
    private final int[] dotColors = {0xFF808080, 0xFF808080, 0xFF808080};

    public LazyLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        initView();
    }

    public void setFirstDotColor(int color) {
        dotColors[0] = color;
    }

    public void setSecondDotColor(int color) {
        dotColors[1] = color;
    }

    public void setThirdDotColor(int color) {
        dotColors[2] = color;
    }

    public void initView() {
        removeAllViews();
        // Fixed 8dp dots and margins: colour, size and spacing attributes in the layout are
        // ignored, unlike the library's view, which reads them.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int color : dotColors) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(color);
            dot.setBackground(shape);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 4, 0, size / 4, 0);
            addView(dot, params);
        }
    }
}
