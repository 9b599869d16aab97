/*
 * Single callback receiving the clicked View and its position.
 */
package com.jalriren.cet6.interances;

import android.view.View;

/** RecyclerView 点击接口
 */

public interface OnRecylerViewItemClickListener {
    void onItemClick(View view, int position);
}
