/*
 * Describes one remote method by target app id, service id and method id plus an RpcPolicy, and
 * performs the call through invoke, so the setters must be called first. invoke builds an invoke
 * map of caller and target ids, a fresh invocation id and the arguments, then hands it with an
 * empty result map to HttpCommunicationService.communication, which fills the result and adds
 * endpoint details to the invoke map. A non-success status is recorded as a monitor failure,
 * logged and thrown; the return value is taken from the result map otherwise. Every call, success
 * or failure, ends by writing one JSON audit event at debug level.
 */
package com.branevan.sdk.rpc.java.stub;

import com.sdicons.json.mapper.JSONMapper;
import com.sdicons.json.model.JSONValue;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.rpc.java.RpcConst;
import com.branevan.sdk.rpc.java.stub.http.HttpCommunicationService;
import com.branevan.sdk.rpc.java.stub.http.policy.RpcPolicy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 远程方法描述
 * 
 * 
 */
public class RemoteMethodStub {
	private static final Logger logger = LoggerFactory.getLogger(RemoteMethodStub.class.getName());

	private static final Logger httpAuditLogger = LoggerFactory.getLogger("platform.rpc.http.stub.audit");

	/**
	 * 方法Id
	 */
	private String methodId;
	/**
	 * <p>
	 * 被调APP标识。
	 * </p>
	 */
	private String appId;
	/**
	 * <p>
	 * 服务类ID。
	 * </p>
	 */
	private String serviceId;

	/***
	 * 策略
	 */
	private RpcPolicy policy;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("AppId:").append(this.appId).append("|ServiceId:").append(this.serviceId).append("|MethodId:")
				.append(this.methodId);
		return sb.toString();
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getMethodId() {
		return methodId;
	}

	public void setMethodId(String methodId) {
		this.methodId = methodId;
	}

	public RpcPolicy getPolicy() {
		return policy;
	}

	public void setPolicy(RpcPolicy policy) {
		this.policy = policy;
	}

	/**
	 * 调用
	 * 
	 * @param args
	 * @return
	 */
	public Object invoke(Object args[]) throws Throwable {
		// Start of the elapsed time reported as Cost, covering communication, failure handling and
		// rethrow.
		long startTime = System.currentTimeMillis();
		// 0. no exception
		// 1. server side exception
		// 2. client side exception
		int exceptionFlag = 0;

		// A random UUID per call, sent in the invoke map and repeated in the error log and audit
		// event so both can be matched to one invocation.
		String rpcInvokeId = UUID.randomUUID().toString();

		HashMap invoke = new HashMap();
		HashMap result = new HashMap();
		try {
			// 调用者APPId，调用目标AppId，服务类id，方法Id
			invoke.put(RpcConst.CallerAppId, PlatformContextInternal.getAppIdIfExist());
			invoke.put(RpcConst.RpcInvokeId, rpcInvokeId);
			invoke.put(RpcConst.TargetAppId, this.appId);
			invoke.put(RpcConst.ServiceId, this.serviceId);
			invoke.put(RpcConst.MethodId, this.methodId);
			invoke.put(RpcConst.ArgArray, args);
			// The security signature is only added when the app definition has been set up or the
			// IsUMINTF flag is set.
			if (PlatformContextInternal.getAppDefinationInited().get()
					|| PlatformContextInternal.getIsUMINTF().get()) {
				invoke.put(RpcConst.CallerAppSecuritySignature,
						PlatformContext.getAppDefination().getAppSecuritySignature());
			}
			// The invoke map is read again after this call, since EndPointAddr, HttpStatus,
			// MethodCommunicationComponent and BalancePolicy are taken from it for monitoring,
			// logging and the audit event.
			HttpCommunicationService.getInstance().communication(invoke, result, this.policy);
			// Comparing on the constant side keeps a missing InvokeStat from throwing a
			// NullPointerException and treats it as a failure.
			if (!(RpcConst.InvokeSucess.equals(result.get(RpcConst.InvokeStat)))) {
				PlatformContextInternal.getMonitorContext().getRpcMonitorUnit().getCurrentRpcMonitorData()
						.addStubFailResponse((String) invoke.get(RpcConst.EndPointAddr),
								(String) invoke.get(RpcConst.TargetAppId), (String) invoke.get(RpcConst.ServiceId),
								(String) invoke.get(RpcConst.MethodId), 0L, 0);

				// Set before throwing so the catch below keeps it at 1; any other throwable, such
				// as an IOException from communication, reaches the catch with 0 and becomes 2.
				exceptionFlag = 1;
				RuntimeException e1 = new RuntimeException("\r\n{\r\nRemoteExceptionInfo["
						+ invoke.get(RpcConst.EndPointAddr) + "]:\r\n" + (String) result.get(RpcConst.FialMsg)
						+ "\r\n}\r\n");

				logger.error(
						"RPC[Stub] Invoke ServerSideException (CallerAppId:" + PlatformContextInternal.getAppIdIfExist()
								+ " TargetAppId:" + this.appId + "ServiceId:" + this.serviceId + " MethodId:"
								+ this.methodId + " InvocationId=" + rpcInvokeId + "  " + this.toString()
								+ "  EndPointAddr=" + invoke.get(RpcConst.EndPointAddr) + " "
								+ " MethodCommunicationComponent:"
								+ invoke.get(RpcConst.MethodCommunicationComponent) + " "
								+ " BalancePolicy:"
								+ invoke.get(RpcConst.BalancePolicy) + ") .  "

						, e1);

				throw e1;
			}
			// Whatever the communication layer put under ReturnValue, null for a void method or a
			// missing entry.
			return result.get(RpcConst.ReturnValue);
		} catch (Throwable e) {
			// Example: a server failure arrives here with flag 1 and keeps it, giving
			// ServerSideException in the audit event; a network error arrives with 0, becomes 2
			// and gives ClientSideException.
			if (exceptionFlag != 1) {
				exceptionFlag = 2;
			}
			throw e;
		} finally {
			// The audit step has its own catch so an error while building or logging the event
			// neither replaces the exception being thrown nor discards the return value.
			try {
				long cost = System.currentTimeMillis() - startTime;
				TreeMap event = new TreeMap();

				event.put("Cost", cost);
				// A local SimpleDateFormat per call, since that class is not safe to share across
				// threads.
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				String date = format.format(new Date(System.currentTimeMillis()));
				event.put("EventTime", date);
				if (exceptionFlag != 0) {
					if (exceptionFlag == 1) {
						event.put("Exception", "ServerSideException");

					} else {
						event.put("Exception", "ClientSideException");

					}
				}

				if (result != null) {
					event.put("InvocationStatus", result.get("InvokeStat"));
				}

				event.put("TargetAppId", this.appId);
				event.put("ServiceId", this.serviceId);
				event.put("MethodId", this.methodId);

				// These literal keys equal the values of the matching RpcConst constants, so
				// changing a constant's value would leave these entries empty.
				event.put("HttpStatus", invoke.get("HttpStatus"));
				event.put("EndPointAddr", invoke.get("EndPointAddr"));
				event.put("InvocationId", rpcInvokeId);
				event.put("MethodCommunicationComponent", invoke.get("MethodCommunicationComponent"));
				event.put("BalancePolicy", invoke.get("BalancePolicy"));

				event.put("CallerAppId", PlatformContextInternal.getAppIdIfExist());

				// Instance comes from the APP_INST config item, "UNKNOW" when not set.
				event.put("Instance", PlatformContext.getConfigItem("APP_INST", "UNKNOW"));
				event.put("EventType", "StubInvoke");
				// The TreeMap keeps the event keys in sorted order before mapping to JSON and
				// rendering.
				JSONValue jsonValue = JSONMapper.toJSON(event);
				String s = jsonValue.render(false);
				httpAuditLogger.debug(s);

			} catch (Throwable exx) {
				logger.error("logger stub event error", exx);
			}

		}

	}

}
