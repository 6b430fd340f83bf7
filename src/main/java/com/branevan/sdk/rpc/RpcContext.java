/*
 * Registers local objects as remotely callable services and builds client-side proxies and calls
 * for services in other apps. On the publishing side, exportRemoteService walks an object's
 * declared methods and stores one ServiceMethodSkeleton per lowercased "serviceId.signature" key
 * in javaRpcPublishMethodCache, recording parameter classes in javaRpcArgumentClasses. On the
 * calling side, getRemoteService puts one RemoteMethodStub per interface method into
 * javaRpcStubMethodCache and caches a JDK dynamic proxy that looks those stubs up on every call.
 * The invoke overloads pack a call into a map and pass it to HttpCommunicationService. A status
 * other than success becomes a RuntimeException, and a JSON audit event is attempted in a finally
 * block.
 */
package com.branevan.sdk.rpc;

import com.sdicons.json.mapper.JSONMapper;
import com.branevan.sdk.comm.util.JavaUtil;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.monitor.util.ShortNameCache;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.rpc.java.HttpService;
import com.branevan.sdk.rpc.java.skeleton.ServiceMethodSkeleton;
import com.branevan.sdk.rpc.java.stub.ExportRemoteService;
import com.branevan.sdk.rpc.java.stub.HttpServiceImpl;
import com.branevan.sdk.rpc.java.stub.RemoteMethod;
import com.branevan.sdk.rpc.java.stub.RemoteMethodStub;
import com.branevan.sdk.rpc.java.stub.RemoteService;
import com.branevan.sdk.rpc.java.stub.http.HttpCommunicationService;
import com.branevan.sdk.rpc.java.stub.http.endpoint.AppEndPointRegistry;
import com.branevan.sdk.rpc.java.stub.http.endpoint.AppEndpoint;
import com.branevan.sdk.rpc.java.stub.http.policy.RetaryPolicy;
import com.branevan.sdk.rpc.java.stub.http.policy.RoutePolicy;
import com.branevan.sdk.rpc.java.stub.http.policy.RpcPolicy;
import com.branevan.sdk.rpc.json.JsonRpcSkeleton;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cxf.BusFactory;
import org.apache.cxf.frontend.ServerFactoryBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.Advised;

public class RpcContext{
	
	protected final static Logger logger = LoggerFactory.getLogger(RpcContext.class.getName());

	/**
	 * Receives one JSON line per stub invocation, built in the finally blocks of the invoke
	 * methods.
	 */
	protected final static Logger httpAuditLogger = LoggerFactory.getLogger("platform.rpc.http.stub.audit");

	/**
	 * Holds two key shapes, all lowercased: "appId|serviceId|interfaceName" maps to a cached
	 * proxy, and "appId|serviceId|methodSignature" maps to a RemoteMethodStub.
	 */
	protected ConcurrentHashMap javaRpcStubMethodCache = new ConcurrentHashMap();

	/**
	 * Keyed by lowercased "serviceId.methodSignature", valued by ServiceMethodSkeleton; exporting
	 * the same key again replaces the earlier skeleton.
	 */
	protected ConcurrentHashMap javaRpcPublishMethodCache = new ConcurrentHashMap();

	/**
	 * The non-JDK classes the published methods declare as parameters and those they are built
	 * of, which a posted call may carry (RpcContextImpl.isArgumentClass).
	 */
	protected Set<Class<?>> javaRpcArgumentClasses = ConcurrentHashMap.newKeySet();
	
	protected HttpService httpService = new HttpServiceImpl();

	/**
	 * Initialised per appId by getRemoteService and by the instance invoke, unless the route
	 * policy is UserAssignDestination.
	 */
	protected AppEndPointRegistry httpEndPointRegistry = new AppEndPointRegistry();
	
	public AppEndPointRegistry getAppEndPointRegistry(){
		return httpEndPointRegistry;
	}
	public HttpService getHttpService(){
		return httpService;
	}
	/**
	 * Takes the serviceId from the ExportRemoteService annotation; a null object or a class
	 * without the annotation throws instead of exporting anything.
	 */
	public void exportRemoteService(Object serviceObject){
		if(serviceObject == null){
			throw new RuntimeException("serviceObject can't null");
		}
		if(PlatformContextInternal.isSupportSpring() && (serviceObject instanceof Advised)){
			// For a Spring-advised object the annotation is read from the target's class, but the
			// advised object itself is exported so its advice wraps remote calls.
			Advised adv = ((Advised)serviceObject);
			try {
				ExportRemoteService rs = adv.getTargetSource().getTarget().getClass().getAnnotation(ExportRemoteService.class);
				if(rs == null){
					throw new RuntimeException("Export Java Bean Error. need "+ExportRemoteService.class.getSimpleName()+" Annotation mark "+adv.getTargetSource().getTarget().getClass().getName()+" or call exportRemoteService(String serviceId,Object serviceObject)");
				}
				exportRemoteService(rs.serviceId(), serviceObject);
				return;
			} catch (Throwable e) {
				// This also catches the missing-annotation exception thrown just above, so that
				// message arrives as the cause of a second RuntimeException.
				throw new RuntimeException(e);
			}
		}
		ExportRemoteService rs = serviceObject.getClass().getAnnotation(ExportRemoteService.class);
		if(rs != null){
			exportRemoteService(rs.serviceId(), serviceObject);
		}
		else{
			throw new RuntimeException("Export Java Bean Error. need "+ExportRemoteService.class.getSimpleName()+" Annotation mark "+serviceObject.getClass().getName()+" or call exportRemoteService(String serviceId,Object serviceObject)");
		}
	}
	
	/**
	 * 发起一个WS服务
	 * @param serviceId
	 * @param serviceObject
	 */
	public void exportWebService(String serviceId,Object serviceObject){
		logger.info("ExportWebService: serviceId:="+serviceId);
		// Publishes through CXF on the default bus at address "/" plus serviceId, with the service
		// interface chosen by Util.getWebServiceInterface from the object.
		ServerFactoryBean factroy = new ServerFactoryBean();
		factroy.setBus(BusFactory.getDefaultBus());
		factroy.setServiceClass(Util.getWebServiceInterface(serviceObject));
		factroy.setServiceBean(serviceObject);
		factroy.setAddress("/"+serviceId);
		factroy
				.create();
	}
	/**
	 * 发起一个java RPC 服务
	 * @param serviceId
	 * @param serviceObject
	 */
	public void exportRemoteService(String serviceId,Object serviceObject){

		logger.info("ExportRemoteService: serviceId:="+serviceId);
		// Iterates the target class's declared methods so only those are exported, but resolves
		// each one to the proxy's method so calls pass through the advice.
		if(PlatformContextInternal.isSupportSpring() && (serviceObject instanceof Advised)){
			Advised adv = ((Advised)serviceObject);			
			try {
				{
					Method[] ims = adv.getTargetSource().getTarget().getClass().getDeclaredMethods();

					if(ims != null){
						for(Method im:ims){
							// 按目标类方法的名称和参数类型取得代理对象上的对应方法
							Method m = serviceObject.getClass().getMethod(im.getName(), im.getParameterTypes());
							// Example: serviceId " OrderSvc " becomes "ordersvc." followed by the
							// lowercased signature; trimming the whole string again has no effect
							// because the signature is appended after the trim.
							exportRemoteServiceMethod((serviceId.trim()+"."+RpcContextImpl.generateMethodSignature(im)).trim().toLowerCase(),m,serviceObject);
						}
					}
				}
			} catch (Throwable e) {
				throw new RuntimeException(e);
			}
			return;
		}
		{
			// getDeclaredMethods returns every method the concrete class declares, whatever its
			// visibility or whether it is static, and none that it inherits; each one is exported.
			Method[] ms = serviceObject.getClass().getDeclaredMethods();
			for(Method m:ms){
				exportRemoteServiceMethod((serviceId.trim()+"."+RpcContextImpl.generateMethodSignature(m)).trim().toLowerCase(),m,serviceObject);
			}
		}
	}
	
	/**
	 * 发起一个java RPC 方法服务
	 * @param serviceMethodId 注册的ServiceMethodId
	 * @param method 方法
	 * @param serviceObject 服务对象
	 */
	public void exportRemoteServiceMethod(String serviceMethodId,Method method,Object serviceObject){
		
		// The same signature-to-short-name entry is written on the stub side in getRemoteService.
		ShortNameCache.getMethodIdShortName().put(RpcContextImpl.generateMethodSignature(method), RpcContextImpl.generateMethodSignatureForShortName(method));
		
		ServiceMethodSkeleton sm = new ServiceMethodSkeleton();
		sm.setMethod(method);
		sm.setTarget(serviceObject);
		// Lowercased again because direct callers may pass a mixed-case id; for keys built by
		// exportRemoteService this changes nothing.
		javaRpcPublishMethodCache.put(serviceMethodId.toLowerCase(), sm);
		// Walks generic parameter types, so element classes inside types such as List<Foo> can be
		// collected as well as plain parameter classes.
		for (Type type : method.getGenericParameterTypes()) {
			RpcContextImpl.addDeclaredClasses(type, javaRpcArgumentClasses);
		}
		logger.info("ExportRemoteServiceMethod: serviceMethodId:="+serviceMethodId);
	}
	
	/**
	 * 发布一个 JSON Function
	 * @param functionName
	 * @param method
	 * @param serviceObject
	 */
	public void exportJsonFunction(String functionName,Method method,Object serviceObject){
		JsonRpcSkeleton.publishJsonFunction(functionName, method, serviceObject);
	}
	
	/**
	 * 发布一个可以JSON处理的对象
	 * @param beanName 发布的Bean名称
	 * @param serviceObject 服务提供对象
	 */
	public void exportJsonBean(String beanName,Object serviceObject){
		JsonRpcSkeleton.publishJsonBean(beanName, serviceObject);
	}
	
	/**
	 * The appId and serviceId come from the RemoteService annotation on the interface itself.
	 */
	public <T> T getRemoteService(Class<T> cls){
		RemoteService service = cls.getAnnotation(RemoteService.class);
		if(service == null){
			throw new RuntimeException("Paramter Class "+cls.getName()+" can't find "+RemoteService.class.getSimpleName()+" Annotation,When the interface not Annotation by "+RemoteService.class.getSimpleName()+",you must call getRemoteService(String appId,String serviceId,Class<T> cls)");
		}
		return getRemoteService(service.appId(), service.serviceId(), cls);
	}
	
	public <T> T getRemoteService(String appId,String serviceId,Class<T> cls){
		
		// Example: appId " Billing " and serviceId "Pay" give "Billing|Pay"; the proxy key for
		// interface com.x.PayApi is then "billing|pay|com.x.payapi".
		final String appServiceId = appId.trim()+"|"+serviceId.trim();
		
		// Lock-free fast path; the same lookup is repeated under the lock so that concurrent first
		// calls build only one proxy.
		Object object = javaRpcStubMethodCache.get((appServiceId+"|"+cls.getName()).toLowerCase());
		if(object != null){
			return (T)object;
		}
		
		if(!cls.isInterface()){
			throw new RuntimeException("getRemoteService Paramter must be a interface");
		}
		
		synchronized (javaRpcStubMethodCache) {
			
			object = javaRpcStubMethodCache.get((appServiceId+"|"+cls.getName()).toLowerCase());
			if(object != null){
				return (T)object;
			}
			
			// Endpoints for the app are initialised once, when the proxy is first built, not on
			// each call.
			httpEndPointRegistry.initAppEndPoint(appId);
			
			// Only methods declared directly on this interface get stubs; calls to methods
			// inherited from super-interfaces, or to toString, hashCode and equals through the
			// proxy, find no stub and throw.
			Method[] methods = cls.getDeclaredMethods();
			for(Method method:methods){
				final RemoteMethodStub methodStub = new RemoteMethodStub();
				methodStub.setMethodId(RpcContextImpl.generateMethodSignature(method));
				methodStub.setAppId(appId.trim());
				methodStub.setServiceId(serviceId.trim());
				RpcPolicy rpcPolicy = new RpcPolicy();
				methodStub.setPolicy(rpcPolicy);
				RemoteMethod rm = method.getAnnotation(RemoteMethod.class);
				// Without RemoteMethod the defaults are the "Default" component, no retry and
				// UserHash routing.
				if(rm != null){
					rpcPolicy.setMethodCommunicationComponent(rm.communicationComponent());
					rpcPolicy.setMethodRetaryPolicy(rm.retaryPolicy());
					rpcPolicy.setMethodRoutePolicy(rm.routePolicy());
				}else{
					rpcPolicy.setMethodCommunicationComponent("Default");
					rpcPolicy.setMethodRetaryPolicy(RetaryPolicy.NotRetrayable);
					rpcPolicy.setMethodRoutePolicy(RoutePolicy.UserHash);
				}
				
				ShortNameCache.getMethodIdShortName().put(RpcContextImpl.generateMethodSignature(method), RpcContextImpl.generateMethodSignatureForShortName(method));
				
				// Stubs are keyed by app, service and signature only, so another interface bound
				// to the same app and service with an identical signature replaces this stub.
				javaRpcStubMethodCache.put((appServiceId+"|"+methodStub.getMethodId()).toLowerCase(), methodStub);
			}
			// The interface must be visible to RpcContext's class loader, or
			// Proxy.newProxyInstance rejects it.
			object = Proxy.newProxyInstance(RpcContext.class.getClassLoader(), new Class[]{cls}, new InvocationHandler() {
				
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					// Recomputes the signature per call and looks the stub up again, so a stub
					// replaced in the cache later is the one used.
					RemoteMethodStub stub = (RemoteMethodStub)javaRpcStubMethodCache.get((appServiceId+"|"+RpcContextImpl.generateMethodSignature(method)).toLowerCase());
					if(stub == null){
						throw new RuntimeException(JavaUtil.getMethodSig(method)+" not a remote method .");
					}
					return stub.invoke(args);
				}
			});		
			javaRpcStubMethodCache.put((appServiceId+"|"+cls.getName()).toLowerCase(), object);
			return (T)object;
		}
	}
	
	/**
	 * Returns Object and leaves the policy to the main overload, which substitutes a default when
	 * it is null.
	 */
	public Object invoke(String appId,String serviceId,String method,Class[] argTypes,Object[] args,RpcPolicy policy){
		return invoke(appId, serviceId, method, argTypes, Object.class, args, policy, (String) null);
	}
	
	public Object invoke(String appId,String serviceId,Method method,Object[] args,RpcPolicy policy){
		// The return type passed here only fixes the static type; the main overload does not use
		// it.
		return invoke(appId, serviceId, method.getName(), method.getParameterTypes(),method.getReturnType(), args, policy, (String) null);
	}
	
	public <T>T invoke(String appId,String serviceId,String method,Class[] argTypes,Class<T> returnCls,Object[] args){
		return invoke(appId, serviceId, method, argTypes, returnCls, args, new RpcPolicy(), (String) null);
	}
	
	public <T>T invoke(String appId,String serviceId,String method,Class[] argTypes,Class<T> returnCls,Object[] args,RpcPolicy policy){
		return invoke(appId, serviceId, method, argTypes, returnCls, args, policy, (String) null);
	}
	
	/**
	 * returnCls only sets the type of the unchecked cast on the result; the value is not converted
	 * or checked, so a mismatch surfaces as ClassCastException where the caller assigns it.
	 */
	public <T>T invoke(String appId,String serviceId,String method,Class[] argTypes,Class<T> returnCls,Object[] args,RpcPolicy policy,String EndPointAddr){
		if(policy == null){
			policy = new RpcPolicy();
		}
		HashMap invoke = new HashMap();
		// UserAssignDestination skips registry lookup and requires an explicit EndPointAddr; every
		// other route policy initialises the app's endpoints.
		if(policy.getMethodRoutePolicy() != RoutePolicy.UserAssignDestination){
			httpEndPointRegistry.initAppEndPoint(appId);
		}
		else{
			if(EndPointAddr == null){
				throw new RuntimeException("EndPointAddr Can't Null");
			}
			invoke.put("EndPointAddr", EndPointAddr);
		}
		invoke.put("TargetAppId", appId);
		invoke.put("CallerAppId", PlatformContextInternal.getAppIdIfExist());
		invoke.put("ServiceId", serviceId);
		invoke.put("MethodId", RpcContextImpl.generateMethodSignature(method, argTypes));
		invoke.put("ArgArray", args);
		// The random id ties the error log line to the audit event for the same call.
		String rpcInvokeId = UUID.randomUUID().toString();
		invoke.put("RpcInvokeId", rpcInvokeId);
		
		long startTime = System.currentTimeMillis();
		int exceptionFlag = 0;//0:正常,1:服务端异常,2:客户端异常
		HashMap result = new HashMap();
		try{			
			// The later reads of HttpStatus, EndPointAddr, MethodCommunicationComponent and
			// BalancePolicy come from the invoke map, so they are null unless communication stores
			// them there.
			HttpCommunicationService.getInstance().communication(invoke, result, policy);
			// Any status other than exactly "InvokeSucess", including null when nothing was set,
			// is treated as a server-side failure.
			if(!"InvokeSucess".equals(result.get("InvokeStat"))){
				exceptionFlag = 1;
				RuntimeException e = new RuntimeException((String)result.get("FialMsg"));
				logger.error("RPC[Stub] Invoke ServerSideException (CallerAppId:"+PlatformContextInternal.getAppIdIfExist() + " TargetAppId:"+appId+"ServiceId:"+serviceId+" MethodId:"+RpcContextImpl.generateMethodSignature(method, argTypes)+"  InvocationId="+rpcInvokeId+" EndPointAddr="+invoke.get("EndPointAddr")+" "
						+ " MethodCommunicationComponent:" + invoke.get("MethodCommunicationComponent") +" "+" BalancePolicy:" + invoke.get("BalancePolicy")+") .  ",e);
				throw e;
			}
			else{
				return (T)result.get("ReturnValue");
			}
		}catch(Throwable e){
			// The server-side exception thrown above is also caught here, so the flag stays 1 for
			// it and becomes 2 for anything raised by the transport.
			exceptionFlag = exceptionFlag == 1?1:2;
			// RuntimeExceptions pass through unchanged; checked exceptions and Errors are wrapped.
			if(e instanceof RuntimeException){
				throw (RuntimeException)e;
			}
			else{
				throw new RuntimeException(e.getMessage(),e);
			}
		}finally{
			// The inner try keeps an audit failure from replacing the call's return value or
			// exception.
			try{
				long cost = System.currentTimeMillis() - startTime;
				// A TreeMap keeps the event's keys sorted in the rendered JSON.
				TreeMap event = new TreeMap();
				event.put("Cost", cost);//耗时
				// A new formatter per call, since SimpleDateFormat is not thread-safe; EventTime
				// is read after Cost is computed.
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
				event.put("EventTime", formatter.format(new Date(System.currentTimeMillis())));//发生时间			
				{
					if(exceptionFlag!= 0){//发生异常
						if(exceptionFlag == 1){
							event.put("Exception","ServerSideException");
						}else{
							event.put("Exception","ClientSideException");
						}
					}
				}
				if(result!=null){
					event.put("InvocationStatus",result.get("InvokeStat"));
				}
				event.put("TargetAppId", appId);
				event.put("CallerAppId", PlatformContextInternal.getAppIdIfExist());
				event.put("ServiceId", serviceId);
				event.put("MethodId", RpcContextImpl.generateMethodSignature(method, argTypes));
				event.put("HttpStatus",invoke.get("HttpStatus"));
				event.put("EndPointAddr",invoke.get("EndPointAddr"));
				event.put("InvocationId", rpcInvokeId);
				event.put("MethodCommunicationComponent",invoke.get("MethodCommunicationComponent"));
				event.put("BalancePolicy",invoke.get("BalancePolicy"));
				event.put("EventType","StubInvoke");
				String s = JSONMapper.toJSON(event).render(false);
				httpAuditLogger.info(s);
			}catch(Throwable e){
				logger.error("logger stub event error",e);
			}
		}		
	}
	
	/**
	 * 通过指定的AppEndpoint发起调用
	 * 
	 * @param appId
	 * @param serviceId
	 * @param method
	 * @param argTypes
	 * @param returnCls
	 * @param args
	 * @param policy
	 * @param httpserviceEndPoint
	 * @return
	 */
	public static <T>T invoke(String appId,String serviceId,String method,Class[] argTypes,Class<T> returnCls,Object[] args,RpcPolicy policy,AppEndpoint httpserviceEndPoint){
		if(policy == null){
			policy = new RpcPolicy();
			policy.setMethodRoutePolicy(RoutePolicy.UserAssignEndPointRotation);
		}
		// These checks throw before timing starts, so such calls produce no audit event.
		if(method == null){
			throw new RuntimeException("method can't null");
		}
		HashMap invoke = new HashMap();
		if(httpserviceEndPoint != null){
			invoke.put("AppEndPoint", httpserviceEndPoint);
		}
		else{
			throw new RuntimeException("httpserviceEndPoint Can't Null");
		}		
		invoke.put("MethodId", RpcContextImpl.generateMethodSignature(method, argTypes));
		invoke.put("TargetAppId", appId);
		invoke.put("CallerAppId", PlatformContextInternal.getAppIdIfExist());
		invoke.put("ServiceId", serviceId);
		invoke.put("ArgArray", args);		
		String rpcInvokeId = UUID.randomUUID().toString();
		invoke.put("RpcInvokeId", rpcInvokeId);
		
		long startTime = System.currentTimeMillis();
		int exceptionFlag = 0;//0:正常,1:服务端异常,2:客户端异常
		HashMap result = new HashMap();
		try{
			HttpCommunicationService.getInstance().communication(invoke, result, policy);
			if(!"InvokeSucess".equals(result.get("InvokeStat"))){
				exceptionFlag = 1;
				RuntimeException e = new RuntimeException((String)result.get("FialMsg"));
				logger.error("RPC[Stub] Invoke ServerSideException (CallerAppId:"+PlatformContextInternal.getAppIdIfExist() + "  TargetAppId:"+appId+" ServiceId:"+serviceId+" MethodId:"+RpcContextImpl.generateMethodSignature(method, argTypes)+"  InvocationId="+rpcInvokeId+" EndPointAddr="+invoke.get("EndPointAddr")+" "
						+ " MethodCommunicationComponent:" + invoke.get("MethodCommunicationComponent") +" "+" BalancePolicy:" + invoke.get("BalancePolicy")+") .  ",e);
				throw e;
			}
			else{
				return (T)result.get("ReturnValue");
			}
		}catch(Throwable e){
			exceptionFlag = exceptionFlag == 1?1:2;
			if(e instanceof RuntimeException){
				throw (RuntimeException)e;
			}
			else{
				throw new RuntimeException(e.getMessage(),e);
			}
		}finally{
			try{
				long cost = System.currentTimeMillis() - startTime;
				TreeMap event = new TreeMap();
				event.put("Cost", cost);//耗时
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
				event.put("EventTime", formatter.format(new Date(System.currentTimeMillis())));//发生时间			
				{
					if(exceptionFlag!= 0){//发生异常
						if(exceptionFlag == 1){
							event.put("Exception","ServerSideException");
						}else{
							event.put("Exception","ClientSideException");
						}
					}
				}
				if(result!=null){
					event.put("InvocationStatus",result.get("InvokeStat"));
				}
				event.put("TargetAppId", appId);
				event.put("CallerAppId", PlatformContextInternal.getAppIdIfExist());
				event.put("ServiceId", serviceId);
				event.put("MethodId", RpcContextImpl.generateMethodSignature(method, argTypes));
				event.put("HttpStatus",invoke.get("HttpStatus"));
				event.put("EndPointAddr",invoke.get("EndPointAddr"));
				event.put("InvocationId", rpcInvokeId);
				event.put("MethodCommunicationComponent",invoke.get("MethodCommunicationComponent"));
				event.put("BalancePolicy",invoke.get("BalancePolicy"));
				// Unlike the instance overload, this event also carries SystemId and the APP_INST
				// config item, which falls back to "UNKNOW".
				event.put("SystemId", PlatformContextInternal.getAppIdIfExist());
				event.put("Instance", PlatformContext.getConfigItem("APP_INST", "UNKNOW"));
				event.put("EventType","StubInvoke");
				String s = JSONMapper.toJSON(event).render(false);
				httpAuditLogger.info(s);
			}catch(Throwable e){
				logger.error("logger stub event error",e);
			}
		}			
	}
}
