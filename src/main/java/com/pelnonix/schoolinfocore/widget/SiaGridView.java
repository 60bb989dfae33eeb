package com.pelnonix.schoolinfocore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelnonix.schoolinfocore.animation.AnimationHelper;

/**
 * GridView whose item clicks first play the app's click animation on the tapped tile and then
 * reach the listener set by the caller, like SiaListView does for lists.
 */
public class SiaGridView extends GridView implements AdapterView.OnItemClickListener {

    private AdapterView.OnItemClickListener itemClickListener;

    public SiaGridView(Context context) {
        super(context);
        super.setOnItemClickListener(this);
    }

    public SiaGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemClickListener(this);
    }

    public SiaGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnItemClickListener(this);
    }

    /**
     * Only stores the listener; the grid itself stays registered so it can animate first.
     */
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        AnimationHelper.animateClick(view, () -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, view, position, id);
            }
        });
    }
}
