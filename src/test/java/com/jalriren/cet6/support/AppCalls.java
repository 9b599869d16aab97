/*
 * Test helpers for screens backed by the StandInServer. as() performs a request as another user's
 * device: it switches the server session, then sends a GET with a new OkHttpClient, not the app's
 * client, so AppFlow.settle never waits on it. rows() reads a list of grade_list_view_item rows
 * through its adapter, and pick() clicks a list position.
 */
package com.jalriren.cet6.support;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.cet6.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandInServer;

/** Test support for screens that talk to the stand-in: act on the backend as another device, read and tap list rows. */
public final class AppCalls {
    private AppCalls() {
    }

    /** A GET of the backend as uid's own device would send it (e.g. "api_friend/add?uid=10002"); the reply body. */
    public static String as(StandInServer server, String uid, String pathAndQuery) throws IOException {
        // The server session switches to uid before the call, so the request is answered as that
        // user's.
        server.signIn(uid);
        Request request = new Request.Builder().url("http://www.app.example/" + pathAndQuery).build();
        // Try-with-resources closes the response after the body is read in full.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** The rows of a list of grade_list_view_item rows as its adapter binds them: the title, and the line under it if shown. */
    public static List<String> rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is freshly bound by the adapter; e.g. a visible price gives "title 19.90",
            // a hidden one just the title.
            View row = adapter.getView(i, null, list);
            String title = ((TextView) row.findViewById(R.id.grade_list_view_item_title)).getText().toString();
            TextView second = row.findViewById(R.id.grade_list_view_item_price);
            rows.add(second.getVisibility() == View.VISIBLE ? title + " " + second.getText() : title);
        }
        return rows;
    }

    /** Taps row position of the list. */
    public static void pick(Activity activity, int listId, int position) {
        ((ListView) activity.findViewById(listId)).performItemClick(null, position, 0);
    }
}
