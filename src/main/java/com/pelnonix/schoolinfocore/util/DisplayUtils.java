package com.pelnonix.schoolinfocore.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {

    /**
     * Images in chat bubbles take at most this share of the shorter screen side.
     */
    private static final float CHAT_IMAGE_SCREEN_RATIO = 0.6f;

    /**
     * Header images are shown at a 2:1 width to height ratio, but never taller than this share of
     * the screen height.
     */
    private static final float HEADER_IMAGE_ASPECT_RATIO = 2f;
    private static final float HEADER_IMAGE_MAX_SCREEN_HEIGHT_RATIO = 0.4f;

    /**
     * Rounded to the nearest pixel; 10dp at density 2.0 gives 20px.
     */
    public static int dpToPx(float dp, Context context) {
        DisplayMetrics metrics = context != null
                ? context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    /**
     * Width of the display in pixels, for the current orientation.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Height for the full-width header images: half the screen width, capped at 40% of the
     * screen height. A 1080x1920 screen gives 540.
     */
    public static int getHeaderImageHeight() {
        int height = Math.round(getScreenWidth() / HEADER_IMAGE_ASPECT_RATIO);
        int maxHeight = Math.round(getScreenHeight() * HEADER_IMAGE_MAX_SCREEN_HEIGHT_RATIO);
        return Math.min(height, maxHeight);
    }

    /**
     * Longest side, in pixels, of an image shown in a chat message. A 1080x1920 screen gives 648.
     */
    public static int getChatAttachmentImageMaxSize() {
        return Math.round(Math.min(getScreenWidth(), getScreenHeight()) * CHAT_IMAGE_SCREEN_RATIO);
    }

    /**
     * Scales the color's alpha by factor; 0.5 turns an opaque color half transparent.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(clamp(alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Multiplies the brightness by factor, so 0.9 gives a color 10% darker. Alpha is kept.
     */
    public static int darkenColor(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.max(0f, Math.min(1f, hsv[2] * factor));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Moves each channel the given share of the way to white; 0.15 on black gives #262626.
     * Alpha is kept.
     */
    public static int lightenColor(int color, float amount) {
        int red = Math.round(Color.red(color) + (255 - Color.red(color)) * amount);
        int green = Math.round(Color.green(color) + (255 - Color.green(color)) * amount);
        int blue = Math.round(Color.blue(color) + (255 - Color.blue(color)) * amount);
        return Color.argb(Color.alpha(color), clamp(red), clamp(green), clamp(blue));
    }

    /**
     * A color is light when its perceived brightness (ITU-R BT.601 weights) is above the middle.
     */
    public static boolean isLightColor(int color) {
        return getBrightness(color) > 0.5;
    }

    /**
     * On equal brightness the first color is returned.
     */
    public static int chooseTheDarkerColor(int firstColor, int secondColor) {
        return getBrightness(secondColor) < getBrightness(firstColor) ? secondColor : firstColor;
    }

    public static int chooseTheLighterColor(int firstColor, int secondColor) {
        return getBrightness(secondColor) > getBrightness(firstColor) ? secondColor : firstColor;
    }

    /**
     * The average color of the bitmap, found by scaling it down to a single pixel. A missing or
     * recycled bitmap gives defaultColor.
     */
    public static int getDominantColor(Bitmap bitmap, int defaultColor) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return defaultColor;
        }
        try {
            Bitmap pixel = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
            int color = pixel.getPixel(0, 0);
            if (pixel != bitmap) {
                pixel.recycle();
            }
            return color;
        } catch (Exception e) {
            return defaultColor;
        }
    }

    private static double getBrightness(int color) {
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255d;
    }

    private static int clamp(int channel) {
        return Math.max(0, Math.min(255, channel));
    }
}
