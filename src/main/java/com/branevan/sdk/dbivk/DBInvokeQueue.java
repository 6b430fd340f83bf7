/*
 * Buffers pending DBInvoke items in a list guarded by this object's monitor, and a background
 * thread moves them into a thread pool in batches. Each batch is limited by the free room left in
 * the pool's bounded command queue, minus a margin of 10. Items with a sync key are held back
 * while another invoke with that key is recorded in syncLock, and nofityDBInvokeExecuteFinished
 * releases the key. start() must run before the size methods, since it creates the command queue
 * they read.
 */
package com.branevan.sdk.dbivk;

import com.branevan.sdk.comm.pool.ThreadFactory;
import com.branevan.sdk.dbivk.spi.DBInvoke;
import com.branevan.sdk.dbivk.util.Grp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缓存待执行的DBInvoke，按命令队列剩余容量及同步键分批提交到线程池执行
 */
public class DBInvokeQueue{
	private static Logger logger = LoggerFactory.getLogger(DBInvokeQueue.class);
	
	// 线程组
	private ThreadPoolExecutor executor;
	// 线程池命令队列
	private LinkedBlockingQueue<Runnable> executeCommand = null;
	
	// DB操作处理器
	private DBInvokeProcessor dbInvokeProcessor = null;
	
	// 缓存队列
	private List<DBInvoke> cacheQueue = new ArrayList<DBInvoke>();
	
	// 当前使用的锁分组
	private Grp currentLockGrp;

	private AtomicLong currentInvokeCount = new AtomicLong(0);
	
	// 同步键 -> 正在执行的DBInvoke，同一同步键同时只提交一个
	private ConcurrentHashMap<String, DBInvoke> syncLock = new ConcurrentHashMap<String, DBInvoke>();
	
	
	DBInvokeQueue(DBInvokeProcessor dbInvokeProcessor){
		this.dbInvokeProcessor = dbInvokeProcessor;
	}
	
	/**
	 * Counts items both waiting in the pool's queue and still cached, read under the monitor so
	 * the two sizes match one moment.
	 */
	int getTotalQueueSize(){
		synchronized(this){
			int executeCommandSize = executeCommand.size();
			int cacheQueueSize = cacheQueue.size();
			return executeCommandSize+cacheQueueSize;
		}
	}
	
	boolean isNeedLoad(){
		synchronized(this){
			int total = executeCommand.size() + cacheQueue.size();
			// Returns true when fewer items are queued than the processor's load threshold,
			// meaning more invokes should be loaded.
			if(total<dbInvokeProcessor.getNeedLoadDBInvokeQueueCount()){
				return true;
			}else{
				return false;
			}
		}
	}
	
	void addCacheQueue(List<DBInvoke> dbInvokes){
		synchronized(this){
			cacheQueue.addAll(dbInvokes);
		}
		// Wakes the mover thread early from its timed wait, so new items are handed over without
		// waiting out the delay.
		synchronized(cacheQueue2CommandQueueThreadSyncObject){
			cacheQueue2CommandQueueThreadSyncObject.notifyAll();
		}
	}
	
	void cacheQueue2CommandQueue(){
		synchronized(this){
			if(cacheQueue.size() == 0){
				return;
			}
			List<DBInvoke> newCacheQueue = new ArrayList<DBInvoke>();
			// Example: capacity 1000 with 600 already queued gives 1000-600-10 = 390 invokes moved
			// at most in this pass.
			int commandQueueEmptitySize = dbInvokeProcessor.getThreadPoolCommandQueueSize() - executeCommand.size()-10;
			
			int moveInvokeCount = 0;
			for(DBInvoke invoke : cacheQueue){
				if(moveInvokeCount >= commandQueueEmptitySize){
					newCacheQueue.add(invoke);
					continue;
				}
				// Invokes without a sync key are not limited by syncLock.
				if(invoke.getSync() == null){
					executor.submit(new DBInvokeExecuter(invoke, dbInvokeProcessor));
					moveInvokeCount++;
					continue;
				}
				// Check and put both happen under the monitor, so two invokes with one key cannot
				// both be submitted in a pass.
				if(syncLock.get(invoke.getSync()) == null){
					syncLock.put(invoke.getSync(), invoke);
					executor.submit(new DBInvokeExecuter(invoke, dbInvokeProcessor));
					moveInvokeCount++;
					continue;
				}
				// Held-back items keep their order and are tried again on the next pass.
				newCacheQueue.add(invoke);
				continue;
			}
			
			cacheQueue = newCacheQueue;
			
		}
	}
	
	
	private Thread cacheQueue2CommandQueueThread;
	private Object cacheQueue2CommandQueueThreadSyncObject = new Object();
	private void init(){
		executeCommand = new LinkedBlockingQueue<Runnable>(dbInvokeProcessor.getThreadPoolCommandQueueSize());
		executor = new ThreadPoolExecutor(
				dbInvokeProcessor.getThreadPoolCorePoolSize(),
				dbInvokeProcessor.getThreadPoolMaxNumPoolSize(),
				dbInvokeProcessor.getThreadPoolKeepLiveTime(),
				TimeUnit.SECONDS,
				executeCommand,
				new ThreadFactory(dbInvokeProcessor.getProcessorId()+"-ThreadPool"));
		
		cacheQueue2CommandQueueThread = new Thread(new Runnable(){
			public void run(){
				// The outer loop restarts the work loop after any throwable, pausing 100 ms so a
				// failure that repeats does not spin the CPU.
				while(true){
					try{
						while(true){
							cacheQueue2CommandQueue();
							// 命令队列越满，等待时间越长
							try{
								// A fuller command queue gives a longer wait between passes: 10,
								// 5, 3 or 2 ms.
								if(executeCommand.size()>1000){
									synchronized (cacheQueue2CommandQueueThreadSyncObject){
										cacheQueue2CommandQueueThreadSyncObject.wait(10);
									}
									continue;
								}
								
								if(executeCommand.size()>500){
									synchronized (cacheQueue2CommandQueueThreadSyncObject){
										cacheQueue2CommandQueueThreadSyncObject.wait(5);
									}
									continue;
								}
								
								if(executeCommand.size()>300){
									synchronized (cacheQueue2CommandQueueThreadSyncObject){
										cacheQueue2CommandQueueThreadSyncObject.wait(3);
									}
									continue;
								}
								
								synchronized (cacheQueue2CommandQueueThreadSyncObject){
									cacheQueue2CommandQueueThreadSyncObject.wait(2);
								}
								
							}catch(Throwable t){}
						}
					}catch(Throwable t){
						logger.error("", t);
						try{
						Thread.sleep(100);
						}catch(Throwable r){
							logger.error("", r);
						}
					}
					
				}
			}
		});
		
		cacheQueue2CommandQueueThread.setName(dbInvokeProcessor.getProcessorId()+"-cacheQueue2CommandQueueThread");
		
	}

	/**
	 * init() must run first, because it builds the executor and thread that start() then launches.
	 */
	void start(){
		init();
		cacheQueue2CommandQueueThread.start();
	}



	public Grp getCurrentLockGrp() {
		return currentLockGrp;
	}

	public void setCurrentLockGrp(Grp currentLockGrp) {
		this.currentLockGrp = currentLockGrp;
	}



	
	/**
	 * Freeing the key lets the next cached invoke with that key be submitted on a later pass.
	 */
	public void nofityDBInvokeExecuteFinished(DBInvoke invoke){
		if(invoke.getSync() != null){
			synchronized(this){
				syncLock.remove(invoke.getSync());
			}
		}
		
	}
	
}
