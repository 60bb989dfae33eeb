/*
 * Generated subclass that injects NewsItemAdapter's dependencies and moves its annotated methods
 * onto the right thread. Each UI method runs at once when called on the main thread and is
 * otherwise posted to the main-thread executor with no delay, so the caller returns before the
 * work runs; background methods are queued on BackgroundExecutor and forward any throwable to the
 * default uncaught exception handler. getInstance_ makes a new adapter on every call.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.network.ApiClient_;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class NewsItemAdapter_ extends NewsItemAdapter {
  private Context context_;

  private NewsItemAdapter_(Context context) {
    context_ = context;
    init_();
  }

  public static NewsItemAdapter_ getInstance_(Context context) {
    return new NewsItemAdapter_(context);
  }

  /**
   * Fills the inherited service fields from their generated factories and copies the context into
   * the base class's field last.
   */
  private void init_() {
    contentManager = ContentManager_.getInstance_(context_);
    organizationManager = OrganizationManager_.getInstance_(context_);
    preferencesManager = PreferencesManager_.getInstance_(context_);
    apiClient = ApiClient_.getInstance_(context_);
    networkCheckerService = NetworkCheckerService_.getInstance_(context_);
    context = context_;
  }

  /**
   * Points the adapter at a new context and repeats every injection with it.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  @Override
  public void refreshItems(final List<NewsDataNode> items, final boolean canShowEmptyMessage,
      final boolean filterWithParentNode, final boolean scrollToTop) {
    // A call already on the main thread runs synchronously; from any other thread the arguments,
    // including the list reference, are captured and the base method runs later on the main
    // thread.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.refreshItems(items, canShowEmptyMessage, filterWithParentNode, scrollToTop);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          NewsItemAdapter_.super.refreshItems(items, canShowEmptyMessage, filterWithParentNode, scrollToTop);
        }
      }, 0L);
    }
  }

  @Override
  protected void itemsAddedToEmptyList(final List<NewsDataNode> items) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.itemsAddedToEmptyList(items);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          NewsItemAdapter_.super.itemsAddedToEmptyList(items);
        }
      }, 0L);
    }
  }

  @Override
  protected void onAdapterReady() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.onAdapterReady();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          NewsItemAdapter_.super.onAdapterReady();
        }
      }, 0L);
    }
  }

  @Override
  protected void showList() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showList();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          NewsItemAdapter_.super.showList();
        }
      }, 0L);
    }
  }

  @Override
  protected void showEmptyView() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showEmptyView();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          NewsItemAdapter_.super.showEmptyView();
        }
      }, 0L);
    }
  }

  @Override
  protected void removeLoadingIndicator() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.removeLoadingIndicator();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          NewsItemAdapter_.super.removeLoadingIndicator();
        }
      }, 0L);
    }
  }

  @Override
  public void loadMoreCompleted(final List<NewsDataNode> items) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.loadMoreCompleted(items);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          NewsItemAdapter_.super.loadMoreCompleted(items);
        }
      }, 0L);
    }
  }

  /**
   * Called from downloadLatestAlertSettings on a background thread, so that path always takes the
   * posted branch.
   */
  @Override
  public void refreshFirstPage(final List<NewsDataNode> items) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.refreshFirstPage(items);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          NewsItemAdapter_.super.refreshFirstPage(items);
        }
      }, 0L);
    }
  }

  /**
   * checkForNewContent calls this from a background thread, so its refresh is posted to the main
   * thread.
   */
  @Override
  public void refreshAndScrollTop(final List<NewsDataNode> items) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.refreshAndScrollTop(items);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          NewsItemAdapter_.super.refreshAndScrollTop(items);
        }
      }, 0L);
    }
  }

  @Override
  public void checkForNewContent() {
    // Queues a task whose only action is to queue a second task; the base method runs inside the
    // second, so it starts after two trips through the background queue.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
              try {
                NewsItemAdapter_.super.checkForNewContent();
              } catch (Throwable e) {
                // Throwables from the base method go to the default uncaught exception handler
                // instead of being lost inside the executor.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
              }
            }
          });
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * Queued once; the base method already catches Exception around its request, so only other
   * throwables reach this handler.
   */
  @Override
  protected void downloadLatestAlertSettings() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          NewsItemAdapter_.super.downloadLatestAlertSettings();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

}
