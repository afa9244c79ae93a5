/*
 * Plain holder for one chat message, with a getter and a setter for each of its four fields: the
 * text, the type, the sender's head photo URL and the creation time as text.
 */
package com.jy.heguo.bean;

/**
 * One message of the 小秘书 (assistant) chat. type 1 is the user's own message, 0 an incoming one.
 */
public class AssitListBean {

    private String send_Content;
    /**
     * The chat adapter draws any value other than 1 as incoming.
     */
    private int type;
    private String headPhoto;
    private String createTime;

    public String getSend_Content() {
        return send_Content;
    }

    public void setSend_Content(String send_Content) {
        this.send_Content = send_Content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
