package com.jy.heguo.bean;

/**
 * One member in a user page's follow or fan list (json.data of queryAttentionOtherList /
 * queryFansList).
 */
public class UserInfoBean {

    private int member_ID;
    private String nickName;
    private String headPhoto;

    public int getMember_ID() {
        return member_ID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }
}
