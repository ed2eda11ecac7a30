/*
 * Holds integer codes for exception kinds and HTTP statuses, plus one shared registry that maps an
 * error code to an integer message code. The instance is created lazily on the first getInstance
 * call.
 */
package com.pridenor.app124548.webutils;

import java.util.HashMap;

public class ErrorID {
    public static final int ClientProtocolException = 31;
    public static final int ConnectTimeoutException = 32;
    public static final int DebugModeException = 2;
    public static final int Exception = 1;
    public static final int HTML_BAD_REQUEST = 400;
    public static final int HTML_NOT_FOUND = 404;
    public static final int HTML_OK = 200;
    /**
     * With HTML_OK, marks the two ends of the 2xx success range of HTTP status codes.
     */
    public static final int HTML_OK_TOP_RANGE = 299;
    public static final int HTML_UNAUTHORIZED = 401;
    public static final int IOException = 33;
    public static final int JSONException = 34;
    public static final int MULTIPILE_CHOICES = 300;
    public static final int MalformedURLException = 21;
    /**
     * Kept apart from UnspecifiedError (0), so "no error" and "unknown error" can be told apart.
     */
    public static final int None = -1;
    public static final int NotReadyError = 3;
    public static final int UnspecifiedError = 0;
    public static final int UnsupportedEncodingException = 22;
    private static ErrorID mInstance;
    private HashMap<Integer, Integer> mMessages = new HashMap<>();

    protected ErrorID() {
    }

    public static ErrorID getInstance() {
        if (mInstance == null) {
            mInstance = new ErrorID();
        }
        return mInstance;
    }

    /**
     * Registering the same errorID again replaces its earlier message code.
     */
    public void add(int errorID, int errorMessageResourceCode) {
        this.mMessages.put(errorID, errorMessageResourceCode);
    }

    /**
     * Returns null when no message code was added for errorID.
     */
    public Integer get(int errorID) {
        return this.mMessages.get(errorID);
    }
}
