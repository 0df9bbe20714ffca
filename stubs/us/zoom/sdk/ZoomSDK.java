// Stand-in for the Zoom Meeting SDK's ZoomSDK (us.zoom.sdk.ZoomSDK): Zoom's SDK is a host program with a native core that isn't served here; this one only logs what the app asks.
package us.zoom.sdk;

public class ZoomSDK {
    private static final ZoomSDK INSTANCE = new ZoomSDK();

    private final MeetingService meetingService = new MeetingService();

    private ZoomSDK() {
    }

    public static ZoomSDK getInstance() {
        return INSTANCE;
    }

    public MeetingService getMeetingService() {
        return meetingService;
    }
}
