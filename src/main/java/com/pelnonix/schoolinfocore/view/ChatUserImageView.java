/*
 * Circular avatar for chat users that picks one of three looks in bind. It loads a remote image
 * through Glide when a URL is given. Without a URL it draws a round letter icon from the initials,
 * or from the name's first letter. With neither, it shows a tinted generic account icon.
 * showSelectedView swaps in a check mark on a tinted circle, and the selected flag stops late
 * Glide callbacks from overwriting it. A failed remote load falls back to the letter icon.
 */
package com.pelnonix.schoolinfocore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.TextDrawable;
import com.pelnonix.schoolinfocore.util.UrlUtils;

@SuppressLint("AppCompatCustomView")
public class ChatUserImageView extends ImageView {
    private String imageUrl;
    private String initials;

    /**
     * Set by showSelectedView and cleared by bind; the Glide listener reads it at callback time.
     */
    private boolean selected;

    public ChatUserImageView(@NonNull Context context) {
        super(context);
    }

    public ChatUserImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatUserImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(String imageUrl, String name, String initials) {
        selected = false;

        this.imageUrl = imageUrl;
        this.initials = initials;

        // Example: null initials with the name "Room 4" gives "R". An empty name leaves initials
        // empty, which leads to the generic icon when there is also no URL.
        if (StringUtils.isNullOrEmpty(this.initials) && !StringUtils.isNullOrEmpty(name)) {
            this.initials = name.substring(0, 1);
        }

        if (StringUtils.isNullOrEmpty(imageUrl)) {
            // Cancels any Glide request still pending on this view, so an earlier URL cannot land
            // after the local icon is drawn.
            recycleImage();

            if (StringUtils.isNullOrEmpty(this.initials)) {
                loadGenericImage();
            } else {
                generateIcon();
            }
        } else {
            loadImage();
        }
    }

    public void showSelectedView() {
        selected = true;

        Drawable checkDrawable = ContextCompat.getDrawable(getContext(), R.drawable.circle_background);
        ImageUtils.setColorFilter(checkDrawable, ContextCompat.getColor(getContext(), R.color.chat_toolbar_icon_tint));
        setBackground(checkDrawable);
        // CENTER_INSIDE centers the check glyph and never scales it up over the circle background.
        setScaleType(ScaleType.CENTER_INSIDE);
        setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.baseline_check_white_24));
    }

    private void loadImage() {
        // Removes a background left by showSelectedView, since the loaded image is circle-cropped
        // on its own.
        setBackground(null);

        GlideUrl url = new GlideUrl(UrlUtils.getFileResourceUrl(imageUrl));
        GlideApp
                .with(this)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false)
                .priority(Priority.IMMEDIATE)
                .dontAnimate()
                .placeholder(R.drawable.progress_animation)
                .circleCrop()
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure the letter icon replaces the placeholder unless the view has
                        // since been selected. Returning true stops Glide from applying its own
                        // error drawable to the target.
                        if (!selected) {
                            generateIcon();
                        }

                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning true while selected tells Glide the resource is handled, so it
                        // is not set on the view and the check mark stays. Otherwise Glide sets
                        // the image as usual.
                        return selected;
                    }
                })
                .into(this);
    }

    private void loadGenericImage() {
        setBackground(null);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.baseline_account_circle_white_48);
        ImageUtils.setColorFilter(drawable, AppThemeService_.getInstance_(getContext()).getChatMainBackgroundColor());

        setImageDrawable(drawable);
    }

    private void generateIcon() {
        setBackground(null);
        AppThemeService appThemeService = AppThemeService_.getInstance_(getContext());
        // The letter and a border of 1 dp, converted to pixels for this screen, use the chat main
        // background color over a circle filled with the chat text color.
        TextDrawable d = TextDrawable.builder()
                .beginConfig()
                .textColor(appThemeService.getChatMainBackgroundColor())
                .withBorder(DisplayUtils.dpToPx(1, getContext()), appThemeService.getChatMainBackgroundColor())
                .toUpperCase()
                .endConfig()
                .buildRound(initials, appThemeService.getChatTextColor());

        setImageDrawable(d);
    }

    /**
     * Clears any Glide request on this view; bind calls it before drawing a local icon.
     */
    public void recycleImage() {
        GlideApp.with(getContext()).clear(this);
    }
}
