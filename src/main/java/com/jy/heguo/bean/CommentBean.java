/*
 * Holds one comment with its list of replies and can be passed between Android components through
 * a Parcel. CommentBean and its nested ReplyCommentEntity each write their fields in writeToParcel
 * and read them back in a Parcel constructor, and the two must use the same order and types.
 * Adding or reordering a field means changing both sides, or every later field is read from the
 * wrong position. Replies travel inside the parent's parcel as a list, and the parent's
 * constructor always rebuilds them into a new ArrayList.
 */
package com.jy.heguo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CommentBean implements Parcelable {
    private int member_ID;
    private int FP_ID;
    private String createTime;
    private String comment_Content;
    private String nickName;
    /**
     * May be null when set in code, but is always a non-null list after being read from a Parcel.
     */
    private List<ReplyCommentEntity> replyComment;
    private int praiseNum;
    private int isPraise;
    private int ID;
    private String schoolName;
    private int floor;
    private String headPhoto;

    public void setMember_ID(int member_ID) {
        this.member_ID = member_ID;
    }

    public void setFP_ID(int FP_ID) {
        this.FP_ID = FP_ID;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setComment_Content(String comment_Content) {
        this.comment_Content = comment_Content;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setReplyComment(List<ReplyCommentEntity> replyComment) {
        this.replyComment = replyComment;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public int getMember_ID() {
        return member_ID;
    }

    public int getFP_ID() {
        return FP_ID;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getComment_Content() {
        return comment_Content;
    }

    public String getNickName() {
        return nickName;
    }

    public List<ReplyCommentEntity> getReplyComment() {
        return replyComment;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public int getID() {
        return ID;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public int getFloor() {
        return floor;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    /**
     * Static so that CREATOR can build instances without an outer CommentBean.
     */
    public static class ReplyCommentEntity implements Parcelable {
        private int member_ID;
        private String comment_Content;
        private String nickName;
        private int FPC_ID;

        public void setMember_ID(int member_ID) {
            this.member_ID = member_ID;
        }

        public void setComment_Content(String comment_Content) {
            this.comment_Content = comment_Content;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setFPC_ID(int FPC_ID) {
            this.FPC_ID = FPC_ID;
        }

        public int getMember_ID() {
            return member_ID;
        }

        public String getComment_Content() {
            return comment_Content;
        }

        public String getNickName() {
            return nickName;
        }

        public int getFPC_ID() {
            return FPC_ID;
        }

        @Override
        public int describeContents() {
            // Zero means the parcel carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is member_ID, comment_Content, nickName, FPC_ID; the Parcel constructor must
            // read exactly this sequence.
            dest.writeInt(this.member_ID);
            dest.writeString(this.comment_Content);
            dest.writeString(this.nickName);
            dest.writeInt(this.FPC_ID);
        }

        /**
         * Declaring the Parcel constructor removes the implicit no-argument one, so it is written
         * out here.
         */
        public ReplyCommentEntity() {
        }

        protected ReplyCommentEntity(Parcel in) {
            this.member_ID = in.readInt();
            this.comment_Content = in.readString();
            this.nickName = in.readString();
            this.FPC_ID = in.readInt();
        }

        /**
         * Android looks up a public static field named CREATOR to rebuild the object, including
         * when it is read from a list.
         */
        public static final Parcelable.Creator<ReplyCommentEntity> CREATOR = new Parcelable.Creator<ReplyCommentEntity>() {
            @Override
            public ReplyCommentEntity createFromParcel(Parcel source) {
                return new ReplyCommentEntity(source);
            }

            @Override
            public ReplyCommentEntity[] newArray(int size) {
                return new ReplyCommentEntity[size];
            }
        };
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Twelve fields are written in a fixed order that the Parcel constructor mirrors one for
        // one.
        dest.writeInt(this.member_ID);
        dest.writeInt(this.FP_ID);
        dest.writeString(this.createTime);
        dest.writeString(this.comment_Content);
        dest.writeString(this.nickName);
        // writeList records each reply's class with its data, so the reader can find
        // ReplyCommentEntity's CREATOR.
        dest.writeList(this.replyComment);
        dest.writeInt(this.praiseNum);
        dest.writeInt(this.isPraise);
        dest.writeInt(this.ID);
        dest.writeString(this.schoolName);
        dest.writeInt(this.floor);
        dest.writeString(this.headPhoto);
    }

    /**
     * Kept explicit because the Parcel constructor removes the implicit default one.
     */
    public CommentBean() {
    }

    protected CommentBean(Parcel in) {
        this.member_ID = in.readInt();
        this.FP_ID = in.readInt();
        this.createTime = in.readString();
        this.comment_Content = in.readString();
        this.nickName = in.readString();
        // readList adds into the list it is given, so a fresh list is created first.
        this.replyComment = new ArrayList<ReplyCommentEntity>();
        // Passing the class loader that loaded ReplyCommentEntity lets the recorded class name be
        // resolved while unparcelling.
        in.readList(this.replyComment, ReplyCommentEntity.class.getClassLoader());
        this.praiseNum = in.readInt();
        this.isPraise = in.readInt();
        this.ID = in.readInt();
        this.schoolName = in.readString();
        this.floor = in.readInt();
        this.headPhoto = in.readString();
    }

    /**
     * Required by Android under this exact name to rebuild a CommentBean from a Parcel.
     */
    public static final Parcelable.Creator<CommentBean> CREATOR = new Parcelable.Creator<CommentBean>() {
        @Override
        public CommentBean createFromParcel(Parcel source) {
            return new CommentBean(source);
        }

        @Override
        public CommentBean[] newArray(int size) {
            return new CommentBean[size];
        }
    };
}
