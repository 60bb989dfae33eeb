/*
 * Concrete subclass that builder() creates: it wires the services and the adapter, binds layout
 * views into inherited fields, and calls the CalendarsFragment hooks in a fixed order. onCreate
 * installs this instance's notifier, runs init_ (argument injection, service lookup, then
 * afterInjectCalendarsFragment) and restores the previous notifier. onViewCreated later fires
 * onViewChanged, which looks up the views and runs the three after-views hooks, base classes
 * first. Several UI-updating methods are overridden so that calls made from a background thread
 * are posted to the main thread. onDestroyView clears every bound view reference.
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
import com.pelnonix.schoolinfocore.adapter.CalendarAdapter_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentTrackerService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CalendarsFragment_
  extends CalendarsFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * Argument key written by the builder's title() and read back by injectFragmentArguments_ into
   * the inherited title field.
   */
  public final static String TITLE_ARG = "title";

  private View contentView_;
  /**
   * Per-instance notifier that collects the listener registered in init_, so notifyViewChanged in
   * onViewCreated reaches this fragment.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this instance's notifier so that registerOnViewChangedListener inside init_
    // attaches to it; the previous notifier is put back afterwards, leaving any enclosing
    // registration untouched.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // init_ runs before super.onCreate, so services, the adapter and afterInjectCalendarsFragment
    // are all done before the inherited onCreate logic.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings({
      "unchecked",
      "TypeParameterUnusedInFormals"
  })
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Before onCreateView or after onDestroyView there is no view, so every lookup returns null.
    if (contentView_ == null) {
      return null;
    }
    return ((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A view returned by the superclass is kept; otherwise fragment_generic_list is inflated
    // without attaching it (false), leaving attachment to the fragment manager.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops view references once the hierarchy is torn down, because the fragment object can
    // outlive its view on the back stack. Services and the adapter are kept.
    contentView_ = null;
    filterText = null;
    filterContainer = null;
    emptyMessageHolder = null;
    emptyMessage = null;
    recyclerView = null;
    refreshLayout = null;
    randomSponsorBannerView = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    contentTrackerService = ContentTrackerService_.getInstance_(getActivity());
    organizationManager = OrganizationManager_.getInstance_(getActivity());
    appThemeService = AppThemeService_.getInstance_(getActivity());
    networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
    // Must be assigned before the next call, since afterInjectCalendarsFragment dereferences
    // calendarAdapter.
    calendarAdapter = CalendarAdapter_.getInstance_(getActivity());
    afterInjectCalendarsFragment();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs onViewChanged only after the superclass has handled the new view.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static CalendarsFragment_.FragmentBuilder_ builder() {
    return new CalendarsFragment_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    SiaShadowLayout _siaShadowLayout   = hasViews.internalFindViewById(R.id.genericListViewFilterContainer);
    filterText = (SearchView) hasViews.internalFindViewById(R.id.genericListViewFilter);
    filterContainer = ((com.pelnonix.schoolinfocore.view.SiaShadowLayout) _siaShadowLayout);
    emptyMessageHolder = hasViews.internalFindViewById(R.id.emptyMessageHolder);
    emptyMessage = ((TextView) hasViews.internalFindViewById(R.id.emptyMessage));
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView));
    refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout));
    randomSponsorBannerView = ((RandomSponsorBannerView) hasViews.internalFindViewById(R.id.randomSponsorBannerView));
    // Order matters: both base hooks run before afterViewsCalendarsFragment, and recyclerView,
    // which that hook hands to initAdapter, is already bound above.
    afterViewsContentFragmentBase();
    afterViewsOfflineFragmentBase();
    afterViewsCalendarsFragment();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    // With no arguments or no title key, title keeps its current value.
    if (args_!= null) {
      if (args_.containsKey(TITLE_ARG)) {
        title = args_.getString(TITLE_ARG);
      }
    }
  }

  @Override
  protected void setSponsorVisibility(final boolean show) {
    // On the main thread the work runs immediately; from any other thread it is posted through
    // UiThreadExecutor with zero delay, so the call returns before the work runs. The same pattern
    // covers the five overrides that follow.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.setSponsorVisibility(show);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          // CalendarsFragment_.super reaches the inherited implementation, not this override, so
          // the posted task does not repeat the thread check.
          CalendarsFragment_ .super.setSponsorVisibility(show);
        }
      }, 0L);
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
          CalendarsFragment_ .super.forceHideSponsor();
        }
      }, 0L);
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
          CalendarsFragment_ .super.clearSearchFocus();
        }
      }, 0L);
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
          CalendarsFragment_ .super.refreshAdapterFilter(filterText);
        }
      }, 0L);
    }
  }

  @Override
  protected void showEmptyMessage(final String emptyMessageText) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showEmptyMessage(emptyMessageText);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          CalendarsFragment_ .super.showEmptyMessage(emptyMessageText);
        }
      }, 0L);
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
          CalendarsFragment_ .super.hideEmptyMessage();
        }
      }, 0L);
    }
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<CalendarsFragment_.FragmentBuilder_, CalendarsFragment> {


    @Override
    public CalendarsFragment build() {
      // Builder arguments are attached to a new subclass instance. Setters such as
      // setParentCalendar are applied to the returned object by the caller before it is opened.
      CalendarsFragment_ fragment_ = new CalendarsFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    /**
     * Stored in the arguments bundle under TITLE_ARG and copied into title during onCreate.
     */
    public CalendarsFragment_.FragmentBuilder_ title(String title) {
      args.putString(TITLE_ARG, title);
      return this;
    }

  }

}
