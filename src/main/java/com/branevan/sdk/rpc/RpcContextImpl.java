package com.branevan.sdk.rpc;

import com.branevan.sdk.rpc.java.skeleton.ServiceMethodSkeleton;
import com.branevan.sdk.rpc.java.stub.http.endpoint.AppEndPointRegistry;

import java.lang.reflect.Method;

/**
 * The platform's RpcContext: the method signatures both ends agree on, and the lookup of
 * published skeletons.
 */
public class RpcContextImpl extends RpcContext {

	/**
	 * Built from the name and parameter types only, e.g. "query(java.util.List)", so the stub and
	 * the skeleton derive the same id whatever class declares the method.
	 */
	public static String generateMethodSignature(Method method) {
		return generateMethodSignature(method.getName(), method.getParameterTypes());
	}

	public static String generateMethodSignature(String name, Class[] argTypes) {
		StringBuilder sb = new StringBuilder(name).append('(');
		if (argTypes != null) {
			for (int i = 0; i < argTypes.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(argTypes[i].getTypeName());
			}
		}
		return sb.append(')').toString();
	}

	/**
	 * Display form with simple type names, e.g. "query(List)".
	 */
	public static String generateMethodSignatureForShortName(Method method) {
		StringBuilder sb = new StringBuilder(method.getName()).append('(');
		Class[] argTypes = method.getParameterTypes();
		for (int i = 0; i < argTypes.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(argTypes[i].getSimpleName());
		}
		return sb.append(')').toString();
	}

	/**
	 * @param key the lowercased "serviceId.methodSignature"
	 */
	public ServiceMethodSkeleton getPublishedSkeleton(String key) {
		return (ServiceMethodSkeleton) javaRpcPublishMethodCache.get(key);
	}

	public AppEndPointRegistry getHttpEndPointRegistry() {
		return httpEndPointRegistry;
	}
}
