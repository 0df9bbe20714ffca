package com.belrozo.videobox.util.zmurl.avatar;

/** An avatar's address and the style it is drawn with. */
public class ZmUrlInfo {
    private final String url;
    private final ZmAvatarStyle avatarStyle;

    public ZmUrlInfo(String url, ZmAvatarStyle avatarStyle) {
        this.url = url;
        this.avatarStyle = avatarStyle;
    }

    public String getUrl() {
        return url;
    }

    public ZmAvatarStyle getAvatarStyle() {
        return avatarStyle;
    }
}
