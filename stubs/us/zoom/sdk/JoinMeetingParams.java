// Stand-in for the Zoom Meeting SDK's JoinMeetingParams (us.zoom.sdk.JoinMeetingParams): Zoom's SDK is a host program with a native core that isn't served here; this one only logs what the app asks.
package us.zoom.sdk;

public class JoinMeetingParams {
    public String displayName;
    public String meetingNo;
    public String password;
}
