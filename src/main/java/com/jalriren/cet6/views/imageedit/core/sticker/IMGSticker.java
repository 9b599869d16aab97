/*
 * Merges the sticker contract with the view-transform contract; adds no members.
 */
package com.jalriren.cet6.views.imageedit.core.sticker;

import com.jalriren.cet6.views.imageedit.core.IMGViewPortrait;

public interface IMGSticker extends IMGStickerPortrait, IMGViewPortrait {
}
