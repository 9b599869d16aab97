package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google's App Indexing calls (a search-indexing service that can't be had here):
 * an action reported by a connected client built with the App Indexing API is only logged.
 */
public class AppIndexApi {
    /**
     * Returns nothing here; the real call returns a PendingResult of Status.
     */
    public void start(GoogleApiClient client, Action action) {
        if (client.isConnected() && client.hasApi(AppIndex.API)) Log.d("AppIndex", "start " + action);
    }

    public void end(GoogleApiClient client, Action action) {
        if (client.isConnected() && client.hasApi(AppIndex.API)) Log.d("AppIndex", "end " + action);
    }
}
