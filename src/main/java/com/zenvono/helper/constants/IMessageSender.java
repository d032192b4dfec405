/*
 * Codes 0–3 for data refresh states: start, failure, success, no data.
 */
package com.zenvono.helper.constants;

public class IMessageSender {
    public static final int DATA_REFRESH_START = 0;
    public static final int DATA_REFRESH_FAIL = 1;
    public static final int DATA_REFRESH_SUCCESS = 2;
    public static final int DATA_REFRESH_NO_DATA = 3;
}
