package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container that draws a soft shadow around its content, which is its first child. AppThemeService
 * sets the corner radius and the shadow padding and then tints the shadow, which is drawn in
 * black so that any tint keeps its fall-off. Until a shadow padding is set the layout draws no
 * shadow and its background is left alone.
 */
public class SiaShadowLayout extends FrameLayout {

    /**
     * Opacity of the untinted shadow at its core.
     */
    private static final int SHADOW_ALPHA = 0x66;

    private int cornerRadius;
    private int shadowPadding;

    public SiaShadowLayout(Context context) {
        super(context);
    }

    public SiaShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SiaShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * In pixels; rounds the corners of the shadow to match the content's rounded background.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        updateShadow(getWidth(), getHeight());
    }

    /**
     * In pixels. The content is inset by this much on every side and the shadow fills the inset.
     */
    public void setShadowPadding(int shadowPadding) {
        this.shadowPadding = shadowPadding;
        setPadding(shadowPadding, shadowPadding, shadowPadding, shadowPadding);
        updateShadow(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shadow bitmap is drawn for the exact size, so it is redrawn whenever the size
        // changes.
        updateShadow(w, h);
    }

    private void updateShadow(int width, int height) {
        if (shadowPadding <= 0 || width <= 0 || height <= 0) {
            return;
        }

        // Keeps a tint that was already applied to the previous shadow.
        android.graphics.ColorFilter colorFilter = getBackground() != null ? getBackground().getColorFilter() : null;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The blur spreads over half the padding and the shape is pushed down by a quarter of it,
        // so the shadow is stronger below the content than above it.
        float blurRadius = shadowPadding / 2f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(SHADOW_ALPHA, 0, 0, 0));
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));

        RectF shadowRect = new RectF(
                blurRadius,
                blurRadius + shadowPadding / 4f,
                width - blurRadius,
                height - blurRadius + shadowPadding / 4f);
        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, paint);

        BitmapDrawable shadow = new BitmapDrawable(getResources(), bitmap);
        if (colorFilter != null) {
            shadow.setColorFilter(colorFilter);
        }
        setBackground(shadow);
    }
}
