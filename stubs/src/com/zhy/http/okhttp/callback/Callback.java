/* Stand-in for the com.zhy okhttputils callback base; every method but parseNetworkResponse runs on the main thread. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A callback cannot change which replies count as errors here, unlike okhttputils, whose callback
 * decides that check itself.
 */
public abstract class Callback<T> {
    /** Called on the calling thread as the request starts. */
    public void onBefore(Request request, int id) {
    }

    public void onAfter(int id) {
    }

    /** Download progress, 0 to 1, of total bytes (-1 when unknown). */
    public void inProgress(float progress, long total, int id) {
    }

    /** Runs on the network thread and turns the reply into what onResponse gets. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
