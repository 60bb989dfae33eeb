/*
 * Gives DocumentListItemAdapter its collaborators and thread routing. init_ fetches ContentManager
 * and OrganizationManager instances and sets the inherited context, at construction through
 * getInstance_ and again on rebind. Every method overridden here except checkForNewContent runs
 * immediately when called on the main thread. From any other thread it is posted to the main
 * thread with no delay, so the caller returns before the list or its views change.
 * checkForNewContent always runs on the background executor instead.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.model.dto.v2.DocumentDataNode;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class DocumentListItemAdapter_ extends DocumentListItemAdapter {
	private Context context_;

	private DocumentListItemAdapter_(Context context) {
		context_ = context;
		init_();
	}

	public static DocumentListItemAdapter_ getInstance_(Context context) {
		return new DocumentListItemAdapter_(context);
	}

	private void init_() {
		contentManager = ContentManager_.getInstance_(context_);
		organizationManager = OrganizationManager_.getInstance_(context_);
		// The same context is used by the adapter itself, so rebind must run before the adapter is
		// used with a new context.
		context = context_;
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}

	@Override
	public void refreshItems(final List<DocumentDataNode> newItems, final boolean canShowEmptyMessage, final boolean filterWithParentNode, final boolean scrollToTop) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			super.refreshItems(newItems, canShowEmptyMessage, filterWithParentNode, scrollToTop);
			return;
		}
		// The arguments are captured by reference, so changes the caller makes to newItems after
		// posting are seen when the task runs.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DocumentListItemAdapter_.super.refreshItems(newItems, canShowEmptyMessage, filterWithParentNode, scrollToTop);
			}
		}, 0L);
	}

	@Override
	protected void itemsAddedToEmptyList(final List<DocumentDataNode> newItems) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			super.itemsAddedToEmptyList(newItems);
			return;
		}
		// Same routing as refreshItems; the view-state methods below also follow it, so views are
		// only touched on the main thread.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DocumentListItemAdapter_.super.itemsAddedToEmptyList(newItems);
			}
		}, 0L);
	}

	@Override
	protected void onAdapterReady() {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			super.onAdapterReady();
			return;
		}
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DocumentListItemAdapter_.super.onAdapterReady();
			}
		}, 0L);
	}

	@Override
	protected void showList() {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			super.showList();
			return;
		}
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DocumentListItemAdapter_.super.showList();
			}
		}, 0L);
	}

	@Override
	protected void showEmptyView() {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			super.showEmptyView();
			return;
		}
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DocumentListItemAdapter_.super.showEmptyView();
			}
		}, 0L);
	}

	@Override
	protected void removeLoadingIndicator() {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			super.removeLoadingIndicator();
			return;
		}
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DocumentListItemAdapter_.super.removeLoadingIndicator();
			}
		}, 0L);
	}

	@Override
	public void loadMoreCompleted(final List<DocumentDataNode> newItems) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			super.loadMoreCompleted(newItems);
			return;
		}
		// As with refreshItems, newItems is used as it stands when the posted task runs, not as it
		// was at the call.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DocumentListItemAdapter_.super.loadMoreCompleted(newItems);
			}
		}, 0L);
	}

	@Override
	public void checkForNewContent() {
		// The only method here sent to the background executor; it returns immediately, and any
		// throwable goes to the default uncaught-exception handler.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					DocumentListItemAdapter_.super.checkForNewContent();
				} catch (Throwable throwable) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
				}
			}
		});
	}
}
