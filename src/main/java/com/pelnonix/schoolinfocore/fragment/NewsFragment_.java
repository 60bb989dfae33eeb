/*
 * Extends the news fragment to wire it up. It reads the title and news id arguments, fills every
 * bean field from the hosting activity, binds the three views once the layout exists, and moves
 * the thread-annotated methods onto their threads. Creation runs init_ before the base onCreate,
 * view binding happens in onViewCreated through a per-instance notifier, and onDestroyView drops
 * the view references. The nested builder is how callers pass the title and the news id.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.NewsItemAdapter_;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.NewsItemReadTrackerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.SingleNewsItemClient_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsFragment_
    extends NewsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the builder setters and injectFragmentArguments_; both sides must use
     * the same constants.
     */
    public final static String NEWS_ID_ARG = "newsId";
    public final static String TITLE_ARG = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments and beans are in place, and afterInjectNewsFragment has started loading items,
        // before the base onCreate registers the fragment on the bus.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to the news layout when the superclass returns no view.
            contentView_ = inflater.inflate(R.layout.fragment_news, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the views makes the base class's refreshLayout null checks skip bus events that
        // arrive after the view is gone.
        sponsorBanner = null;
        newsListView = null;
        refreshLayout = null;
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read first, so newsId is set before any later step in init_ can use it.
        injectFragmentArguments_();
        // contentTrackerService is declared in the base class, so it is filled here alongside the
        // news beans.
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        newsItemAdapter = NewsItemAdapter_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        contentManager = ContentManager_.getInstance_(getActivity());
        apiClient = ApiClient_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        singleNewsItemClient = SingleNewsItemClient_.getInstance_(getActivity());
        newsItemReadTrackerService = NewsItemReadTrackerService_.getInstance_(getActivity());
        afterInjectNewsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NewsFragment_ .FragmentBuilder_ builder() {
        return new NewsFragment_ .FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        sponsorBanner = hasViews.internalFindViewById(R.id.newsSponsorBanner);
        newsListView = hasViews.internalFindViewById(R.id.newsListView);
        refreshLayout = hasViews.internalFindViewById(R.id.newsRefreshLayout);
        // The base class's after-views hook runs first, and the news list setup runs after it.
        afterViewsContentFragmentBase();
        afterViewsNewsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(TITLE_ARG)) {
                title = ((String) args.getString(TITLE_ARG));
            }
            if (args.containsKey(NEWS_ID_ARG)) {
                // When the key is absent, newsId keeps its prior value, which is null for a new
                // fragment.
                newsId = ((Integer) args.getSerializable(NEWS_ID_ARG));
            }
        }
    }

    @Override
    protected void showNewsRetryDialog() {
        // On the main thread the dialog call runs directly; from any other thread it is posted to
        // the main thread with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showNewsRetryDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    NewsFragment_.super.showNewsRetryDialog();
                }
            }, 0);
        }
    }

    @Override
    protected void openNewsItemDetails(final NewsDataNode newsItem) {
        // Uses the same hand-off, so the background lookup can open the details from its worker
        // thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.openNewsItemDetails(newsItem);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    NewsFragment_.super.openNewsItemDetails(newsItem);
                }
            }, 0);
        }
    }

    @Override
    protected void findAndShowNewsItem() {
        // Each call queues the lookup on a background thread and returns at once; a throwable
        // escaping the lookup is passed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    NewsFragment_.super.findAndShowNewsItem();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NewsFragment_ .FragmentBuilder_, NewsFragment>
    {


        @Override
        public NewsFragment build() {
            // build always creates this wiring subclass, so callers get injection even though the
            // declared return type is the base class.
            NewsFragment_ fragment_ = new NewsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public NewsFragment_ .FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

        public NewsFragment_ .FragmentBuilder_ newsId(Integer newsId) {
            // Stored as a serializable, so a null id can be passed and is read back as null.
            args.putSerializable(NEWS_ID_ARG, newsId);
            return this;
        }

    }

}
