/*
 * Keeps the HTTP endpoints of one target app in two lists: an active list that callers pick
 * targets from, and a fail list of endpoints taken out of rotation. Callers pick a target with
 * hash, which maps a number they supply to a fixed slot, or with next, which goes round robin over
 * the index field. fail and recover move an EndPoint object between the two lists and reset its
 * counters, and each move is logged as JSON to the audit logger and to the platform's kernel task
 * monitor. When nothing is active, both pickers move every failed endpoint back to active; hash
 * still throws afterwards, while next throws only if the fail list was empty too. hashStr
 * fingerprints the URLs so that a rebuilt instance can be compared, and updateByOldState carries
 * failures over from the instance it replaces.
 */
package com.branevan.sdk.rpc.java.stub.http.endpoint;

import com.branevan.sdk.comm.json.JsonUtil;
import com.branevan.sdk.monitor.comm.EventMessage;
import com.branevan.sdk.monitor.task.KernalTaskMontorUnit;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.comm.PlatformContextInternal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppEndpoint {
	private static final Logger logger = LoggerFactory.getLogger(AppEndpoint.class.getName());
	/**
	 * A separately named logger that gets one JSON event for each no-active, dead and recovered
	 * event, apart from the readable warnings on logger.
	 */
	private static final Logger httpAuditLogger=LoggerFactory.getLogger("platform.rpc.java.stub.audit");
	private String appId;
	/**
	 * fail and recover take an endpoint out of one list and add it to the other only if it is
	 * absent, so neither move duplicates it there.
	 */
	private List<EndPoint> activeEndPoints=new ArrayList<EndPoint>();
	private List<EndPoint> failEndPoints=new ArrayList<EndPoint>();
	/**
	 * Round-robin position used only by next; hash has a parameter of the same name that shadows
	 * it, so hash never moves this position.
	 */
	private int index=0;
	// sorted endpoint URLs joined by "!", compared by equalse
	private String hashStr;
	private boolean autoUpdate=true;
	public boolean isAutoUpdate() {
		return autoUpdate;
	}
	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}
	/**
	 * Copies both lists, then builds hashStr from all URLs, active and failed together, in URL
	 * order. The fingerprint therefore depends neither on the order given nor on which list an
	 * endpoint is in: active [b] with failed [a] gives a!b!, the same as active [a, b]. A null
	 * list counts as no endpoints.
	 */
	public AppEndpoint(String appId, List<EndPoint> _activeEndPoints,List<EndPoint> _failEndPoints) {
		List<EndPoint> temp=new ArrayList<EndPoint>();
		this.appId=appId;
		if(_activeEndPoints!=null)
		{ 
			this.activeEndPoints.addAll(_activeEndPoints);
			temp.addAll(_activeEndPoints);
		}
		if(_failEndPoints!=null)
		{
			this.failEndPoints.addAll(_failEndPoints);
			temp.addAll(_failEndPoints);
		}
		StringBuffer buf=new StringBuffer("");
		if(temp!=null)
		{
			Collections.sort(temp);
			for(EndPoint ep:temp)
			{
				buf.append(ep.getUrl()).append("!");
			}
			
		}
		
		this.hashStr=buf.toString();
	}
	/**
	 * Puts every endpoint in the active list. The caller's list is sorted in place after it is
	 * copied, so activeEndPoints keeps the caller's order while hashStr follows URL order. A null
	 * list leaves the instance with no endpoints.
	 */
	public AppEndpoint(String appId, List<EndPoint> _activeEndPoints) {
		this.appId=appId;
		if(_activeEndPoints!=null)
			this.activeEndPoints.addAll(_activeEndPoints);
		StringBuffer buf=new StringBuffer("");
		if(_activeEndPoints!=null)
		{
			Collections.sort(_activeEndPoints);
			for(EndPoint ep:_activeEndPoints)
			{
				buf.append(ep.getUrl()).append("!");
			}
			
		}
		
		this.hashStr=buf.toString();
	}
	/**
	 * Picks a fixed endpoint for a number the caller supplies, so the same number returns the same
	 * endpoint as long as the active list does not change. Example: index -7 becomes 7, and with 3
	 * active endpoints 7 % 3 = 1 picks the second one.
	 */
	public synchronized EndPoint hash(int index,String serviceId, String methodId)
	{
		index=Math.abs(index);
		if(this.activeEndPoints.size()==0)
		{
			   
			   // With nothing active, builds both a readable message and a JSON event that list
			   // each failed endpoint's dead time, last recovery try and try count.
			   SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
			   TreeMap event=new TreeMap();
			   event.put("EventType","StubNoActiveEndPoint");
			   event.put("CallerAppId", PlatformContextInternal.getAppIdIfExist());
			   event.put("Instance",PlatformContext.getConfigItem("APP_INST","UNKNOW"));
			   event.put("EventTime", formatter.format(new Date(System.currentTimeMillis())));
			   event.put("targetAppId",this.appId);
			   event.put("ServiceId",serviceId);
			   event.put("MethodId", methodId);
			   event.put("AppId", PlatformContextInternal.getAppIdIfExist());
			   event.put("FailEndPointCount", this.failEndPoints.size());
			   List<TreeMap> failEndPointsList=new ArrayList<TreeMap>(); 
			   StringBuffer buf=new StringBuffer("Service "+serviceId+" Has No Active End Point .\r\n");
			   buf.append("Now Has "+this.failEndPoints.size()+" FailEndPoints .\r\n");
			   buf.append("FailEndPoints Detail As [\r\n");
			   for(EndPoint ep:this.failEndPoints)
			   {
				   TreeMap tm=new TreeMap();
				   tm.put("Address",ep.getUrl());
				   tm.put("DeadTime",formatter.format(new Date(ep.getDeadTime())));
				   tm.put("LastTryRecoverTime",formatter.format(new Date(ep.getLastRetaryTime())));
				   tm.put("TryRecoverCount",ep.getRecoverRetayCount());
				   failEndPointsList.add(tm);
				   buf.append(" Address:"+ep.getUrl()+" DeadTime:"+formatter.format(new Date(ep.getDeadTime()))+" LastTryRecoverTime:"+formatter.format(new Date(ep.getLastRetaryTime()))+" TryRecoverCount:"+ep.getRecoverRetayCount()+" \r\n");
			   }
			   buf.append("]");
			   if(failEndPointsList!=null)
				   event.put("FailEndPoints", failEndPointsList.toArray(new TreeMap[failEndPointsList.size()]));
			   logger.warn(buf.toString());
			    
			   // An error while serializing or writing the audit event is only logged, so the
			   // exception thrown below is still what the caller sees.
			   try {
				   
				   httpAuditLogger.warn(JsonUtil.toJson(event,false));
			 } 
			 
			   catch (Throwable e) {
				logger.error("log no active endpoints error",e);
			}	   
			   
				// The failed endpoints are restored and their fail counters cleared before the
				// throw. This call still fails, but the next call to hash or next finds them
				// active again.
				if(failEndPoints!=null&&failEndPoints.size()>0)
				{
					KernalTaskMontorUnit kmu=PlatformContextInternal.getMonitorContext().getKernalTaskMonitorUnit("AppEndpoint");
					EventMessage item=new EventMessage();
					item.setEventTime(new Date(System.currentTimeMillis()));
					item.setEventType("INFO");
					item.setEventMsg("No ActiveEndPoints Event,And Reset All FailEndPoints to ActiveEndPoints. Exption Info"+buf.toString());
					kmu.addEvent(item);
					
					
					this.activeEndPoints.addAll(this.failEndPoints);
					this.failEndPoints.clear();
					for(EndPoint ep: this.activeEndPoints){
						ep.setRecoverRetayCount(0);
						ep.setPingState(true);
						ep.clearFail();
					}

					throw new RuntimeException(buf.toString());
			
				}
			
			
						
				// Reached only when both lists are empty, meaning the app has no endpoints at all.
				KernalTaskMontorUnit kmu=PlatformContextInternal.getMonitorContext().getKernalTaskMonitorUnit("AppEndpoint");
				EventMessage item=new EventMessage();
				item.setEventTime(new Date(System.currentTimeMillis()));
				item.setEventType("INFO");
				item.setEventMsg("No ActiveEndPoints Event, Exption Info:"+buf.toString());
				kmu.addEvent(item);
				throw new RuntimeException(buf.toString());
		}
		index=Math.abs(index%this.activeEndPoints.size());
		return this.activeEndPoints.get(index);
	}
	/**
	 * Takes an endpoint out of rotation: stamps its dead time and last-retry time with the current
	 * time, zeroes its retry count, then moves it to the fail list. EndPoint does not override
	 * equals, so remove and contains match the same object, not an equal URL. An endpoint that was
	 * not in the active list is still added to the fail list.
	 */
	public synchronized void fail(EndPoint endPoint,String serviceId,String methodId)
	{
		   
		KernalTaskMontorUnit kmu=PlatformContextInternal.getMonitorContext().getKernalTaskMonitorUnit("AppEndpoint");
		EventMessage item=new EventMessage();
		item.setEventTime(new Date(System.currentTimeMillis()));
		item.setEventType("INFO");
		item.setEventMsg(endPoint.getUrl()+" Dead Event (serviceId:"+serviceId+" ,methodId:"+methodId+")");
		kmu.addEvent(item);
		
		endPoint.setDeadTime(System.currentTimeMillis());
		endPoint.setLastRetaryTime(System.currentTimeMillis());
		endPoint.setRecoverRetayCount(0);
		
		this.activeEndPoints.remove(endPoint);
		 if(!this.failEndPoints.contains(endPoint))
			 this.failEndPoints.add(endPoint);
		logger.warn("EndPoint[AppId:"+endPoint.getAppId()+"][Address:"+endPoint.getUrl()+"]  Dead .");
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
		TreeMap event=new TreeMap();
		event.put("EventType","EndPointDead");
		event.put("EventTime", formatter.format(new Date(System.currentTimeMillis())));
		event.put("TargetAppId",this.appId);
		event.put("ServiceId", serviceId);
		event.put("MethodId", methodId);
		event.put("Address",endPoint.getUrl());
		event.put("CallerAppId", PlatformContextInternal.getAppIdIfExist());
		event.put("Instance",PlatformContext.getConfigItem("APP_INST","UNKNOW"));
		try {
 	
			
			httpAuditLogger.warn(JsonUtil.toJson(event,false));
	    } 
	   catch (Throwable e) {
		logger.error("log  endpoint dead error",e);
	}	 
			


	}
	/**
	 * Reverse of fail: clears the endpoint's counters and sets its ping state to true before
	 * putting it back in the active list. The contains check keeps a repeated recover from adding
	 * it twice, and building the audit event inside the try means a logging error is only logged.
	 */
	public synchronized void recover(EndPoint endPoint)
	{
		   
		KernalTaskMontorUnit kmu=PlatformContextInternal.getMonitorContext().getKernalTaskMonitorUnit("AppEndpoint");
		EventMessage item=new EventMessage();
		item.setEventTime(new Date(System.currentTimeMillis()));
		item.setEventType("INFO");
		item.setEventMsg(endPoint.getUrl()+" Recover Event");
		kmu.addEvent(item);
		
		
		endPoint.setRecoverRetayCount(0);
		endPoint.setPingState(true);
		endPoint.clearFail();
		this.failEndPoints.remove(endPoint);
		 if(!this.activeEndPoints.contains(endPoint))
				this.activeEndPoints.add(endPoint);
	   try {
					TreeMap event=new TreeMap();
					event.put("EventType","EndPointRecovered");
					event.put("CallerAppId", PlatformContextInternal.getAppIdIfExist());
					event.put("Instance",PlatformContext.getConfigItem("APP_INST","UNKNOW"));
					event.put("targetAppId",this.appId);
					event.put("Address",endPoint.getUrl());
					SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
					event.put("EventTime", formatter.format(new Date(System.currentTimeMillis())));
					httpAuditLogger.warn(JsonUtil.toJson(event,false));
					}
			
				   catch (Throwable e) {
					logger.error("log StubRecovered error",e);
				}	   
	}
	
	public synchronized boolean isActive(){
		if(this.activeEndPoints.size()>0)
			return true;
		else return false;
	}
	/**
	 * Round robin: the shared index is advanced before it is read, so starting from 0 with 3
	 * active endpoints the calls return positions 1, 2, 0, 1 and so on. Taking the index modulo
	 * the current size on every call keeps it in range after the list shrinks or grows.
	 */
	public synchronized EndPoint next(String serviceId, String methodId)
	{
		if(this.activeEndPoints.size()==0)
		{
			 
			   
			   SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
			   TreeMap event=new TreeMap();
			   event.put("EventType","StubNoActiveEndPoint");
			   event.put("CallerAppId", PlatformContextInternal.getAppIdIfExist());
			   event.put("Instance",PlatformContext.getConfigItem("APP_INST","UNKNOW"));
			   event.put("EventTime", formatter.format(new Date(System.currentTimeMillis())));
			   event.put("targetAppId",this.appId);
			   event.put("ServiceId",serviceId);
			   event.put("MethodId", methodId);
			   event.put("FailEndPointCount", this.failEndPoints.size());
			   List<TreeMap> failEndPointsList=new ArrayList<TreeMap>(); 
			   StringBuffer buf=new StringBuffer("AppId "+this.appId+" Has No Active End Point .\r\n");
			   buf.append("Now Has "+this.failEndPoints.size()+" FailEndPoints .\r\n");
			   buf.append("FailEndPoints Detail As [\r\n");
			   for(EndPoint ep:this.failEndPoints)
			   {
				   TreeMap tm=new TreeMap();
				   tm.put("Address",ep.getUrl());
				   tm.put("DeadTime",formatter.format(new Date(ep.getDeadTime())));
				   tm.put("LastTryRecoverTime",formatter.format(new Date(ep.getLastRetaryTime())));
				   tm.put("TryRecoverCount",ep.getRecoverRetayCount());
				   failEndPointsList.add(tm);
				   buf.append(" Address:"+ep.getUrl()+" DeadTime:"+formatter.format(new Date(ep.getDeadTime()))+" LastTryRecoverTime:"+formatter.format(new Date(ep.getLastRetaryTime()))+" TryRecoverCount:"+ep.getRecoverRetayCount()+" \r\n");
			   }
			   buf.append("]");
			   if(failEndPointsList!=null)
				   event.put("FailEndPoints", failEndPointsList.toArray(new TreeMap[failEndPointsList.size()]));
			   logger.warn(buf.toString());
			    
			   try {
				   
				   httpAuditLogger.warn(JsonUtil.toJson(event,false));
			 } 
			 
			   catch (Throwable e) {
				logger.error("log no active endpoints error",e);
			}	   
			   
				// all endpoints failed: move them back to active and continue the round robin
				if(failEndPoints!=null&&failEndPoints.size()>0)
				{
					KernalTaskMontorUnit kmu=PlatformContextInternal.getMonitorContext().getKernalTaskMonitorUnit("AppEndpoint");
					EventMessage item=new EventMessage();
					item.setEventTime(new Date(System.currentTimeMillis()));
					item.setEventType("INFO");
					item.setEventMsg("No ActiveEndPoints Event,And Reset All FailEndPoints to ActiveEndPoints. Exption Info"+buf.toString());
					kmu.addEvent(item);
					
					
					this.activeEndPoints.addAll(this.failEndPoints);
					this.failEndPoints.clear();
					for(EndPoint ep: this.activeEndPoints){
						ep.setRecoverRetayCount(0);
						ep.setPingState(true);
						ep.clearFail();
					}
			
				}
			
			
					else	
					{
						// Neither list has endpoints, so unlike the restore branch above, this
						// path throws.
						KernalTaskMontorUnit kmu=PlatformContextInternal.getMonitorContext().getKernalTaskMonitorUnit("AppEndpoint");
						EventMessage item=new EventMessage();
						item.setEventTime(new Date(System.currentTimeMillis()));
						item.setEventType("INFO");
						item.setEventMsg("No ActiveEndPoints Event, Exption Info:"+buf.toString());
						kmu.addEvent(item);
						throw new RuntimeException(buf.toString());
					}
		}
		// The index is advanced even right after the restore above, so the pick continues from the
		// previous position.
		index+=1;
		index=index%this.activeEndPoints.size();
		return this.activeEndPoints.get(index);
	}
	/**
	 * Builds a status report whose lines end with HTML line breaks. It lists both lists, and only
	 * failed endpoints show their times and counters.
	 */
	public synchronized String getDesciption()
	{
		StringBuffer buf=new StringBuffer();
		buf.append("AppId="+this.appId).append("<br/>\r\n");
		buf.append("ActiveEndPoints:[<br/>\r\n");
		for(EndPoint ep:activeEndPoints)
		{
			buf.append("URL="+ep.getUrl()).append("<br/>\r\n");
		}
		buf.append("<br/>\r\n]<br/>\r\n");
		buf.append("FailEndPoints(autoUpdate:"+autoUpdate+"):[<br/>\r\n");
		for(EndPoint ep:failEndPoints)
		{
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
			buf.append("URL="+ep.getUrl()).append(" ");
			buf.append("DeadTime="+formatter.format(new Date(ep.getDeadTime()))).append(" ");
			buf.append("LastRetaryTime="+formatter.format(new Date(ep.getLastRetaryTime()))).append(" ");
			buf.append("RecoverRetayCount="+ep.getRecoverRetayCount()).append(" ");
			buf.append("TotalDeadCount="+ep.getTotalDeadCount()).append(" ");
			buf.append("<br/>\r\n");
		}
		buf.append("<br/>\r\n]<br/>\r\n");
		return buf.toString();
		
	}
	/**
	 * Returns a new list holding the same EndPoint objects, or null instead of an empty list when
	 * there are none; callers must check for null, as updateByOldState does.
	 */
	public synchronized  List<EndPoint> getFailEndPoints() {
		if(this.failEndPoints.size()==0)
			return null;
		List<EndPoint> list=new ArrayList<EndPoint>();
		list.addAll(failEndPoints);
		return list;
	}
	/**
	 * Same contract as getFailEndPoints: null when empty, otherwise a new list holding the same
	 * objects.
	 */
	public synchronized List<EndPoint>  getActiveEndPoints() {
		if(this.activeEndPoints.size()==0)
			return null;
		List<EndPoint> list=new ArrayList<EndPoint>();
		list.addAll(activeEndPoints);
		return list;
	}
	/**
	 * Compares endpoint sets by URL fingerprint only, and obj must not be null. Because hashStr
	 * mixes active and failed URLs, two instances with the same URLs but different failures
	 * compare equal.
	 */
	public boolean equalse(AppEndpoint obj)
	{
		return obj.hashStr.equals(this.hashStr);
	}
	/**
	 * Copies runtime state from the instance this one replaces, matching by URL because the
	 * EndPoint objects differ. Any endpoint in this active list whose URL was failed in oldHep
	 * moves to this fail list, and each matched endpoint takes the old totalDeadCount. Example:
	 * old failed [A] and new active [A, B] leave A failed and B active. Dead time and retry count
	 * keep their new values. The method locks this instance, and oldHep through its getters.
	 */
	public synchronized void updateByOldState(AppEndpoint oldHep) {
		HashMap<String,EndPoint> url2EndPoint=new HashMap<String,EndPoint>();
		HashMap<String,String> failUrl=new HashMap<String,String>();
		List<EndPoint> _failEndPoints=oldHep.getFailEndPoints();
		if(_failEndPoints!=null)
		{
			for(EndPoint fep:_failEndPoints)
			{
				failUrl.put(fep.getUrl(),"");
				url2EndPoint.put(fep.getUrl(),fep);
			}
		}
		List<EndPoint> _activeEndPoints=oldHep.getActiveEndPoints();
		if(_activeEndPoints!=null)
		{
			for(EndPoint aep:_activeEndPoints)
			{
				// Active entries are added last, so if a URL is in both old lists, its dead count
				// comes from the active one.
				url2EndPoint.put(aep.getUrl(),aep);
			}
		}
		List<EndPoint> _newFail=new ArrayList<EndPoint>();
		for(EndPoint nep:this.activeEndPoints)
		{
			if(failUrl.get(nep.getUrl())!=null)
				_newFail.add(nep); 
			EndPoint oep=url2EndPoint.get(nep.getUrl());
			if(oep!=null)
				nep.setTotalDeadCount(oep.getTotalDeadCount());
		}
		// The move happens in a second loop because removing from activeEndPoints while iterating
		// over it would throw ConcurrentModificationException.
		for(EndPoint nep:_newFail)
		{
			this.failEndPoints.add(nep);
			this.activeEndPoints.remove(nep);
		}
		
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
}
