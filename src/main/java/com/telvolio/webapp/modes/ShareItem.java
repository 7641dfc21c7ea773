/*
 * Mutable holder of title, text, image URL and link for one share; all fields are public, and the
 * empty constructor leaves them null.
 */
package com.telvolio.webapp.modes;

/**
 * 分享内容（js 传入的 json 字段同名）
 */
public class ShareItem {

    public String title;
    public String content;
    public String imageurl;
    public String targetUrl;

    public ShareItem() {
    }

    public ShareItem(String title, String content, String imageurl, String targetUrl) {
        this.title = title;
        this.content = content;
        this.imageurl = imageurl;
        this.targetUrl = targetUrl;
    }
}
