package com.pelnonix.schoolinfocore.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Patterns;

import java.util.Locale;

public class StringUtils {

    /**
     * Takes a CharSequence so both Strings and EditText contents can be checked.
     */
    public static boolean isNullOrEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    /**
     * True also for text made only of spaces, tabs or line breaks.
     */
    public static boolean isNullOrWhiteSpace(CharSequence value) {
        return value == null || value.toString().trim().length() == 0;
    }

    /**
     * Only the first character changes; "hello world" gives "Hello world". Null and empty values
     * come back as they are.
     */
    public static String capitalizeFirstLetter(String value) {
        if (isNullOrEmpty(value)) {
            return value;
        }
        return value.substring(0, 1).toUpperCase(Locale.getDefault()) + value.substring(1);
    }

    /**
     * Cuts the text to maxLength characters, the last three being "...". For example,
     * ("Hello world", 8) gives "Hello...". Shorter text is returned unchanged.
     */
    public static String dotdotdot(CharSequence value, int maxLength) {
        if (value == null) {
            return null;
        }
        String text = value.toString();
        if (text.length() <= maxLength) {
            return text;
        }
        if (maxLength <= 3) {
            return text.substring(0, Math.max(maxLength, 0));
        }
        return text.substring(0, maxLength - 3) + "...";
    }

    /**
     * Removes every leading and trailing occurrence of the given characters; trim("\n\nhi\n", "\n")
     * gives "hi". Characters inside the text are kept.
     */
    public static String trim(String value, String characters) {
        if (value == null || isNullOrEmpty(characters)) {
            return value;
        }
        int start = 0;
        int end = value.length();
        while (start < end && characters.indexOf(value.charAt(start)) >= 0) {
            start++;
        }
        while (end > start && characters.indexOf(value.charAt(end - 1)) >= 0) {
            end--;
        }
        return value.substring(start, end);
    }

    /**
     * True for either half of a UTF-16 surrogate pair, i.e. one char of an emoji outside the BMP.
     */
    public static boolean isSurrogate(char c) {
        return Character.isSurrogate(c);
    }

    public static boolean isValidEmail(CharSequence email) {
        return !isNullOrWhiteSpace(email) && Patterns.EMAIL_ADDRESS.matcher(email.toString().trim()).matches();
    }

    public static boolean isValidURL(String url) {
        return !isNullOrWhiteSpace(url) && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    /**
     * Gives a link without a scheme an "http://" prefix, so "www.example.com" can be opened with
     * ACTION_VIEW. Links that already carry "://" are returned trimmed.
     */
    public static String urlify(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        if (trimmed.contains("://")) {
            return trimmed;
        }
        return "http://" + trimmed;
    }

    /**
     * Parses simple HTML (bold, links, line breaks) into styled text for a TextView.
     */
    public static Spanned getSpannedText(String html) {
        if (html == null) {
            html = "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
