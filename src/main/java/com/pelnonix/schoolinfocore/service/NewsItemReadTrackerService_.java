/*
 * Keeps a single shared NewsItemReadTrackerService. init_ sets up the preferences manager and then
 * loads the read ids. addReadNewsItemId is queued to a background executor, so isNewsItemRead
 * called straight afterwards may still return false.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewsItemReadTrackerService_ extends NewsItemReadTrackerService
{
  private Context appContext;
  private static NewsItemReadTrackerService_ instance;

  private NewsItemReadTrackerService_(Context context) {
    appContext = context;
  }

  public static NewsItemReadTrackerService_ getInstance_(Context context) {
    // Only the first call builds and initializes the instance; later calls ignore their context.
    if (instance == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance = new NewsItemReadTrackerService_(context.getApplicationContext());
      instance.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance;
  }

  private void init_() {
    preferencesManager = PreferencesManager_.getInstance_(appContext);
    // This must follow the preferences assignment above, because the hook reads the stored ids
    // through it.
    afterInjectNewsItemReadTrackerService();
  }

  public void addReadNewsItemId(final int newsItemId) {
    // Returns before the id is recorded. Throwables from the background task go to the default
    // uncaught exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      public void execute() {
        try {
          NewsItemReadTrackerService_.super.addReadNewsItemId(newsItemId);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
}
