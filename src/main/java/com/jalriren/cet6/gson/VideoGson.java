/*
 * Wraps a single VideoUtil object under the field name row.
 */
package com.jalriren.cet6.gson;

import com.jalriren.cet6.utils.VideoUtil;

public class VideoGson {
    public VideoUtil row;
}
