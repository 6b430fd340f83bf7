/*
 * Holds one HTTP address of a target app together with its failure bookkeeping: a count of
 * consecutive failures, dead and retry timestamps, a recovery try count and a running total of
 * deaths. fail() records one failure and reports when the count passes the threshold, while
 * AppEndpoint resets these fields through the setters and clearFail as it moves the object between
 * its lists. Instances are ordered by URL.
 */
package com.branevan.sdk.rpc.java.stub.http.endpoint;

import com.branevan.sdk.comm.json.JsonUtil;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.comm.PlatformContextInternal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//Http地址管理类
public class EndPoint implements Comparable<EndPoint>{

	private static final Logger logger = LoggerFactory.getLogger(EndPoint.class.getName());
	private static final Logger httpAuditLogger=LoggerFactory.getLogger("platform.rpc.java.stub.audit");

	/**
	 * Number of failures tolerated before fail() reports the endpoint dead; it can be changed per
	 * instance.
	 */
	public int MaxSeqErrorAsDeadEndPoint=3;
	String name;
	String url;
	int failCount=0;
	String appId;
	/**
	 * Volatile so that the unsynchronized getters and setters see the latest value across threads;
	 * failCount needs no volatile because only synchronized methods touch it.
	 */
	volatile long lastRetaryTime=0;
	volatile long deadTime=0; 
	volatile long recoverRetayCount=0;
	volatile boolean pingState;
	volatile long totalDeadCount=0;
	public EndPoint(String url,String appId)
	{
		this.url=url;
		this.appId=appId;
	}
	public String getUrl() {
		return url;
	}
	public String getAppId() {
		return appId;
	}
	public synchronized void setTotalDeadCount(long deadCount)
	{
		this.totalDeadCount=deadCount;
	}
	public synchronized long getTotalDeadCount()
	{
		return this.totalDeadCount;
	}
	/**
	 * Counts one failure and returns true once the count exceeds MaxSeqErrorAsDeadEndPoint. With
	 * the default of 3, the first three calls return false and the fourth returns true; every
	 * later call until clearFail also returns true and adds one to totalDeadCount again. Logging
	 * errors are caught, so the count is always updated.
	 */
	public synchronized boolean fail()
	{
		try {
							SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
							TreeMap event=new TreeMap();
							event.put("EventType","EndPointFail");
							event.put("EventTime", formatter.format(new Date(System.currentTimeMillis())));
							event.put("AppId",this.appId);
							event.put("Address", url);
							event.put("SystemId",PlatformContextInternal.getAppIdIfExist());
							event.put("Instance",PlatformContext.getConfigItem("APP_INST","UNKNOW"));
							httpAuditLogger.warn(JsonUtil.toJson(event,false));
							logger.warn("EndPoint[AppId:"+this.appId+"][Address:"+url+"]  Fail .");
					    } 
					   catch (Throwable e) {
						logger.error("log endpint fail error\r\n",e);
					}	
		
		failCount++;
		if(failCount>this.MaxSeqErrorAsDeadEndPoint)
		{
			this.totalDeadCount++;
			return true;
		}
		return false;
	}
	public synchronized void clearFail()
	{
		failCount=0;
	}
	
	
	/**
	 * Orders by URL, which lets AppEndpoint sort endpoints into its URL fingerprint.
	 */
	public int compareTo(EndPoint o) {
		return this.url.compareTo(o.url);
	}
	public long getLastRetaryTime() {
		return lastRetaryTime;
	}
	public void setLastRetaryTime(long lastRetaryTime) {
		this.lastRetaryTime = lastRetaryTime;
	}
	public long getDeadTime() {
		return deadTime;
	}
	public void setDeadTime(long deadTime) {
		this.deadTime = deadTime;
	}
	public long getRecoverRetayCount() {
		return recoverRetayCount;
	}
	public void setRecoverRetayCount(long recoverRetayCount) {
		this.recoverRetayCount = recoverRetayCount;
	}
	public int getMaxSeqErrorAsDeadEndPoint() {
		return MaxSeqErrorAsDeadEndPoint;
	}
	public void setMaxSeqErrorAsDeadEndPoint(int maxSeqErrorAsDeadEndPoint) {
		MaxSeqErrorAsDeadEndPoint = maxSeqErrorAsDeadEndPoint;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean getPingState() {
		return this.pingState;
	}
	public void setPingState(boolean pingState)
	{
		this.pingState = pingState;
	}

}
