/*
 * Wraps a data source object in a dynamic `DataSource` proxy that counts and times each
 * `getConnection` call and, when the app's data source definition asks for it, attaches the web
 * user context to the new connection. `wapper` decides user-awareness once, when it wraps, from
 * the app id and the app data source registered for the bean name; the handler then only reads the
 * captured flags. Connections it hands out are wrapped in `ConnectionMonitorProxy`, tagged with
 * the bean name. All other methods are forwarded to the wrapped object unchanged.
 */
package com.branevan.sdk.platform.comm;

import com.branevan.sdk.monitor.datasoruce.ConnectionMonitorProxy;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.AppDataSource;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;

import javax.sql.DataSource;

public class DataSourceWapper {
	private ConnectionContextUserAwarePlugin connectionContextUserAwarePlugin=new ConnectionContextUserAwarePlugin();
	public DataSource wapper(final Object object,final String beanName){
		// The "umintf" app never gets user-aware connections, even if its data source definition
		// enables them.
		boolean isUMINTF="umintf".equals(PlatformContextInternal.getAppIdIfExist());
		String appDsName=PlatformContextInternal.getDataSourceRegister().getAppDataSourceNameBySpringBeanName(beanName);
		boolean _isUserAware=false;
		// The default type 1 is never used, because it only matters when `_isUserAware` is true,
		// and then it has been replaced by the definition's value.
		int _awareUserType=1;
		if(!isUMINTF&&appDsName!=null){
			AppDataSource ads=PlatformContext.getAppDefination().getAppDataSource(appDsName);
			if(ads!=null){
				if(ads.isSupportUserContext()){
					_isUserAware=true;
					_awareUserType=ads.getUserContextAwareType();
				}
			}
		}
		
		// Copied into finals so the anonymous handler can capture them; every later call reuses
		// the values decided here.
		final boolean isUserAware=_isUserAware;
		final int awareUserType=_awareUserType;
		
		return (DataSource)Proxy.newProxyInstance(object.getClass().getClassLoader(), new Class[]{DataSource.class},new InvocationHandler() {
			
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// Matching by name alone covers every `getConnection` overload, with or without
				// user and password arguments.
				if(method.getName().equals("getConnection")){
					long startTime=System.currentTimeMillis();
					boolean isException=false;
					Connection c=null;
					try{
						// The request is counted before the real call, so a failed attempt still
						// pairs with the fail count recorded in `finally`.
						PlatformContextInternal.getMonitorContext().getDataSourceMonitorUnit().getCurrentDataSourceMonitorElement().addGetConnectionRequest(beanName);
						c=(Connection)method.invoke(object, args);
						if(isUserAware)
						   connectionContextUserAwarePlugin.awareWebUser(c, awareUserType);
						
						return new ConnectionMonitorProxy(c, beanName);
					}catch(Throwable e){
						isException=true;
						// A connection the web user could not be attached to goes back to the pool.
						if(c!=null){
							try{
								c.close();
							}catch(Throwable ce){
							}
						}
						// Reflection wraps the target's exception, so it is unwrapped here and
						// callers see the original `SQLException` or runtime error.
						throw e instanceof InvocationTargetException ? ((InvocationTargetException)e).getTargetException() : e;
					}finally{
						// The elapsed time includes attaching the user context, not just the pool
						// wait; for example, start 1000 and end 1030 records 30 ms.
						long cost=System.currentTimeMillis()-startTime;
						if(isException){
							PlatformContextInternal.getMonitorContext().getDataSourceMonitorUnit().getCurrentDataSourceMonitorElement().addGetConnectionResponseFail(beanName, cost);
						}else{
							PlatformContextInternal.getMonitorContext().getDataSourceMonitorUnit().getCurrentDataSourceMonitorElement().addGetConnectionResponseSucess(beanName, cost);
						}
					}
				}
				// Every non-`getConnection` method goes straight to the wrapped object, and the
				// reflection wrapper is stripped the same way.
				try{
					return method.invoke(object, args);
				}catch(InvocationTargetException e){
					throw e.getTargetException();
				}
			}
		});
	}

}
