package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's error codes: success, and the one failure the stand-ins
 * report (nothing to speak or score, an audio file that can't be written).
 */
public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int ERROR_EMPTY_TEXT = 20009;
    public static final int ERROR_FILE_ACCESS = 20010;
}
