/*
 * Table of wait limits for device and network operations. Most per-operation values alias
 * DAHUA_GENERAL_TIMEOUT, so changing that constant moves the login, config get and set,
 * system-info and user-info limits together.
 */
package de.quadato.dahua.types;

public final class Timeout {

    public static final int DAHUA_GENERAL_TIMEOUT = 20000;
    public static final int DAHUA_RECONNECT_TIMEOUT = 60000;
    public static final int DAHUA_WIFI_SCAN = 10000;
    public static final int MATRIX_GET_CAMERAS = 20000;
    /**
     * INFINITY is the only negative value in the table.
     */
    public static final int INFINITY = -1;

    /* General */
    public static final int SEARCH_TIMEOUT = 40000;
    public static final int LOGIN_TIME = DAHUA_GENERAL_TIMEOUT;

    public static final int QUERY_TIME = 4000;
    public static final int SOAP_ACTION = 15000;
    public static final int MJPEG_UPDATEINTERVAL = 5000;

    /* Access control */
    public static final int OPERATE_USER_INFO_EX = DAHUA_GENERAL_TIMEOUT;
    public static final int QUERY_USER_INFO_EX = DAHUA_GENERAL_TIMEOUT;

    /**
     * Record-file and stream queries use their own fixed value rather than the general one.
     */
    public static final int QUERY_RECORD_FILE = 12000;
    public static final int GET_CAMERA_STREAM = 12000;
    public static final int GET_DEV_CONFIG = DAHUA_GENERAL_TIMEOUT;
    public static final int GET_NEW_DEVCONFIG = DAHUA_GENERAL_TIMEOUT;
    public static final int SET_DEV_CONFIG = DAHUA_GENERAL_TIMEOUT;
    public static final int SET_NEW_DEVCONFIG = DAHUA_GENERAL_TIMEOUT;
    public static final int QUERY_SYSTEMINFO = DAHUA_GENERAL_TIMEOUT;
    public static final int QUERY_NEW_SYSTEMINFO = DAHUA_GENERAL_TIMEOUT;
    public static final int QUERY_DEVICE_LOG = 12500;
    public static final int QUERY_DEVSTATE = 10000;
}
