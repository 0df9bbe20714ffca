// Stand-in for ZoomMessenger (com.belrozo.videobox.ptapp.ZoomMessenger), the chat part of Zoom's client core: Zoom's client is a host program with a native core that isn't served here; this one holds nothing.
package com.belrozo.videobox.ptapp;

public class ZoomMessenger {
}
