/*
 * Serializable name/value pair with a description and a secret flag; the flag is only stored here,
 * so any masking is up to the code that reads isSecret, and getValue returns the plain value
 * either way.
 */
package com.branevan.sdk.platform.app;

import java.io.Serializable;

/**
 * Named attribute of an app definition; a secret value is masked in logs.
 */
public class AppAttribute implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String value;
	private boolean secret;
	private String description;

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

	public boolean isSecret() {
		return secret;
	}

	public void setSecret(boolean secret) {
		this.secret = secret;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
