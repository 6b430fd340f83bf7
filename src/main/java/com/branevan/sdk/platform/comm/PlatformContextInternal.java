/*
 * Static internal side of `PlatformContext`. It exposes shared platform objects (monitor, RPC,
 * data source register, login managers, public resource handler), app attribute switches and
 * per-thread holders for a log buffer, a monitor task status stack and HTTP request data.
 * `initPlatformAsApp` runs startup in this order: it registers a shutdown hook that empties and
 * stops Ehcache, exports the console service, resolves the remote `UMQuery` and the app
 * definition, and exits the JVM with status 2 when the definition or this instance's registration
 * cannot be confirmed, then starts the monitor clock. Each per-thread `init` or `push` has a
 * matching `clear`, `pop` or `release` that removes the value.
 */
package com.branevan.sdk.platform.comm;

import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.console.PlatformConsoleService;
import com.branevan.sdk.login.apps.AppSetMgr;
import com.branevan.sdk.login.domain.AppSecurityDomainMgr;
import com.branevan.sdk.login.listener.LoginEventMgrImpl;
import com.branevan.sdk.monitor.MonitorContext;
import com.branevan.sdk.monitor.MonitorContextImpl;
import com.branevan.sdk.monitor.comm.Status;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.AppAttribute;
import com.branevan.sdk.platform.app.AppDefination;
import com.branevan.sdk.resource.PubResource;
import com.branevan.sdk.rpc.RpcContextImpl;
import com.branevan.sdk.um.ReloadableAppDefination;
import com.branevan.sdk.um.UMQuery;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.ehcache.CacheManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class PlatformContextInternal extends PlatformContext {
	public static boolean platformSessionListenerInstalled = false;
	private static Logger threadLogBufferLogger = LoggerFactory.getLogger("ThreadLogBuffer");
	
	/**
	 * A switch is on only when the attribute exists and its value is exactly "true"; a missing
	 * attribute, or "TRUE", gives false.
	 */
	public static boolean isSupportCookieWXLoginToken(){
		AppAttribute attr=getAppDefination().getAttribute("WXUTK_COOKIE_SUPPORT");
		if(attr!=null){
			if("true".equals(attr.getValue()))
				return true;
		}
		return false;
	}
	
	public static boolean isSupportCookieLoginToken(){
		AppAttribute attr=getAppDefination().getAttribute("UTK_COOKIE_SUPPORT");
		if(attr!=null){
			if("true".equals(attr.getValue()))
				return true;
		}
		return false;
	}
	
	public static boolean isSupportAppLoginToken(){
		AppAttribute attr=getAppDefination().getAttribute("APP_TOKEN_SUPPORT");
		if(attr!=null){
			if("true".equals(attr.getValue()))
				return true;
		}
		return false;
	}
	
	public static ThreadLogBuffer getThreadLogBufferObject(){
		return threadLoggerBuffer.get();
	}
	/**
	 * Nothing is logged when the buffer text is empty. Cost is the current time minus the buffer's
	 * start, for example start 1000 and now 1250 prints "Cost=250ms".
	 */
	public static void outputThreadLogBuffer(){
		String msg=getThreadLogBuffer();
		if(msg!=null&&msg.length()>0){
			ThreadLogBuffer buffer = threadLoggerBuffer.get();
			// A new formatter is built on each call because `SimpleDateFormat` is not thread-safe.
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E");
			threadLogBufferLogger.info("[BeginTime="+dateformat.format(new Date(buffer.getStartTime()))+"] \r\n" + msg + "\r\n" + "[EndTime=" + dateformat.format(new Date(System.currentTimeMillis()))+"  Cost="+(System.currentTimeMillis()-buffer.getStartTime()) + "ms]" + "\r\n");
		}
	}
	public static void initThreadLogBuffer(){
		threadLoggerBuffer.set(new ThreadLogBuffer());
	}
	public static void clearThreadLogBuffer(){
		threadLoggerBuffer.remove();
	}
	
	
	public static void initPlatformAsApp(){
		addShutdownHook(new Runnable(){

			@Override
			public void run() {
				CacheManager.getInstance().removalAll();
				CacheManager.getInstance().shutdown();
			}
			
		});
		//注册应用平台控制中心
		getRpcContext().exportJsonBean("platformConsoleService", new PlatformConsoleService());
		// Every app except "umintf" registers the "umintf" endpoint first, so the remote `UMQuery`
		// can be resolved over RPC.
		if(!"umintf".equals(PlatformContext.getConfigItem("APP_ID"))){
			getRpcContext().getAppEndPointRegistry().initAppEndPoint("umintf");
			UMQuery umService=getRpcContext().getRemoteService(UMQuery.class);
			putGoalbel(UMQuery.class, umService);
		}
		
		
		// Without `APP_ID`, the app definition is looked up for this instance, and the instance
		// must then be found among the registered instance URLs.
		if(PlatformContext.getConfigItem("APP_ID")==null){
		    getIsUMINTF().set(false);
			UMQuery umService=getRpcContext().getRemoteService(UMQuery.class);
			putGoalbel(UMQuery.class, umService);
			AppDefination app=null;
			try{
				app=PlatformContext.getAppDefination();
			}catch(Throwable e ){
				logger.error("获取到应用定义失败,虚拟机退出，识别应用实例失败,该实类是否在UM中注册！",e);
				System.exit(2);
			}
			if(app==null){
				logger.error("获取到应用定义失败,虚拟机退出，识别应用实例失败,该实类是否在UM中注册！");
				System.exit(2);
			}else{
				// The registration check is skipped when the definition allows unregistered
				// instances; a match in either the supported or the not-supported instance list
				// counts.
				if(!app.isEnableNotRegisterInstance()){
					boolean registerFlag=false;
					List<String> ips=Util.getLocalIp();
					if(Util.isTomcatContaner()){
						for(String ip:ips){
							String url="http://"+ip+":"+Util.getWebContainerPort()+Util.getWebAppContextPath();
							if(app.getRpcNotSupportInstances()!=null){
								for(String u:app.getRpcNotSupportInstances()){
									if(url.equals(u)){
										registerFlag=true;
										break;
									}
								}
							}
							if(app.getRpcSupportInstances()!=null){
								for(String u:app.getRpcSupportInstances()){
									if(url.equals(u)){
										registerFlag=true;
										break;
									}
								}
							}
						}
					}else{
						for(String ip:ips){
							if(app.getRpcNotSupportInstances()!=null){
								for(String u:app.getRpcNotSupportInstances()){
									if(u.indexOf(ip)!=-1&&u.indexOf(Util.getWebAppContextPath())!=-1){
										registerFlag=true;
										break;
									}
								}
							}
							if(app.getRpcSupportInstances()!=null){
								for(String u:app.getRpcSupportInstances()){
									if(u.indexOf(ip)!=-1&&u.indexOf(Util.getWebAppContextPath())!=-1){
										registerFlag=true;
										break;
									}
								}
							}
						}
					}
					 // Exit status 2 is shared by every startup failure in this method.
					 if(!registerFlag){
						 logger.error("该实例没有在UM中注册，实例不允许启动  ！");
						 System.exit(2);
					 }
				}
			   
				// Set only after the definition was obtained and the instance accepted; every
				// failure path exits the JVM before reaching it.
				getAppDefinationInited().set(true);
				logger.info("成功获取应用定义，应用ID（"+PlatformContext.getConfigItem("APP_ID")+"）实例识别正确.");
			}
		}else if(!"umintf".equals(PlatformContext.getConfigItem("APP_ID"))) {
			getIsUMINTF().set(false);
			// With an explicit `APP_ID` the password is mandatory and is checked before any
			// definition lookup.
			if(PlatformContext.getConfigItem("APP_PASSWORD")==null){
				logger.error("应用密码不允许为空,虚拟机退出！，请检查cfg.properties 文件中 platform.appPassword 配置项是否为空");
				System.exit(2);
			}
			UMQuery umService=getRpcContext().getRemoteService(UMQuery.class);
			putGoalbel(UMQuery.class, umService);
			AppDefination app=null;
			try{
				 app=PlatformContext.getAppDefination();
			}catch(Throwable e ){
				logger.error("获取到应用定义失败,虚拟机退出，请检查应用定义账号与密码是否正确！",e);
				System.exit(2);
			}
			if(app==null){
				logger.error("没有获取到应用定义，请检查应用ID与密码是否正确！虚拟机退出！");
				System.exit(2);
			}else{
				getAppDefinationInited().set(true);
				logger.info("成功获取应用定义，应用ID（"+PlatformContext.getConfigItem("APP_ID")+"）与密码校验正确.");
			}
		}else{
		  // The "umintf" app itself skips both definition lookups and only sets the flag.
		  getIsUMINTF().set(true);
		}
		// The cast requires the monitor context to be a `MonitorContextImpl`.
		MonitorContextImpl m=(MonitorContextImpl)getMonitorContext();
		m.startMonitorClock();
	}
	


	/**
	 * The stack is created on the first push, so nested tasks on one thread stack their statuses.
	 */
	public static void pushMonitorTaskStatus(Status s){
		Stack stack=(Stack)taskMonitorStatus.get();
		if(stack==null){
			stack=new Stack();
			taskMonitorStatus.set(stack);
		}
		stack.push(s);
	}
	
	/**
	 * The holder is removed as soon as the stack empties, so a stored stack always has an element,
	 * and a pop with no holder does nothing.
	 */
	public static void popMonitorTaskStatus(){
		Stack stack=(Stack)taskMonitorStatus.get();
		if(stack!=null){
			stack.pop();
			if(stack.size()==0){
				taskMonitorStatus.remove();
			}
		}
	}
	
	/**
	 * Returns the innermost task's status, or null when none was pushed on this thread; `peek`
	 * never sees an empty stack because empty stacks are removed.
	 */
	public static Status getMonitorTaskStatus(){
		Stack stack =(Stack)taskMonitorStatus.get();
		if(stack!=null){
			return (Status)stack.peek();
		}
		return null;
	}
	
	public static boolean isPlatformSessionListenerInstalled(){
		return platformSessionListenerInstalled;
	}
	public static void setPlatformSessionListenerInstalled(
			boolean platformSessionListenerInstalled) {
		PlatformContextInternal.platformSessionListenerInstalled = platformSessionListenerInstalled;
	}

	/**
	 * A configured `APP_ID` wins; otherwise the id comes from the app definition.
	 */
	public static String getAppId() {
		String appId =PlatformContext.getConfigItem("APP_ID");
		if(appId !=null)
		  return appId;
		return getAppDefination().getAppId();
	}

	/**
	 * Unlike `getAppId`, this uses the reloadable definition only if it already exists and returns
	 * null at the first missing step instead of forcing a lookup.
	 */
	public static String getAppIdIfExist() {
		String appId =PlatformContext.getConfigItem("APP_ID");
		if(appId !=null)
		  return appId;
		ReloadableAppDefination app =PlatformContext.getReloadableAppDefinationIfExist();
		if(app!=null){
			AtomicReference ref=app.getAtomicReference();
			if(ref==null)
				return null;
			AppDefination def=(AppDefination)ref.get();
			if(def!=null){
				return def.getAppId();
			}
		}
		return null;
	}

	public static boolean isSupportSpring() {
		return springSupport;
	}
	
	public static boolean isSupportWebService(){
		 return supportWebService;
	}
	
	/**
	 * Returns null whenever web service support is off, whatever proxy is held.
	 */
	public static Object getWebServiceProxy(){
		if(supportWebService)
		  return webServiceProxy;
		return null;
	}

	public static DataSourceRegister getDataSourceRegister() {
		return dataSourceRegister;
	}

	public static AtomicBoolean getAppDefinationInited() {
		return appDefinationInited;
	}

	public static AtomicBoolean getIsUMINTF() {
		return isUMINTF;
	}

	public static MonitorContext getMonitorContext() {
		return monitorContext;
	}

	public static AppSecurityDomainMgr getAppSecurityDomainMgr() {
		return appSecurityDomainMgr;
	}

	public static AppSetMgr getAppSetMgr() {
		return appSetMgr;
	}

	public static LoginEventMgrImpl getLoginEventMgrImpl() {
		return loginEventMgr;
	}

	public static RpcContextImpl getRpcContextImpl() {
		return rpcContext;
	}

	public static void setServletContext(ServletContext ctx) {

		servletContext =ctx;
	}
	
	/**
	 * Only the first call on a thread stores the request and response; later calls before
	 * `releaseHttpRequestThreadContextData` keep the original pair.
	 */
	public static void initHttpRequestThreadContextData(HttpServletRequest request, HttpServletResponse response) {
		ConcurrentHashMap data = httpThreadContextData.get();
		if (data == null) {
			data = new ConcurrentHashMap();
			httpThreadContextData.set(data);
			data.put(HttpServletRequest.class, request);
			data.put(HttpServletResponse.class, response);

		}
	}

	/**
	 * Returns true when the path was served here ("/_PUB_RES..." resources or
	 * "/PlatformConsole..."), telling the caller to stop processing; a null servlet path is not
	 * handled.
	 */
	public static boolean handPubResource(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		String pathInfo=request.getServletPath();
		if(pathInfo==null)
			return false;
		if(pathInfo.startsWith("/_PUB_RES")){
			pubRessouce.resource(request, response);
			return true;
		}else if(pathInfo.startsWith("/PlatformConsole")){
			pubRessouce.platformConsole(request, response);
			return true;
		}
		return false;
	}
	public static PubResource getPubResource(){
		return pubRessouce;
	}

	public static ConcurrentHashMap getHttpReuestThreadContextData() {
		return httpThreadContextData.get();
	}
	
	/**
	 * A globally stored `UMQuery` takes precedence; otherwise a Spring `ApplicationContext` must
	 * have been stored, or the fallback throws `NullPointerException`.
	 */
	public static UMQuery getUMQuery(){
		UMQuery umQuery=(UMQuery)goalbelContext.get(UMQuery.class);
		if(umQuery!=null)
			return umQuery;
		ApplicationContext ctx=(ApplicationContext)goalbelContext.get(ApplicationContext.class);
		return ctx.getBean(UMQuery.class);
	}
	public static void releaseHttpRequestThreadContextData() {
		httpThreadContextData.remove();
	}

	public static void putGoalbel(Object key,Object v){
		goalbelContext.put(key, v);
	}
}
