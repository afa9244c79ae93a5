/*
 * Plain holder of three String values (member_ID, headPhoto, FP_ID) with getters and setters and
 * no other logic; it is not Parcelable. FP_ID is a String here, unlike the int FP_ID in
 * ReplytBean.
 */
package com.jy.heguo.bean;

public class PraiseGroupBean {

    private String member_ID;
    private String headPhoto;
    private String FP_ID;

    public String getMember_ID() {
        return member_ID;
    }

    public void setMember_ID(String member_ID) {
        this.member_ID = member_ID;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getFP_ID() {
        return FP_ID;
    }

    public void setFP_ID(String FP_ID) {
        this.FP_ID = FP_ID;
    }
}
