// Stand-in for ZMLog (us.zoom.androidlib.util.ZMLog) of Zoom's client library: Zoom's SDK is a host program with a native core that isn't served here; this one hands the line to Android's log.
package us.zoom.androidlib.util;

import android.util.Log;

public class ZMLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
