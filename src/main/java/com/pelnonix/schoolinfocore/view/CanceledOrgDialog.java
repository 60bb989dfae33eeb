/*
 * Full-screen dialog that back cannot simply dismiss. The first back press shows a toast and opens
 * a two-second window, and a second press inside that window finishes the owning activity.
 */
package com.pelnonix.schoolinfocore.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.pelnonix.schoolinfocore.R;

public class CanceledOrgDialog extends Dialog {
    private boolean doubleBackToExitPressedOnce;
    private AppCompatActivity activity;

    public CanceledOrgDialog(@NonNull Context context) {
        super(context, R.style.fullscreenDialog);
        // The context must be an AppCompatActivity, because it is cast here and finished later.
        this.activity = (AppCompatActivity)context;
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            activity.finish();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(getContext(), getContext().getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();

            // Clears the flag after 2000 ms, so a later press counts as a first press again.
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        }
    }
}
