/*
 * Read-only menu entry with name, title, link, normal and pressed icons and a display style. With
 * no constructor arguments or setters, an unassigned style stays 0, outside codes 1–3.
 */
package com.telvolio.webapp.modes;

/**
 * 菜单项；style：1 图标+文字，2 仅图标，3 仅文字
 */
public class MenuItem {

    private String name;
    private String title;
    private String url;
    private String iconNormal;
    private String iconPress;
    private int style;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getIconNormal() {
        return iconNormal;
    }

    public String getIconPress() {
        return iconPress;
    }

    public int getStyle() {
        return style;
    }
}
