/*
 * Samples JVM metrics through the platform management beans and turns their running totals into
 * per-interval deltas. onClock builds a new JVMMonitorData and publishes it in currentData. It
 * fills memory and thread figures as read. CPU, compilation and per-collector GC values come from
 * subtracting the totals kept from the previous call. Those kept totals live in plain fields and
 * maps with no locking around their read-and-update.
 */
package com.branevan.sdk.monitor.jvm;

import com.branevan.sdk.monitor.comm.Status;
import com.sun.management.OperatingSystemMXBean;

import java.io.Serializable;
import java.lang.management.CompilationMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import java.lang.management.ManagementFactory;

public class JVMMonitorUnit extends Status implements Serializable{

    private static final long serialVersionUID = 1L;
    
    /**
     * Process CPU total seen by the last onClock; it is zero before the first call, so the first
     * sample reports everything since the JVM started.
     */
    long lastCpuTime = 0L;
    /**
     * Compilation-time total in milliseconds from the last onClock, used the same way as
     * lastCpuTime.
     */
    long lastCmpTime = 0L;
    AtomicReference<JVMMonitorData> currentData = new AtomicReference<JVMMonitorData>();
    
	/**
	 * Collection count per collector name from the last sample; a name not yet present counts as
	 * zero, and gbgTime does the same for collection time.
	 */
	private HashMap<String,Long> gbgCount = new HashMap<String,Long>();
	private HashMap<String,Long> gbgTime = new HashMap<String,Long>();
    

	//CPU信息
	//内存情况
	//线程数
	//gc情况
	//编译时间
	public JvmStack dumpJvmStack(){
		return new JvmStack();
	}
	
	/**
	 * Seeds currentData so it holds an empty snapshot before the first onClock.
	 */
	public JVMMonitorUnit(){
		currentData.set(new JVMMonitorData());
	}
    /**
     * Installs a fresh snapshot, fills it and returns it.
     */
    public JVMMonitorData onClock(){
    	JVMMonitorData d = new JVMMonitorData();
        // The snapshot is published before it is filled, so a reader of currentData during this
        // call can see fields not yet set.
        currentData.set(d);
        MemoryMXBean mm = ManagementFactory.getMemoryMXBean();
        MemoryUsage mmu = mm.getHeapMemoryUsage();
        d.setHeapUsed(mmu.getUsed()/1024L + "k");
        d.setHeapUsedCommit(mmu.getCommitted()/1024L + "k");         
        
        MemoryUsage nhm = mm.getNonHeapMemoryUsage();
        d.setNoHeapUsed(nhm.getUsed()/1024L + "k");
        d.setNoHeapUsedCommit(nhm.getCommitted()/1024L + "k");
                
        
        ThreadMXBean tm = ManagementFactory.getThreadMXBean();
        d.setThreadCount(tm.getThreadCount());
        
        // The cast to the com.sun.management interface is what gives access to getProcessCpuTime;
        // a bean of another type makes the cast throw ClassCastException.
        OperatingSystemMXBean osm = (OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();
        long cput = osm.getProcessCpuTime();
        // Example: totals of 5,000,000 then 8,000,000 give 5,000,000 on the first call and
        // 3,000,000 on the second.
        d.setJvmCpuTime(cput - lastCpuTime);
        lastCpuTime = cput;
        
        CompilationMXBean gm = ManagementFactory.getCompilationMXBean();
        // getTotalCompilationTime throws UnsupportedOperationException on a JVM that does not
        // monitor compilation time.
        long cmpcpu = gm.getTotalCompilationTime();
        d.setJvmComplieTime(cmpcpu - lastCmpTime);   
        lastCmpTime = cmpcpu;
        List<GarbageCollectorMXBean> gcmList = ManagementFactory.getGarbageCollectorMXBeans();
        for(GarbageCollectorMXBean gcm : gcmList){
        	long c = gcm.getCollectionCount();
        	long t = gcm.getCollectionTime();
        	// Example: a collector that reported 10 collections last time and 12 now gets gcCount
        	// 2, and the maps then hold 12 for the next call.
        	Long lc = this.gbgCount.get(gcm.getName());
        	if(lc == null) lc = 0L;
        	Long lt = this.gbgTime.get(gcm.getName());
        	if(lt == null) lt = 0L;
        	GC gc = new GC();
        	gc.setGcCount(c-lc);
        	gc.setGcTime(t-lt);
        	gc.setGcName(gcm.getName());
        	d.getGcs().add(gc);
        	this.gbgCount.put(gcm.getName(), c);
        	this.gbgTime.put(gcm.getName(), t);
        }
    	return d;
    }
}
