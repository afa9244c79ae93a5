/*
 * Holds nine values (create_Time, headPhoto, post_content, nickName, schoolName, memberId, FP_ID,
 * comment_Content, msg_Type) with getters and setters and no other logic. It does not implement
 * Parcelable, so it cannot be written to a Parcel as is.
 */
package com.jy.heguo.bean;

public class ReplytBean {

    private String create_Time;
    private String headPhoto;
    /**
     * Spelled with a lower-case c, unlike post_Content in ForumItemBean, and its accessors follow
     * that spelling.
     */
    private String post_content;
    private String nickName;
    private String schoolName;
    private String memberId;
    /**
     * FP_ID is the only int field. memberId and msg_Type are Strings, so comparing them with the
     * int ids of other beans needs a conversion.
     */
    private int FP_ID;
    private String comment_Content;
    private String msg_Type;

    public String getMsg_Type() {
        return msg_Type;
    }

    public void setMsg_Type(String msg_Type) {
        this.msg_Type = msg_Type;
    }

    public String getComment_Content() {
        return comment_Content;
    }

    public void setComment_Content(String comment_Content) {
        this.comment_Content = comment_Content;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getCreate_Time() {
        return create_Time;
    }

    public void setCreate_Time(String create_Time) {
        this.create_Time = create_Time;
    }

    public String getPost_content() {
        return post_content;
    }

    public void setPost_content(String post_content) {
        this.post_content = post_content;
    }

    public int getFP_ID() {
        return FP_ID;
    }

    public void setFP_ID(int FP_ID) {
        this.FP_ID = FP_ID;
    }


}
