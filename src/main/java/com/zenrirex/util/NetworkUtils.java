/*
 * Reports connectivity from ConnectivityManager's active network, treating a missing service or no
 * active network as offline.
 */
package com.zenrirex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /** Whether the device has a connected network. */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        // isConnected is false while the network is still connecting.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
