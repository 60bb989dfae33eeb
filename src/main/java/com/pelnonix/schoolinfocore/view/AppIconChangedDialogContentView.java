/*
 * Content view for a dialog that shows one drawable in an image view from its layout. Callers
 * construct it, then call bind with a drawable resource id to show that icon.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.app_icon_changed)
public class AppIconChangedDialogContentView extends LinearLayout {
    private Context context;


    @ViewById(R.id.appIcon)
    protected ImageView appIconView;

    public AppIconChangedDialogContentView(Context context) {
        super(context);
        this.context = context;

    }

    /**
     * Resolves the resource against the constructor's context, so bind must run after the appIcon
     * view has been injected.
     */
    public void bind(@DrawableRes int drawableId) {
        Drawable d = ContextCompat.getDrawable(context, drawableId);
        appIconView.setImageDrawable(d);
    }
}
