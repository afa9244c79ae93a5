package com.jy.heguo.bean;

/**
 * A banner photo. connectType "0" links to a goods id in connectAddress, "1" to a web page.
 */
public class PhotosBean {

    private String imageAddress;
    private String connectType;
    private String connectAddress;
    private String title;

    public String getImageAddress() {
        return imageAddress;
    }

    public String getConnectType() {
        return connectType;
    }

    public String getConnectAddress() {
        return connectAddress;
    }

    public String getTitle() {
        return title;
    }
}
