package com.pelnonix.schoolinfocore.job;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows a list shows, found by a text they show, and the views under a view, for the job tests.
 */
final class ListRows {

    private ListRows() {
    }

    static boolean hasRow(RecyclerView list, String text) {
        return findRow(list, text) != null;
    }

    /** The shown row with a text view that shows this text. */
    static View row(RecyclerView list, String text) {
        View row = findRow(list, text);
        if (row == null) {
            throw new AssertionError("No row " + text);
        }
        return row;
    }

    /**
     * The list row that shows the text, or null. Rows are the layout manager's children, so a row
     * on its way out (its item removed, the removal still animating) no longer counts.
     */
    static View findRow(RecyclerView list, String text) {
        RecyclerView.LayoutManager rows = list.getLayoutManager();
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), text) != null) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** The shown text view under the view that shows this text, or null. */
    static TextView text(View view, String text) {
        List<TextView> texts = new ArrayList<>();
        collect(view, TextView.class, texts);
        for (TextView t : texts) {
            if (t.isShown() && text.contentEquals(t.getText())) {
                return t;
            }
        }
        return null;
    }

    /** The first view of the type under the view, the view itself included, or null. */
    static <T> T find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(view, type, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Bold as TextView.setTypeface(typeface, style) makes it: a bold typeface or a fake bold. */
    static boolean isBold(TextView text) {
        return (text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0)
                || text.getPaint().isFakeBoldText();
    }

    /** The views of the type under the view, the view itself included, in tree order. */
    static <T> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
