package com.pelnonix.schoolinfocore.job;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows a list shows, found by a text they show, for the job tests.
 */
final class ListRows {

    private ListRows() {
    }

    static boolean hasRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), text) != null) {
                return true;
            }
        }
        return false;
    }

    /** The shown row with a text view that shows this text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + text);
    }

    /** The shown text view under the view that shows this text, or null. */
    static TextView text(View view, String text) {
        List<TextView> texts = new ArrayList<>();
        collect(view, texts);
        for (TextView t : texts) {
            if (t.isShown() && text.contentEquals(t.getText())) {
                return t;
            }
        }
        return null;
    }

    /** Bold as TextView.setTypeface(typeface, style) makes it: a bold typeface or a fake bold. */
    static boolean isBold(TextView text) {
        return (text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0)
                || text.getPaint().isFakeBoldText();
    }

    private static void collect(View view, List<TextView> into) {
        if (view instanceof TextView) {
            into.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
