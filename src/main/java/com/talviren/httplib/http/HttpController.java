package com.talviren.httplib.http;

import android.app.Application;
import android.content.Context;

import org.xutils.x;

/**
 * Holds the server's base URL and success code for every request, and starts xUtils, whose
 * http() and getDb() the requests and the DAOs use.
 */
public class HttpController {
    /**
     * The result code of a reply whose token is unknown or expired.
     */
    public static final String TOKEN_EXPIRED_CODE = "401";
    public static final String ACTION_LOGIN_TIMEOUT = "com.talviren.bluervoice.LOGIN_TIMEOUT";

    private static Context appContext;
    private static String baseUrl;
    private static String successCode;

    public static void init(Context context, String url, String okCode) {
        appContext = context.getApplicationContext();
        baseUrl = url;
        successCode = okCode;
        x.Ext.init((Application) appContext);
    }

    public static void setDebug(boolean debug) {
        x.Ext.setDebug(debug);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getSuccessCode() {
        return successCode;
    }
}
