/*
 * Carries one blacklist entry: the listed member's id, nickname and avatar, who added them and
 * when, whether the entry was removed, and who last changed it and when. Getters and setters store
 * values as given, with no checks.
 */
package com.jy.heguo.bean;

public class DeleteListBean {

	/**
	 * ID, member_ID and black_M_ID are separate ints, and nothing here ties them to one another.
	 */
	private int ID;
	private String nickName;
	private int member_ID;
	private String headPhoto; // 头像
	private String create_User; // 拉黑人
	/**
	 * Times are kept as the strings received and never parsed.
	 */
	private String create_Time; // 拉黑时间
	/**
	 * An int, not a boolean, and the setter accepts any value.
	 */
	private int is_Delete; // 是否移除黑名单
	private int black_M_ID; // 黑名单id
	private String update_User;   //操作人
	private String update_Time;   //修改时间

	
	
	
	public String getUpdate_Time() {
		return update_Time;
	}
	public void setUpdate_Time(String update_Time) {
		this.update_Time = update_Time;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public int getMember_ID() {
		return member_ID;
	}
	public void setMember_ID(int member_ID) {
		this.member_ID = member_ID;
	}
	public int getID() {
		return ID;
	}
	/**
	 * The parameter differs from the field only in case, so the assignment needs no "this".
	 */
	public void setID(int iD) {
		ID = iD;
	}
	public String getHeadPhoto() {
		return headPhoto;
	}
	public void setHeadPhoto(String headPhoto) {
		this.headPhoto = headPhoto;
	}
	public String getCreate_User() {
		return create_User;
	}
	public void setCreate_User(String create_User) {
		this.create_User = create_User;
	}
	public String getCreate_Time() {
		return create_Time;
	}
	public void setCreate_Time(String create_Time) {
		this.create_Time = create_Time;
	}
	public int getIs_Delete() {
		return is_Delete;
	}
	public void setIs_Delete(int is_Delete) {
		this.is_Delete = is_Delete;
	}

	public int getBlack_M_ID() {
		return black_M_ID;
	}

	public void setBlack_M_ID(int black_M_ID) {
		this.black_M_ID = black_M_ID;
	}
	public String getUpdate_User() {
		return update_User;
	}
	public void setUpdate_User(String update_User) {
		this.update_User = update_User;
	}

}
