/*
 * Contract for an item drawn onto a canvas that can be shown, dismissed or removed and reports its
 * frame as a RectF. It notifies registered callbacks, each receiving a View that also implements
 * IMGSticker.
 */
package com.jalriren.cet6.views.imageedit.core.sticker;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

public interface IMGStickerPortrait {

    void registerCallback(Callback callback);

    void unregisterCallback(Callback callback);

    void onSticker(Canvas canvas);

    boolean remove();

    boolean dismiss();

    boolean show();

    boolean isShowing();

    RectF getFrame();

    interface Callback {
        <V extends View & IMGSticker> boolean onRemove(V v);

        <V extends View & IMGSticker> void onDismiss(V v);

        <V extends View & IMGSticker> void onShowing(V v);
    }
}
