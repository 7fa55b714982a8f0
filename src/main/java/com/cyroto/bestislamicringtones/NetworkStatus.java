/*
 * Static helpers that answer connectivity questions from ConnectivityManager's active network and
 * return false whenever no network information is available.
 */
package com.cyroto.bestislamicringtones;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network, read through the context the screens give ActivityHooks. Before any
 * screen has started there is no context, and the network counts as unavailable.
 */
final class NetworkStatus {
    private NetworkStatus() {
    }

    private static NetworkInfo activeNetwork() {
        Context context = ActivityHooks.getContext();
        if (context == null) {
            return null;
        }
        // getActiveNetworkInfo returns null when no network is active, and both checks treat that
        // as offline.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    static boolean isConnected() {
        NetworkInfo network = activeNetwork();
        return network != null && network.isConnected();
    }

    static boolean isOnWifi() {
        NetworkInfo network = activeNetwork();
        // Wi-Fi needs a connected network whose type is TYPE_WIFI; a connected mobile network
        // gives false.
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
