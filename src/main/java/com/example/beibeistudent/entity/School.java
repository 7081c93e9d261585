/*
 * Holds a school's location, type and name. Only the name has a getter.
 */
package com.example.beibeistudent.entity;

public class School {
	private String place;// 所在地
	private String properties;// 学校性质
	private String schoolName;// 学校名称

	public void setPlace(String place) {
		this.place = place;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
}
