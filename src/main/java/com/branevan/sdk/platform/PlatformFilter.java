/*
 * Servlet filter that sets up the platform when the application starts and then wraps every
 * request. At startup it loads cfg.properties, can reset mobile stub folders and compile modules,
 * and registers RPC beans. It also checks the application definition and instance registration,
 * stopping the JVM with status 2 on failure. It then publishes path attributes and builds the
 * plugin filter chain. Per request, doFilter prepares thread-local log and context data, lets
 * public resources end the request early, and otherwise hands it to the plugin chain. The finally
 * block always releases the context and flushes the log. pluginFilterChain is assigned only in
 * init, so init must complete before doFilter is used.
 */
package com.branevan.sdk.platform;

import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.compile.ModuleCompile;
import com.branevan.sdk.console.PlatformConsoleService;
import com.branevan.sdk.cookie.CookieBean;
import com.branevan.sdk.home.HomeFilter;
import com.branevan.sdk.login.LoginFilter;
import com.branevan.sdk.monitor.MonitorContextImpl;
import com.branevan.sdk.platform.app.AppDefination;
import com.branevan.sdk.platform.comm.Consts;
import com.branevan.sdk.platform.comm.DefaultFilterChainImpl;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.platform.comm.PluginFilterChainImpl;
import com.branevan.sdk.platform.comm.ThreadLogBuffer;
import com.branevan.sdk.rpc.JsonRpcFilter;
import com.branevan.sdk.rpc.RpcFilter;
import com.branevan.sdk.um.UMQuery;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.ehcache.CacheManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformFilter implements Filter {
	private Logger logger = LoggerFactory.getLogger(PlatformFilter.class);
	/**
	 * Outer link of the plugin chain, assigned once in init and only read by doFilter afterwards.
	 */
	private FilterChain pluginFilterChain;
	/**
	 * Instance created by reflection from the PlatformInitedListener init parameter and notified
	 * once when init finishes.
	 */
	private PlatformInitedListener platformInitedListener;
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		try {
			HttpServletResponse resp=(HttpServletResponse)response;
			// Added to every response, including ones served as public resources.
			resp.addHeader("P3P","CP=CAO PSA OUR");
			//初始化线程日志缓冲区
			PlatformContextInternal.initThreadLogBuffer();
			//初始化HTTP请求线程上下文数据
			PlatformContextInternal.initHttpRequestThreadContextData((HttpServletRequest)request, (HttpServletResponse)response);
			// The container's chain goes into the thread context before public-resource handling,
			// so it is already present during that step; initRequestContext stores it again later
			// through PlatformContext.
			PlatformContextInternal.getHttpReuestThreadContextData().
			put(FilterChain.class, filterChain);
			//先处理公共资源
			boolean handPubResourceDone=PlatformContextInternal.handPubResource((HttpServletRequest)request, (HttpServletResponse)response);
			// A served public resource skips the plugin chain, but the finally block still
			// releases the context and flushes the log.
			if(handPubResourceDone){
				return;
			}
			String pathInfo=(((HttpServletRequest)request).getServletPath());
			// A servlet path such as /app/offline.appcache gets the cache-manifest content type
			// before the chain writes anything.
			if(pathInfo.endsWith("appcache")){
				response.setContentType("text/cache-manifest");
			}
			initRequestContext(request,response,filterChain);
			pluginFilterChain.doFilter(request, response);
		} catch (Throwable e) {
			logger.error("",e);
			String err=Util.print(e);
			err=err.replaceAll("\r\n", "<br/>");
			request.setAttribute("ERROR", err);
			throw new ServletException(e);
		}finally{	
			// Each cleanup step has its own try, so one failure does not skip the others; the
			// summary line must reach the buffer before it is output and then cleared.
			try{
				PlatformContextInternal.releaseHttpRequestThreadContextData();
			}catch(Throwable te){
				logger.error("releaseHttpRequestThreadContextData",te);
			}
			try{
				ThreadLogBuffer buffer=PlatformContextInternal.getThreadLogBufferObject();
				if(buffer!=null){
					// A request whose buffer started more than 5000 ms ago, for example 5200 ms,
					// always gets a slow-request warning. A faster one gets a RequestInfo line
					// only when something is already buffered.
					if(System.currentTimeMillis()-buffer.getStartTime()>5000){
						HttpServletRequest httpRequest=(HttpServletRequest)request;
						// The client address is the X-Forwarded-For header taken as given, falling
						// back to the socket's remote address when the header is absent.
						String clientIp=httpRequest.getHeader("X-Forwarded-For");
						if(clientIp==null){
							clientIp=request.getRemoteAddr();
						}
						String pathInfo=(httpRequest.getServletPath());
						PlatformContext.writerThreadLogBuffer("SDK Warn Request Cost > 5000 ms "+" ClientIP:"+clientIp+" pathInfo:"+pathInfo);
					}else{
						if(buffer.getBuf()!=null){
							HttpServletRequest httpRequest=(HttpServletRequest)request;
							String clientIp=httpRequest.getHeader("X-Forwarded-For");
							if(clientIp==null){
								clientIp=request.getRemoteAddr();
							}
							String pathInfo=(httpRequest.getServletPath());
							PlatformContext.writerThreadLogBuffer("RequestInfo: "+" ClientIP:"+clientIp+" pathInfo:"+pathInfo);
						}
					}
				}
			}catch(Throwable te){
				logger.error("getThreadLogBuffer",te);
			}
			try{
				String msg=PlatformContextInternal.getThreadLogBuffer();
				// Output happens only when the buffer holds text.
				if(msg!=null&&msg.length()>0){					
					PlatformContextInternal.outputThreadLogBuffer();
				}
			}catch(Throwable te){
				logger.error("getThreadLogBuffer",te);
			}	
			try{
				PlatformContextInternal.clearThreadLogBuffer();
			}catch(Throwable te){
				logger.error("clearThreadLogBuffer",te);
			}	
		}
	}
	void initRequestContext(ServletRequest request, ServletResponse response,
			FilterChain filterChain) {
		HttpServletRequest httpRequest=(HttpServletRequest)request;
		String clientIp=httpRequest.getHeader("X-Forwarded-For");
		if(clientIp==null){
			clientIp=request.getRemoteAddr();
		}
		String serverIp=request.getLocalAddr()+":"+request.getServerPort();
		PlatformContext.putHttpRequestContext("SERVER_IP", serverIp);
		PlatformContext.putHttpRequestContext("CLIENT_IP", clientIp);
		PlatformContext.putHttpRequestContext(FilterChain.class,filterChain);
		PlatformContext.putHttpRequestContext(HttpServletRequest.class, request);
		PlatformContext.putHttpRequestContext(HttpServletResponse.class, response);		
	}
	
	public void init(FilterConfig filterConfig) throws ServletException {
		Properties prop=new Properties();
		// If cfg.properties is missing or unreadable, prop stays empty, both MobileSdk.Compile
		// checks fail, and startup continues without the compile steps.
		try{
			InputStream in=PlatformFilter.class.getClassLoader().getResourceAsStream("cfg.properties");
			try{
				if (in != null) {
					try {
						prop.load(in);
					} catch (IOException e) {
						logger.error("load cfg.properties error",e);
					}
				}
			}finally{
				if(in!=null){
					try {
						in.close();
					} catch (IOException e) {
						logger.error("close cfg.properties error",e);
					}
				}
			}
		}catch(Throwable te){
			logger.error("load cfg.properties error",te);
		}
		// Only the exact value true turns this on. For each entry under the web root's MOBILE
		// folder, DEV/Stub is deleted if present and then recreated empty.
		if("true".equals(prop.get("MobileSdk.Compile"))){
			String rootPath=filterConfig.getServletContext().getRealPath("/");
			
			File mobileBase = new File(rootPath+File.separator+"MOBILE");
			if(mobileBase.exists()){
				File[] apps=mobileBase.listFiles();		
				if (apps!=null) {
					for (File app : apps) {
						File devBase=new File(app,File.separator+"DEV");
						
						File jsSkeletonBase= new File(devBase,"Stub");
						if (jsSkeletonBase.exists())
							Util.deleteFile(jsSkeletonBase);
						
						jsSkeletonBase= new File(devBase,"Stub");
						if (!jsSkeletonBase.exists())
							jsSkeletonBase.mkdirs();						
					}
				}
			}
		}
		// At shutdown the ehcache singleton is emptied and then shut down.
		PlatformContext.addShutdownHook(new Runnable() {
			public void run() {
				CacheManager.getInstance().removalAll();
				CacheManager.getInstance().shutdown();
			}
		});
		PlatformContextInternal.setServletContext(filterConfig.getServletContext());
		if("true".equals(prop.get("MobileSdk.Compile"))){
			try {
				// Compile failures are only logged, and startup continues.
				ModuleCompile.compile();
			} catch (Throwable e) {
				logger.error("ModuleCompile error",e);
			}
		}
		
		PlatformContext.getRpcContext().exportJsonBean("platformConsoleService", new PlatformConsoleService());
		PlatformContext.getRpcContext().exportJsonBean("_CookieBean", new CookieBean());
		// Any APP_ID other than umintf, including none at all, gets the umintf endpoint and a
		// remote UMQuery stored globally. The null APP_ID branch below then fetches and stores it
		// again.
		if(!"umintf".equals(PlatformContext.getConfigItem("APP_ID"))){//非umintf应用自己的实例
			PlatformContext.getRpcContext().getAppEndPointRegistry().initAppEndPoint("umintf");
			UMQuery umService = PlatformContext.getRpcContext().getRemoteService(UMQuery.class);
			PlatformContextInternal.putGoalbel(UMQuery.class, umService);
		}
		
		// Three cases by APP_ID. With none, the instance is identified through UM by its address.
		// Any other value except umintf requires a password and a fetched definition. umintf only
		// sets the flag.
		if(PlatformContext.getConfigItem("APP_ID")==null){
			PlatformContextInternal.getIsUMINTF().set(false);
			UMQuery umService = PlatformContext.getRpcContext().getRemoteService(UMQuery.class);
			PlatformContextInternal.putGoalbel(UMQuery.class, umService);			
			AppDefination app=null;
			try{
				app=PlatformContext.getAppDefination();
			}catch(Throwable e){
				logger.error("获取到应用定义失败,虚拟机退出，识别应用实例失败,该实类是否在UM中注册！",e);
				System.exit(2);
			}
			if(app==null){
				logger.error("获取到应用定义失败,虚拟机退出，识别应用实例失败,该实类是否在UM中注册！");
				System.exit(2);				
			}else{				
				if(!app.isEnableNotRegisterInstance()){
					boolean registerFlag=false;
					List<String> ips=Util.getLocalIp();
					if(Util.isTomcatContaner()){
						for(String ip:ips){
							String url="http://"+ip+":"+Util.getWebContainerPort()+Util.getWebAppContextPath();
							if(app.getRpcNotSupportInstances()!=null)
							for(String u:app.getRpcNotSupportInstances()){
								if(url.equals(u)){
									registerFlag=true;
									break;
								}
							}
							if(app.getRpcSupportInstances()!=null)
							for(String u:app.getRpcSupportInstances()){
								if(url.equals(u)){
									registerFlag=true;
									break;
								}
							}
						}
					}else{
						for(String ip:ips){
							if(app.getRpcNotSupportInstances()!=null)
							for(String u:app.getRpcNotSupportInstances()){
								if(u.indexOf(ip)!=-1 && u.indexOf(Util.getWebAppContextPath())!=-1){
									registerFlag=true;
									break;
								}
							}
							if(app.getRpcSupportInstances()!=null)
							for(String u:app.getRpcSupportInstances()){
								if(u.indexOf(ip)!=-1 && u.indexOf(Util.getWebAppContextPath())!=-1){
									registerFlag=true;
									break;
								}
							}
						}						
					}
					
					if(!registerFlag){						
						logger.error("该实例没有在UM中注册，实例不允许启动  ！");
						System.exit(2);
						
					}
				}

				PlatformContextInternal.getAppDefinationInited().set(true);
				logger.info("成功获取应用定义，应用ID（"+PlatformContext.getConfigItem("APP_ID")+"）实例识别正确.");
			}
		}else if(!"umintf".equals(PlatformContext.getConfigItem("APP_ID"))){//非umintf应用自己的实例
			PlatformContextInternal.getIsUMINTF().set(false);
			// A missing APP_PASSWORD stops the JVM before any remote lookup is made.
			if(PlatformContext.getConfigItem("APP_PASSWORD")==null){
				logger.error("应用密码不允许为空,虚拟机退出！，请检查cfg.properties 文件中 platform.appPassword 配置项是否为空");
				System.exit(2);
			}
			UMQuery umService = PlatformContext.getRpcContext().getRemoteService(UMQuery.class);
			PlatformContextInternal.putGoalbel(UMQuery.class, umService);
			AppDefination app=null;
			try{
				app=PlatformContext.getAppDefination();
			}catch(Throwable e){
				logger.error("获取到应用定义失败,虚拟机退出，请检查应用定义账号与密码是否正确！",e);
				System.exit(2);
			}
			if(app==null){
				logger.error("没有获取到应用定义，请检查应用ID与密码是否正确！虚拟机退出！");
				System.exit(2);		
			}else{
				PlatformContextInternal.getAppDefinationInited().set(true);
				logger.info("成功获取应用定义，应用ID（"+PlatformContext.getConfigItem("APP_ID")+"）与密码校验正确.");
			}
		}else{
			// The umintf application itself does no UM lookup and no definition check.
			PlatformContextInternal.getIsUMINTF().set(true);
		}
		
		//[BEGIN] 获取系统目录，并放入 servletContext内
		if(Util.getWebAppContextPath().equals("/")){
			filterConfig.getServletContext().setAttribute("_ContextPath", "");
		}else{
			if(Util.getWebAppContextPath().endsWith("/")){
				filterConfig.getServletContext().setAttribute("_ContextPath", Util.getWebAppContextPath().substring(0,Util.getWebAppContextPath().length()-1));
			}else{
				filterConfig.getServletContext().setAttribute("_ContextPath", Util.getWebAppContextPath());
			}
		}
		
		exportResourcePath(filterConfig);
		//[END]  获取系统目录，并放入 servletContext内
		
		boolean loginPluginEnable=true;
		// A plugin is turned off only by a case-insensitive "false"; an absent or different value
		// leaves it on.
		String pl=filterConfig.getInitParameter("loginPlugin");
		if(pl!=null){
			if("false".equalsIgnoreCase(pl)){
				loginPluginEnable=false;
			}
		}		
		boolean homePluginEnable=true;
		String hpl=filterConfig.getInitParameter("homePlugin");
		if(hpl!=null){
			if("false".equalsIgnoreCase(hpl)){
				homePluginEnable=false;
			}
		}
		// Built inside out from the terminal DefaultFilterChainImpl. Each wrap adds an outer link,
		// so the order from outermost is RpcFilter, LoginFilter if enabled, JsonRpcFilter,
		// HomeFilter if enabled, then the default end.
		pluginFilterChain=new DefaultFilterChainImpl();
		if(homePluginEnable){
			pluginFilterChain=new PluginFilterChainImpl(new HomeFilter(),pluginFilterChain);
		}
		pluginFilterChain=new PluginFilterChainImpl(new JsonRpcFilter(),pluginFilterChain);
		if(loginPluginEnable){
			pluginFilterChain=new PluginFilterChainImpl(new LoginFilter(),pluginFilterChain);
		}
		pluginFilterChain=new PluginFilterChainImpl(new RpcFilter(),pluginFilterChain);
		
		// The cast assumes the monitor context is a MonitorContextImpl. The clock starts only
		// after the chain is ready.
		MonitorContextImpl m=(MonitorContextImpl)PlatformContextInternal.getMonitorContext();
		m.startMonitorClock();
		
		// The named class is created with its no-argument constructor and notified last; any
		// failure is only logged.
		if(filterConfig.getInitParameter("PlatformInitedListener")!=null){
			try {
				this.platformInitedListener=(PlatformInitedListener)Class.forName(filterConfig.getInitParameter("PlatformInitedListener")).newInstance();
				this.platformInitedListener.platformInited();
			} catch (Throwable e) {
				logger.error("",e);
			}
		}
	}

	
	/**
	 * Sets each library path attribute to the context path without a trailing slash, plus
	 * /_PUB_RES, plus that library's Consts suffix. For example, context /app/ gives a prefix of
	 * /app/_PUB_RES.
	 */
	private void exportResourcePath(FilterConfig filterConfig) {
		String ctx=Util.getWebAppContextPath();
		if(ctx.endsWith("/")){
			ctx= ctx.substring(0,ctx.length()-1);
		}
		String basePath=ctx+"/_PUB_RES";
		filterConfig.getServletContext().setAttribute("FONTAWESOME_BASE_PATH", basePath+Consts.FONTAWESOME_BASE_PATH);
		filterConfig.getServletContext().setAttribute("JQUERY_BASE_PATH", basePath+Consts.JQUERY_BASE_PATH);
		filterConfig.getServletContext().setAttribute("EASY_BASE_PATH", basePath+Consts.EASY_BASE_PATH);
		filterConfig.getServletContext().setAttribute("BACK_BONE_PATH", basePath+Consts.BACK_BONE_PATH);
		filterConfig.getServletContext().setAttribute("MESSAGER_PATH", basePath+Consts.MESSAGER_PATH);
		filterConfig.getServletContext().setAttribute("UNDERSCORE_PATH", basePath+Consts.UNDERSCORE_PATH);
		filterConfig.getServletContext().setAttribute("LOGIN_BASE_PATH", basePath+Consts.LOGIN_BASE_PATH);
		filterConfig.getServletContext().setAttribute("BOOTSTRAP_BASE_PATH", basePath+Consts.BOOTSTRAP_BASE_PATH);
		filterConfig.getServletContext().setAttribute("JSON2_BASE_PATH", basePath+Consts.JSON2_BASE_PATH);		
	}

	public void destroy() {
	}
	
	@SuppressWarnings("unused")
	private String getDefaultString(String s){
		if(s!=null){
			return s;
		}
		return "";
	}
}
