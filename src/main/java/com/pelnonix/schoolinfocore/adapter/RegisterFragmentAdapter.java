/*
 * Drives the five-page registration pager: basic info, address, student info, additional info and
 * password. It keeps a reference to each page fragment so the registration flow can read every
 * page through the getters. getItem hands the pager the prebuilt fragment for a position.
 * instantiateItem then replaces the stored reference with whatever fragment the pager really
 * shows. After the fragment manager restores pages, the getters therefore return the live
 * fragments, not the unused prebuilt ones.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelnonix.schoolinfocore.fragment.login.register.RegisterAdditionalInfoFragment;
import com.pelnonix.schoolinfocore.fragment.login.register.RegisterAdditionalInfoFragment_;
import com.pelnonix.schoolinfocore.fragment.login.register.RegisterAddressFragment;
import com.pelnonix.schoolinfocore.fragment.login.register.RegisterAddressFragment_;
import com.pelnonix.schoolinfocore.fragment.login.register.RegisterBasicInfoFragment;
import com.pelnonix.schoolinfocore.fragment.login.register.RegisterBasicInfoFragment_;
import com.pelnonix.schoolinfocore.fragment.login.register.RegisterPasswordFragment;
import com.pelnonix.schoolinfocore.fragment.login.register.RegisterPasswordFragment_;
import com.pelnonix.schoolinfocore.fragment.login.register.RegisterStudentInfoFragment;
import com.pelnonix.schoolinfocore.fragment.login.register.RegisterStudentInfoFragment_;

public class RegisterFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Page positions run from 0 to 4. instantiateItem and getItem switch on them, so reordering
     * pages means changing these values and both switches together.
     */
    public static final int PAGE_BASIC_INFO = 0;
    public static final int PAGE_ADDRESS = 1;
    public static final int PAGE_STUDENT_INFO = 2;
    public static final int PAGE_ADDITIONAL_INFO = 3;
    public static final int PAGE_PASSWORD = 4;
    /**
     * Must equal the number of page constants. A larger value makes getItem return null for the
     * extra position.
     */
    public static final int PAGE_COUNT = 5;


    /**
     * Each page fragment is built once, with the adapter. instantiateItem replaces these with the
     * fragments the pager actually uses, including ones restored from the fragment manager.
     */
    private RegisterBasicInfoFragment registerBasicInfoFragment = RegisterBasicInfoFragment_.builder().build();
    private RegisterAddressFragment registerAddressFragment = RegisterAddressFragment_.builder().build();
    private RegisterStudentInfoFragment registerStudentInfoFragment = RegisterStudentInfoFragment_.builder().build();
    private RegisterAdditionalInfoFragment registerAdditionalInfoFragment = RegisterAdditionalInfoFragment_.builder().build();

    public RegisterBasicInfoFragment getRegisterBasicInfoFragment() {
        return registerBasicInfoFragment;
    }

    public RegisterAddressFragment getRegisterAddressFragment() {
        return registerAddressFragment;
    }

    public RegisterStudentInfoFragment getRegisterStudentInfoFragment() {
        return registerStudentInfoFragment;
    }

    public RegisterAdditionalInfoFragment getRegisterAdditionalInfoFragment() {
        return registerAdditionalInfoFragment;
    }

    public RegisterPasswordFragment getRegisterPasswordFragment() {
        return registerPasswordFragment;
    }

    /**
     * Declared after the getters but still set during construction like the other fields, so
     * getRegisterPasswordFragment is never null once the adapter exists.
     */
    private RegisterPasswordFragment registerPasswordFragment = RegisterPasswordFragment_.builder().build();

    public RegisterFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter returns a fragment already held by the fragment manager for this
        // position if there is one, and calls getItem only otherwise. The cast below relies on
        // each position always holding the same fragment type.
        Object item = super.instantiateItem(container, position);
        switch (position) {
            case PAGE_BASIC_INFO:
                registerBasicInfoFragment = (RegisterBasicInfoFragment) item;
                break;
            case PAGE_ADDRESS:
                registerAddressFragment = (RegisterAddressFragment) item;
                break;
            case PAGE_STUDENT_INFO:
                registerStudentInfoFragment = (RegisterStudentInfoFragment) item;
                break;
            case PAGE_ADDITIONAL_INFO:
                registerAdditionalInfoFragment = (RegisterAdditionalInfoFragment) item;
                break;
            case PAGE_PASSWORD:
                registerPasswordFragment = (RegisterPasswordFragment) item;
                break;
            default:
                break;
        }
        return item;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this only when the fragment manager has no fragment for the position.
        // The stored instance is returned, not a new one.
        switch (position) {
            case PAGE_BASIC_INFO:
                return registerBasicInfoFragment;
            case PAGE_ADDRESS:
                return registerAddressFragment;
            case PAGE_STUDENT_INFO:
                return registerStudentInfoFragment;
            case PAGE_ADDITIONAL_INFO:
                return registerAdditionalInfoFragment;
            case PAGE_PASSWORD:
                return registerPasswordFragment;
            default:
                // Positions outside 0 to 4 give null. getCount keeps the pager from asking for
                // them.
                return null;
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

}
