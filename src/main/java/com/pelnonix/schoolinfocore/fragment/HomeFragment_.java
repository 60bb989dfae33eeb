/*
 * Connects HomeFragment to the AndroidAnnotations runtime. onCreate reads the title and newsId
 * arguments and takes each injected bean from the activity before the base onCreate runs.
 * onViewCreated then fires this fragment's notifier, which binds the home screen's views by id and
 * calls the base after-views hook and then the home hook. The UI methods run at once on the main
 * thread and are posted there from any other thread. The loading methods, such as loadAbDayText,
 * fetchReachData and checkRole, hand the base implementation to BackgroundExecutor and return at
 * once. onDestroyView drops the root view and all twelve bound view fields, so anything running
 * later sees null.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.NewsItemAdapter_;
import com.pelnonix.schoolinfocore.adapter.VerticalGridMenuAdapter_;
import com.pelnonix.schoolinfocore.model.dto.v2.AbDayDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppIconService_;
import com.pelnonix.schoolinfocore.service.AppReloadService_;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.NewsItemReadTrackerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.ReachService_;
import com.pelnonix.schoolinfocore.service.ReachUrlService_;
import com.pelnonix.schoolinfocore.service.RoleService_;
import com.pelnonix.schoolinfocore.service.SingleNewsItemClient_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.service.UserProfileService_;
import com.pelnonix.schoolinfocore.view.NewsfeedSliderHeader;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory_;
import com.pelnonix.schoolinfocore.view.SiaBottomBar;
import com.pelnonix.schoolinfocore.view.SwipeableRelativeLayout;
import com.pelnonix.schoolinfocore.web.UrlCacheService_;
import com.pelnonix.schoolinfocore.widget.SiaGridView;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of HomeFragment that injects its beans and the title and newsId arguments, binds the
 * home screen views and runs the annotated calls on the UI or a background thread. newsId is kept
 * as a Serializable, so a null id stays null.
 */
public final class HomeFragment_
    extends HomeFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by FragmentBuilder_, which writes them, and injectFragmentArguments_,
     * which reads them back; renaming one side only leaves the field at its default.
     */
    public static final String TITLE_ARG = "title";
    public static final String NEWS_ID_ARG = "newsId";
    /**
     * Notifier owned by this fragment: init_ registers the fragment in it, and onViewCreated fires
     * it once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view kept from onCreateView; internalFindViewById searches only inside it, and it is
     * null before creation and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this fragment's own, so the
        // registerOnViewChangedListener call in init_ lands here rather than in whatever notifier
        // was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection comes before super.onCreate, so the base onCreate already sees the arguments
        // and beans.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations made elsewhere from being
        // captured by this fragment.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null whenever there is no root view, so a view-changed pass at such a time would leave
        // every bound field null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class wins; only a null result falls back to inflating
        // fragment_home.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_home, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the destroyed view hierarchy be released while the
        // fragment object lives on; background work finishing later must check these fields for
        // null.
        contentView_ = null;
        abDayText = null;
        bottomContainer = null;
        contentContainer = null;
        menuPager = null;
        menuPagerIndicator = null;
        menuVerticalGrid = null;
        newsFeedBottomBar = null;
        homeContainer = null;
        newsListView = null;
        sponsorBanner = null;
        sliderHeader = null;
        newsRefreshLayout = null;
    }

    /**
     * Runs from onCreate, so getActivity() must already return the attached activity, which serves
     * as the context for every bean lookup.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read first, so title and newsId are set before any bean or
        // afterInjectHomeFragment looks at them.
        injectFragmentArguments_();
        contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
        contentManager = ContentManager_.getInstance_(getActivity());
        newsItemAdapter = NewsItemAdapter_.getInstance_(getActivity());
        reachService = ReachService_.getInstance_(getActivity());
        reachUrlService = ReachUrlService_.getInstance_(getActivity());
        apiClient = ApiClient_.getInstance_(getActivity());
        verticalGridMenuAdapter = VerticalGridMenuAdapter_.getInstance_(getActivity());
        appReloadService = AppReloadService_.getInstance_(getActivity());
        appSettingsService = AppSettingsService_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        appIconService = AppIconService_.getInstance_(getActivity());
        roleSelectorDialogFactory = RoleSelectorDialogFactory_.getInstance_(getActivity());
        newsItemReadTrackerService = NewsItemReadTrackerService_.getInstance_(getActivity());
        singleNewsItemClient = SingleNewsItemClient_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        userProfileService = UserProfileService_.getInstance_(getActivity());
        roleService = RoleService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        urlCacheService = UrlCacheService_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        // Called last, once every bean field above holds its instance.
        afterInjectHomeFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires the listener registered in init_, which calls onViewChanged with this fragment as
        // the source of views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for building the fragment with arguments, for example
     * builder().title(t).newsId(5).build() puts both keys into the bundle.
     */
    public static HomeFragment_.FragmentBuilder_ builder() {
        return new HomeFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup searches contentView_ and casts to the field's type; an id missing from the
        // layout gives null, and a view of another type throws ClassCastException.
        abDayText = ((TextView) hasViews.internalFindViewById(R.id.abDayText));
        bottomContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.homeBottomContainer));
        contentContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.homeContentContainer));
        menuPager = ((ViewPager) hasViews.internalFindViewById(R.id.menuPager));
        menuPagerIndicator = ((CircleIndicator) hasViews.internalFindViewById(R.id.menuPagerIndicator));
        menuVerticalGrid = ((SiaGridView) hasViews.internalFindViewById(R.id.menuVerticalGrid));
        newsFeedBottomBar = ((SiaBottomBar) hasViews.internalFindViewById(R.id.newsFeedBottomBar));
        homeContainer = ((SwipeableRelativeLayout) hasViews.internalFindViewById(R.id.homeFragmentContainer));
        newsListView = ((RecyclerView) hasViews.internalFindViewById(R.id.homeNewsList));
        sponsorBanner = ((RandomSponsorBannerView) hasViews.internalFindViewById(R.id.homeSponsorBanner));
        sliderHeader = ((NewsfeedSliderHeader) hasViews.internalFindViewById(R.id.newsFeedSliderHeader));
        newsRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.homeRefreshLayout));
        // The base class's hook is called before the home hook; both run after all twelve fields
        // are assigned.
        afterViewsContentFragmentBase();
        afterViewsHomeFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without an arguments bundle, title and newsId keep whatever value they had.
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(NEWS_ID_ARG)) {
                // The stored value is cast to Integer, so any other Serializable type under this
                // key throws ClassCastException here in onCreate.
                newsId = ((Integer) args_.getSerializable(NEWS_ID_ARG));
            }
        }
    }

    @Override
    protected void setupAbDay(final List<AbDayDataNode> items) {
        // On the main thread the base method runs at once and has finished when this returns; from
        // any other thread it is queued on the UI thread with no delay, and this returns before it
        // runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setupAbDay(items);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    // The same list reference is handed over, so changes the caller makes before
                    // the posted task runs are seen by the base method.
                    HomeFragment_.super.setupAbDay(items);
                }
            }, 0L);
        }
    }

    @Override
    protected void setupHeader() {
        // Same thread rule as setupAbDay: a direct call on the main thread, otherwise posted.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setupHeader();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    HomeFragment_.super.setupHeader();
                }
            }, 0L);
        }
    }

    @Override
    protected void showRoleSelectorDialog() {
        // Posting from a background thread keeps the dialog's creation on the UI thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showRoleSelectorDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    HomeFragment_.super.showRoleSelectorDialog();
                }
            }, 0L);
        }
    }

    @Override
    protected void setupHeaderAndBottomBar() {
        // Posted calls run in the order they were queued on the main looper, after any work
        // already waiting there.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.setupHeaderAndBottomBar();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    HomeFragment_.super.setupHeaderAndBottomBar();
                }
            }, 0L);
        }
    }

    @Override
    protected void showNewsRetryDialog() {
        // Same thread rule as above; from a background thread the dialog appears only after the
        // current UI work is done.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showNewsRetryDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    HomeFragment_.super.showNewsRetryDialog();
                }
            }, 0L);
        }
    }

    @Override
    protected void openNewsItemDetails(final NewsDataNode newsItem) {
        // The item reference is passed through unchanged, null included.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.openNewsItemDetails(newsItem);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    HomeFragment_.super.openNewsItemDetails(newsItem);
                }
            }, 0L);
        }
    }

    @Override
    protected void loadAbDayText() {
        // The base method runs on BackgroundExecutor's threads and this call returns at once, so a
        // caller can't expect the text to be loaded when it returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    HomeFragment_.super.loadAbDayText();
                } catch (final Throwable e) {
                    // Any throwable, errors included, is passed to the default uncaught exception
                    // handler instead of being lost inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void fetchReachData() {
        // Same scheduling as loadAbDayText: queued work, immediate return.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    HomeFragment_.super.fetchReachData();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void checkRole() {
        // Runs the base role check off the UI thread; anything it shows must go through one of the
        // UI-thread methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    HomeFragment_.super.checkRole();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void downloadAppOptions() {
        // Same background scheduling; the base method's failure reaches the uncaught exception
        // handler below.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    HomeFragment_.super.downloadAppOptions();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void showRoleSelectorDialogIfNeeded() {
        // Even the decision whether the dialog is needed runs in the background; showing it goes
        // through showRoleSelectorDialog, which posts to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    HomeFragment_.super.showRoleSelectorDialogIfNeeded();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void onRoleSelected(final AppRole role) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // role is captured final and passed unchanged to the base method on the
                    // background thread.
                    HomeFragment_.super.onRoleSelected(role);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void findAndShowNewsItem() {
        // Same background scheduling as the other loading methods.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    HomeFragment_.super.findAndShowNewsItem();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The inherited args bundle collects the arguments; each setter returns the builder so calls
     * can be chained.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<HomeFragment_.FragmentBuilder_, HomeFragment>
    {

        @Override
        public HomeFragment build() {
            // An instance of this subclass, not HomeFragment itself, is needed, because only the
            // subclass reads the arguments, injects the beans and binds the views.
            HomeFragment_ fragment_ = new HomeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public HomeFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

        public HomeFragment_.FragmentBuilder_ newsId(Integer newsId) {
            // putSerializable accepts null, so newsId(null) still stores the key, and containsKey
            // is true when the arguments are read back.
            args.putSerializable(NEWS_ID_ARG, newsId);
            return this;
        }
    }
}

