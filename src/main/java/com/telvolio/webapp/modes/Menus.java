/*
 * Read-only menu configuration: a default index, sizes and colours kept as strings, and the item
 * list. Nothing is parsed here, so consumers convert viewHeight, itemTextSize and the colour
 * strings themselves.
 */
package com.telvolio.webapp.modes;

import java.util.List;

/**
 * 菜单配置（assets 下的 bottom.json / left_menu.json）
 */
public class Menus {

    /**
     * The only numeric setting; it is 0 when never assigned.
     */
    private int defIndex;
    private String viewHeight;
    private String itemNormalColor;
    private String itemPressColor;
    private String itemTextSize;
    private String textNormalColor;
    private String textPressColor;
    private List<MenuItem> items;

    public int getDefIndex() {
        return defIndex;
    }

    public String getViewHeight() {
        return viewHeight;
    }

    public String getItemNormalColor() {
        return itemNormalColor;
    }

    public String getItemPressColor() {
        return itemPressColor;
    }

    public String getItemTextSize() {
        return itemTextSize;
    }

    public String getTextNormalColor() {
        return textNormalColor;
    }

    public String getTextPressColor() {
        return textPressColor;
    }

    public List<MenuItem> getItems() {
        return items;
    }
}
