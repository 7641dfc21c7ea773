/*
 * Read-only holder for a list of popup menu entries. Each entry's id is an int, while its name,
 * icon reference and colour stay unparsed strings.
 */
package com.telvolio.webapp.modes;

import java.util.List;

/**
 * 导航栏右上角弹出菜单配置（assets 下的 nav_menu.json）；id 100 分享，200 扫一扫
 */
public class NavMenuConfig {

    /**
     * Null when nothing populated it.
     */
    private List<NavigtionMenu> navigtionMenu;

    public List<NavigtionMenu> getNavigtionMenu() {
        return navigtionMenu;
    }

    public static class NavigtionMenu {
        private int id;
        private String name;
        private String icon;
        private String color;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getColor() {
            return color;
        }
    }
}
