/*
 * Holds one forum post as a mutable bean with plain getters and setters, and lets it be written to
 * and rebuilt from an Android Parcel. writeToParcel emits all twenty-two fields in a fixed
 * sequence. The protected Parcel constructor, reached through CREATOR, reads them back in that
 * same sequence, so the two must stay aligned field for field. Post images live in the nested
 * ImageListEntity, which is itself Parcelable, so the list can go out through writeList and come
 * back through readList. No setter validates or copies its argument.
 */
package com.jy.heguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ForumItemBean implements Parcelable {

    private String update_Time;
    private String area;
    private String update_User;
    private String address;
    private String city;
    private String nickName;
    private int theme_ID;
    private int praiseNum;
    private String post_Title;
    private String headPhoto;
    private int commentNum;
    private String province;
    private int is_Delete;
    private String createTime;
    private String road;
    private int createUser;
    private int ID;
    private String post_Content;
    private String schoolName;
    private int status;
    private int isPraise;

    private List<ImageListEntity> imageList;

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setUpdate_Time(String update_Time) {
        this.update_Time = update_Time;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setUpdate_User(String update_User) {
        this.update_User = update_User;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTheme_ID(int theme_ID) {
        this.theme_ID = theme_ID;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public void setPost_Title(String post_Title) {
        this.post_Title = post_Title;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setIs_Delete(int is_Delete) {
        this.is_Delete = is_Delete;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public void setCreateUser(int createUser) {
        this.createUser = createUser;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setPost_Content(String post_Content) {
        this.post_Content = post_Content;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * Stores the caller's list reference as is, so later changes the caller makes to that list
     * show through getImageList.
     */
    public void setImageList(List<ImageListEntity> imageList) {
        this.imageList = imageList;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUpdate_Time() {
        return update_Time;
    }

    public String getArea() {
        return area;
    }

    public String getUpdate_User() {
        return update_User;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getNickName() {
        return nickName;
    }

    public int getTheme_ID() {
        return theme_ID;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public String getPost_Title() {
        return post_Title;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getProvince() {
        return province;
    }

    public int getIs_Delete() {
        return is_Delete;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getRoad() {
        return road;
    }

    public int getCreateUser() {
        return createUser;
    }

    public int getID() {
        return ID;
    }

    public String getPost_Content() {
        return post_Content;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public List<ImageListEntity> getImageList() {
        return imageList;
    }

    public int getStatus() {
        return status;
    }

    /**
     * One image of a post, an int FP_ID and a path string. It is parcelled int first and string
     * second, and the outer bean's readList rebuilds it through its own CREATOR.
     */
    public static class ImageListEntity implements Parcelable {

        private int FP_ID;
        private String img_Path;

        public void setFP_ID(int FP_ID) {
            this.FP_ID = FP_ID;
        }

        public void setImg_Path(String img_Path) {
            this.img_Path = img_Path;
        }

        public int getFP_ID() {
            return FP_ID;
        }

        public String getImg_Path() {
            return img_Path;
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
            // FP_ID goes before img_Path, and the Parcel constructor below reads in that order.
            // Swapping either side alone would read the int slot as a string.
            dest.writeInt(this.FP_ID);
            dest.writeString(this.img_Path);
        }

        public ImageListEntity() {
        }

        protected ImageListEntity(Parcel in) {
            this.FP_ID = in.readInt();
            this.img_Path = in.readString();
        }

        /**
         * Android finds this public static field by name when unmarshalling. The outer
         * constructor's readList relies on it to rebuild each image entry.
         */
        public static final Creator<ImageListEntity> CREATOR = new Creator<ImageListEntity>() {
            @Override
            public ImageListEntity createFromParcel(Parcel source) {
                return new ImageListEntity(source);
            }

            @Override
            public ImageListEntity[] newArray(int size) {
                return new ImageListEntity[size];
            }
        };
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
        // This sequence is the wire format, since a Parcel stores no field names. Inserting or
        // moving a field here without the same change in the Parcel constructor shifts every later
        // read, for example a String read where an int was written.
        dest.writeString(this.update_Time);
        dest.writeString(this.area);
        dest.writeString(this.update_User);
        dest.writeString(this.address);
        dest.writeString(this.city);
        dest.writeString(this.nickName);
        dest.writeInt(this.theme_ID);
        dest.writeInt(this.praiseNum);
        dest.writeString(this.post_Title);
        dest.writeString(this.headPhoto);
        dest.writeInt(this.commentNum);
        dest.writeString(this.province);
        dest.writeInt(this.is_Delete);
        dest.writeString(this.createTime);
        dest.writeString(this.road);
        dest.writeInt(this.createUser);
        dest.writeInt(this.ID);
        dest.writeString(this.post_Content);
        dest.writeString(this.schoolName);
        // writeList stores the element count and then each element as a tagged value, and a
        // Parcelable element goes through its own writeToParcel. For two images it writes 2
        // followed by two entries, and then status and isPraise follow.
        dest.writeList(this.imageList);
        dest.writeInt(this.status);
        dest.writeInt(this.isPraise);
    }

    /**
     * Leaves every int at 0 and every String, and imageList, null until the setters run.
     */
    public ForumItemBean() {
    }

    /**
     * Reached through CREATOR, this reads each value in exactly the order writeToParcel wrote it.
     */
    protected ForumItemBean(Parcel in) {
        this.update_Time = in.readString();
        this.area = in.readString();
        this.update_User = in.readString();
        this.address = in.readString();
        this.city = in.readString();
        this.nickName = in.readString();
        this.theme_ID = in.readInt();
        this.praiseNum = in.readInt();
        this.post_Title = in.readString();
        this.headPhoto = in.readString();
        this.commentNum = in.readInt();
        this.province = in.readString();
        this.is_Delete = in.readInt();
        this.createTime = in.readString();
        this.road = in.readString();
        this.createUser = in.readInt();
        this.ID = in.readInt();
        this.post_Content = in.readString();
        this.schoolName = in.readString();
        // A fresh list is created first because readList appends into the list it is given rather
        // than returning one. As a result, a bean rebuilt here always has a non-null imageList.
        this.imageList = new ArrayList<ImageListEntity>();
        // The class loader lets readList resolve ImageListEntity and its CREATOR. Reading consumes
        // exactly the count written by writeList, leaving status and isPraise next in the stream.
        in.readList(this.imageList, ImageListEntity.class.getClassLoader());
        this.status = in.readInt();
        this.isPraise = in.readInt();
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray gives Parcel's array
     * readers a correctly typed array of the requested size.
     */
    public static final Creator<ForumItemBean> CREATOR = new Creator<ForumItemBean>() {
        @Override
        public ForumItemBean createFromParcel(Parcel source) {
            return new ForumItemBean(source);
        }

        @Override
        public ForumItemBean[] newArray(int size) {
            return new ForumItemBean[size];
        }
    };
}
