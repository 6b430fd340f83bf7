/*
 * Counts RPC requests and responses for two sides: stub calls made to a target, and skeleton calls
 * received from a caller. Each public add method passes its four identifying strings to a private
 * lookup, which finds or creates the matching element, and then increments that element. Both
 * lookups use a double-checked scheme whose per-key lock strings live in static maps shared by
 * every instance. The two list getters turn each element into a data object at the moment of the
 * call.
 */
package com.branevan.sdk.monitor.rpc;

import com.branevan.sdk.monitor.comm.MonitorData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Rpc监控数据
 * 
 */
public class RpcMonitorData extends MonitorData {
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so one lock string per key is reused by every RpcMonitorData instance; each value is
	 * the same String object as its key, and the lookups synchronize on it.
	 */
	static ConcurrentHashMap<String, String> stubLock = new ConcurrentHashMap<String, String>();
	static ConcurrentHashMap<String, String> skeletonLock = new ConcurrentHashMap<String, String>();

	ConcurrentHashMap<String, RpcStubReqRspMonitorElement> stubRpcMonitorData = new ConcurrentHashMap<String, RpcStubReqRspMonitorElement>();
	ConcurrentHashMap<String, RpcSkeletonReqRspMonitorElement> skeletonRpcMonitorData = new ConcurrentHashMap<String, RpcSkeletonReqRspMonitorElement>();

	/**
	 * 累加RPC skeleton请求
	 * 
	 * @param callerIp
	 *            - 调用者ip
	 * @param callerAppId
	 *            - 调用者appId
	 * @param serviceId
	 *            - 服务Id
	 * @param methodId
	 *            - 方法名
	 */
	public void addSkeletonRpcRequest(String callerIp, String callerAppId,
			String serviceId, String methodId) {
		getSkeletonReqRspMonitorElement(callerIp, callerAppId, serviceId,
				methodId).addRequest();
	}

	/**
	 * 累加RPC skeleton 成功回应
	 * 
	 * @param callerIp
	 *            - 调用者ip
	 * @param callerAppId
	 *            - 调用者appId
	 * @param serviceId
	 *            - 服务Id
	 * @param methodId
	 *            - 方法名
	 * @param cost
	 *            - 耗费时间
	 */
	public void addSkeletonRpcSucessResponse(String callerIp,
			String callerAppId, String serviceId, String methodId, long cost) {
		getSkeletonReqRspMonitorElement(callerIp, callerAppId, serviceId,
				methodId).addSucessResponse(cost);
	}

	/**
	 * 累加RPC skeleton 失败回应
	 * 
	 * @param callerIp
	 *            - 调用者ip
	 * @param callerAppId
	 *            - 调用者appId
	 * @param serviceId
	 *            - 服务Id
	 * @param methodId
	 *            - 方法名
	 * @param cost
	 *            - 耗费时间
	 */
	public void addSkeletonFailResponse(String callerIp, String callerAppId,
			String serviceId, String methodId, long cost) {
		getSkeletonReqRspMonitorElement(callerIp, callerAppId, serviceId,
				methodId).addFailResponse(cost);
	}

	/**
	 * 累加RPC stub request
	 * 
	 * @param targetIp
	 *            - 调用目标ip
	 * @param targetAppId
	 *            - 调用目标appId
	 * @param serviceId
	 *            - 服务Id
	 * @param methodId
	 *            - 调用方法
	 */
	public void addStubRpcRequest(String targetIp, String targetAppId,
			String serviceId, String methodId) {
		getStubReqRspMonitorElement(targetIp, targetAppId, serviceId, methodId)
				.addRequest();
	}

	/**
	 * 累加RPC stub success response
	 * 
	 * @param targetIp
	 *            - 调用目标ip
	 * @param targetAppId
	 *            - 调用目标appId
	 * @param serviceId
	 *            - 服务Id
	 * @param methodId
	 *            - 调用方法
	 * @param cost
	 *            - 耗费时间
	 */
	public void addStubRpcSucessResponse(String targetIp, String targetAppId,
			String serviceId, String methodId, long cost) {
		getStubReqRspMonitorElement(targetIp, targetAppId, serviceId, methodId)
				.addSucessResponse(cost);
	}

	/**
	 * 累加RPC stub 失败回应
	 * 
	 * @param targetIp
	 *            - 调用目标ip
	 * @param targetAppId
	 *            - 被调用者appId
	 * @param serviceId
	 *            - 服务Id
	 * @param methodId
	 *            - 调用的方法
	 * @param cost
	 *            - 调用所耗时
	 * @param errorType
	 *            - 异常类型
	 */
	public void addStubFailResponse(String targetIp, String targetAppId,
			String serviceId, String methodId, long cost, int errorType) {
		RpcStubReqRspMonitorElement e = getStubReqRspMonitorElement(targetIp,
				targetAppId, serviceId, methodId);
		// The fail count is added for every errorType; only values 0 to 3 also bump one error
		// category, and any other value leaves the categories unchanged.
		e.addFailResponse(cost);

		switch (errorType) {
		case 0: // server error
			e.addServerError();
			break;
		case 1: // timeout
			e.addTimeOutError();
			break;
		case 2: // no active endpoint
			e.addNoActiveEndPointError();
			break;
		case 3: // other network error
			e.addOtherNetError();
			break;
		default:
			break;
		}
	}

	private RpcStubReqRspMonitorElement getStubReqRspMonitorElement(
			String targetIp, String targetAppId, String serviceId,
			String methodId) {

		String key = new StringBuilder().append(targetIp).append(targetAppId)
				.append(serviceId).append(methodId).toString();

		// Fast path: an element that already exists is returned without any locking.
		RpcStubReqRspMonitorElement emt = stubRpcMonitorData.get(key);

		if (emt == null) {
			String locKey = stubLock.get(key);

			if (locKey == null) {
				// Creating the lock entry under the shared map's monitor makes all threads racing
				// on a new key end up with the identical String instance, since equal but distinct
				// strings would give separate monitors.
				synchronized (stubLock) {
					locKey = stubLock.get(key);

					if (locKey == null) {
						stubLock.put(key, key);
						locKey = key;
					}
				}
			}

			// Re-reading the map inside the per-key lock stops two threads that both missed the
			// fast path from creating two elements, where the later put would replace the first
			// and lose its counts.
			synchronized (locKey) {
				emt = stubRpcMonitorData.get(key);
				if (emt == null) {
					emt = new RpcStubReqRspMonitorElement();
					emt.setTargetAppId(targetAppId);
					emt.setTargetIp(targetIp);
					emt.setMethodId(methodId);
					emt.setServiceId(serviceId);

					stubRpcMonitorData.put(key, emt);
				}
			}

		}
		return emt;
	}

	private RpcSkeletonReqRspMonitorElement getSkeletonReqRspMonitorElement(
			String callerIp, String callerAppId, String serviceId,
			String methodId) {
		String key = new StringBuilder().append(callerIp).append(callerAppId)
				.append(serviceId).append(methodId).toString();

		RpcSkeletonReqRspMonitorElement emt = skeletonRpcMonitorData.get(key);

		if (emt == null) {
			String lockKey = skeletonLock.get(key);
			if (lockKey == null) {
				synchronized (skeletonLock) {
					lockKey = skeletonLock.get(key);

					if (lockKey == null) {
						skeletonLock.put(key, key);
						lockKey = key;
					}
				}
			}

			// Same per-key scheme as the stub lookup; the skeleton lock map is separate, so the
			// same key string may appear in both maps.
			synchronized (lockKey) {
				emt = skeletonRpcMonitorData.get(key);

				if (emt == null) {
					emt = new RpcSkeletonReqRspMonitorElement();
					emt.setCallerAppId(callerAppId);
					emt.setCallerIp(callerIp);
					emt.setMethodId(methodId);
					emt.setServiceId(serviceId);

					skeletonRpcMonitorData.put(key, emt);
				}
			}
		}

		return emt;
	}

	/**
	 * Builds a new list with one data object per stub element, in the map's iteration order; an
	 * empty map gives an empty list.
	 */
	public List<RpcStubReqRspMonitorData> getRpcStubReqRspMonitorDatas() {
		List<RpcStubReqRspMonitorData> list = new ArrayList<RpcStubReqRspMonitorData>();

		if (stubRpcMonitorData.values().size() > 0) {

			for (RpcStubReqRspMonitorElement e : stubRpcMonitorData.values()) {
				list.add(e.getMonitorData());
			}
		}

		return list;
	}

	public List<RpcSkeletonReqRspMonitorData> getRpcSkeletonReqRspMonitorDatas() {
		List<RpcSkeletonReqRspMonitorData> list = new ArrayList<RpcSkeletonReqRspMonitorData>();

		if (skeletonRpcMonitorData.values().size() > 0) {

			for (RpcSkeletonReqRspMonitorElement e : skeletonRpcMonitorData
					.values()) {
				list.add(e.getMonitorData());
			}
		}

		return list;
	}
}
