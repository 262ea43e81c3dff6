package kr.co.priretec.remonsdk.common;

import java.io.Serializable;

/**
 * The user's age and gender ("F" or "M") that an app hands to the ad request.
 */
public class AdInfo implements Serializable {
	private static final long			serialVersionUID						= 1L;
	/**
	 * These stay 0 and null unless the app sets them. Both are sent with the ad request.
	 */
	private int							age										= 0;
	private String						gender									= null;

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
