package com.pelnonix.schoolinfocore.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.view.NoNetworkDialog;
import com.pelnonix.schoolinfocore.view.NoNetworkDialog_;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Locale;

public class Utils {

    private static final DateTimeFormatter COMMON_DATE_FORMATTER = DateTimeFormat.forPattern("MMM d, yyyy h:mm a");

    // Keyboard

    /**
     * Hides the soft keyboard from whichever view of the activity holds it.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the soft keyboard for the given view, which should hold the focus.
     */
    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * True on devices with a physical keyboard, such as Chromebooks or TV boxes with a keyboard.
     */
    public static boolean isHardwareKeyboard(Context context) {
        return context != null && context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
    }

    // Device

    /**
     * Tablets are devices whose shorter side is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean canMakePhoneCall(Context context) {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (view == null) {
            return;
        }
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    // Phone, mail and links

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void callNumber(Context context, String phoneNumber) {
        if (StringUtils.isNullOrWhiteSpace(phoneNumber)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phoneNumber.trim())));
        startActivity(context, intent);
    }

    public static void sendMail(Context context, String to) {
        sendMail(context, to, null, null, null, null);
    }

    public static void sendMail(Context context, String to, String subject, String text) {
        sendMail(context, to, null, null, subject, text);
    }

    /**
     * Opens the user's mail app with a new message. Null or empty parts are left out.
     */
    public static void sendMail(Context context, String to, String bcc, String cc, String subject, String text) {
        Intent intent = getEmailIntent(to, subject, text, cc);
        if (!StringUtils.isNullOrWhiteSpace(bcc)) {
            intent.putExtra(Intent.EXTRA_BCC, splitAddresses(bcc));
        }
        startActivity(context, intent);
    }

    /**
     * A new-message intent for mail apps only. Addresses may be comma separated, as in a mailto
     * link.
     */
    public static Intent getEmailIntent(String to, String subject, String body, String cc) {
        String[] toAddresses = StringUtils.isNullOrWhiteSpace(to) ? new String[0] : splitAddresses(to);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", TextUtils.join(",", toAddresses), null));
        if (toAddresses.length > 0) {
            intent.putExtra(Intent.EXTRA_EMAIL, toAddresses);
        }
        if (!StringUtils.isNullOrWhiteSpace(cc)) {
            intent.putExtra(Intent.EXTRA_CC, splitAddresses(cc));
        }
        if (!StringUtils.isNullOrEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!StringUtils.isNullOrEmpty(body)) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        return intent;
    }

    /**
     * Hands the link to whichever app handles it, such as a video link to a video app.
     */
    public static void openUrlInExternalApp(Context context, String url) {
        if (StringUtils.isNullOrWhiteSpace(url)) {
            return;
        }
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(StringUtils.urlify(url))));
    }

    /**
     * Opens the link in a web browser, even when another app could handle it.
     */
    public static void openUrlInBrowser(Context context, String url) {
        if (StringUtils.isNullOrWhiteSpace(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StringUtils.urlify(url)));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setSelector(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER));
        try {
            context.startActivity(withNewTaskIfNeeded(context, intent));
        } catch (ActivityNotFoundException e) {
            // No app declares itself a browser; any app that views links will do.
            openUrlInExternalApp(context, url);
        }
    }

    // Dialogs

    /**
     * The full-screen "no network" dialog. Its retry button, or the network coming back, restarts
     * the app. It can't be dismissed with back, because the screen behind it has nothing to show.
     */
    public static Dialog getNetworkUnreachableDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.fullscreenDialog);
        NoNetworkDialog view = NoNetworkDialog_.build(context);
        view.setParentDialog(dialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        return dialog;
    }

    // Resources and text

    /**
     * A string resource looked up by its name, such as one named in the deployment configuration.
     * Null when there is no string by that name.
     */
    public static String getStringResourceByName(Context context, String name) {
        if (context == null || StringUtils.isNullOrEmpty(name)) {
            return null;
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    /**
     * Capitalizes the first letter of every word; "mary ann smith" gives "Mary Ann Smith".
     */
    public static String toTitleCase(String text) {
        if (StringUtils.isNullOrEmpty(text)) {
            return text;
        }
        StringBuilder result = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c)) {
                startOfWord = true;
                result.append(c);
            } else if (startOfWord) {
                result.append(Character.toTitleCase(c));
                startOfWord = false;
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    // Dates

    /**
     * The date and time as the screens show them, e.g. "Mar 5, 2024 2:07 PM". Null gives an empty
     * string.
     */
    public static String commonDateFormat(DateTime dateTime) {
        if (dateTime == null) {
            return "";
        }
        return dateTime.toString(COMMON_DATE_FORMATTER);
    }

    /**
     * Midnight at the start of the month's first day. Months run 1 to 12, as in Joda and Caldroid.
     */
    public static DateTime getFirstDay(int year, int month) {
        return new LocalDate(year, month, 1).toDateTimeAtStartOfDay();
    }

    /**
     * Midnight at the start of the month's last day; February 2023 gives 28 February.
     */
    public static DateTime getLastDay(int year, int month) {
        LocalDate first = new LocalDate(year, month, 1);
        return first.dayOfMonth().withMaximumValue().toDateTimeAtStartOfDay();
    }

    // Colors

    /**
     * The color as CSS text, "#RRGGBB"; alpha is dropped.
     */
    public static String convertColorToHexString(int color) {
        return String.format(Locale.US, "#%06X", 0xFFFFFF & color);
    }

    /**
     * Scales the color's alpha by ratio; 0.7 on opaque white gives 70% white.
     */
    public static int getColorWithAlpha(int color, float ratio) {
        return DisplayUtils.adjustAlpha(color, ratio);
    }

    /**
     * A darker shade for the status bar above a bar of the given color (80% of its brightness).
     */
    public static int darkenColor(int color) {
        return DisplayUtils.darkenColor(color, 0.8f);
    }

    /**
     * Paints the image in the given color, keeping its transparent parts.
     */
    public static void drawColorOverlay(ImageView imageView, int color) {
        if (imageView == null) {
            return;
        }
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    // HTML

    public static String getHtmlWrapper(Context context, String body) {
        return getHtmlWrapper(context, body, null, null);
    }

    /**
     * A whole page around the body HTML: mobile viewport, the theme's text color, images and
     * frames kept within the screen width. css is added to the page's styles and headContent
     * (scripts, for example) to its head; either may be null.
     */
    public static String getHtmlWrapper(Context context, String body, String css, String headContent) {
        String textColor = null;
        if (context != null) {
            try {
                textColor = convertColorToHexString(AppThemeService_.getInstance_(context).getCurrentAppTheme().getTextColor());
            } catch (Exception e) {
                // Without a theme the page keeps the browser's default text color.
            }
        }

        StringBuilder styles = new StringBuilder(getBaseStyles());
        if (textColor != null) {
            styles.append("body{color:").append(textColor).append(";}");
        }
        if (css != null) {
            styles.append(css);
        }

        return buildPage(styles.toString(), headContent, body);
    }

    /**
     * The login help text as a page, with the given styles (such as the link color) added.
     */
    public static String getHtmlWrapperForLoginHelp(String html, String styles) {
        return buildPage(getBaseStyles() + (styles == null ? "" : styles), null, html);
    }

    /**
     * An image for a news page. Ids and server-relative paths are made into file links.
     */
    public static String createImageTag(Context context, String imageUrl) {
        String url = UrlUtils.getFileResourceUrl(imageUrl);
        return "<img src=\"" + TextUtils.htmlEncode(url == null ? "" : url) + "\" style=\"max-width:100%;height:auto;\"/>";
    }

    private static String getBaseStyles() {
        return "body{margin:0;padding:0;background-color:transparent;font-family:sans-serif;word-wrap:break-word;overflow-wrap:break-word;}"
                + "img{max-width:100%;height:auto;}"
                + "iframe,video,embed,object{max-width:100%;}"
                + "table{max-width:100%;}";
    }

    private static String buildPage(String styles, String headContent, String body) {
        return "<!DOCTYPE html><html><head>"
                + "<meta charset=\"utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
                + "<style>" + styles + "</style>"
                + (headContent == null ? "" : headContent)
                + "</head><body>"
                + (body == null ? "" : body)
                + "</body></html>";
    }

    // Helpers

    private static String[] splitAddresses(String addresses) {
        String[] parts = addresses.split("[,;]");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    private static Intent withNewTaskIfNeeded(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Starts the activity, or tells the user that no app can do it.
     */
    private static void startActivity(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        try {
            context.startActivity(withNewTaskIfNeeded(context, intent));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_for_action, Toast.LENGTH_SHORT).show();
        }
    }
}
