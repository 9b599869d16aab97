/*
 * Declares an empty class with no fields or methods.
 */
package com.jalriren.cet6.views.imageedit.core.sticker;

public class IMGStickerTouchHelper {
}
