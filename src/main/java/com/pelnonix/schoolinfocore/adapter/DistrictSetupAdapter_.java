/*
 * Sets the root context for DistrictSetupAdapter and routes its work to threads. updateList runs
 * directly on the main thread and otherwise is posted there with no delay. loadOrganizations
 * always runs on the background executor, and any throwable it raises goes to the default
 * uncaught-exception handler. rebind swaps in a new context.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.os.Looper;

import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.local.DistrictSetupListItem;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class DistrictSetupAdapter_ extends DistrictSetupAdapter {
	private Context context_;

	private DistrictSetupAdapter_(Context context) {
		context_ = context;
		init_();
	}

	public static DistrictSetupAdapter_ getInstance_(Context context) {
		return new DistrictSetupAdapter_(context);
	}

	private void init_() {
		// The adapter inflates rows with this context, so it must be set before any view holder is
		// created.
		context = context_;
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}

	@Override
	protected void updateList(final List<DistrictSetupListItem> items) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			super.updateList(items);
			return;
		}
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				DistrictSetupAdapter_.super.updateList(items);
			}
		}, 0L);
	}

	@Override
	public void loadOrganizations(final DistrictSetupModel districtSetupModel) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					DistrictSetupAdapter_.super.loadOrganizations(districtSetupModel);
				} catch (Throwable throwable) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
				}
			}
		});
	}
}
