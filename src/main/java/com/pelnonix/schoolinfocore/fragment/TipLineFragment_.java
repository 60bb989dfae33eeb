/*
 * Wires TipLineFragment into the fragment lifecycle and its threads. onCreate injects the title
 * argument and five beans, including the API client and the toaster, before the base class's
 * onCreate. onViewCreated then binds the four form fields, the disclaimer, the container, the
 * selected-image view and the choose-file button, hooks the button's click, and runs the base and
 * subclass after-views hooks. getTipLineInfo and sendTip are moved onto a background executor,
 * while enableSendTipAction and enableChooseFile are brought back to the main thread. As a result,
 * code running in the background can toggle the send action and the file button. builder() creates
 * the fragment with its title argument.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.TipLine;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of TipLineFragment that injects its beans and the title argument, binds its views and
 * the send action, and runs the annotated calls on the UI or a background thread.
 */
public final class TipLineFragment_
    extends TipLineFragment
    implements HasViews, OnViewChangedListener
{

    public static final String TITLE_ARG = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier lets init_ register the fragment on it; the earlier
        // notifier is put back once the base onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null until onCreateView has set contentView_ and again after onDestroyView
        // clears it.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The tip-line layout is inflated only when the base class supplied no view.
            contentView_ = inflater.inflate(R.layout.fragment_tipline, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears all eight bound views so none outlives the fragment's view; a rebuilt view
        // rebinds them in onViewChanged.
        contentView_ = null;
        tipLineTip = null;
        tipLineName = null;
        tipLineEmail = null;
        tipLinePhone = null;
        tipLineDisclaimerText = null;
        tipLineContainer = null;
        tipLineSelectedImage = null;
        tipLineChooseFile = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        apiClient = ApiClient_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        // The hook runs once every bean above is assigned; setHasOptionsMenu then makes the
        // fragment receive menu creation and the send action's taps.
        afterInjectTipLineFragment();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TipLineFragment_.FragmentBuilder_ builder() {
        return new TipLineFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Stores the menu's send-tip item in actionSendTip, looked up in the menu before
        // super.onCreateOptionsMenu runs.
        actionSendTip = menu.findItem(R.id.actionSendTip);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionSendTip:
                actionSendTipSelected();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tipLineTip = ((EditText) hasViews.internalFindViewById(R.id.tipLineTip));
        tipLineName = ((EditText) hasViews.internalFindViewById(R.id.tipLineName));
        tipLineEmail = ((EditText) hasViews.internalFindViewById(R.id.tipLineEmail));
        tipLinePhone = ((EditText) hasViews.internalFindViewById(R.id.tipLinePhone));
        tipLineDisclaimerText = ((TextView) hasViews.internalFindViewById(R.id.tipLineDisclaimerText));
        tipLineContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.tipLineContainer));
        tipLineSelectedImage = ((ImageView) hasViews.internalFindViewById(R.id.tipLineSelectedImage));
        tipLineChooseFile = ((Button) hasViews.internalFindViewById(R.id.tipLineChooseFile));
        // The click listener is attached only when the layout contains the button, so without it
        // tipLineChooseFileClick is never reached from here.
        if (tipLineChooseFile != null) {
            tipLineChooseFile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TipLineFragment_.this.tipLineChooseFileClick();
                }
            });
        }
        // Base after-views setup runs first, then this fragment's, with every view above already
        // bound.
        afterViewsContentFragmentBase();
        afterViewsTipLineFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void enableSendTipAction(final boolean isEnabled) {
        // On the main thread the change is applied at once, in order with the caller. From any
        // other thread it is posted to the UI thread with zero delay, and the caller returns
        // before it takes effect.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.enableSendTipAction(isEnabled);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    TipLineFragment_.super.enableSendTipAction(isEnabled);
                }
            }, 0L);
        }
    }

    @Override
    protected void enableChooseFile(final boolean isEnabled) {
        // Same thread choice as enableSendTipAction: apply at once on the main thread, otherwise
        // post to it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.enableChooseFile(isEnabled);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    TipLineFragment_.super.enableChooseFile(isEnabled);
                }
            }, 0L);
        }
    }

    @Override
    protected void getTipLineInfo() {
        // Runs the body on the background executor and returns at once, so a caller on the main
        // thread never waits for it. Any throwable, unchecked ones included, is handed to the
        // default uncaught-exception handler rather than ending silently on the executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    TipLineFragment_.super.getTipLineInfo();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void sendTip(final TipLine tipLine) {
        // Same handoff as getTipLineInfo; tipLine is captured as final, so the background run
        // sends exactly the object passed in here.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    TipLineFragment_.super.sendTip(tipLine);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<TipLineFragment_.FragmentBuilder_, TipLineFragment>
    {

        @Override
        public TipLineFragment build() {
            TipLineFragment_ fragment_ = new TipLineFragment_();
            // The fragment takes the builder's bundle as its arguments, and onCreate reads the
            // title from it.
            fragment_.setArguments(args);
            return fragment_;
        }

        public TipLineFragment_.FragmentBuilder_ title(String title) {
            // Stored under TITLE_ARG so injectFragmentArguments_ finds it when the fragment is
            // created.
            args.putString(TITLE_ARG, title);
            return this;
        }
    }
}

