/*
 * Stores theme values as received, with colors as text, and turns a color into an Android ARGB int
 * only when its getter runs, parsing again on each call. Required colors go through toColor, which
 * tries this theme's text and then the matching DEFAULT_THEME text. Optional colors go through
 * toColorOrNull alone. Sizes, counts and flags have no fallback and return the stored value.
 * DEFAULT_THEME is built once at class load by createDefaultTheme, which writes the private fields
 * directly because there are no setters.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import android.graphics.Color;
import com.pelnonix.schoolinfocore.util.StringUtils;

/**
 * Colors, sizes and layout switches of an organization's app. Colors travel as "#RRGGBB" or
 * "#AARRGGBB" text; sizes are in dp. A color getter that returns int falls back to the default
 * theme's color when the color is missing, and one that returns Integer gives null, meaning the
 * feature it colors is off.
 */
public class AppTheme {
    /**
     * Built during class initialization. createDefaultTheme reads no other static field, so its
     * result does not depend on the order of the static declarations.
     */
    private static final AppTheme DEFAULT_THEME = createDefaultTheme();
    private String navbarColor;
    private String navbarTextColor;
    private String textColor;
    private String buttonColor;
    private String appBackgroundColor;
    private String appBackgroundColor2;
    /**
     * Setting a gradient flag to true does not supply the second color: getAppBackgroundColor2
     * still returns null when appBackgroundColor2 is unset.
     */
    private boolean gradientAppBackground;
    private boolean fillBackground;
    private String contentBackgroundColor;
    private String contentBackgroundColor2;
    private boolean gradientContentBackground;
    /**
     * Returned as stored with no default fallback. An unset value is therefore 0 here, even though
     * the default theme uses 8 for padding and 4 for the corner radius.
     */
    private int contentPadding;
    private int cornerRadius;
    private int borderWidth;
    private String borderColor;
    private String shadowColor;
    private String listSeparatorColor;
    private String menuBackgroundColor;
    private String menuBackgroundColor2;
    private boolean gradientMenuBackground;
    private String menuTextColor;
    private String menuTintColor;
    private String menuItemIconBackgroundColor;
    private String menuButtonBorderColor;
    private int menuItemHeight;
    private boolean useGridMenu;
    private boolean useVerticalGridMenu;
    /**
     * Unset grid counts read as 0 from their getters. The default theme's 3 columns and 4 rows
     * apply only to the default instance itself.
     */
    private int gridMenuColumns;
    private int gridMenuRows;
    private int gridMenuSpacing;
    private String gridMenuIndicatorColor;
    private String gridMenuItemIconColor;
    private String gridMenuItemBackgroundColor;
    private String gridMenuItemOutlineColor;
    private String bottomBarColor;
    private String bottomBarTintColor;
    private String dailyMessageTextColor;
    private String dailyMessageBackgroundColor;
    private String headerSliderArrowColor;
    private boolean collapseHeader;
    private boolean showSponsorOnHome;
    private String profileIcon;

    public boolean isGradientAppBackground() {
        return gradientAppBackground;
    }

    public boolean isFillBackground() {
        return fillBackground;
    }

    public boolean isGradientContentBackground() {
        return gradientContentBackground;
    }

    public int getContentPadding() {
        return contentPadding;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public boolean isGradientMenuBackground() {
        return gradientMenuBackground;
    }

    public int getMenuItemHeight() {
        return menuItemHeight;
    }

    public boolean isUseGridMenu() {
        return useGridMenu;
    }

    public boolean isUseVerticalGridMenu() {
        return useVerticalGridMenu;
    }

    public int getGridMenuColumns() {
        return gridMenuColumns;
    }

    public int getGridMenuRows() {
        return gridMenuRows;
    }

    public int getGridMenuSpacing() {
        return gridMenuSpacing;
    }

    public boolean isCollapseHeader() {
        return collapseHeader;
    }

    public boolean isShowSponsorOnHome() {
        return showSponsorOnHome;
    }

    public String getProfileIcon() {
        return profileIcon;
    }

    /**
     * The theme used when no settings are loaded or they carry none. The same instance is returned
     * on every call; it has no setters.
     */
    public static AppTheme getDefaultTheme() {
        // All callers share this instance. Its fields are private and only createDefaultTheme
        // writes them, so its values stay as set there.
        return DEFAULT_THEME;
    }

    /**
     * Fields left out here stay null, 0 or false. On the default theme, every Integer color getter
     * therefore returns null and every flag is false.
     */
    private static AppTheme createDefaultTheme() {
        AppTheme theme = new AppTheme();
        theme.navbarColor = "#1565C0";
        theme.navbarTextColor = "#FFFFFF";
        theme.textColor = "#212121";
        theme.buttonColor = "#1565C0";
        theme.appBackgroundColor = "#EEEEEE";
        theme.contentBackgroundColor = "#FFFFFF";
        theme.contentPadding = 8;
        theme.cornerRadius = 4;
        theme.borderColor = "#BDBDBD";
        theme.menuTextColor = "#FFFFFF";
        theme.menuTintColor = "#FFFFFF";
        theme.menuItemIconBackgroundColor = "#00000000";
        theme.gridMenuColumns = 3;
        theme.gridMenuRows = 4;
        theme.gridMenuSpacing = 8;
        theme.gridMenuIndicatorColor = "#1565C0";
        theme.gridMenuItemIconColor = "#1565C0";
        theme.bottomBarColor = "#FFFFFF";
        theme.bottomBarTintColor = "#1565C0";
        theme.dailyMessageTextColor = "#FFFFFF";
        theme.dailyMessageBackgroundColor = "#1565C0";
        theme.headerSliderArrowColor = "#FFFFFF";
        return theme;
    }

    public int getNavbarColor() {
        // Example: with navbarColor null, toColorOrNull gives null and the fallback "#1565C0" is
        // parsed. Six-digit text gets full alpha, giving 0xFF1565C0.
        return toColor(navbarColor, DEFAULT_THEME.navbarColor);
    }

    public int getNavbarTextColor() {
        return toColor(navbarTextColor, DEFAULT_THEME.navbarTextColor);
    }

    public int getTextColor() {
        return toColor(textColor, DEFAULT_THEME.textColor);
    }

    public int getButtonColor() {
        return toColor(buttonColor, DEFAULT_THEME.buttonColor);
    }

    public int getAppBackgroundColor() {
        return toColor(appBackgroundColor, DEFAULT_THEME.appBackgroundColor);
    }

    /**
     * There is no fallback: the default theme leaves this unset too, so unset or unreadable text
     * always gives null.
     */
    public Integer getAppBackgroundColor2() {
        return toColorOrNull(appBackgroundColor2);
    }

    public int getContentBackgroundColor() {
        return toColor(contentBackgroundColor, DEFAULT_THEME.contentBackgroundColor);
    }

    public Integer getContentBackgroundColor2() {
        return toColorOrNull(contentBackgroundColor2);
    }

    public int getBorderColor() {
        return toColor(borderColor, DEFAULT_THEME.borderColor);
    }

    public Integer getShadowColor() {
        return toColorOrNull(shadowColor);
    }

    public Integer getListSeparatorColor() {
        return toColorOrNull(listSeparatorColor);
    }

    public Integer getMenuBackgroundColor() {
        return toColorOrNull(menuBackgroundColor);
    }

    public Integer getMenuBackgroundColor2() {
        return toColorOrNull(menuBackgroundColor2);
    }

    public int getMenuTextColor() {
        return toColor(menuTextColor, DEFAULT_THEME.menuTextColor);
    }

    public int getMenuTintColor() {
        return toColor(menuTintColor, DEFAULT_THEME.menuTintColor);
    }

    public int getMenuItemIconBackgroundColor() {
        // The default "#00000000" parses to 0, which is fully transparent. Because 0 is a non-null
        // Integer, a theme sending that text keeps it instead of falling back.
        return toColor(menuItemIconBackgroundColor, DEFAULT_THEME.menuItemIconBackgroundColor);
    }

    public Integer getMenuButtonBorderColor() {
        return toColorOrNull(menuButtonBorderColor);
    }

    public int getGridMenuIndicatorColor() {
        return toColor(gridMenuIndicatorColor, DEFAULT_THEME.gridMenuIndicatorColor);
    }

    public int getGridMenuItemIconColor() {
        return toColor(gridMenuItemIconColor, DEFAULT_THEME.gridMenuItemIconColor);
    }

    public Integer getGridMenuItemBackgroundColor() {
        return toColorOrNull(gridMenuItemBackgroundColor);
    }

    public Integer getGridMenuItemOutlineColor() {
        return toColorOrNull(gridMenuItemOutlineColor);
    }

    public int getBottomBarColor() {
        return toColor(bottomBarColor, DEFAULT_THEME.bottomBarColor);
    }

    public int getBottomBarTintColor() {
        return toColor(bottomBarTintColor, DEFAULT_THEME.bottomBarTintColor);
    }

    public int getDailyMessageTextColor() {
        return toColor(dailyMessageTextColor, DEFAULT_THEME.dailyMessageTextColor);
    }

    public int getDailyMessageBackgroundColor() {
        return toColor(dailyMessageBackgroundColor, DEFAULT_THEME.dailyMessageBackgroundColor);
    }

    public int getHeaderSliderArrowColor() {
        return toColor(headerSliderArrowColor, DEFAULT_THEME.headerSliderArrowColor);
    }

    /**
     * A missing or unreadable color falls back to the default theme's color.
     */
    private static int toColor(String color, String fallback) {
        // Every call site passes a DEFAULT_THEME field that createDefaultTheme sets, so the
        // fallback always has text to parse. The theme's own value wins whenever it parses.
        Integer value = toColorOrNull(color);
        return value != null ? value : Color.parseColor(fallback);
    }

    /**
     * Reads "#RRGGBB" or "#AARRGGBB". Null, empty or unreadable text gives null.
     */
    private static Integer toColorOrNull(String color) {
        // Blank text is turned away before parseColor, so it yields null rather than reaching the
        // parser.
        if (StringUtils.isNullOrWhiteSpace(color)) {
            return null;
        }
        try {
            // Trimming lets text such as " #FFFFFF " parse. Besides hex, Color.parseColor also
            // accepts the color names it knows, such as "red".
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
