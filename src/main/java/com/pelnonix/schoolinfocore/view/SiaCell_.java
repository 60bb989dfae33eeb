package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the beans, runs the after-inject hook, inflates sia_cell and binds its
 * views. Create instances through build or XML so this setup runs.
 */
public final class SiaCell_ extends SiaCell implements HasViews, OnViewChangedListener {

    /**
     * build calls onFinishInflate itself, and the framework may call it again after XML
     * inflation; the flag keeps the layout from being inflated twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SiaCell_(Context context) {
        super(context);
        init_();
    }

    public SiaCell_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SiaCell_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Returns a cell whose layout is inflated and whose views are bound and prepared.
     */
    public static SiaCell build(Context context) {
        SiaCell_ instance = new SiaCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static SiaCell build(Context context, AttributeSet attrs) {
        SiaCell_ instance = new SiaCell_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SiaCell build(Context context, AttributeSet attrs, int defStyle) {
        SiaCell_ instance = new SiaCell_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.sia_cell, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is swapped in while the listener registers, so it binds to this
        // instance, and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        organizationManager = OrganizationManager_.getInstance_(getContext());
        appThemeService = AppThemeService_.getInstance_(getContext());
        // The theme is read once the beans are set, before any view exists.
        initAfterViews();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        container = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.siaCellContainer));
        headerTV = ((TextView) hasViews.internalFindViewById(R.id.siaCellHeader));
        centerTV = ((TextView) hasViews.internalFindViewById(R.id.siaCellCenterText));
        bodyTV = ((TextView) hasViews.internalFindViewById(R.id.siaCellBody));
        bodyHeaderTV = ((TextView) hasViews.internalFindViewById(R.id.siaCellBodyHeader));
        bodyImage = ((ImageView) hasViews.internalFindViewById(R.id.siaCellBodyImage));
        bottomTV = ((TextView) hasViews.internalFindViewById(R.id.siaCellBottom));
        leftFooterTV = ((TextView) hasViews.internalFindViewById(R.id.siaCellLeftFooter));
        rightFooterTV = ((TextView) hasViews.internalFindViewById(R.id.siaCellRightFooter));
        leftImageView = ((ImageView) hasViews.internalFindViewById(R.id.siaCellLeftImage));
        rightImageView = ((ImageView) hasViews.internalFindViewById(R.id.siaCellRightImage));
        topRightImage = ((ImageView) hasViews.internalFindViewById(R.id.siaCellRightTopImage));
        footerContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.siaCellFooterContainer));
        content = ((LinearLayout) hasViews.internalFindViewById(R.id.siaCellContent));
        badgeView = ((TextView) hasViews.internalFindViewById(R.id.badgeView));
        textHolder = ((RelativeLayout) hasViews.internalFindViewById(R.id.textHolder));
        // Runs after every view is assigned, because prepare() touches all of them.
        setupLayout();
    }
}
