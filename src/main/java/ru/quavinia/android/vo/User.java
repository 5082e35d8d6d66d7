/*
 * Base for user models parsed by Gson, holding login, name, sex, city and age, with a setter for
 * each. getId returns the login. equals compares by login only when the argument is a
 * SympathyUser, and otherwise uses object identity.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

public abstract class User {
	@SerializedName("login")
	private String login;
	@SerializedName("name")
	private String name;
	@SerializedName("sex")
	private String sex;
	@SerializedName("city")
	private String city;
	/**
	 * Primitive, so a missing age reads as 0.
	 */
	@SerializedName("age")
	private int age;

	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCity() {
		return city;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public String getLogin() {
		return login;
	}
	/**
	 * Users are identified by login.
	 */
	public String getId() {
		return login;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getSex() {
		return sex;
	}

	/**
	 * For a SympathyUser argument, a null login on the argument throws NullPointerException. A
	 * null login on this object only gives false.
	 */
	@Override
	public boolean equals(Object another) {
		if (another == null) {
			return false;
		}
		if (another instanceof SympathyUser) {
			SympathyUser other = (SympathyUser)another;
			return (other.getLogin().equals(this.getLogin()));
		}
		return super.equals(another);
	}
}
