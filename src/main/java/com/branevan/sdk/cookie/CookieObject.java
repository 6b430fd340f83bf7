/*
 * Plain holder for a cookie's name, value and max age in seconds, filled in by the caller and read
 * back through getters when the cookie is set.
 */
package com.branevan.sdk.cookie;

/**
 * Cookie to set through CookieBean: name, value and max age in seconds.
 */
public class CookieObject {

	private String name;
	private String value;
	private int age;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}
}
