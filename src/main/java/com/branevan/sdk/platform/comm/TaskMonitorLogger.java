/*
 * Adds each event to whatever monitor task status PlatformContextInternal reports at call time, so
 * one instance serves any task and holds no state.
 */
package com.branevan.sdk.platform.comm;

import com.branevan.sdk.monitor.comm.EventMessage;
import com.branevan.sdk.monitor.comm.Status;

/**
 * 
 * 任务运行状态记录器
 * 
 * 把事件记录到当前监控任务的状态中,
 * 没有当前监控任务状态时忽略
 * 
 */
public class TaskMonitorLogger {
    public void log(EventMessage item) {
        Status s = PlatformContextInternal.getMonitorTaskStatus();
        if(s!=null)
            s.addEvent(item);
    }
}
