/*
 * Stands in for com.bigkoo.pickerview.listener.OnOptionsSelectListener (Android-PickerView, not served by any
 * registry here): told the index chosen in each column when the picker is confirmed.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
