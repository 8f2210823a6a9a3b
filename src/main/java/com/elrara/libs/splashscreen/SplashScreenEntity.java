/*
 * Immutable data for one splash: the image URL, the button text and link, and the expiry. A caller
 * checking expiry should compare it with the current time in seconds, such as
 * System.currentTimeMillis() / 1000.
 */
package com.elrara.libs.splashscreen;

/**
 * 闪屏页数据
 * 过期时间 expirationTime 的单位是秒（服务端 endTimestamp）
 */
public class SplashScreenEntity {

    private String btnDesc;
    private String btnLink;
    private String imgUrl;
    private long expirationTime;

    public SplashScreenEntity(String btnDesc, String btnLink, String imgUrl, long expirationTime) {
        this.btnDesc = btnDesc;
        this.btnLink = btnLink;
        this.imgUrl = imgUrl;
        this.expirationTime = expirationTime;
    }

    public String getBtnDesc() {
        return btnDesc;
    }

    public String getBtnLink() {
        return btnLink;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public long getExpirationTime() {
        return expirationTime;
    }
}
