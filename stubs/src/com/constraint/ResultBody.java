package com.constraint;

import org.json.JSONObject;

/** Stand-in for the xs scoring engine's end-of-evaluation report: a code (0 is success) and the result. */
public class ResultBody {
    private final int code;
    private final JSONObject result;

    public ResultBody(int code, JSONObject result) {
        this.code = code;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public JSONObject getResult() {
        return result;
    }
}
