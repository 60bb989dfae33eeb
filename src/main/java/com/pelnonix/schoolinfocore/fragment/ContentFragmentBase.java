/*
 * Common base for content screens. It keeps the hosting MainActivity captured in onAttach, applies
 * an optional title argument to the toolbar once views exist, and tracks a paused flag across the
 * lifecycle. It offers toolbar title helpers and fragment navigation through the activity. Each
 * transition animation that loads successfully gets a listener that closes the navigation drawer
 * when the animation ends. Subclasses opt into an options menu by overriding
 * hasOptionsMenuInternal.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.animation.AnimationEndListener;
import com.pelnonix.schoolinfocore.service.ContentTrackerService;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.jetbrains.annotations.NotNull;

@EFragment
public class ContentFragmentBase extends Fragment {

    @FragmentArg
    protected String title;

    /**
     * Set by casting the context in onAttach, so a host that is not a MainActivity makes onAttach
     * throw ClassCastException.
     */
    protected MainActivity mainActivity;

    /**
     * True from onPause until the next onResume or onViewCreated.
     */
    protected boolean paused;

    @Bean
    protected ContentTrackerService contentTrackerService;

    @AfterViews
    protected void afterViewsContentFragmentBase() {
        if (!StringUtils.isNullOrEmpty(title)) {
            setToolBarTitle(title);
        }
    }

    protected void setToolBarTitle(final int titleStringId){
        // The string resource is resolved through the activity, so this needs the fragment to have
        // been attached.
        setToolBarTitle(mainActivity.getResources().getString(titleStringId));
    }

    protected void setToolBarTitle(final String title){
        // A null, empty or whitespace-only title is ignored and the current toolbar title stays.
        if (!StringUtils.isNullOrWhiteSpace(title)){
            mainActivity.setTitle(title);
        }
    }

    protected void openFragment(final Fragment fragment) {
        openFragment(fragment, false);
    }

    protected void openFragment(final Fragment fragment, final boolean addToBackStack) {
        final MainActivity mainActivity;
        // Uses the activity cached in onAttach first and falls back to getActivity. When both are
        // null the request is dropped.
        if (this.mainActivity != null) {
            mainActivity = this.mainActivity;
        } else {
            mainActivity = (MainActivity) getActivity();
        }
        //sometimes this fragment can be detached, so we can ignore that case
        if (mainActivity == null) {
            return;
        }
        mainActivity.openFragment(fragment, addToBackStack);
    }

    @Override
    public void onResume() {
        super.onResume();
        //make sure we inflate the menu
        mainActivity.supportInvalidateOptionsMenu();
        // The menu is invalidated first, and the menu flag then comes from the subclass hook on
        // every resume.
        setHasOptionsMenu(hasOptionsMenuInternal());

        paused = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onAttach(final @NotNull Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

    @Override
    public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim) {
        Animation res = null;
        try {
            // If loading fails, for example when nextAnim names no animation resource, the
            // exception sends the call to the default implementation.
            res = AnimationUtils.loadAnimation(mainActivity, nextAnim);
        } catch (Exception e) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }

        if (res != null) {
            // Wrapping the loaded animation in an AnimationSet with a shared interpolator lets a
            // listener be attached to the set. That listener closes the drawer when either an
            // enter or an exit transition finishes.
            AnimationSet s = new AnimationSet(true);
            s.addAnimation(res);
            s.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {

                    // The listener can fire late, so each step checks that the activity and the
                    // drawer fragment still exist before closing.
                    if (mainActivity == null) {
                        return;
                    }

                    final NavigationDrawerFragment navigationDrawerFragment = mainActivity.getNavigationDrawerFragment();

                    if (navigationDrawerFragment == null) {
                        return;
                    }

                    navigationDrawerFragment.closeDrawer();
                }
            });
            return s;
        }

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Default is no options menu. Subclasses return true to have onResume enable one.
     */
    protected boolean hasOptionsMenuInternal() {
        return false;
    }
}
