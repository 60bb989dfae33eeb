/*
 * Concrete subclass of SponsorsFragment that injects the singleton beans and the title argument in
 * onCreate, inflates the generic list layout, binds the views once the view exists and then calls
 * the after-views hooks, base classes first. The overridden UI methods run directly when called on
 * the main thread and are otherwise posted to it with no delay, while trackClick is handed to a
 * background executor. A static builder creates instances carrying the title argument. View
 * references are dropped in onDestroyView so no views are held between view lifecycles.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.SponsorAdapter_;
import com.pelnonix.schoolinfocore.model.dto.v2.SponsorDataNode;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SponsorsFragment_
		extends SponsorsFragment
		implements HasViews, OnViewChangedListener {

	/**
	 * Per-instance notifier that collects this fragment as a view-changed listener during onCreate
	 * and later fires onViewChanged.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	/**
	 * Root view from onCreateView; null before creation and after onDestroyView, which makes
	 * internalFindViewById return null in those windows.
	 */
	private View contentView_;

	/**
	 * Bundle key written by the builder's title method and read back into title by
	 * injectFragmentArguments_.
	 */
	public final static String TITLE_ARG = "title";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This fragment's notifier is swapped in for init_ and super.onCreate so listener
		// registrations made there land on it; the previous notifier is restored afterwards so
		// other components keep their own.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (contentView_ == null ? null: contentView_.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view returned by the superclass is kept; only when it returns null is
		// fragment_generic_list inflated, with attachToRoot false since the fragment manager adds
		// the view to the container itself.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Every bound view is cleared so the fragment holds none of them once its view is gone;
		// they are bound again in onViewChanged when a new view is created.
		contentView_ = null;
		filterText = null;
		filterContainer = null;
		emptyMessageHolder = null;
		emptyMessage = null;
		recyclerView = null;
		refreshLayout = null;
		randomSponsorBannerView = null;
	}

	/**
	 * Registration comes first so the listener is on the notifier installed by onCreate; arguments
	 * and beans are all set before super.onCreate runs.
	 */
	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectFragmentArguments_();
		contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
		organizationManager = OrganizationManager_.getInstance_(getActivity());
		appThemeService = AppThemeService_.getInstance_(getActivity());
		networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
		apiClient = ApiClient_.getInstance_(getActivity());
		// Each getInstance_ call uses the hosting activity, so getActivity() must be non-null by
		// onCreate.
		sponsorAdapter = SponsorAdapter_.getInstance_(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fires onViewChanged on this fragment, which binds the views and runs the after-views
		// hooks.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	/**
	 * A convenience builder for creating {@link SponsorsFragment} fragment instances.
	 */
	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Views are looked up in contentView_; an id missing from the layout leaves its field
		// null.
		filterText = (SearchView) hasViews.internalFindViewById(R.id.genericListViewFilter);
		filterContainer = (SiaShadowLayout) hasViews.internalFindViewById(R.id.genericListViewFilterContainer);
		emptyMessageHolder = (SiaShadowLayout) hasViews.internalFindViewById(R.id.emptyMessageHolder);
		emptyMessage = (TextView) hasViews.internalFindViewById(R.id.emptyMessage);
		recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView);
		refreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout);
		randomSponsorBannerView = (RandomSponsorBannerView) hasViews.internalFindViewById(R.id.randomSponsorBannerView);
		// Hooks run parent first: ContentFragmentBase, then OfflineFragmentBase, then
		// SponsorsFragment, so each class's hook runs after its superclasses' hooks.
		afterViewsContentFragmentBase();
		afterViewsOfflineFragmentBase();
		afterViewsSponsorsFragment();
	}

	private void injectFragmentArguments_() {
		Bundle args_ = getArguments();
		// With no arguments, or no title key, title keeps whatever value it already had.
		if (args_!= null) {
			if (args_.containsKey(TITLE_ARG)) {
				title = args_.getString(TITLE_ARG);
			}
		}
	}

	@Override
	protected void setSponsorVisibility(final boolean show) {
		// Already on the main thread, the call runs inline; otherwise it is posted with no id and
		// zero delay, and the same pattern repeats in the UI methods below.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.setSponsorVisibility(show);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					SponsorsFragment_.super.setSponsorVisibility(show);
				}
			}, 0);
		}
	}

	@Override
	protected void forceHideSponsor() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.forceHideSponsor();
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					SponsorsFragment_.super.forceHideSponsor();
				}
			}, 0);
		}
	}

	@Override
	protected void clearSearchFocus() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.clearSearchFocus();
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					SponsorsFragment_.super.clearSearchFocus();
				}
			}, 0);
		}
	}

	@Override
	protected void refreshAdapterFilter(final CharSequence filterText) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.refreshAdapterFilter(filterText);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					SponsorsFragment_.super.refreshAdapterFilter(filterText);
				}
			}, 0);
		}
	}

	@Override
	protected void showEmptyMessage(final String message) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.showEmptyMessage(message);
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					SponsorsFragment_.super.showEmptyMessage(message);
				}
			}, 0);
		}
	}

	@Override
	protected void hideEmptyMessage() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.hideEmptyMessage();
		} else {
			UiThreadExecutor.runTask("", new Runnable() {
				@Override
				public void run() {
					SponsorsFragment_.super.hideEmptyMessage();
				}
			}, 0);
		}
	}

	@Override
	protected void trackClick(final SponsorDataNode sponsor) {
		// The task is queued with no id, zero delay and no serial group, so trackClick returns at
		// once to the click listener.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					SponsorsFragment_.super.trackClick(sponsor);
				} catch (Throwable e) {
					// The parent trackClick already catches Exception, so only other Throwables
					// reach the default uncaught handler.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	public static class FragmentBuilder_
			extends FragmentBuilder<FragmentBuilder_, SponsorsFragment> {

		@Override
		public SponsorsFragment build() {
			// Builds the subclass, not SponsorsFragment itself, so the injection and view binding
			// above take effect.
			SponsorsFragment_ fragment_ = new SponsorsFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

		public FragmentBuilder_ title(String title) {
			// Stored under TITLE_ARG so injectFragmentArguments_ copies it into title on creation.
			args.putString(TITLE_ARG, title);
			return this;
		}
	}
}
