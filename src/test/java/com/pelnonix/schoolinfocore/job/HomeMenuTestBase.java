package com.pelnonix.schoolinfocore.job;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelnonix.schoolinfocore.AppTestBase;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.fragment.MenuPageFragment_;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;

/**
 * What a user does on the home screen's grid menu, and what a screen shows, for the job tests
 * (extended by those job tests).
 */
abstract class HomeMenuTestBase extends AppTestBase {

    /** Swipes the home grid to the page with the labelled tile and taps the tile. */
    static void openMenu(MainActivity_ main, String label) {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container);
        ViewPager pager = home.getView().findViewById(R.id.menuPager);
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (!(page instanceof MenuPageFragment_) || page.getView() == null) {
                continue;
            }
            GridView grid = page.getView().findViewById(R.id.menuPageGrid);
            for (int position = 0; position < grid.getCount(); position++) {
                if (label.equals(((DrawerItem) grid.getItemAtPosition(position)).getLabel())) {
                    pager.setCurrentItem(home.getChildFragmentManager().getFragments().indexOf(page), false);
                    waitFor(() -> true);
                    View tile = grid.getChildAt(position - grid.getFirstVisiblePosition());
                    grid.performItemClick(tile, position, grid.getItemIdAtPosition(position));
                    waitFor(() -> true);
                    return;
                }
            }
        }
        throw new AssertionError("No menu item " + label);
    }

    /** The texts of the shown views under the view, each after " | ". */
    static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
