/*
 * Draws a horizontal divider under each child that the RecyclerView currently lays out, using a
 * line drawable tinted with the color passed to the constructor. The divider spans the parent's
 * width inside its left and right padding. It is drawn over the children after they are drawn.
 */
package com.pelnonix.schoolinfocore.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.util.ImageUtils;

import org.jetbrains.annotations.NotNull;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public SimpleDividerItemDecoration(Context context, int color) {
        // The drawable lookup can return null, so the tint is applied only when a drawable came
        // back.
        divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
        if (divider != null) {
            ImageUtils.setColorFilter(divider, color);
        }
    }

    @Override
    public void onDrawOver(@NotNull Canvas c, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
        // With no drawable, nothing is drawn and the decoration adds nothing.
        if (divider == null) return;

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height. This class does not reserve that space, so the divider
            // can overlap whatever lies under the margin.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
