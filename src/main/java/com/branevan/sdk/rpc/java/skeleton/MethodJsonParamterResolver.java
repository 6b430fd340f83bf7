/*
 * Turns a parsed JSON request object into an Object array of method arguments.
 */
package com.branevan.sdk.rpc.java.skeleton;

import com.sdicons.json.mapper.MapperException;
import com.sdicons.json.model.JSONObject;

/**
 * json到方法参数转换处理实现
 *
 */
public interface MethodJsonParamterResolver {
	
	public Object[] resolve(JSONObject jsonRpcRequest) throws MapperException, ClassNotFoundException;

}
