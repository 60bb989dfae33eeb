package com.pelnonix.schoolinfocore.fragment.login;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelnonix.schoolinfocore.activity.LoginActivity;

/**
 * Base of the pages of the login screen (login, registration and its steps, Clever sign-in). Keeps
 * the owning LoginActivity and whether the page is paused; pages skip view work while paused.
 */
public class LoginFragmentBase extends Fragment {

    protected LoginActivity loginActivity;

    protected boolean paused;

    /**
     * Shows the message as a toast through the login screen; nothing once the page is detached.
     */
    protected void showMessage(String message) {
        if (loginActivity != null) {
            loginActivity.showMessage(message);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a LoginActivity, since any other context fails this cast.
        loginActivity = (LoginActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }
}
