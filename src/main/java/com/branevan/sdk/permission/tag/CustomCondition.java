/*
 * Test plugged into the custom condition tag; it receives the tag's option text, and a true result
 * shows the tag's body.
 */
package com.branevan.sdk.permission.tag;

/**
 * 定制权限条件接口
 */
public interface CustomCondition {
	
	public boolean testCondition(String option);

}
