/*
 * Adds a check-click event to the basic holder click callback.
 */
package com.jalriren.cet6.views.imageedit.widget;

import android.support.v7.widget.RecyclerView;

public interface IMGGalleryHolderCallback extends IMGViewHolderCallback {

    void onCheckClick(RecyclerView.ViewHolder holder);
}
