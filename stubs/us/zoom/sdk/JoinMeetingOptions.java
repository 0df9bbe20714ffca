// Stand-in for the Zoom Meeting SDK's JoinMeetingOptions (us.zoom.sdk.JoinMeetingOptions): Zoom's SDK is a host program with a native core that isn't served here; this one only logs what the app asks.
package us.zoom.sdk;

public class JoinMeetingOptions {
}
