/*
 * Holds one member's id, name, number, school and role, all set once by the constructor; only
 * name, school and role have getters, and the set-manager rows read them.
 */
package com.jy.heguo.activity.community.bean;

/**
 * A community member as listed on the set-administrator screen.
 */
public class MemberBean {

	private String id;
	private String name;
	private int number;
	private String school;
	private String role;

	public MemberBean(String id, String name, int number, String school, String role) {
		this.id = id;
		this.name = name;
		this.number = number;
		this.school = school;
		this.role = role;
	}

	public String getName() {
		return name;
	}

	public String getSchool() {
		return school;
	}

	public String getRole() {
		return role;
	}
}
