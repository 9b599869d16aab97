package com.xs.impl;

import com.constraint.ResultBody;

/** Stand-in for the xs scoring engine's end-of-evaluation callback. */
public interface OnEndCallback {
    void onEnd(ResultBody resultBody);
}
