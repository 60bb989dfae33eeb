/*
 * Checks whether the device has a connected active network, and can show a no-network toast when
 * it does not.
 */
package com.pelnonix.schoolinfocore.service;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelnonix.schoolinfocore.R;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

@EBean(scope = EBean.Scope.Singleton)
public class NetworkCheckerService {

    @Bean
    protected Toaster toaster;

    @Bean
    protected PingService pingService;

    @SystemService
    protected ConnectivityManager connectivityManager;

    /**
     * The toast appears only on the offline path, and the result is returned either way.
     */
    public boolean checkNetworkAndShowToast() {
        boolean hasNetwork = hasNetwork();
        if (!hasNetwork) {
            showNoNetworkToast();
        }
        return hasNetwork;
    }

    public void showNoNetworkToast() {
        toaster.showToast(R.string.no_network_error_message);
    }

    public boolean hasNetwork() {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // A missing active network counts as offline, and so does a network that exists but is not
        // yet connected.
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }
}
