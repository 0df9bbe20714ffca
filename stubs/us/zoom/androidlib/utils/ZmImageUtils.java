// Stand-in for ZmImageUtils (us.zoom.androidlib.utils.ZmImageUtils) of Zoom's client library: Zoom's SDK is a host program with a native core that isn't served here; this one only tells whether a context can still show an image.
package us.zoom.androidlib.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

public class ZmImageUtils {
    public static boolean canLoadImage(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }
}
