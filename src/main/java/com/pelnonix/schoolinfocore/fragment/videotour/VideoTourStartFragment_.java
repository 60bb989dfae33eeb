/*
 * AndroidAnnotations subclass that performs the wiring VideoTourStartFragment declares. During
 * onCreate it injects the root-view adapter and the network service. It inflates the start layout,
 * binds the four views once the view exists, and then runs the after-views setup. Views are
 * unbound in onDestroyView, which the null checks on headerImage in the base class rely on.
 * Instances must be built through builder() for this wiring to take place.
 */
package com.pelnonix.schoolinfocore.fragment.videotour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.VideoTourRootViewAdapter_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.view.SiaBottomBar;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoTourStartFragment_
  extends VideoTourStartFragment
  implements HasViews, OnViewChangedListener
{

  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping the notifier makes the registration in init_ land on this instance's notifier; the
    // previous notifier is restored after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before inflation and after onDestroyView.
    if (contentView_ == null) {
      return null;
    }
    return ((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // When the superclass returns no view, falls back to inflating fragment_video_tour_start
    // without attaching it.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_video_tour_start, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    headerImage = null;
    rootItemList = null;
    container = null;
    bottomBar = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Unlike the list fragment, no after-inject hook runs here; menu items are loaded only from
    // the header image callback.
    adapter = VideoTourRootViewAdapter_.getInstance_(getActivity());
    networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Triggers onViewChanged, so the view fields stay null until the view has been created.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    headerImage = ((ImageView) hasViews.internalFindViewById(R.id.videoTourHeaderImage));
    rootItemList = ((RecyclerView) hasViews.internalFindViewById(R.id.videoTourRootItemList));
    container = ((LinearLayout) hasViews.internalFindViewById(R.id.videoStartContainer));
    bottomBar = ((SiaBottomBar) hasViews.internalFindViewById(R.id.videoTourBottomBar));
    // Runs only after all four views are bound, since the setup uses each of them directly.
    afterViewsVideoTourStartFragment();
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, VideoTourStartFragment> {


    @Override
    public VideoTourStartFragment build() {
      VideoTourStartFragment_ fragment_ = new VideoTourStartFragment_();
      // Copies the builder's arguments onto the new instance.
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
