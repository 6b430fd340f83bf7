/*
 * Declares one shared string constant, the "_PATH" key, for rule-engine code.
 */
package com.branevan.sdk.re;

/**
 * 规则引擎常量
 */
public interface REConst {
	public static final String PATH = "_PATH";
}
