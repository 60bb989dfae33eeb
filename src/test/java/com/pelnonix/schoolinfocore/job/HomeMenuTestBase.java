package com.pelnonix.schoolinfocore.job;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelnonix.schoolinfocore.AppTestBase;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.LoginActivity_;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.fragment.HomeFragment_;
import com.pelnonix.schoolinfocore.fragment.MenuPageFragment_;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on the home screen's grid menu, and what a screen shows, for the job tests
 * (extended by those job tests).
 */
abstract class HomeMenuTestBase extends AppTestBase {

    /** Swipes the home grid to the page with the labelled tile, once it shows, and taps the tile. */
    static void openMenu(MainActivity_ main, String label) {
        Fragment[] page = new Fragment[1];
        int[] position = new int[1];
        waitFor(() -> {
            Fragment home = current(main);
            for (Fragment candidate : home == null ? List.<Fragment>of() : home.getChildFragmentManager().getFragments()) {
                if (!(candidate instanceof MenuPageFragment_) || candidate.getView() == null) {
                    continue;
                }
                GridView grid = candidate.getView().findViewById(R.id.menuPageGrid);
                for (int i = 0; i < grid.getCount(); i++) {
                    if (label.equals(((DrawerItem) grid.getItemAtPosition(i)).getLabel())) {
                        page[0] = candidate;
                        position[0] = i;
                        return true;
                    }
                }
            }
            return false;
        });
        Fragment home = current(main);
        ViewPager pager = home.getView().findViewById(R.id.menuPager);
        pager.setCurrentItem(home.getChildFragmentManager().getFragments().indexOf(page[0]), false);
        waitFor(() -> true);
        GridView grid = page[0].getView().findViewById(R.id.menuPageGrid);
        View tile = grid.getChildAt(position[0] - grid.getFirstVisiblePosition());
        grid.performItemClick(tile, position[0], grid.getItemIdAtPosition(position[0]));
        waitFor(() -> true);
    }

    /** Taps the shown text, or the row or cell around it that takes the tap. */
    static void tapText(MainActivity_ main, String text) {
        waitFor(() -> ListRows.text(main.getWindow().getDecorView(), text) != null);
        View view = ListRows.text(main.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /**
     * From the home screen: My Profile offers to log in, the user logs in, and the app starts
     * again on the home screen, which this returns.
     */
    static MainActivity_ signInFromProfile(MainActivity_ main, String userName, String password) {
        openMenu(main, "My Profile");
        waitFor(() -> main.findViewById(R.id.loginView) != null && main.findViewById(R.id.loginView).isShown());
        tap(main.findViewById(R.id.loginButton));
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> login.findViewById(R.id.loginLoginButton) != null && login.findViewById(R.id.loginLoginButton).isShown());
        ((EditText) login.findViewById(R.id.loginUsername)).setText(userName);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        tap(login.findViewById(R.id.loginLoginButton));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                && MainActivity_.class.getName().equals(next[0].getComponent().getClassName()));
        MainActivity_ signedIn = Robolectric.buildActivity(MainActivity_.class, next[0]).setup().get();
        waitFor(() -> current(signedIn) instanceof HomeFragment_ && current(signedIn).getView() != null);
        return signedIn;
    }

    /** The texts of the shown views under the view, each after " | ". */
    static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        List<TextView> all = new ArrayList<>();
        ListRows.collect(view, TextView.class, all);
        for (TextView text : all) {
            if (text.isShown() && text.getText().length() > 0) {
                texts.append(" | ").append(text.getText());
            }
        }
        return texts.toString();
    }
}
