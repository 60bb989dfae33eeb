package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import com.pelnonix.schoolinfocore.event.NetworkStateChangedEvent;
import com.pelnonix.schoolinfocore.service.Bus;

import java.util.HashSet;
import java.util.Set;

/**
 * Watches the device's connection for the whole process and posts a NetworkStateChangedEvent on
 * the Bus each time it is gained or lost. Set up once, from the application's onCreate.
 */
public class ConnectivityMonitor {

    private static ConnectivityManager connectivityManager;
    private static ConnectivityManager.NetworkCallback networkCallback;
    private static final Set<Network> availableNetworks = new HashSet<>();
    private static boolean lastHasNetwork;

    /**
     * Later calls do nothing. The events are posted from the system's callback thread, so
     * subscribers that touch views ask for the main thread.
     */
    public static synchronized void setup(Context context) {
        if (networkCallback != null) {
            return;
        }

        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }

        lastHasNetwork = hasNetwork();

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                onNetworkChanged(network, true);
            }

            @Override
            public void onLost(Network network) {
                onNetworkChanged(network, false);
            }
        };

        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        try {
            connectivityManager.registerNetworkCallback(request, networkCallback);
        } catch (Exception e) {
            // Without the callback the app still runs; it just isn't told about changes.
            e.printStackTrace();
        }
    }

    /**
     * Losing one network while another is still up (Wi-Fi off, mobile data on) is no change, so
     * only the first network coming up and the last one going away are posted.
     */
    private static synchronized void onNetworkChanged(Network network, boolean available) {
        if (available) {
            availableNetworks.add(network);
        } else {
            availableNetworks.remove(network);
        }

        boolean hasNetwork = !availableNetworks.isEmpty();
        if (hasNetwork == lastHasNetwork) {
            return;
        }
        lastHasNetwork = hasNetwork;
        Bus.post(new NetworkStateChangedEvent(hasNetwork));
    }

    /**
     * The state at setup, by the same rule as NetworkCheckerService.hasNetwork: an active network
     * that reports connected.
     */
    private static boolean hasNetwork() {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
