// Stand-in for PTApp (com.belrozo.videobox.ptapp.PTApp), Zoom's client core: Zoom's client is a host program with a native core that isn't served here; this one is always signed in to Zoom chat.
package com.belrozo.videobox.ptapp;

public class PTApp {
    private static final PTApp INSTANCE = new PTApp();

    private final ZoomMessenger zoomMessenger = new ZoomMessenger();

    private PTApp() {
    }

    public static PTApp getInstance() {
        return INSTANCE;
    }

    /** Never null: the stand-in is signed in to Zoom chat. */
    public ZoomMessenger getZoomMessenger() {
        return zoomMessenger;
    }
}
