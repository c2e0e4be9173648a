// Stand-in for DBFlow's FlowLog: only the log tag the app's callers use.
package com.raizlabs.android.dbflow.config;

/**
 * DBFlow's logger; the app uses only its tag for its own log lines.
 */
public class FlowLog {

    public static final String TAG = "FlowLog";
}
