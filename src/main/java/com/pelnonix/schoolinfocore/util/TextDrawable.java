package com.pelnonix.schoolinfocore.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import java.util.Locale;

/**
 * A round badge with a few letters in its middle, such as a user's initials:
 *
 * <pre>
 * TextDrawable.builder()
 *         .beginConfig().textColor(Color.WHITE).withBorder(2, Color.BLACK).toUpperCase().endConfig()
 *         .buildRound("ab", Color.BLUE);
 * </pre>
 *
 * Without width and height the badge fills whatever bounds it is given.
 */
public class TextDrawable extends ShapeDrawable {

    private final Paint textPaint;
    private final Paint borderPaint;
    private final String text;
    private final int width;
    private final int height;
    private final int borderThickness;

    private TextDrawable(Builder builder) {
        super(new OvalShape());

        width = builder.width;
        height = builder.height;
        borderThickness = builder.borderThickness;
        text = builder.toUpperCase ? builder.text.toUpperCase(Locale.getDefault()) : builder.text;

        getPaint().setColor(builder.color);

        textPaint = new Paint();
        textPaint.setColor(builder.textColor);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        textPaint.setTextAlign(Paint.Align.CENTER);

        borderPaint = new Paint();
        borderPaint.setColor(builder.borderColor);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();

        if (borderThickness > 0) {
            RectF rect = new RectF(bounds);
            rect.inset(borderThickness / 2f, borderThickness / 2f);
            canvas.drawOval(rect, borderPaint);
        }

        int count = canvas.save();
        canvas.translate(bounds.left, bounds.top);

        int drawWidth = width < 0 ? bounds.width() : width;
        int drawHeight = height < 0 ? bounds.height() : height;
        textPaint.setTextSize(Math.min(drawWidth, drawHeight) / 2f);
        // Centers the text on its visual middle, not its baseline.
        float textY = drawHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, drawWidth / 2f, textY, textPaint);

        canvas.restoreToCount(count);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /**
     * Configuration and shape in one: beginConfig() and endConfig() only mark the configuration
     * part of the chain.
     */
    public static class Builder {
        private String text = "";
        private int color = 0xFF9E9E9E;
        private int textColor = 0xFFFFFFFF;
        private int borderThickness = 0;
        private int borderColor = 0;
        private int width = -1;
        private int height = -1;
        private boolean toUpperCase = false;

        private Builder() {
        }

        public Builder beginConfig() {
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        /**
         * A ring of the given thickness, in pixels, drawn just inside the badge's edge.
         */
        public Builder withBorder(int thickness, int color) {
            this.borderThickness = thickness;
            this.borderColor = color;
            return this;
        }

        public Builder toUpperCase() {
            this.toUpperCase = true;
            return this;
        }

        /**
         * Intrinsic width in pixels.
         */
        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public TextDrawable buildRound(String text, int color) {
            this.text = text == null ? "" : text;
            this.color = color;
            return new TextDrawable(this);
        }

        /**
         * The round badge drawn on a transparent size x size bitmap, for places that take bitmaps,
         * such as a notification's large icon.
         */
        public Bitmap buildRoundBitmap(String text, int color, int size) {
            width = size;
            height = size;
            TextDrawable drawable = buildRound(text, color);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, size, size);
            drawable.draw(canvas);
            return bitmap;
        }
    }
}
