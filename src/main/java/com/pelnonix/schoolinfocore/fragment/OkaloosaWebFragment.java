package com.pelnonix.schoolinfocore.fragment;

import android.view.Menu;
import android.view.MenuInflater;

import androidx.annotation.NonNull;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;

/**
 * The gradebook page of one student, opened from OkaloosaMyGradesFragment. Its toolbar action leads
 * back to the list of students.
 */
@EFragment(R.layout.fragment_web)
public class OkaloosaWebFragment extends WebFragment {

    @Override
    protected boolean hasOptionsMenuInternal() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.okaloosa_web, menu);
        appThemeService.setToolbarMenuIcons(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The students list is the screen below this one on the back stack.
     */
    @OptionsItem
    protected void actionStudensSelected() {
        if (mainActivity != null) {
            mainActivity.getSupportFragmentManager().popBackStack();
        }
    }
}
