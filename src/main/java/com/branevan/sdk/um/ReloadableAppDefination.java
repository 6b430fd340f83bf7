/*
 * Loads this application's definition from the user-management query service and returns it to the
 * ReloadableResource base class, whose schedule policy is set here to a ten-second period on an
 * independent single thread. Each load builds a query that depends on whether APP_ID is configured
 * and sends it through the UMQuery proxy. On failure the load either throws, or retries with a
 * query by context path alone when the global UMINTF_IS_DEFAULT flag is true. Each branch reports
 * an event to the monitor's app-definition unit, and each successful branch also publishes the app
 * name to the servlet context.
 */
package com.branevan.sdk.um;

import com.branevan.sdk.comm.schedule.ReloadableResource;
import com.branevan.sdk.comm.schedule.SchedulePolicy;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.monitor.comm.EventMessage;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.AppDefination;
import com.branevan.sdk.platform.app.AppDefinationImpl;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.um.query.AppDefinationQuery;
import com.branevan.sdk.um.query.AppDefinationQuery2;
import com.branevan.sdk.um.query.AppDefinationQuery3;
import com.branevan.sdk.um.query.AppDefinationQueryResult;
import com.branevan.sdk.um.query.Query;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReloadableAppDefination extends ReloadableResource<AppDefination>{

	private Logger logger = LoggerFactory.getLogger(ReloadableAppDefination.class);
	/**
	 * Local addresses are read once, when the object is built, and every reload reuses them for
	 * both the IP-based query and the error text.
	 */
	protected List<String> localIpList = Util.getLocalIp();
	
	@Override
	protected AppDefination loadResource() {
		// Holds whichever query variant is chosen below; the fallback path reassigns it.
		Query appQuery  = null;
		if(PlatformContext.containsConfigItem("APP_ID")==false) {
			//APP_ID未配置，按本机IP、上下文和端口查询
			AppDefinationQuery2 appQueryImpl = new AppDefinationQuery2();
			appQuery  = appQueryImpl;
			appQueryImpl.setIpList(localIpList);
			appQueryImpl.setContext(Util.getWebAppContextPath());
			appQueryImpl.setPort(Util.getWebContainerPort());
		}else {
			AppDefinationQuery appQueryImpl = new AppDefinationQuery();
			appQuery  = appQueryImpl;
			appQueryImpl.setAppId(PlatformContext.getConfigItem("APP_ID"));
			appQueryImpl.setAppPassword(PlatformContext.getConfigItem("APP_PASSWORD"));
			
			// A missing password only raises a monitor ERROR event; the query is still sent,
			// carrying a null password.
			if(PlatformContext.getConfigItem("APP_PASSWORD")==null) {
				EventMessage item = new EventMessage();
				item.setEventMsg("APP_PASSWORD没有配置");
				item.setEventTime(new Date(System.currentTimeMillis()));
				item.setEventType("ERROR");
				PlatformContextInternal.getMonitorContext().
					getAppDefinationMonitorUnit().addEvent(item);
			}
		}
		// The cast assumes the UM service answers an app-definition query with an
		// AppDefinationQueryResult.
		AppDefinationQueryResult r = (AppDefinationQueryResult) PlatformContextInternal.getUMQuery().query(appQuery);
		if(r.isSucess()==false) {
			// The flag is a Boolean read from the global context; null counts as false, so the
			// fallback runs only when the flag is explicitly true.
			Boolean isDefaultUMINTF = (Boolean) PlatformContext.getGoalbalContext("UMINTF_IS_DEFAULT");
			if(isDefaultUMINTF==null || isDefaultUMINTF==false) {
				//非默认UMINTF编译，直接抛出异常
				StringBuffer err = new StringBuffer();
				// The error text mirrors the query that was sent, with the password masked. With
				// two local IPs a and b, context /shop and port 8080, it reads IpList=a,b, then
				// Context=/shop, then Port=8080, each ending in CRLF.
				if(PlatformContext.containsConfigItem("APP_ID")==false) {
					err.append("IpList=");
					// With a null IP list the addresses and their line break are left out, so the
					// text runs IpList=Context=... on one line.
					if(localIpList!=null) {
						for(String ip : localIpList) {
							err.append(ip).append(",");
						}
						err.append("\r\n");
					}
					err.append("Context=").append(Util.getWebAppContextPath()).append("\r\n");
					err.append("Port=").append(Util.getWebContainerPort()).append("\r\n");
				}else {
					err.append("AppId=").append(PlatformContext.getConfigItem("APP_ID")).append("\r\n");
					err.append("AppPassword=").append("******").append("\r\n");
				}
				logger.error("AppDefinationQueryResult Error:"+err.toString());
				EventMessage item = new EventMessage();
				item.setEventMsg("获取应用定义异常："+r.getErrorMessage());
				item.setEventTime(new Date(System.currentTimeMillis()));
				item.setEventType("ERROR");
				PlatformContextInternal.getMonitorContext().
					getAppDefinationMonitorUnit().addEvent(item);
				// The exception message repeats the query details and then the service's own error
				// message.
				throw new RuntimeException("Reload App Defination Error:("+err.toString()+")"
						+r.getErrorMessage());
			}else {
				//在默认UMINTF的编译模式，应用定义获取失败，进行降级模式
				AppDefinationQuery3 appQueryImpl = new AppDefinationQuery3();
				// The fallback query identifies the application by web context path alone.
				appQuery  = appQueryImpl;
				appQueryImpl.setContext(Util.getWebAppContextPath());
				// r is replaced here, so all later code, including the returned value, works on
				// the fallback result.
				r = (AppDefinationQueryResult) PlatformContextInternal.getUMQuery().query(appQuery);
				if(r.isSucess()==false) {
					//如果采用降级模式还是不能获取应用定义，则直接抛出异常
					logger.error("AppDefinationQueryResult Error: Default Mode :Context="
							+Util.getWebAppContextPath());	
					EventMessage item = new EventMessage();
					item.setEventMsg("获取应用定义异常：Default Mode Context= "
							+Util.getWebAppContextPath()+" "+r.getErrorMessage());
					item.setEventTime(new Date(System.currentTimeMillis()));
					item.setEventType("ERROR");
					PlatformContextInternal.getMonitorContext().
						getAppDefinationMonitorUnit().addEvent(item);	
					throw new RuntimeException("Reload App Defination Error:(:Context="
							+Util.getWebAppContextPath()+r.getErrorMessage());
				}else {
					//降级模式成功取得应用定义
					EventMessage item = new EventMessage();
					item.setEventMsg("获取应用定义成功-默认模式");
					item.setEventTime(new Date(System.currentTimeMillis()));
					item.setEventType("ERROR");
					PlatformContextInternal.getMonitorContext().
						getAppDefinationMonitorUnit().addEvent(item);	
					// The servlet context may be absent, so _AppName is set only when one exists.
					if(PlatformContext.getServletContext()!=null) {
						PlatformContext.getServletContext().setAttribute("_AppName", r.getAppDefination().getAppName());
					}
				}
			}
		}else {
			//获取应用定义成功
			EventMessage item = new EventMessage();
			item.setEventMsg("获取应用定义成功");
			item.setEventTime(new Date(System.currentTimeMillis()));
			item.setEventType("INFO");
			PlatformContextInternal.getMonitorContext().
				getAppDefinationMonitorUnit().addEvent(item);	
			if(PlatformContext.getServletContext()!=null) {
				PlatformContext.getServletContext().setAttribute("_AppName", r.getAppDefination().getAppName());
			}
		}
		//防御代码，防止外界空指针异常
		if(r.getAppDefination()!=null) {
			// The cast assumes the service returns AppDefinationImpl instances; an absent service
			// map is replaced in place by an empty HashMap.
			AppDefinationImpl impl = (AppDefinationImpl)r.getAppDefination();
			if(impl.getAppServices()==null) {
				impl.setAppServices(new HashMap<>());
			}
		}
			
		// Returns the same object adjusted above, or null when a successful result holds no
		// definition.
		return r.getAppDefination();
	}	
	
	/**
	 * 资源名称
	 * @return
	 */
	@Override
	protected String getResourceName() {
		// This name is also used as the thread-pool name in configSchedulePolicy, so changing it
		// renames the pool.
		return "ReloadableAppDefination";
	}

	/**
	 * 调度策略
	 */
	@Override
	protected void configSchedulePolicy(SchedulePolicy schedulePolicy) {
		//定期任务，不管成功还是失败都等待一下周期
		schedulePolicy.setScheduleMode(SchedulePolicy.ScheduleMode.WaitPeriod);
		//指定线程池的名称
		schedulePolicy.setThreadPoolName(getResourceName());
		//如果使用独立线程，指定线程的模式
		schedulePolicy.setThreadMode(SchedulePolicy.ThreadMode.IndependSingleThread);
		//定期时长
		schedulePolicy.setPeroid(10L);
		//定期时间单位
		schedulePolicy.setTimeUnit(TimeUnit.SECONDS);
	}
}
