package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for the Umeng social SDK's share (to QQ / WeChat, services that can't be had here).
 * share() reports what it was given: it becomes getLastShare(), whose platform, text and media a
 * test can read, and the callback hears onStart and onResult on the main thread.
 */
public class ShareAction {
    private static ShareAction lastShare;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private String text;
    private Object media;

    /**
     * The activity is ignored, while the real ShareAction shares from it by opening the platform's
     * app.
     */
    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public void share() {
        lastShare = this;
        if (callback == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(platform);
                // Every share succeeds here, so onError and onCancel are never called, while the
                // real SDK calls them when a share fails or the user backs out.
                callback.onResult(platform);
            }
        });
    }

    public static ShareAction getLastShare() {
        return lastShare;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public String getText() {
        return text;
    }

    /** The UMImage or UMWeb shared, or null. */
    public Object getMedia() {
        return media;
    }
}
