package com.jy.heguo.bean;

/**
 * A member's forum profile header (json.data of queryInitPersonalInfo).
 */
public class UserCenterInitBean {

    private String nickName;
    private String headPhoto;
    /** 1 male, 2 female. */
    private int sex;
    private String schoolName;
    /** Number of members this member follows. */
    private int count;
    /** Number of fans. */
    private int number;
    /** 1 when the member is on the viewer's blacklist. */
    private int isBlack;
    /** 1 when the viewer follows this member. */
    private int state;

    public String getNickName() {
        return nickName;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public int getSex() {
        return sex;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public int getCount() {
        return count;
    }

    public int getNumber() {
        return number;
    }

    public int getIsBlack() {
        return isBlack;
    }

    public int getState() {
        return state;
    }
}
