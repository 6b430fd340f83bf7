/*
 * Declares template rendering, by template name or from template text, using a parameter map.
 */
package com.branevan.sdk.comm.velocity;

import java.util.Map;

public interface VelocityService {
	
	/**
	 * 根据模板合并数据,输出结果字符串
	 */
	public String mergeTemplateIntoString(String templateName, Map paramsMap);
	
	/**
	 * 根据模板字符串合并参数
	 */
	public String evaluate(String tpl, Map paramsMap);
	
}
