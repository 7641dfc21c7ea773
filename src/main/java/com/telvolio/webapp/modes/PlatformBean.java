/*
 * Immutable bundle of platform, display label and icon, all fixed at construction.
 * ShareRecyclerAdapter passes the icon to ImageView.setImageResource, so it must be a resource id.
 */
package com.telvolio.webapp.modes;

/**
 * 分享面板中的一个平台
 */
public class PlatformBean {

    private SHARE_MEDIA media;
    private String name;
    private int icon;

    public PlatformBean(SHARE_MEDIA media, String name, int icon) {
        this.media = media;
        this.name = name;
        this.icon = icon;
    }

    public SHARE_MEDIA getMedia() {
        return media;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
