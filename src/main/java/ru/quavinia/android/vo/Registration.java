/*
 * Gson-filled result of a registration call, exposing the cookie, uid, muid and login through
 * BaseAuth so it can be handled like other auth results.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

public class Registration implements BaseAuth {
	@SerializedName("cookie")
	private String cookie;
	@SerializedName("uid")
	private String uid;
	@SerializedName("muid")
	private String muid;
	@SerializedName("login")
	private String login;
	@SerializedName("password")
	private String password;

	@Override
	public String getUid() {
		return uid;
	}

	@Override
	public String getCookie() {
		return cookie;
	}

	@Override
	public String getLogin() {
		return login;
	}

	@Override
	public String getMuid() {
		return muid;
	}
}
