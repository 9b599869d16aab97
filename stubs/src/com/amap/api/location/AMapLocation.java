/*
 * Unlike the SDK's class, which extends Location, this stub holds only a code and a name.
 */
package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's fix: an error code (0 a fix, else why not) and the name of
 * the place (area of interest) around it.
 */
public class AMapLocation {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION = 4;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private final int errorCode;
    private final String aoiName;

    AMapLocation(int errorCode, String aoiName) {
        this.errorCode = errorCode;
        this.aoiName = aoiName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAoiName() {
        return aoiName;
    }
}
