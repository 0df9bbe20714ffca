// Stand-in for the Zoom Meeting SDK's MeetingService (us.zoom.sdk.MeetingService): Zoom's SDK is a host program with a native core that isn't served here; this one only logs what the app asks.
package us.zoom.sdk;

import android.content.Context;
import android.util.Log;

public class MeetingService {
    private static final String TAG = "ZoomSDK";

    public int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        Log.i(TAG, "joinMeeting " + params.meetingNo + " as " + params.displayName
                + " with password " + params.password);
        return 0;
    }

    public int startMeetingWithParams(Context context, StartMeetingParamsWithoutLogin params,
                                      StartMeetingOptions options) {
        Log.i(TAG, "startMeeting " + params.meetingNo + " as " + params.displayName
                + " for Zoom user " + params.userId + " with token " + params.zoomAccessToken);
        return 0;
    }
}
