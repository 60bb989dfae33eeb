package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.net.ConnectivityManager;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetworkCheckerService_ extends NetworkCheckerService {

    private Context context_;
    private static NetworkCheckerService_ instance_;

    private NetworkCheckerService_(Context context) {
        context_ = context;
    }

    /**
     * Created once, on the application context, so the instance never holds an activity.
     */
    public static NetworkCheckerService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared while the bean is built and restored afterwards, so building
            // it attaches nothing to a view that is being set up.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NetworkCheckerService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        connectivityManager = ((ConnectivityManager) context_.getSystemService(Context.CONNECTIVITY_SERVICE));
        toaster = Toaster_.getInstance_(context_);
        pingService = PingService_.getInstance_(context_);
    }
}
