/*
 * Keeps a live map from app id to AppEndpoint and fills each entry on first request from config,
 * from a bootstrap umintf query, or from a UM instance query. The constructor registers three
 * scheduled tasks, each set to a 15-second delay and a 15-second period. The update task
 * re-queries instance URLs for auto-update entries and replaces them. The probe task test-connects
 * failing and active endpoints and moves them with recover and fail. The status task logs every
 * entry's description. Whole entries are swapped with put, while the probe calls fail and recover
 * on entries it read from a snapshot list.
 */
package com.branevan.sdk.rpc.java.stub.http.endpoint;

import com.branevan.sdk.comm.schedule.SchduleTask;
import com.branevan.sdk.comm.schedule.SchedulePolicy;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.monitor.comm.EventMessage;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.rpc.java.stub.http.HttpCommunicationService;
import com.branevan.sdk.um.query.AppInstancesQuery;
import com.branevan.sdk.um.query.AppInstancesQueryResult;
import com.branevan.sdk.um.query.Query;
import com.branevan.sdk.um.query.QueryResult;
import com.branevan.sdk.um.query.UmintfQuery;
import com.branevan.sdk.um.query.UmintfQueryResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppEndPointRegistry {
	
	/**
	 * Task name returned by getTaskName of the update task registered in startUpdateAppInstTask.
	 */
	private static final String UpdateAppInstTaskId = "HttpEndPointRegistry-UpdateAppInst";
	/**
	 * Task name returned by getTaskName of the probe task, and also by the status task registered
	 * in startAppEndPointStasusTask.
	 */
	private static final String TestAppInstTaskId = "HttpEndPointRegistry-TestAppInst";

	protected static final Logger logger = LoggerFactory.getLogger(AppEndPointRegistry.class
            .getName());

	/**
	 * Keyed by app id. Entries are added or replaced with put and never removed by the code here.
	 */
	private ConcurrentHashMap<String, AppEndpoint> endpoints = new ConcurrentHashMap();

	/**
	 * Copies the values into a new list, so a caller adding to or removing from it leaves the map
	 * untouched.
	 */
	public List<AppEndpoint> getAllAppEndpoints(){
		ArrayList<AppEndpoint> l = new ArrayList<AppEndpoint>();
		l.addAll(endpoints.values());
		return l;
	}
	/**
	 * Creating an instance schedules all three tasks at once, so each instance adds its own set to
	 * PlatformContext.
	 */
	public AppEndPointRegistry() {
		this.startUpdateAppInstTask();
		this.startTestAppInstTask();
		this.startAppEndPointStasusTask();
	}

	/**
	 * The probe task's policy asks for WaitPeriod mode on an IndependSingleThread thread, in
	 * seconds.
	 */
	private void startTestAppInstTask(){
		PlatformContext.addSchduleTask(new SchduleTask(){

			public void run() {
				doTestAppInstTask();
			}
			public SchedulePolicy getSchedulePolicy(){
				SchedulePolicy policy = new SchedulePolicy();
				policy.setDelay(15);
				policy.setPeroid(15);
				policy.setScheduleMode(SchedulePolicy.ScheduleMode.WaitPeriod);
				policy.setThreadMode(SchedulePolicy.ThreadMode.IndependSingleThread);
				policy.setTimeUnit(TimeUnit.SECONDS);
				return policy;
			}
			public String getTaskName() {
				return TestAppInstTaskId;
			}
		});
	}
	
	/**
	 * Same policy as the probe task, driving doUpdateAppInstTask.
	 */
	private void startUpdateAppInstTask(){
		PlatformContext.addSchduleTask(new SchduleTask(){

			public void run() {
				doUpdateAppInstTask();
			}
			public SchedulePolicy getSchedulePolicy(){
				SchedulePolicy policy = new SchedulePolicy();
				policy.setDelay(15);
				policy.setPeroid(15);
				policy.setScheduleMode(SchedulePolicy.ScheduleMode.WaitPeriod);
				policy.setThreadMode(SchedulePolicy.ThreadMode.IndependSingleThread);
				policy.setTimeUnit(TimeUnit.SECONDS);
				return policy;
			}
			public String getTaskName() {
				return UpdateAppInstTaskId;
			}
		});
	}

	/**
	 * Returns null until initAppEndPoint, or a successful umintf bootstrap, has stored an entry
	 * for this id.
	 */
	public AppEndpoint getAppEndPoint(String appId) {
		return this.endpoints.get(appId);
	}
	
	/**
	 * The probe loop walks this copy, so puts by the update task during a round don't change which
	 * entries it visits.
	 */
	private List<AppEndpoint> getAppEndPointList(){
		List<AppEndpoint> list = new ArrayList();
		list.addAll(this.endpoints.values());
		return list;
	}
	/**
	 * Makes up to ten attempts to learn the umintf hosts through a fixed bootstrap endpoint. Only
	 * a thrown error sleeps before retrying, and the wait doubles each time: 1s, 2s, 4s … up to
	 * 512s. A reply with no hosts retries at once. An interrupt ends the attempts.
	 */
	public void  initUmintfAppEndPoint(){
		
		long sleepTime = 1000;
		boolean initUmintfAppEndPointState = false;
		for(int i=0;i<10;i++){
			try {
				UmintfQuery query = new UmintfQuery();
				query.setIpList(Util.getLocalIp());
				// The bootstrap endpoint lives only in this throwaway AppEndpoint. Only the hosts
				// from the reply are ever stored in the map.
				EndPoint ep = new EndPoint("http://umintf.service.example/UMINTF/","umintf");
				List l = new ArrayList();
				l.add(ep);
				AppEndpoint appEndPoint = new AppEndpoint("umintf",l,new ArrayList());
				UmintfQueryResult result = PlatformContext.getRpcContext().invoke("umintf",
						"com.branevan.umintf.query", "query", new Class[]{Query.class}, 
						UmintfQueryResult.class,new Object[]{query}, null, appEndPoint);
				
				// A null result throws a NullPointerException here. The catch below treats it like
				// any failed call, so it sleeps and doubles the wait.
				if (result.getUmintfHosts() != null
						&& result.getUmintfHosts().size() > 0) {
					StringBuffer buf = new StringBuffer();
					buf.append("初始化 UMINTF Host 成功， ")
							.append("ENV=").append(result.getEnv())
							.append(" UmintfHosts=");
					for (String h : result.getUmintfHosts()) {
						buf.append(h).append(" ");
					}
					List<EndPoint> ends = new ArrayList<EndPoint>();
					for (String url : result.getUmintfHosts()) {
						if (!url.endsWith("/"))
							url = url + "/";
						EndPoint e = new EndPoint(url, "umintf");
						ends.add(e);
					}
					AppEndpoint he = new AppEndpoint("umintf", ends, null);
					// Marking it auto-update makes the update task re-query the umintf instances
					// every round.
					he.setAutoUpdate(true);
					this.endpoints.put("umintf", he);
					initUmintfAppEndPointState =true;
					logger.info(buf.toString());
					// The first reply with a non-empty host list ends the loop, and its entry
					// replaces any earlier umintf entry.
					break;
				} else {
					logger.error("初始化 UMINTF Host 失败， ENV="
							+ result.getEnv() + " UmintfHosts= 为空 ");
				}
		
			} catch (Throwable e) {
				logger.error("初始化UMINTF 地址失败", e);
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e1) {
					// an interrupted start stops trying and keeps its interrupt
					Thread.currentThread().interrupt();
					break;
				}
				// back off before the next attempt
				sleepTime = sleepTime * 2;
			}
		}
		// When no attempt succeeded this only logs. The map then has no "umintf" entry, and
		// getAppEndPoint("umintf") returns null.
		if(initUmintfAppEndPointState ==false){
			logger.error("初始化UMINTF 地址失败,JVM 退出");
		}
	}
	
	/**
	 * Does nothing if the id already has an entry. Otherwise it resolves, in order, from the
	 * config item "<appId>.hosts", then the umintf bootstrap for id "umintf", then a UM instance
	 * query. All of this runs while holding the map's monitor.
	 */
	public void initAppEndPoint(String appId) {
		
		AppEndpoint ep = this.endpoints.get(appId);
		if (ep == null) {
			synchronized (endpoints) {
				
					String hosts = PlatformContext.getConfigItem(appId+".hosts");
					if(hosts != null)
					{
						String[] urls = hosts.split(",");
						List<EndPoint> ends = new ArrayList<EndPoint>();
						for (String url : urls) {
							if (!url.endsWith("/"))
								url = url + "/";
							EndPoint e = new EndPoint(url, appId);
							ends.add(e);
						}
						AppEndpoint he = new AppEndpoint(appId, ends, null);
						//判断是否更新
						if("false".equals(PlatformContext.getConfigItem(appId+".AutoUpdateAppEndPoint")))
							he.setAutoUpdate(false);
						else
							he.setAutoUpdate(true);
						
						this.endpoints.put(appId, he);
					}
					else
					{
						if(appId.equals("umintf"))
						{
								initUmintfAppEndPoint();
								// This flag is put once initUmintfAppEndPoint returns, whether or
								// not it stored an entry.
								PlatformContext.putGoalbalContext("UMINTF_IS_DEFAULT",new Boolean(true));
							
						}
						else
						{
							AppInstancesQuery iq = new AppInstancesQuery();
							iq.setAppId(appId);
							AppInstancesQueryResult rs = (AppInstancesQueryResult)PlatformContextInternal.getUMQuery().query(iq);
							// A null result or null URL list stores nothing, so the id stays
							// absent and a later call queries again.
							if(rs !=null && rs.getUrls() !=null)
							{
								List<EndPoint> ends = new ArrayList<EndPoint>();
								for (String url : rs.getUrls()) {
									
									if (!url.endsWith("/"))
										url = url + "/";
									
									EndPoint e = new EndPoint(url, appId);
									ends.add(e);
								}
								AppEndpoint he = new AppEndpoint(appId, ends, null);
								
								this.endpoints.put(appId, he);
								
							}
						}
					}
		}
			
	}
	}

	/**
	 * Brackets the probe with start and end INFO events. Any Throwable becomes one ERROR event
	 * carrying the Util.print text and is logged, so it never reaches the scheduler.
	 */
	private void  doTestAppInstTask(){
		try{
			
			EventMessage item = new EventMessage();
			item.setEventMsg("服务引用应用实例心跳测试--开始");
			item.setEventTime(new Date(System.currentTimeMillis()));
			item.setEventType("INFO");
			PlatformContext.getTaskMonitorLogger().log(item);
			
			testAppInstTask();
			
			EventMessage item1 = new EventMessage();
			item1.setEventMsg("服务引用应用实例心跳测试--结束");
			item1.setEventTime(new Date(System.currentTimeMillis()));
			item1.setEventType("INFO");
			PlatformContext.getTaskMonitorLogger().log(item1);
			
			
		}
		catch(Throwable e)
		{
			String error = Util.print(e);
			EventMessage item =new EventMessage();
			item.setEventMsg("服务引用应用实例心跳测试--失败!  "+"\r\n"+error);
			item.setEventTime(new Date(System.currentTimeMillis()));
			item.setEventType("ERROR");
			PlatformContext.getTaskMonitorLogger().log(item);
			logger.error("doTestAppInstTask Error", e);
		}
	}
	
	/**
	 * For each app it probes the failing endpoints first, then the active ones. A probe counts as
	 * alive only when the result map's "InvokeStat" equals "InvokeSucess".
	 */
	private void testAppInstTask(){
		

		List<AppEndpoint> list = this.getAppEndPointList();
		for(AppEndpoint epl : list)
		{
			// Per-app record of endpoints already probed this round. contains relies on EndPoint's
			// equals.
			HashSet testedEndPoint = new HashSet();
			if (epl.getFailEndPoints() != null && epl.getFailEndPoints().size() > 0) 
			{
				for (EndPoint ep : epl.getFailEndPoints()) 
				{
					testedEndPoint.add(ep);
					try{
						HashMap result = new HashMap();
						HashMap invoke = new HashMap();
						invoke.put("_TestEndPointFlag_", "Y");
						HttpCommunicationService.getInstance().testConnection(invoke,result,ep.getUrl());
						// A reply that isn't "InvokeSucess", including a missing key, leaves the
						// endpoint failing without touching its retry fields. Only a thrown error
						// updates them.
						if("InvokeSucess".equals(result.get("InvokeStat")))
						{
							epl.recover(ep);
							EventMessage item = new EventMessage();
							item.setEventMsg("服务引用应用实例复活：AppId:"+epl.getAppId()+"URL:"+ep.getUrl());
							item.setEventTime(new Date(System.currentTimeMillis()));
							item.setEventType("INFO");
							PlatformContext.getTaskMonitorLogger().log(item);
						}
						
					}
					catch(Throwable e)
					{
						ep.setLastRetaryTime(System.currentTimeMillis());
						ep.setPingState(false);
						// Each thrown probe adds one, so an endpoint that throws on three rounds
						// in a row shows a count of 3.
						ep.setRecoverRetayCount(ep.getRecoverRetayCount() + 1);
						
					}
					
				}
			}
			if (epl.getActiveEndPoints() != null && epl.getActiveEndPoints().size() > 0) 
			{
				for (EndPoint ep : epl.getActiveEndPoints()) 
				{
					// Skips endpoints probed in the fail loop above, so one just passed to recover
					// isn't probed a second time this round.
					if(testedEndPoint.contains(ep))
						continue;
					
						try{
						HashMap result = new HashMap();
						HashMap invoke = new HashMap();
						invoke.put("_TestEndPointFlag_", "Y");
						HttpCommunicationService.getInstance().testConnection(invoke,result,ep.getUrl());
						// A non-success reply and a thrown error, in the catch below, take the
						// same path. Both reset the retry count to 0, so counting in the fail loop
						// starts fresh.
						if(!"InvokeSucess".equals(result.get("InvokeStat")))
						{
							epl.fail(ep, "AppInstTest", "AppInstTest");
							
							ep.setDeadTime(System.currentTimeMillis());
							ep.setLastRetaryTime(System.currentTimeMillis());
							ep.setPingState(false);
							ep.setRecoverRetayCount(0);
							EventMessage item = new EventMessage();
							item.setEventMsg("服务引用应用实例死亡：AppId:"+epl.getAppId()+"URL:"+ep.getUrl());
							item.setEventTime(new Date(System.currentTimeMillis()));
							item.setEventType("INFO");
							PlatformContext.getTaskMonitorLogger().log(item);
						}
						
					}
					catch(Throwable e)
					{
						epl.fail(ep, "AppInstTest", "AppInstTest");
						
						ep.setDeadTime(System.currentTimeMillis());
						ep.setLastRetaryTime(System.currentTimeMillis());
						ep.setPingState(false);
						ep.setRecoverRetayCount(0);
						EventMessage item = new EventMessage();
						item.setEventMsg("服务引用应用实例死亡：AppId:"+epl.getAppId()+"URL:"+ep.getUrl());
						item.setEventTime(new Date(System.currentTimeMillis()));
						item.setEventType("INFO");
						PlatformContext.getTaskMonitorLogger().log(item);
					}
					
				}
			}
			
		}
		
		
	}
	
	
	/**
	 * Same start, end and ERROR event wrapping as doTestAppInstTask, around the update round.
	 */
	private void doUpdateAppInstTask(){		
		long now= System.currentTimeMillis();
		try{
			
			EventMessage item = new EventMessage();
			item.setEventMsg("服务引用应用实例地址更新--开始");
			item.setEventTime(new Date(System.currentTimeMillis()));
			item.setEventType("INFO");
			PlatformContext.getTaskMonitorLogger().log(item);
			upadteAppInstanceTask();
			
			EventMessage item1 = new EventMessage();
			item1.setEventMsg("服务引用应用实例地址更新--结束");
			item1.setEventTime(new Date(System.currentTimeMillis()));
			item1.setEventType("INFO");
			PlatformContext.getTaskMonitorLogger().log(item1);
			
			
		}
		catch(Throwable e)
		{
			String error = Util.print(e);
			EventMessage item =new EventMessage();
			item.setEventMsg("服务引用应用实例地址更新--失败!  "+"\r\n"+error);
			item.setEventTime(new Date(System.currentTimeMillis()));
			item.setEventType("ERROR");
			PlatformContext.getTaskMonitorLogger().log(item);
			logger.error("upadteAppInstanceTask Error", e);
		}
		
	}

	/**
	 * Builds one AppInstancesQuery per auto-update entry and sends them all in a single batch
	 * call. With no auto-update entries it makes no call.
	 */
	private void upadteAppInstanceTask(){
				
		List<Query> querys = new ArrayList();
		for(String appId : endpoints.keySet())
		{
			AppEndpoint ae = endpoints.get(appId);
			if(ae.isAutoUpdate())
			{
				AppInstancesQuery iq = new AppInstancesQuery();
				iq.setAppId(appId);
				querys.add(iq);
			}
		}
		if(querys.size() >0)
		{
			List<QueryResult> list =PlatformContextInternal.getUMQuery().query(querys);
			for(QueryResult r:list)
			{
				// Assumes every batch result is an AppInstancesQueryResult. Any other type throws
				// ClassCastException, which ends the round in the caller's catch.
				AppInstancesQueryResult air =(AppInstancesQueryResult)r;
				// An app given no URL list keeps its entry as it is.
				if(air.getUrls() == null)
				{
					continue;
				}
				AppEndpoint ep = this.endpoints.get(air.getAppId());
				List<EndPoint> ends = new ArrayList<EndPoint>();
				for (String url : air.getUrls()) {
					
					if (!url.endsWith("/"))
						url = url + "/";
					
					EndPoint e = new EndPoint(url, air.getAppId());
					ends.add(e);
				}
				// Builds the replacement from the fresh URLs and passes the previous entry to
				// updateByOldState before the put, so readers see either the old entry or the
				// finished new one.
				AppEndpoint he = new AppEndpoint(air.getAppId(), ends, null);
				he.updateByOldState(ep);
				this.endpoints.put(air.getAppId(), he);
				
			}
		}
		
		
	}
	
	/**
	 * Third task, with the same 15-second policy as the others.
	 */
	private void startAppEndPointStasusTask(){
		PlatformContext.addSchduleTask(new SchduleTask(){

			public void run() {
				doAppEndPointStasusTask();
			}
			public SchedulePolicy getSchedulePolicy(){
				SchedulePolicy policy = new SchedulePolicy();
				policy.setDelay(15);
				policy.setPeroid(15);
				policy.setScheduleMode(SchedulePolicy.ScheduleMode.WaitPeriod);
				policy.setThreadMode(SchedulePolicy.ThreadMode.IndependSingleThread);
				policy.setTimeUnit(TimeUnit.SECONDS);
				return policy;
			}
			public String getTaskName() {
				return TestAppInstTaskId;
			}
		});
	}
	/**
	 * Concatenates each entry's getDesciption with no separator into one INFO event. An empty map
	 * logs an empty message.
	 */
	private void doAppEndPointStasusTask(){
		StringBuffer buf = new StringBuffer();
		for(String appId : this.endpoints.keySet())
		{
			AppEndpoint ae = this.endpoints.get(appId);
			buf.append(ae.getDesciption());
		}
		EventMessage item = new EventMessage();
		item.setEventMsg(buf.toString());
		item.setEventTime(new Date(System.currentTimeMillis()));
		item.setEventType("INFO");
		PlatformContext.getTaskMonitorLogger().log(item);
	}

}
