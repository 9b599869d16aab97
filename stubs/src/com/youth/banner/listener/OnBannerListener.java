/*
 * Stand-in for the youth banner library (com.youth.banner, not served by any registry): the callback of a tap on a
 * banner page.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position: the index of the tapped picture in the list given to the banner. */
    void OnBannerClick(int position);
}
