package com.pelnonix.schoolinfocore.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelnonix.schoolinfocore.activity.LoginActivity;
import com.pelnonix.schoolinfocore.event.ChangePasswordFinishedEvent;
import com.pelnonix.schoolinfocore.fragment.login.CleverLoginFragment;
import com.pelnonix.schoolinfocore.fragment.login.CleverLoginFragment_;
import com.pelnonix.schoolinfocore.fragment.login.LoginMainFragment;
import com.pelnonix.schoolinfocore.fragment.login.LoginMainFragment_;
import com.pelnonix.schoolinfocore.fragment.login.RegisterFragment;
import com.pelnonix.schoolinfocore.fragment.login.RegisterFragment_;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.view.ChangePasswordDialog_;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The pages of the login screen, in the order LoginActivity moves between them: login (0),
 * registration (1), the password change a user must make before logging in (2) and Clever login
 * (3). Each page is built once, with the adapter, and getItem always returns the same instance.
 */
public class LoginFragmentAdapter extends FragmentPagerAdapter {

    public static final int PAGE_LOGIN = 0;
    public static final int PAGE_REGISTER = 1;
    public static final int PAGE_CHANGE_PASSWORD = 2;
    public static final int PAGE_CLEVER_LOGIN = 3;
    public static final int PAGE_COUNT = 4;

    private final LoginMainFragment loginMainFragment = LoginMainFragment_.builder().build();
    private final RegisterFragment registerFragment = RegisterFragment_.builder().build();
    private final ChangePasswordPageFragment changePasswordPageFragment = new ChangePasswordPageFragment();
    private final CleverLoginFragment cleverLoginFragment = CleverLoginFragment_.builder().build();

    public LoginFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case PAGE_REGISTER:
                return registerFragment;
            case PAGE_CHANGE_PASSWORD:
                return changePasswordPageFragment;
            case PAGE_CLEVER_LOGIN:
                return cleverLoginFragment;
            case PAGE_LOGIN:
            default:
                return loginMainFragment;
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    /**
     * Page that holds the change password form. Once the password is changed (or the change is
     * cancelled) the user goes back to the login page to log in with it.
     */
    public static class ChangePasswordPageFragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return ChangePasswordDialog_.build(requireContext());
        }

        @Override
        public void onStart() {
            super.onStart();
            Bus.register(this);
        }

        @Override
        public void onStop() {
            super.onStop();
            Bus.unregister(this);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onChangePasswordFinished(ChangePasswordFinishedEvent event) {
            if (getActivity() instanceof LoginActivity) {
                ((LoginActivity) getActivity()).goToLogin();
            }
        }
    }
}
