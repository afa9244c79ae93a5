/*
 * Holds six String values for a topic detail (notice name and content, theme name, description and
 * image, and an ID) with plain accessors. It has no logic and no Parcelable support.
 */
package com.jy.heguo.bean;

public class TopicDetailContentBean {

    private String notice_Content;
    /**
     * ID is a String here, while TopicItemBean and ForumItemBean keep their ID as an int, so
     * matching them needs a conversion.
     */
    private String ID;
    private String theme_Img;
    private String notice_Name;
    private String theme_Describe;
    private String theme_Name;

    public String getNotice_Content() {
        return notice_Content;
    }

    public void setNotice_Content(String notice_Content) {
        this.notice_Content = notice_Content;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTheme_Img() {
        return theme_Img;
    }

    public void setTheme_Img(String theme_Img) {
        this.theme_Img = theme_Img;
    }

    public String getNotice_Name() {
        return notice_Name;
    }

    public void setNotice_Name(String notice_Name) {
        this.notice_Name = notice_Name;
    }

    public String getTheme_Describe() {
        return theme_Describe;
    }

    public void setTheme_Describe(String theme_Describe) {
        this.theme_Describe = theme_Describe;
    }

    public String getTheme_Name() {
        return theme_Name;
    }

    public void setTheme_Name(String theme_Name) {
        this.theme_Name = theme_Name;
    }
}
