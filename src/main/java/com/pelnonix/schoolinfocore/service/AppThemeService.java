/*
 * Applies the current organization's visual theme to Android views: backgrounds, text colors,
 * margins, shadows, the status bar, login widgets, search views, menu icons and the app background
 * image. Every styling method reads its colors through getCurrentAppTheme, so an override theme
 * set with setOverrideAppTheme replaces the organization's theme for all later calls. Content
 * cards go through setTheme, which chooses a shadow or plain layout and then calls
 * setContentBackground and setTextColor. Backgrounds are built as GradientDrawable objects in the
 * private setBackground. The chat colors are computed once and cached in static fields until
 * clearChatColors resets them.
 */
package com.pelnonix.schoolinfocore.service;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * There is one shared instance, so the override theme set on it affects every caller.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AppThemeService {
    
    @RootContext
    protected Context context;
    
    @Bean
    protected OrganizationManager organizationManager;
    /**
     * When non-null, this theme takes precedence over the organization's theme in
     * getCurrentAppTheme.
     */
    private AppTheme overrideAppTheme;
    
    /**
     * These caches are static and filled lazily by the chat getters, so they persist across calls,
     * including a setOverrideAppTheme call, until clearChatColors runs.
     */
    private static Integer chatTextColor;
    private static Integer chatMainBackgroundColor;
    private static Integer chatSecondaryBackgroundColor;
    
    /**
     * Resetting to null makes the next call to each chat getter recompute its color from the
     * current theme.
     */
    public static void clearChatColors() {
        chatTextColor = null;
        chatMainBackgroundColor = null;
        chatSecondaryBackgroundColor = null;
    }
    
    /**
     * Both chat colors are derived from the navbar pair: the background takes one color of the
     * pair via chooseTheDarkerColor and the text takes the other via chooseTheLighterColor.
     */
    private int calculateChatBackgroundColor() {
        return DisplayUtils.chooseTheDarkerColor(getCurrentAppTheme().getNavbarColor(), getCurrentAppTheme().getNavbarTextColor());
    }
    
    private int calculateChatTextColor() {
        return DisplayUtils.chooseTheLighterColor(getCurrentAppTheme().getNavbarColor(), getCurrentAppTheme().getNavbarTextColor());
    }
    
    public int getChatMainBackgroundColor() {
        if(chatMainBackgroundColor != null)
            return chatMainBackgroundColor;
    
        chatMainBackgroundColor = calculateChatBackgroundColor();
        return chatMainBackgroundColor;
    }
    
    /**
     * The secondary color is derived from a fresh calculateChatBackgroundColor result, not from
     * the cached main color. A light base is darkened by factor 0.9, and a dark base is lightened
     * by 0.2, so the result stays distinguishable from the main background.
     */
    public int getChatSecondaryBackgroundColor() {
        if(chatSecondaryBackgroundColor != null)
            return chatSecondaryBackgroundColor;
    
        int chatBackgroundColor = calculateChatBackgroundColor();
    
        if(DisplayUtils.isLightColor(chatBackgroundColor)) {
            chatSecondaryBackgroundColor = DisplayUtils.darkenColor(chatBackgroundColor, 0.9f);
        } else {
            chatSecondaryBackgroundColor = DisplayUtils.lightenColor(chatBackgroundColor, 0.2f);
        }
        
        return chatSecondaryBackgroundColor;
    }
    
    public int getChatTextColor() {
        if(chatTextColor != null)
            return chatTextColor;
    
        chatTextColor = calculateChatTextColor();
        return chatTextColor;
    }
    
    public void setOverrideAppTheme(AppTheme theme) {
        this.overrideAppTheme = theme;
    }
    
    /**
     * Callers never see a null theme from the override path; any null comes from
     * organizationManager.getAppTheme.
     */
    public AppTheme getCurrentAppTheme() {
        return overrideAppTheme != null ? overrideAppTheme : organizationManager.getAppTheme();
    }
    
    public void setTheme(View view) {
        setTheme(view, true, true);
    }
    
    /**
     * A SiaShadowLayout is styled through its first child with an optional drawn shadow. Any other
     * view is styled directly.
     */
    public void setTheme(View view, boolean setTextColor, boolean setPadding) {
        if(view == null)
            return;
        
        if(view instanceof SiaShadowLayout) {
            setThemeForViewWithShadow((SiaShadowLayout) view, setTextColor, setPadding);
        } else {
            setThemeForView(view, setTextColor, setPadding);
        }
    }
    
    /**
     * The content background gets both the border stroke and the corner radius. A fixed 5 dp inner
     * padding is applied, and the outer margins use the theme's content padding.
     */
    private void setThemeForView(View view, boolean setTextColor, boolean setPadding) {
        if(view == null)
            return;
        
        AppTheme appTheme = getCurrentAppTheme();
        setContentBackground(view, true, true);
        
        if(setPadding) {
            int defaultPadding = DisplayUtils.dpToPx(5, context);
            view.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        }
        
        ViewGroup.MarginLayoutParams paramsOuter;
        // The layout params must be MarginLayoutParams or null. Any other type throws a
        // ClassCastException here.
        paramsOuter = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (paramsOuter != null) {
            int contentOuterDistance = DisplayUtils.dpToPx(appTheme.getContentPadding(), context);
            paramsOuter.setMargins(contentOuterDistance, contentOuterDistance, contentOuterDistance, contentOuterDistance);
        }
        
        if(setTextColor)
            setTextColor(view);
    }
    
    private void setThemeForViewWithShadow(SiaShadowLayout view, boolean setTextColor, boolean setPadding) {
        if(view == null)
            return;
        
        AppTheme appTheme = getCurrentAppTheme();
        // The shadow layout must have a child at index 0. That child gets the background, padding
        // and text colors, while the wrapper gets the shadow.
        View contentView = view.getChildAt(0);
        setContentBackground(contentView, true, true);
        
        if(setPadding) {
            int defaultPadding = DisplayUtils.dpToPx(5, context);
            contentView.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        }
        
        // A shadow is drawn only when a shadow color is configured; otherwise plain margins are used
        if(appTheme.getShadowColor() != null) {
            // For example, a corner radius of 8 dp becomes 8 times the display density in pixels,
            // and the shadow layout uses that value.
            int cornerRadius = DisplayUtils.dpToPx(appTheme.getCornerRadius(), context);
            
            view.setCornerRadius(cornerRadius);
            
            // Done on post so that the background drawable is already initialized
            view.post(() -> {
                Drawable shadowDrawable = view.getBackground();
                if(shadowDrawable != null) {
                    ImageUtils.setColorFilter(shadowDrawable, appTheme.getShadowColor());
                }
            });
    
            // With a shadow, the content distance becomes shadow padding inside the wrapper
            // instead of outer margins.
            int contentOuterDistance = DisplayUtils.dpToPx(appTheme.getContentPadding(), context);
            view.setShadowPadding(contentOuterDistance);
        } else {
            ViewGroup.MarginLayoutParams paramsOuter;
            paramsOuter = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (paramsOuter != null) {
                int contentOuterDistance = DisplayUtils.dpToPx(appTheme.getContentPadding(), context);
                paramsOuter.setMargins(contentOuterDistance, contentOuterDistance, contentOuterDistance, contentOuterDistance);
            }
        }
    
        if(setTextColor)
            setTextColor(contentView);
    }
    
    /**
     * The view's background is replaced by the theme's selectableItemBackground resource. The
     * resource id defaults to 0 when the attribute is not resolved.
     */
    public void addRippleEffect(View view) {
        if(view == null)
            return;
        
        int[] attrs = {R.attr.selectableItemBackground};
        TypedArray typedArray = context.obtainStyledAttributes(attrs);
        int backgroundResource = typedArray.getResourceId(0, 0);
        view.setBackgroundResource(backgroundResource);
        // The TypedArray must be recycled after its value is read.
        typedArray.recycle();
    }
    
    /**
     * The floating button uses the cached chat colors, so it matches the chat screens.
     */
    public void setThemeForFloatingButton(FloatingActionButton fab) {
        if(fab == null) {
            return;
        }
    
        fab.setBackgroundTintList(ColorStateList.valueOf(getChatMainBackgroundColor()));
        fab.setColorFilter(getChatTextColor());
    }
    
    public void setThemeForLoading(MaterialProgressBar spinner) {
        if(spinner == null)
            return;
        
        // The bar is switched to indeterminate mode before its indeterminate drawable is read, so
        // the tint lands on the drawable that is shown.
        spinner.setIndeterminate(true);
        Drawable indeterminateDrawable = spinner.getIndeterminateDrawable();
        if(indeterminateDrawable == null)
            return;

        ImageUtils.setColorFilter(indeterminateDrawable, getCurrentAppTheme().getNavbarTextColor());
    }
    
    public void setThemeForSearchView(SearchView searchView) {
        if(searchView == null)
            return;

        // Only the search plate background is cleared. Text and icon colors are left to
        // setSearchViewColor.
        View searchPlate = searchView.findViewById(R.id.search_plate);
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setSearchViewColor(SearchView searchView, int color) {
        if (searchView == null) return;

        // Turning off iconified-by-default keeps the field expanded, so the text and icons colored
        // below are visible.
        searchView.setIconifiedByDefault(false);

        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        AppCompatImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);
        AppCompatImageView closeIcon = searchView.findViewById(R.id.search_close_btn);

        // The hint and the search icon use the given color at 60 percent alpha, while the typed
        // text and the close icon use it at full strength.
        int secondaryColor = DisplayUtils.adjustAlpha(color, 0.6f);

        // Set text color and hint color
        if (searchEditText != null) {
            searchEditText.setTextColor(color);
            searchEditText.setHintTextColor(secondaryColor);
        }

        // Set search icon color
        if (searchIcon != null) {
            searchIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Set close icon color
        if (closeIcon != null) {
            closeIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
    
    /**
     * A light navbar color would hardly show on the light refresh circle, so the navbar text color
     * is used in that case. The layout must be non-null.
     */
    public void setRefreshLayoutTheme(SwipeRefreshLayout swipeRefreshLayout) {
        AppTheme theme = getCurrentAppTheme();
        if(DisplayUtils.isLightColor(theme.getNavbarColor())) {
            swipeRefreshLayout.setColorSchemeColors(theme.getNavbarTextColor());
        } else {
            swipeRefreshLayout.setColorSchemeColors(theme.getNavbarColor());
        }
    }
    
    public void setStatusBarColor(Activity activity) {
        // The status bar defaults to a darkened navbar color, so it sits visually above the
        // toolbar.
        setStatusBarColor(activity, Utils.darkenColor(getCurrentAppTheme().getNavbarColor()));
    }
    
    public void setStatusBarColor(Activity activity, int color) {
        // Below API 21 the status bar color cannot be set, so the call does nothing there.
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            if(window == null)
                return;

            // Drawing system bar backgrounds is enabled and translucency is cleared; both are
            // needed for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }
    
    
    /**
     * The dialog button's background shape is tinted with the navbar color, and its label uses the
     * navbar text color.
     */
    public void setLoginDialogButtonTheme(Button button) {
        AppTheme theme = getCurrentAppTheme();
        
        button.setAllCaps(false);
        Drawable background = ContextCompat.getDrawable(button.getContext(), R.drawable.login_dialog_button_background);
        ImageUtils.setColorFilter(background, theme.getNavbarColor());
        button.setBackground(background);
        button.setTextColor(theme.getNavbarTextColor());
    }

    public void setLoginButtonTheme(Button button) {
        setLoginButtonTheme(button, false);
    }
    
    /**
     * Both button variants tint their background drawable with the navbar text color. The primary
     * flag only chooses which drawable resource is used.
     */
    public void setLoginButtonTheme(Button button, boolean primaryAction) {
        button.setAllCaps(false);
        
        Drawable background;
    
        if(primaryAction) {
            background = ContextCompat.getDrawable(button.getContext(), R.drawable.login_primary_button_background);
        } else {
            background = ContextCompat.getDrawable(button.getContext(), R.drawable.login_secondary_button_background);
        }
        
        int textColor = getCurrentAppTheme().getNavbarTextColor();
        
        ImageUtils.setColorFilter(background, textColor);
        button.setBackground(background);
        
        button.setTextColor(textColor);
    }
    
    /**
     * The login colors are derived from the navbar color: the primary color is darkened by 0.9,
     * the light color is lightened by 0.15, and the separator is the navbar text color at half
     * alpha.
     */
    public int getLoginPrimaryColor() {
        return DisplayUtils.darkenColor(getCurrentAppTheme().getNavbarColor(), 0.9f);
    }
    
    public int getLoginLightColor() {
        return DisplayUtils.lightenColor(getCurrentAppTheme().getNavbarColor(), 0.15f);
    }
    
    public int getLoginSeparatorColor() {
        return DisplayUtils.adjustAlpha(getCurrentAppTheme().getNavbarTextColor(), 0.5f);
    }
    
    /**
     * The edit text gets a flat background in the login primary color. Its hint is the navbar text
     * color at 70 percent alpha.
     */
    public void setLoginEditText(EditText editText) {
        int backgroundColor = getLoginPrimaryColor();
        editText.setBackground(new ColorDrawable(backgroundColor));
        
        int textColor = getCurrentAppTheme().getNavbarTextColor();
        editText.setTextColor(textColor);
        editText.setHintTextColor(DisplayUtils.adjustAlpha(textColor, 0.7f));
    }
    
    public void setLoginSpinnerTheme(AppCompatSpinner spinner) {
        spinner.setBackground(new ColorDrawable(getLoginPrimaryColor()));
    }
    
    public void setLoginSpinnerLabelTheme(TextView textView) {
        textView.setTextColor(getCurrentAppTheme().getNavbarTextColor());
    }
    
    public void setLoginSecondaryButton(Button button) {
        button.setAllCaps(false);
        button.setTextColor(getCurrentAppTheme().getNavbarTextColor());
    }


    /**
     * The second content color is used only when the theme enables a gradient. Otherwise the
     * background is a solid fill.
     */
    public void setContentBackground(View view, boolean applyShadow, boolean applyCornerRadius) {
        if(view == null)
            return;
        
        AppTheme theme = getCurrentAppTheme();
        Integer endColor = theme.isGradientContentBackground() ? theme.getContentBackgroundColor2() : null;
        setBackground(view, theme.getContentBackgroundColor(), endColor, applyShadow, applyCornerRadius);
    }
    
    public void setAppBackground(View view) {
        if(view == null)
            return;
        
        AppTheme theme = getCurrentAppTheme();
        Integer endColor = theme.isGradientAppBackground() ? theme.getAppBackgroundColor2() : null;
        setBackground(view, theme.getAppBackgroundColor(), endColor, false, false);
    }
    
    public void setAppBackgroundImage(ImageView imageView) {
        setAppBackgroundImage(imageView, null);
    }
    
    /**
     * The background URL comes from the app settings, not from the theme. The theme only decides
     * the scale type once the image arrives.
     */
    public void setAppBackgroundImage(final ImageView imageView, Runnable backgroundImageLoaded) {
        final AppTheme theme = getCurrentAppTheme();
        final String backgroundUrl = UrlUtils.getFileResourceUrl(organizationManager.getAppSettings().getImages().getBackground());
    
        // When no background image is configured, the image view and the callback are both left
        // untouched.
        if(StringUtils.isNullOrEmpty(backgroundUrl))
            return;
        
        GlideApp.with(context)
                .load(backgroundUrl)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false)
                .priority(Priority.HIGH)
                .dontAnimate()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets the failure continue to the target's normal error
                        // handling.
                        return false;
                    }
    
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The scale type change and the callback are posted to the image view, so
                        // they run on its UI queue after Glide's delivery.
                        imageView.post(() -> {
                            imageView.setScaleType(theme.isFillBackground() ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER_INSIDE);
                            
                            if(backgroundImageLoaded != null) {
                                backgroundImageLoaded.run();
                            }
                        });
                        
                        // Returning false lets Glide still set the drawable into the image view.
                        return false;
                    }
                })
                .into(imageView);
    }
    
    public void setMenuBackground(View view) {
        if(view == null)
            return;
        
        AppTheme theme = getCurrentAppTheme();
        // When the menu background color is not set, the menu falls back to the navbar color.
        Integer startColor = theme.getMenuBackgroundColor() == null ? theme.getNavbarColor() : theme.getMenuBackgroundColor();
        Integer endColor = theme.isGradientMenuBackground() ? theme.getMenuBackgroundColor2() : null;
        
        setBackground(view, startColor, endColor, false, false);
    }
    
    public void setNavbarBackground(View view) {
        if(view == null)
            return;
        
        AppTheme theme = getCurrentAppTheme();
        setBackground(view, theme.getNavbarColor(), null, false, false);
    }

    public void setBottomBarBackground(View view) {
        if(view == null)
            return;

        AppTheme theme = getCurrentAppTheme();
        setBackground(view, theme.getBottomBarColor(), null, false, false);
    }

    /**
     * A pair of colors gives a top-to-bottom linear gradient, a single color gives a solid fill,
     * and no color gives an empty drawable with no fill.
     */
    private void setBackground(View view, Integer color, Integer endColor, boolean applyShadow, boolean applyCornerRadius) {
        if(view == null)
            return;
        
        AppTheme theme = getCurrentAppTheme();
        GradientDrawable gradientDrawable;

        if (color != null && endColor != null) {
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {color, endColor});
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        } else if (color != null) {
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(color);
        } else {
            gradientDrawable = new GradientDrawable();
        }

        // The corner radius and border size are converted from dp using the current theme.
        if (applyCornerRadius) {
            gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(theme.getCornerRadius(), context));
        }

        // Despite the parameter name, this adds a border stroke with the theme's border width and
        // color, not a shadow.
        if (applyShadow) {
            gradientDrawable.setStroke(DisplayUtils.dpToPx(theme.getBorderWidth(), context), theme.getBorderColor());
        }

        setBackground(view, gradientDrawable);
    }
    
    private void setBackground(View view, Drawable drawable) {
        if(view == null)
            return;
    
        view.setBackground(drawable);
    }

    /**
     * Styling walks the view tree. Buttons get the button color, other text views get the text
     * color, and nested groups are visited recursively.
     */
    public void setTextColor(View view) {
        if(view == null)
            return;
        
        AppTheme theme = getCurrentAppTheme();
        int textColor = theme.getTextColor();
        int buttonColor = theme.getButtonColor();
        
        // Button is tested before TextView because Button is a TextView subclass and would
        // otherwise get the plain text color.
        if(view instanceof Button) {
            ((Button)view).setTextColor(buttonColor);
            return;
        } else if(view instanceof TextView) {
            ((TextView)view).setTextColor(textColor);
            return;
        }
        
        ViewGroup viewGroup = null;
        if(view instanceof ViewGroup) {
            viewGroup = (ViewGroup)view;
        }
        
        if(viewGroup == null)
            return;
        
        int childCount = viewGroup.getChildCount();
        
        // Children are checked in the same Button-before-TextView order. A ViewGroup child
        // recurses through this method.
        for(int i = 0; i < childCount; i++) {
            View childView = viewGroup.getChildAt(i);
            
            if(childView instanceof ViewGroup) {
                setTextColor(childView);
            } else if(childView instanceof Button) {
                ((Button) childView).setTextColor(buttonColor);
            } else if(childView instanceof TextView) {
                // Badge views keep their own text color
                TextView textView = (TextView) childView;
                // The badge id is only checked for children here. A badge view passed directly at
                // the top level would still be recolored.
                if(textView.getId() != R.id.badgeView)
                    textView.setTextColor(textColor);
            }
        }
    }
    
    public void setToolbarMenuIcons(Menu menu) {
        AppTheme theme = getCurrentAppTheme();
    
        for(int i = 0; i < menu.size(); i++){
            Drawable drawable = menu.getItem(i).getIcon();
        
            if(drawable != null){
                // Mutating first gives this icon its own drawable state, so the tint does not
                // spread to other users of the same resource.
                drawable.mutate();
                ImageUtils.setColorFilter(drawable, theme.getNavbarTextColor());
            }
        }
    }
}
