/*
 * Read-only Gson model of a URL pattern with a priority, a target and a type; this class only
 * exposes the values and does no matching or ordering.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

public class UrlPattern {
	@SerializedName("pattern")
	private String pattern;
	@SerializedName("priority")
	private int priority;
	@SerializedName("target")
	private String target;
	@SerializedName("type")
	private String type;

	public String getPattern() {
		return pattern;
	}

	public int getPriority() {
		return priority;
	}

	public String getTarget() {
		return target;
	}

	public String getType() {
		return type;
	}
}
