/*
 * Wraps each advised call in the permission check. When permission support is on, it finds the
 * method's @Resource and asks the permission context about that resource number. It then either
 * proceeds or throws PermissionException built from the resource's definition. Annotations are
 * resolved once per method and then served from a cache.
 */
package com.branevan.sdk.permission.method.interceptor;

import com.branevan.sdk.permission.method.PermissionException;
import com.branevan.sdk.permission.method.Resource;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.ResourceDefination;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class ResourceMethodInterceptor implements MethodInterceptor {
	
	/**
	 * Shared by all threads calling advised methods and keyed by the Method object.
	 */
	private ConcurrentHashMap<Method, Resource> cache = new ConcurrentHashMap<Method, Resource>();

	@Override
	public Object invoke(MethodInvocation invoke) throws Throwable {	
		
		if(PlatformContext.getPermissionContext().isPermissionSupport()){
			
			// Java RPC calls, which RpcFilter hands to JavaRpcSkeleton, are not checked; an X_RPC JAVA
			// request with InvokeUrlDirect reaches the app's servlets and is checked like any other
			HttpServletRequest httpServletRequest = PlatformContext.getHttpServletRequest();
			String xrpc = httpServletRequest.getHeader("X_RPC");
			// The check is skipped only when X_RPC is exactly JAVA and InvokeUrlDirect is not Y.
			// For example, X_RPC=JAVA with InvokeUrlDirect=Y, or no X_RPC header at all, falls
			// through to the check.
			if("JAVA".equals(xrpc) && !"Y".equals(httpServletRequest.getHeader("InvokeUrlDirect"))){
				return invoke.proceed();
			}			
			Resource resource = getResource(invoke.getMethod());			
			boolean b_permession = PlatformContext.getPermissionContext().hasResourcePermission(resource.resourceNumber());		
			if( b_permession){
				return invoke.proceed();
			}
			else{
				//取得资源定义对象
				ResourceDefination rd = PlatformContext.getAppDefination().getAppPermissionRuleTable().getResourceNumber2ResourceMap().get(resource.resourceNumber());
                throw new PermissionException(rd,"没有权限");
			}
		}
		else{
			return invoke.proceed();
		}		
		
	}
	
	
	/**
	 * Double-checked lookup: a cache hit takes no lock, while a miss locks on the Method and reads
	 * the cache again so racing threads store one result. An annotation on the method wins over
	 * one on its declaring class.
	 */
	public Resource getResource(Method method) {
		Resource res = cache.get(method);
		if(res == null){
			synchronized (method) {
				res = cache.get(method);
				if(res == null){
					res = method.getAnnotation(Resource.class);
					if(res == null){
						res = method.getDeclaringClass().getAnnotation(Resource.class);
					}
					cache.put(method, res);
				}
			}			
		}
		return res;
	}
}
