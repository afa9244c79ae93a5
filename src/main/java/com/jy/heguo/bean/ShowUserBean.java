package com.jy.heguo.bean;

/**
 * A member matching a forum search (json.data1 of queryPostsByName).
 */
public class ShowUserBean {

    private int memberId;
    private String nickName;
    private String headPhoto;

    public int getMemberId() {
        return memberId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }
}
