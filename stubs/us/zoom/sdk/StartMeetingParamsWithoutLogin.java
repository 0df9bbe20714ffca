// Stand-in for the Zoom Meeting SDK's StartMeetingParamsWithoutLogin (us.zoom.sdk.StartMeetingParamsWithoutLogin): Zoom's SDK is a host program with a native core that isn't served here; this one only logs what the app asks.
package us.zoom.sdk;

public class StartMeetingParamsWithoutLogin {
    public String displayName;
    public String meetingNo;
    public String userId;
    public String zoomAccessToken;
}
