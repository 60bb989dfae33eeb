/*
 * Base activity for the app's screens that sets shared behaviour. The base context is wrapped with
 * the user's saved language, a progress broadcast receiver is registered from onStart to onStop,
 * and each screen opens with a fade transition. Subclasses supply the progress view, while helpers
 * toggle full-screen mode, look up fragments by class name and report taps outside a focused text
 * field on the event bus. When the options menu is prepared, action items are recoloured with the
 * theme's navbar text color after the next layout pass.
 */
package com.pelnonix.schoolinfocore.activity;

import androidx.appcompat.app.ActionBar;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.fragment.app.Fragment;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.context.SiaContextWrapper;
import com.pelnonix.schoolinfocore.event.TouchOutsideOfEditTextEvent;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.Utils;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public abstract class SiaActivity extends AppCompatActivity implements ProgressIntentReceiver.ProgressIntentReceivedCallbacks {

    /**
     * Created with the activity and given this instance as its callbacks in the constructor, so
     * the receiver can call showProgress and hideProgress.
     */
    protected ProgressIntentReceiver progressIntentReceiver = new ProgressIntentReceiver();

    public SiaActivity() {
        progressIntentReceiver.setCallbacks(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every start and unregistered on every stop, so progress broadcasts only
        // reach a started activity. The two calls must stay paired, since unregisterReceiver
        // throws for a receiver that is not registered.
        registerReceiver(progressIntentReceiver, ProgressIntentReceiver.getIntentFilter());
    }

    @Override
    protected void onStop() {
        unregisterReceiver(progressIntentReceiver);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        SiaGlide.clearFallbackResourceId();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language code is read from preferences before the activity has its own context, so
        // resources resolve in the chosen language.
        super.attachBaseContext(SiaContextWrapper.wrap(newBase, PreferencesManager_.getInstance_(newBase).getSelectedLanguageGTranCode()));
    }

    /**
     * May return null when the screen has no progress view; both progress methods then do nothing.
     */
    abstract View getProgressIndicatorView();

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showProgress() {
        View progressBar = getProgressIndicatorView();
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // bringToFront keeps the indicator above siblings in the same parent, so content added
        // later does not cover it.
        progressBar.bringToFront();
    }

    @Override
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void hideProgress() {
        View progressBar = getProgressIndicatorView();
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
    }

    public void showStatusBar() {
        // Clears the full-screen flag and shows the action bar, undoing hideStatusBar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }


    public void hideStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Utility method for getting fragment from the Activity
     * @param clazz the class of fragment to get.
     * @return The fragment or null if the fragment class was not found.
     */
    @SuppressWarnings("unchecked")
    protected <T> T getFragment(Class<T> clazz) {
        if (getSupportFragmentManager() == null) {
            return null;
        }
        // Fragments are found by a tag equal to the class's simple name, so they must be added
        // with that tag. A fragment of another type stored under that tag fails with a
        // ClassCastException at the caller.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(clazz.getSimpleName());
        return (T) fragment;
    }

    /**
     * Posts an event when the user touches outside of the focused edit text.
     * @param ev is that event.
     * @return result from super
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked, comparing screen coordinates with the
        // focused field's visible area on screen. For example, a field spanning x 0 to 500 and a
        // tap at x 600 posts the event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                int x = (int) ev.getRawX();
                int y = (int) ev.getRawY();
                if (!outRect.contains(x, y)) {
                    Bus.post(new TouchOutsideOfEditTextEvent(x, y));
                }
            }
        }
        // The touch is always passed on, whether or not an event was posted.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Finds the views that represent menu items on the action bar and
     * colors them with the navbar text color.
     * @param menu system menu which should be available using Android API
     * @return return result from super
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean menuPreparedSuccessfully = super.onPrepareOptionsMenu(menu);
        // An empty menu has nothing to recolour, so no layout listener is added.
        if (menu.size() == 0) {
            return menuPreparedSuccessfully;
        }
        int textColor = OrganizationManager_.getInstance_(this).getAppTheme().getNavbarTextColor();
        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();

        // Action item views only exist after layout, so colouring waits for the next global layout
        // pass.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // go through all menu items and change their text and icon color
                for (int i = 0; i < menu.size(); i++) {
                    // Items are looked up by their menu item id across the whole window. Views
                    // that are neither ActionMenuItemView nor ImageButton, or are missing, are
                    // left alone.
                    View view = decorView.findViewById(menu.getItem(i).getItemId());
                    if (view instanceof ActionMenuItemView) {
                        final ActionMenuItemView menuItemView = (ActionMenuItemView) view;
                        menuItemView.setTextColor(textColor);
                        menuItemView.setFocusable(true);
                        Drawable[] drawables = menuItemView.getCompoundDrawables();
                        if (drawables != null) {
                            for (int drawableInd = 0; drawableInd < drawables.length; drawableInd++) {
                                if (drawables[drawableInd] != null) {
                                    final int finalDrawableInd = drawableInd;
                                    // The colour filter is posted to run after the view's pending
                                    // work. SRC_IN makes each icon take the text colour.
                                    menuItemView.post(() -> drawables[finalDrawableInd].setColorFilter(textColor, PorterDuff.Mode.SRC_IN));
                                }
                            }
                        }
                    } else if (view instanceof ImageButton) {
                        view.setFocusable(true);
                    }
                }
                // Removing itself makes the listener run once per menu preparation instead of on
                // every later layout.
                Utils.removeOnGlobalLayoutListener(decorView, this);
            }
        });

        return menuPreparedSuccessfully;
    }
}
