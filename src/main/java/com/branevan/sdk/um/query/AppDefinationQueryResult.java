/*
 * Holds the outcome flag, an error message and the definition as three independent fields; nothing
 * here ties errorMessage or appDefination to sucess, and the field spellings fix the accessor
 * names.
 */
package com.branevan.sdk.um.query;

import com.branevan.sdk.platform.app.AppDefination;

/**
 * Answer to the AppDefinationQuery variants. When sucess is true, appDefination is an
 * AppDefinationImpl.
 */
public class AppDefinationQueryResult extends QueryResult{
	
	private static final long serialVersionUID = 1L;
	private boolean sucess;
	private String errorMessage;
	private AppDefination appDefination;
	
	public boolean isSucess() {
		return sucess;
	}
	public void setSucess(boolean sucess) {
		this.sucess = sucess;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public AppDefination getAppDefination() {
		return appDefination;
	}
	public void setAppDefination(AppDefination appDefination) {
		this.appDefination = appDefination;
	}
}
