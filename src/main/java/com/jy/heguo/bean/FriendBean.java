/*
 * Holds one member entry (int member_ID, string be_Attention_M_ID, nickName, headPhoto) plus a
 * SelectIndex value, and makes it Parcelable. writeToParcel and the Parcel constructor move four
 * fields in the order member_ID, be_Attention_M_ID, nickName, headPhoto.
 */
package com.jy.heguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendBean implements Parcelable {

    private int member_ID;
    private String be_Attention_M_ID;
    private String nickName;
    private String headPhoto;
    /**
     * SelectIndex is neither written nor read by the parcel methods, so a FriendBean rebuilt from
     * a Parcel starts with SelectIndex 0, whatever the sender held.
     */
    private int SelectIndex;

    public int getSelectIndex() {
        return SelectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        SelectIndex = selectIndex;
    }

    public void setMember_ID(int member_ID) {
        this.member_ID = member_ID;
    }

    public void setBe_Attention_M_ID(String be_Attention_M_ID) {
        this.be_Attention_M_ID = be_Attention_M_ID;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public int getMember_ID() {
        return member_ID;
    }

    public String getBe_Attention_M_ID() {
        return be_Attention_M_ID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    /**
     * 0 declares that no file descriptors are flattened into the contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.member_ID);
        dest.writeString(this.be_Attention_M_ID);
        dest.writeString(this.nickName);
        dest.writeString(this.headPhoto);
    }

    public FriendBean() {
    }

    /**
     * Reads must mirror writeToParcel exactly. member_ID is the only int and comes first, followed
     * by the three strings.
     */
    protected FriendBean(Parcel in) {
        this.member_ID = in.readInt();
        this.be_Attention_M_ID = in.readString();
        this.nickName = in.readString();
        this.headPhoto = in.readString();
    }

    /**
     * Android looks this field up by name to rebuild FriendBean instances from a Parcel.
     */
    public static final Creator<FriendBean> CREATOR = new Creator<FriendBean>() {
        @Override
        public FriendBean createFromParcel(Parcel source) {
            return new FriendBean(source);
        }

        @Override
        public FriendBean[] newArray(int size) {
            return new FriendBean[size];
        }
    };
}
