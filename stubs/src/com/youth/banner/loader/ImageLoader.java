/*
 * Stand-in for the youth banner library (com.youth.banner, not served by any registry): what puts one picture of the
 * banner into its page's ImageView; the app's subclass decides how the picture is fetched.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Has no createImageView hook, unlike the library's ImageLoader.
 */
public abstract class ImageLoader {
    /** path: one item of the list given to Banner.setImages / update. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
