package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.util.ImageUtils;
import com.roomorama.caldroid.CaldroidFragment;

import java.lang.reflect.Field;

/**
 * The month calendar of EventsFragment: Caldroid's calendar, configured by the arguments
 * EventsFragment sets, with its month title and navigation arrows in the organization's text
 * color.
 */
public class SiaCaldroidFragment extends CaldroidFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() == null) {
            return;
        }

        AppTheme appTheme = AppThemeService_.getInstance_(getActivity()).getCurrentAppTheme();
        if (appTheme == null) {
            return;
        }

        int textColor = appTheme.getTextColor();
        if (getMonthTitleTextView() != null) {
            getMonthTitleTextView().setTextColor(textColor);
        }
        tintArrow(getLeftArrowButton(), textColor);
        tintArrow(getRightArrowButton(), textColor);
    }

    /**
     * Caldroid's onDetach clears Fragment.mChildFragmentManager by reflection (a workaround for the
     * old support library), and AndroidX reads it right after onDetach, so leaving the events
     * screen would crash; the child manager is put back.
     */
    @Override
    public void onDetach() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        super.onDetach();
        try {
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, childFragmentManager);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void tintArrow(Button arrow, int color) {
        if (arrow != null && arrow.getBackground() != null) {
            ImageUtils.setColorFilter(arrow.getBackground().mutate(), color);
        }
    }
}
