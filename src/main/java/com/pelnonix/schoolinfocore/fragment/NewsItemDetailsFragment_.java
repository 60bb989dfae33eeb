/*
 * Wires the details fragment. During onCreate it reads the title and newsItemsId arguments and
 * obtains the service instances for the activity while its own notifier is current. onViewCreated
 * then fires onViewChanged, which binds every view, attaches the attachment button's click handler
 * and runs the base setup followed by the details setup. init is moved onto the main thread and
 * downloadNews onto a background executor. As a result, the background fetch can call init, which
 * then runs on the main thread. onDestroyView clears every view reference, and the builder packs
 * title and newsItemsId into the arguments.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.NewsItemReadTrackerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;
import com.pelnonix.schoolinfocore.web.VideoEnabledWebView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsItemDetailsFragment_
    extends NewsItemDetailsFragment
    implements HasViews, OnViewChangedListener
{

    public final static String TITLE_ARG = "title";
    public final static String NEWS_ITEMS_ID_ARG = "newsItemsId";

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ go to this fragment's notifier; the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // Casts to whatever view type the caller expects; returns null when no view exists.
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // If the base class returns no view, the details layout is inflated without attaching
            // it, because the fragment manager attaches it.
            contentView_ = inflater.inflate(R.layout.fragment_news_item_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every bound view is released so the destroyed view hierarchy is not held; the next
        // onViewChanged binds them again.
        contentView_ = null;
        webViewWrapper = null;
        webView = null;
        attachmentButton = null;
        container = null;
        itemView = null;
        nonVideoContainer = null;
        videoContainer = null;
        videoNotAvailableView = null;
        sponsorBanner = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        contentManager = ContentManager_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        newsItemReadTrackerService = NewsItemReadTrackerService_.getInstance_(getActivity());
        shareDialogFactory = ShareDialogFactory_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webViewWrapper = (SiaShadowLayout) hasViews.internalFindViewById(R.id.newsItemDetailsWebViewWrapper);
        webView = (VideoEnabledWebView) hasViews.internalFindViewById(R.id.newsItemDetailsWebView);
        attachmentButton = (ImageButton) hasViews.internalFindViewById(R.id.newsItemDetailsAttachment);
        container = (LinearLayout) hasViews.internalFindViewById(R.id.newsItemDetailsContainer);
        itemView = (FrameLayout) hasViews.internalFindViewById(R.id.newsItemDetailsItemView);
        nonVideoContainer = (LinearLayout) hasViews.internalFindViewById(R.id.newsItemDetailsNonVideoContainer);
        videoContainer = (FrameLayout) hasViews.internalFindViewById(R.id.newsItemDetailsVideoContainer);
        videoNotAvailableView = (LinearLayout) hasViews.internalFindViewById(R.id.videoNotAvailableView);
        sponsorBanner = (RandomSponsorBannerView) hasViews.internalFindViewById(R.id.newsItemDetailsRandomSponsorBanner);
        // The button is looked up again for the click binding; if it is absent from the layout, no
        // listener is set.
        View view_attachmentButton = hasViews.internalFindViewById(R.id.newsItemDetailsAttachment);
        if (view_attachmentButton!= null) {
            view_attachmentButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewsItemDetailsFragment_.this.newsItemDetailsAttachmentClick();
                }

            }
            );
        }
        // Base setup runs before the details setup, and both run after all views above are bound,
        // because init uses them.
        afterViewsContentFragmentBase();
        afterViewsNewsItemDetailsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("title")) {
                title = args_.getString("title");
            }
            if (args_.containsKey("newsItemsId")) {
                // The builder stores the id as a Serializable, so it is cast back to Integer here.
                newsItemsId = ((Integer) args_.getSerializable("newsItemsId"));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share action is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.actionShareNewsItem) {
            actionShareNewsItemSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void init() {
        // On the main thread, init runs at once. From any other thread, such as the downloadNews
        // task, it is posted to the UI thread with no delay.
        if ((Thread.currentThread() == Looper.getMainLooper().getThread())) {
            super.init();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    NewsItemDetailsFragment_.super.init();
                }

            }
            , 0L);
        }
    }

    @Override
    protected void downloadNews() {
        // Runs the fetch on the background executor with an empty id and serial and no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    NewsItemDetailsFragment_.super.downloadNews();
                } catch (Throwable e) {
                    // Any Throwable from the fetch is passed to the default uncaught exception
                    // handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, NewsItemDetailsFragment>
    {


        @Override
        public NewsItemDetailsFragment build() {
            NewsItemDetailsFragment_ fragment_ = new NewsItemDetailsFragment_();
            // The id and title collected by the builder become the arguments that
            // injectFragmentArguments_ reads in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString("title", title);
            return this;
        }

        public FragmentBuilder_ newsItemsId(Integer newsItemsId) {
            // Stored as a Serializable under the key that injectFragmentArguments_ reads with
            // getSerializable.
            args.putSerializable("newsItemsId", newsItemsId);
            return this;
        }

    }
}
