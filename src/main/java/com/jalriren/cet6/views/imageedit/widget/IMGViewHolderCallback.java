/*
 * Callback invoked with a RecyclerView ViewHolder on a click event.
 */
package com.jalriren.cet6.views.imageedit.widget;

import android.support.v7.widget.RecyclerView;

public interface IMGViewHolderCallback {

    void onViewHolderClick(RecyclerView.ViewHolder holder);
}
