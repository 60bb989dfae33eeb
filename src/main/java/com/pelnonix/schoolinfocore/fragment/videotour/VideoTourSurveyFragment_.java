/*
 * AndroidAnnotations subclass for VideoTourSurveyFragment: it inflates the survey layout, binds
 * the view pager once the view exists, runs the pager setup, and clears the pager reference when
 * the view is destroyed. No beans are injected, and init_ only registers for the view-changed
 * callback. Instances come from builder().
 */
package com.pelnonix.schoolinfocore.fragment.videotour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.widget.NonSwipeableViewPager;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoTourSurveyFragment_
  extends VideoTourSurveyFragment
  implements HasViews, OnViewChangedListener
{

  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The registration in init_ goes to this instance's notifier because that notifier is swapped
    // in first; the previous one is restored after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    if (contentView_ == null) {
      return null;
    }
    return ((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_video_tour_survey, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // From here on viewPager is null, which the null checks in showVideoView, showFormView and
    // isVideoPlaying rely on.
    viewPager = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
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
    // The pager must be bound before afterViewsVideoTourSurveyFragment runs, since that method
    // calls into viewPager directly.
    viewPager = ((NonSwipeableViewPager) hasViews.internalFindViewById(R.id.videoSurveyViewPager));
    afterViewsVideoTourSurveyFragment();
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, VideoTourSurveyFragment> {


    @Override
    public VideoTourSurveyFragment build() {
      VideoTourSurveyFragment_ fragment_ = new VideoTourSurveyFragment_();
      // Only the builder's arguments are copied; the tour node is set afterwards with
      // setVideoTourDataNode.
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
