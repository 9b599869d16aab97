/*
 * Hides the soft keyboard from a view and keeps that view so the keyboard can later be shown on it
 * again. save remembers the view only when the hide call succeeded and the view is a TextView, and
 * restore shows the keyboard on it once and then forgets it. The static show does both the hiding
 * and the showing through InputMethodManager.
 */
package com.jalriren.cet6.views;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class ImmFocus {
    protected View mLastFocus = null;

    public void save (View view) {
        mLastFocus = view;
        if (mLastFocus != null) {
            // 隐藏输入法，未能隐藏时不保存View
            if (!show(false, mLastFocus)) {
                mLastFocus = null;
            }
            else if (!(mLastFocus instanceof TextView)) {
                mLastFocus = null;
            }
        }
    }

    public void restore () {
        if (mLastFocus != null) {
            show(true, mLastFocus);
            mLastFocus = null;
        }
    }

    /**
     * Sets the view directly, with no hide call and no type check.
     */
    public void setFocus (View view) {
        mLastFocus = view;
    }

    public static boolean show (boolean show, View view) {
        boolean ret;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // Focus is requested first so that showSoftInput has a focused view to attach the
            // keyboard to.
            view.requestFocus();
            ret = imm.showSoftInput(view, 0);
        }
        else {
            ret = imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return ret;
    }
}
