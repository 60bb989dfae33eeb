/*
 * Process-wide holder for `PingService`. The first `getInstance_` call builds it on the
 * application context and wires `DeploymentConfiguration`. Later calls return that instance and
 * ignore the context passed in.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PingService_ extends PingService {

  private static PingService_ instance_;
  private Context context_;

  private PingService_(Context context) {
    context_ = context;
  }

  public static PingService_ getInstance_(Context context) {
    if (instance_ == null) {
      // The view-change notifier is cleared while the bean is built and then restored, so building
      // it leaves the caller's notifier as it was.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new PingService_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
    deploymentConfiguration = DeploymentConfiguration_.getInstance_(context_);
    context = context_;
  }

}
