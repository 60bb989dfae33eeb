/*
 * Shows a full-screen dialog that takes over the back key. When opened from the video tour, back
 * starts VideoTourActivity in a cleared task. Otherwise two presses within 2000 ms finish the host
 * activity, and the first press only shows a toast. The context must be an AppCompatActivity,
 * because the constructor casts it.
 */
package com.pelnonix.schoolinfocore.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.VideoTourActivity_;

public class PasswordInputDialog extends Dialog {

    private final AppCompatActivity activity;
    private final boolean fromVideoTour;
    /**
     * Set by the first back press and cleared 2000 ms later, so a second press counts only within
     * that window.
     */
    private boolean doubleBackToExitPressedOnce;

    public PasswordInputDialog(Context context, boolean fromVideoTour) {
        super(context, R.style.fullscreenDialog);
        this.activity = (AppCompatActivity) context;
        this.fromVideoTour = fromVideoTour;
    }

    @Override
    public void onBackPressed() {
        if (fromVideoTour) {
            startVideoTour();
        } else if (doubleBackToExitPressedOnce) {
            activity.finish();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this.getContext(), getContext().getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();
            PasswordInputDialog dialog = this;
            // The Handler posts to the looper of the thread handling the back press, and resets
            // the flag after 2000 ms.
            new Handler().postDelayed(() -> dialog.doubleBackToExitPressedOnce = false, 2000);
        }
    }

    private void startVideoTour() {
        Intent videoIntent = VideoTourActivity_.intent(activity).get();
        // Clearing the task keeps the previous activities from remaining beneath the new video
        // tour.
        videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(videoIntent);
    }
}
