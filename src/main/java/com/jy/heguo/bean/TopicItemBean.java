/*
 * Holds one topic entry (theme image, name, int ID, description) plus a selectIndex value, and
 * makes it Parcelable. writeToParcel and the protected constructor move all five fields,
 * selectIndex included. A selectIndex set before parcelling therefore survives the round trip,
 * unlike FriendBean's SelectIndex.
 */
package com.jy.heguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicItemBean implements Parcelable {

    private String theme_Img;
    private String theme_Name;
    private int ID;
    private String theme_Describe;
    /**
     * Defaults to 0 on a new bean, and its setter enforces no range.
     */
    private int selectIndex;

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public void setTheme_Img(String theme_Img) {
        this.theme_Img = theme_Img;
    }

    public void setTheme_Name(String theme_Name) {
        this.theme_Name = theme_Name;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setTheme_Describe(String theme_Describe) {
        this.theme_Describe = theme_Describe;
    }

    public String getTheme_Img() {
        return theme_Img;
    }

    public String getTheme_Name() {
        return theme_Name;
    }

    public int getID() {
        return ID;
    }

    public String getTheme_Describe() {
        return theme_Describe;
    }

    /**
     * 0 declares that no file descriptors are flattened into the contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The order is theme_Img, theme_Name, ID, theme_Describe, selectIndex. The Parcel constructor
     * reads this exact sequence, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.theme_Img);
        dest.writeString(this.theme_Name);
        dest.writeInt(this.ID);
        dest.writeString(this.theme_Describe);
        dest.writeInt(this.selectIndex);
    }

    public TopicItemBean() {
    }

    protected TopicItemBean(Parcel in) {
        this.theme_Img = in.readString();
        this.theme_Name = in.readString();
        this.ID = in.readInt();
        this.theme_Describe = in.readString();
        this.selectIndex = in.readInt();
    }

    /**
     * Android looks this field up by name when rebuilding a TopicItemBean. newArray gives Parcel's
     * array readers a typed array of the requested size.
     */
    public static final Creator<TopicItemBean> CREATOR = new Creator<TopicItemBean>() {
        @Override
        public TopicItemBean createFromParcel(Parcel source) {
            return new TopicItemBean(source);
        }

        @Override
        public TopicItemBean[] newArray(int size) {
            return new TopicItemBean[size];
        }
    };
}
