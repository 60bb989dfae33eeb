/*
 * Concrete `PasswordDialogFactory` that wires in its dependencies and enforces the threading the
 * annotations ask for. `showDialog` and `checkPasswordDone` run directly on the main thread and
 * are posted to it from any other thread. `checkPassword` is always queued on
 * `BackgroundExecutor`.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.network.ApiClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class PasswordDialogFactory_ extends PasswordDialogFactory {


  private Context context_;

  private PasswordDialogFactory_(Context context) {
    context_ = context;
    init_();
  }

  /**
   * Every call builds a new instance, so each caller gets its own dialog, activity and
   * submit-button state.
   */
  public static PasswordDialogFactory_ getInstance_(Context context) {
    return new PasswordDialogFactory_(context);
  }

  /**
   * Dependencies are fetched using the root context; the inherited `context` field is set to the
   * same context.
   */
  private void init_() {
    apiClient = ApiClient_.getInstance_(context_);
    networkCheckerService = NetworkCheckerService_.getInstance_(context_);
    deploymentConfiguration = DeploymentConfiguration_.getInstance_(context_);
    preferencesManager = PreferencesManager_.getInstance_(context_);
    organizationManager = OrganizationManager_.getInstance_(context_);
    toaster = Toaster_.getInstance_(context_);
    context = context_;
  }

  /**
   * Rewires dependencies against a new context but keeps the dialog, activity and flag fields.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  @Override
  protected void showDialog() {
    // When already on the main thread the call runs synchronously, so callers on the UI thread see
    // its effects immediately.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showDialog();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          PasswordDialogFactory_.super.showDialog();
        }
      }, 0L);
    }
  }

  @Override
  protected void checkPasswordDone(final ApiOperationResult operationResult, final String password, final boolean onlyCheckTheStoredPassword) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.checkPasswordDone(operationResult, password, onlyCheckTheStoredPassword);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          PasswordDialogFactory_.super.checkPasswordDone(operationResult, password, onlyCheckTheStoredPassword);
        }
      }, 0L);
    }
  }

  @Override
  protected void checkPassword(final String password, final boolean onlyCheckTheStoredPassword) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          PasswordDialogFactory_.super.checkPassword(password, onlyCheckTheStoredPassword);
        } catch (Throwable e) {
          // A `Throwable` that escapes the background check is passed to the default
          // uncaught-exception handler rather than lost on the executor thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

}
