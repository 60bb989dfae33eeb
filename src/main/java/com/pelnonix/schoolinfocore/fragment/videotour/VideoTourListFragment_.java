/*
 * AndroidAnnotations subclass that performs the wiring VideoTourListFragment declares. In onCreate
 * it injects the adapter and network service and runs the after-inject hook. In onCreateView it
 * inflates the layout, and in onViewCreated it binds the four views and runs the after-views hook.
 * Instances must come from builder(), since the wiring exists only in this subclass. View
 * references are cleared in onDestroyView, so an instance kept alive without a view holds no stale
 * views.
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
import com.pelnonix.schoolinfocore.adapter.VideoTourListItemAdapter_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.view.SiaBottomBar;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoTourListFragment_
  extends VideoTourListFragment
  implements HasViews, OnViewChangedListener
{

  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in so the registration done in init_ lands on this instance's
    // notifier; the previous one is put back once super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate, so the beans and the after-inject hook (which loads the adapter
    // items) are in place before the base class's onCreate.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before the view is inflated and after it is destroyed.
    if (contentView_ == null) {
      return null;
    }
    return ((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // The layout is inflated only when the superclass supplies no view, and it is not attached to
    // the container here.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_video_tour_list, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    listContainer = null;
    headerImage = null;
    recyclerView = null;
    bottomBar = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    adapter = VideoTourListItemAdapter_.getInstance_(getActivity());
    networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
    afterInjectVideoTourListFragment();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires onViewChanged, which is what binds the views and calls
    // afterViewsVideoTourListFragment; the view fields are null until then.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    listContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.videoTourListListContainer));
    headerImage = ((ImageView) hasViews.internalFindViewById(R.id.videoTourListHeaderImage));
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.videoTourListListView));
    bottomBar = ((SiaBottomBar) hasViews.internalFindViewById(R.id.videoTourListBottomBar));
    afterViewsVideoTourListFragment();
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, VideoTourListFragment> {


    @Override
    public VideoTourListFragment build() {
      // Only the builder's arguments are copied onto the new instance; parentNode is not carried
      // in them, and callers set it on the built instance.
      VideoTourListFragment_ fragment_ = new VideoTourListFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
