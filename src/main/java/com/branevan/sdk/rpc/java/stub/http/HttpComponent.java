/*
 * Sends one RPC call, a serialized HashMap of call data, as an HTTP POST through a Jetty client
 * and records each attempt and its outcome in the platform's RPC monitor. communication picks the
 * target from the route policy and either hands an AppEndpoint to roundRonbinInvoke or passes a
 * fixed URL straight to invoke. The balancing methods make up to three attempts with pauses
 * between them and report failing endpoints, while invoke builds the exchange, waits for it and
 * turns every non-success state into a RuntimeException. The invoke map is shared mutable state:
 * routing and invoke write EndPointAddr, BalancePolicy, MethodCommunicationComponent and
 * HttpStatus into it, and the reply reaches rpcInvocationResult through the exchange.
 * testConnection, the two download methods and upload are standalone POST helpers that each use a
 * fixed, named client.
 */
package com.branevan.sdk.rpc.java.stub.http;

import com.branevan.sdk.comm.store.XFile;
import com.branevan.sdk.comm.store.XFilePath;
import com.branevan.sdk.comm.util.JavaUtil;
import org.eclipse.jetty.client.ContentExchange;
import org.eclipse.jetty.client.HttpExchange;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.rpc.java.stub.http.endpoint.AppEndpoint;
import com.branevan.sdk.rpc.java.stub.http.endpoint.EndPoint;
import com.branevan.sdk.rpc.java.stub.http.exchange.FileSupportDownloadExchange;
import com.branevan.sdk.rpc.java.stub.http.exchange.FileSupportExchange;
import com.branevan.sdk.rpc.java.stub.http.exchange.FileSupportInvokeInputStream;
import com.branevan.sdk.rpc.java.stub.http.policy.RetaryPolicy;
import com.branevan.sdk.rpc.java.stub.http.policy.RoutePolicy;
import com.branevan.sdk.rpc.java.stub.http.policy.RpcPolicy;
import com.branevan.sdk.rpc.java.util.JavaHttpRpcUtil;
import com.branevan.sdk.rpc.java.util.RpcDataPackage;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-instance fields; all per-call state travels in the maps and arguments passed to
 * each method.
 */
public class HttpComponent {
	private static final Logger logger = LoggerFactory.getLogger(HttpComponent.class.getName());

	/**
	 * Chooses the destination from policy.getMethodRoutePolicy() and blocks until the call ends;
	 * on return rpcInvocationResult holds whatever the exchange wrote. There are three routes.
	 * UserAssignDestination makes a single attempt at the URL the caller stored under
	 * EndPointAddr. The two UserAssignEndPoint policies use the AppEndpoint the caller stored
	 * under AppEndPoint. Every other policy looks up the registry's AppEndpoint for TargetAppId.
	 * When no target exists, the monitor gets both a request and a failure under
	 * NO_ACTIVE_END_POINT, with time 0 and code 2, before the RuntimeException is thrown, so those
	 * two counters stay paired.
	 */
	public void communication(HashMap invoke, HashMap rpcInvocationResult,RpcPolicy policy) {
		if(policy.getMethodRoutePolicy()==RoutePolicy.UserAssignDestination){
			//如果用户自己直接指定了路由地址
			invoke.put("BalancePolicy", "UserAssignDestination");
			// EndPointAddr must hold a String here; invoke later writes the same URL back under
			// that key.
			String url= (String)invoke.get("EndPointAddr");
			if(url==null){
				PlatformContextInternal.getMonitorContext().
				getRpcMonitorUnit().getCurrentRpcMonitorData().addStubRpcRequest("NO_ACTIVE_END_POINT", 
						(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"));
		
				PlatformContextInternal.getMonitorContext().getRpcMonitorUnit().getCurrentRpcMonitorData().
				addStubFailResponse("NO_ACTIVE_END_POINT", 
						(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"),
						0L, 2);
				throw new RuntimeException("UserAssignDestination RpcPolicy But No Custom EndPointAddr");
			}
			// This route has no retry: a single failure of invoke, checked or unchecked, comes
			// back wrapped in a RuntimeException that carries the cause's message.
			try{
				invoke(invoke,rpcInvocationResult,url,policy);
			}catch(java.lang.Throwable e){
				throw new RuntimeException(e.getMessage(),e);
			}
		}else if(policy.getMethodRoutePolicy()==RoutePolicy.UserAssignEndPointRotation||policy.getMethodRoutePolicy()==RoutePolicy.UserAssignEndPointUserHash){
			//用户设定了endpoint地址的轮训或者hash路由
			AppEndpoint endPoint=(AppEndpoint) invoke.remove("AppEndPoint");
			// The AppEndPoint entry was removed from the map just above, so it is absent when
			// invoke serializes the map. A missing entry produces the same paired monitor records
			// as a missing URL, plus a warning.
			if(endPoint==null){
				PlatformContextInternal.getMonitorContext().
				getRpcMonitorUnit().getCurrentRpcMonitorData().addStubRpcRequest("NO_ACTIVE_END_POINT", 
						(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"));
		
				PlatformContextInternal.getMonitorContext().getRpcMonitorUnit().getCurrentRpcMonitorData().
				addStubFailResponse("NO_ACTIVE_END_POINT", 
						(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"),
						0L, 2);
				logger.warn(new StringBuilder("CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:").
						append(invoke.get("ServiceId"))
						.append(" MethodId:").append(invoke.get("MethodId")).append(" Has No AppEndPoint.").toString());
				throw new RuntimeException("RoutePolicy Is UserAssignEndPoint ,But Found No  AppEndPoint");
			}
			
			// Both arms set the same BalancePolicy label and go through roundRonbinInvoke, so
			// UserAssignEndPointUserHash and UserAssignEndPointRotation take the same path, and
			// userHashInvoke is not reached from this method.
			if(policy.getMethodRoutePolicy()==RoutePolicy.UserAssignEndPointUserHash){
				invoke.put("BalancePolicy", "UserAssignEndPointRotation");
				this.roundRonbinInvoke(endPoint, invoke, rpcInvocationResult, policy);
			}else{
				invoke.put("BalancePolicy", "UserAssignEndPointRotation");
				this.roundRonbinInvoke(endPoint, invoke, rpcInvocationResult, policy);
			}
			
			
		}else{
			//请求路由策略
			AppEndpoint endPoint=PlatformContextInternal.getRpcContextImpl().getHttpEndPointRegistry().getAppEndPoint((String)invoke.get("TargetAppId"));
			// A null from the registry ends the call; the warning and the exception carry the same
			// CallerAppId, TargetAppId, ServiceId and MethodId text.
			if(endPoint==null){
				//endpoint已经为空
				PlatformContextInternal.getMonitorContext().
				getRpcMonitorUnit().getCurrentRpcMonitorData().addStubRpcRequest("NO_ACTIVE_END_POINT", 
						(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"));
		
				PlatformContextInternal.getMonitorContext().getRpcMonitorUnit().getCurrentRpcMonitorData().
				addStubFailResponse("NO_ACTIVE_END_POINT", 
						(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"),
						0L, 2);
				logger.warn(new StringBuilder("CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:").
						append(invoke.get("ServiceId"))
						.append(" MethodId:").append(invoke.get("MethodId")).append(" Has No End Point.").toString());
				throw new RuntimeException(new StringBuilder("CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:").
						append(invoke.get("ServiceId"))
						.append(" MethodId:").append(invoke.get("MethodId")).append(" Has No End Point.").toString());
			}
			
			// As in the branch above, UserHash and every remaining policy both select endpoints
			// through roundRonbinInvoke under the label RoundRonbin.
			if(policy.getMethodRoutePolicy()==RoutePolicy.UserHash){
				invoke.put("BalancePolicy", "RoundRonbin");
				this.roundRonbinInvoke(endPoint, invoke, rpcInvocationResult, policy);
			}else{
				invoke.put("BalancePolicy", "RoundRonbin");
				this.roundRonbinInvoke(endPoint, invoke, rpcInvocationResult, policy);
			}
		}
	}
	
	/**
	 * Retry loop for one call keyed by hashCode: endPoint.hash picks an EndPoint from the code
	 * plus ServiceId and MethodId, and the method makes at most three attempts, picking again
	 * before each one. When every attempt fails, the order is: attempt 1, log, sleep 3000 ms,
	 * attempt 2, log, sleep 5000 ms, attempt 3, throw. Such a call therefore waits about 8 s on
	 * top of its own request times. A success at any attempt returns normally, with the result
	 * already in rpcInvocationResult.
	 */
	void userHashInvoke (AppEndpoint endPoint,int hashCode,HashMap invoke, HashMap rpcInvocationResult,RpcPolicy policy) {
		EndPoint ep = null;
		// If hash throws, nothing has been sent, so the call is recorded under NO_ACTIVE_END_POINT
		// and the original exception is rethrown unwrapped.
		try{
		 ep=endPoint.hash(hashCode,(String)invoke.get("ServiceId"),(String)invoke.get("MethodId"));
		}catch(RuntimeException e){
			PlatformContextInternal.getMonitorContext().
			getRpcMonitorUnit().getCurrentRpcMonitorData().addStubRpcRequest("NO_ACTIVE_END_POINT", 
					(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"));
	
			PlatformContextInternal.getMonitorContext().getRpcMonitorUnit().getCurrentRpcMonitorData().
			addStubFailResponse("NO_ACTIVE_END_POINT", 
					(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"),
					0L, 2);
			throw e;
		}
		
		try{
			invoke(invoke,rpcInvocationResult,ep.getUrl(),policy);
			// Reached only when invoke returned, so the chosen endpoint's failure state is cleared
			// after each success.
			ep.clearFail();
		}catch(Throwable e){
			// Every failure is reported to ep.fail(). Only when that returns true is the endpoint
			// also reported to the AppEndpoint for this service and method, which can change what
			// the next pick returns.
			if(ep.fail()){
				endPoint.fail(ep,(String)invoke.get("ServiceId"),(String)invoke.get("MethodId"));
			}
			// With NotRetrayable the first failure is final: the endpoint bookkeeping above still
			// happens, but there is no log line, no sleep and no second attempt.
			if(RetaryPolicy.NotRetrayable.equals(policy.getMethodRetaryPolicy())){
				throw new RuntimeException(e.getMessage(), e);
			}
			logger.error(new StringBuilder("CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:")
					.append(invoke.get("ServiceId"))
					.append(" MethodId:").append(invoke.get("MethodId"))
					.append(" EndPointAddr[").append(ep.getUrl()).append("]  MethodCommunicationComponent[").append(policy.getMethodCommunicationComponent()).append("] BalancePolicy[").append(invoke.get("BalancePolicy")).append("] Fial.  Will Retary  After 5ms ")
					.append(".\r\n").append(e.getMessage()).toString(),e);
			
			// The pause blocks the calling thread, and the next pick only happens after it.
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				// a cancelled call stops retrying and keeps its interrupt
				Thread.currentThread().interrupt();
				throw new RuntimeException(e.getMessage(), e);
			}
			// Picking again after the failure report lets the AppEndpoint steer the retry
			// elsewhere. A throw here is recorded as NO_ACTIVE_END_POINT and ends the call without
			// a further attempt.
			try{
				ep=endPoint.hash(hashCode,(String)invoke.get("ServiceId"),(String)invoke.get("MethodId"));
			}catch(RuntimeException re){
				PlatformContextInternal.getMonitorContext().
				getRpcMonitorUnit().getCurrentRpcMonitorData().addStubRpcRequest("NO_ACTIVE_END_POINT", 
						(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"));
		
				PlatformContextInternal.getMonitorContext().getRpcMonitorUnit().getCurrentRpcMonitorData().
				addStubFailResponse("NO_ACTIVE_END_POINT", 
						(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"),
						0L, 2);
				throw re;
			}
			// Second attempt; its failure gets the same endpoint bookkeeping, a log line and the
			// longer pause below.
			try{
				invoke(invoke,rpcInvocationResult,ep.getUrl(),policy);
				ep.clearFail();
			}catch(Throwable e2){
				if(ep.fail()){
					endPoint.fail(ep,(String)invoke.get("ServiceId"),(String)invoke.get("MethodId"));
				}
				logger.error(new StringBuilder("CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:")
						.append(invoke.get("ServiceId"))
						.append(" MethodId:").append(invoke.get("MethodId"))
						.append(" EndPointAddr[").append(ep.getUrl()).append("]  MethodCommunicationComponent[").append(policy.getMethodCommunicationComponent()).append("]  BalancePolicy[").append(invoke.get("BalancePolicy")).append("] Fial.  Will Retary  After 10ms ")
						.append(".\r\n").append(e2.getMessage()).toString(),e2);
				
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					// a cancelled call stops retrying and keeps its interrupt
					Thread.currentThread().interrupt();
					throw new RuntimeException(e2.getMessage(), e2);
				}
				
				// Third pick, handled like the earlier ones.
				try{
					ep=endPoint.hash(hashCode,(String)invoke.get("ServiceId"),(String)invoke.get("MethodId"));
				}catch(RuntimeException re){
					PlatformContextInternal.getMonitorContext().
					getRpcMonitorUnit().getCurrentRpcMonitorData().addStubRpcRequest("NO_ACTIVE_END_POINT", 
							(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"));
			
					PlatformContextInternal.getMonitorContext().getRpcMonitorUnit().getCurrentRpcMonitorData().
					addStubFailResponse("NO_ACTIVE_END_POINT", 
							(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"),
							0L, 2);
					throw re;
				}
				// Last attempt: whatever it throws ends the call wrapped in a RuntimeException,
				// and the causes of the earlier attempts appear only in the logs.
				try{
					invoke(invoke,rpcInvocationResult,ep.getUrl(),policy);
					ep.clearFail();
				}catch(Throwable e3){
					if(ep.fail()){
						endPoint.fail(ep,(String)invoke.get("ServiceId"),(String)invoke.get("MethodId"));
					}
					throw new RuntimeException(e3.getMessage(), e3);
				}
				
			}
		}
	}
	

	
	/**
	 * Same three-attempt schedule as userHashInvoke, but endPoint.next chooses each EndPoint for
	 * ServiceId and MethodId instead of a hash; every route of communication except
	 * UserAssignDestination ends here. Example with a failing first endpoint and a working second:
	 * attempt 1 fails, ep.fail() is called, the error is logged and the thread sleeps 3000 ms.
	 * next then returns another endpoint, attempt 2 succeeds, and clearFail resets that endpoint.
	 */
	void roundRonbinInvoke (AppEndpoint endPoint,HashMap invoke, HashMap rpcInvocationResult,RpcPolicy policy) {
		EndPoint ep = null;
		// A throw from next means no endpoint was chosen; it is counted like the other no-endpoint
		// cases and passed on as is.
		try{
			ep=endPoint.next((String)invoke.get("ServiceId"),(String)invoke.get("MethodId"));
		}catch(RuntimeException re){
			PlatformContextInternal.getMonitorContext().
			getRpcMonitorUnit().getCurrentRpcMonitorData().addStubRpcRequest("NO_ACTIVE_END_POINT", 
					(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"));
	
			PlatformContextInternal.getMonitorContext().getRpcMonitorUnit().getCurrentRpcMonitorData().
			addStubFailResponse("NO_ACTIVE_END_POINT", 
					(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"),
					0L, 2);
			throw re;
		}
		// ep.getUrl() becomes the POST target, and invoke also writes it into the map as
		// EndPointAddr.
		try{
			invoke(invoke,rpcInvocationResult,ep.getUrl(),policy);
			ep.clearFail();
		}catch(Throwable e){
			// Failure bookkeeping comes before the retry check, so even a NotRetrayable call
			// reports the endpoint.
			if(ep.fail()){
				endPoint.fail(ep,(String)invoke.get("ServiceId"),(String)invoke.get("MethodId"));
			}
			if(RetaryPolicy.NotRetrayable.equals(policy.getMethodRetaryPolicy())){
				throw new RuntimeException(e.getMessage(), e);
			}
			logger.error(new StringBuilder("CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:")
					.append(invoke.get("ServiceId"))
					.append(" MethodId:").append(invoke.get("MethodId"))
					.append(" EndPointAddr[").append(ep.getUrl()).append("]  MethodCommunicationComponent[").append(policy.getMethodCommunicationComponent()).append("] BalancePolicy[").append(invoke.get("BalancePolicy")).append("]  Fial.  Will Retary  After 5ms ")
					.append(".\r\n").append(e.getMessage()).toString(),e);
			
			// First backoff, 3000 ms, before the second pick.
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				// a cancelled call stops retrying and keeps its interrupt
				Thread.currentThread().interrupt();
				throw new RuntimeException(e.getMessage(), e);
			}
			// next is called again rather than reusing ep, so a rotation can move to another
			// endpoint.
			try{
				ep=endPoint.next((String)invoke.get("ServiceId"),(String)invoke.get("MethodId"));
			}catch(RuntimeException re){
				PlatformContextInternal.getMonitorContext().
				getRpcMonitorUnit().getCurrentRpcMonitorData().addStubRpcRequest("NO_ACTIVE_END_POINT", 
						(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"));
		
				PlatformContextInternal.getMonitorContext().getRpcMonitorUnit().getCurrentRpcMonitorData().
				addStubFailResponse("NO_ACTIVE_END_POINT", 
						(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"),
						0L, 2);
				throw re;
			}
			try{
				invoke(invoke,rpcInvocationResult,ep.getUrl(),policy);
				ep.clearFail();
			}catch(Throwable e2){
				if(ep.fail()){
					endPoint.fail(ep,(String)invoke.get("ServiceId"),(String)invoke.get("MethodId"));
				}
				logger.error(new StringBuilder("CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:")
						.append(invoke.get("ServiceId"))
						.append(" MethodId:").append(invoke.get("MethodId"))
						.append(" EndPointAddr[").append(ep.getUrl()).append("]  MethodCommunicationComponent[").append(policy.getMethodCommunicationComponent()).append("] BalancePolicy[").append(invoke.get("BalancePolicy")).append("]  Fial.  Will Retary  After 10ms ")
						.append(".\r\n").append(e2.getMessage()).toString(),e2);
				
				// Second backoff, 5000 ms, before the final pick.
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					// a cancelled call stops retrying and keeps its interrupt
					Thread.currentThread().interrupt();
					throw new RuntimeException(e2.getMessage(), e2);
				}
				
				try{
					ep=endPoint.next((String)invoke.get("ServiceId"),(String)invoke.get("MethodId"));
				}catch(RuntimeException re){
					PlatformContextInternal.getMonitorContext().
					getRpcMonitorUnit().getCurrentRpcMonitorData().addStubRpcRequest("NO_ACTIVE_END_POINT", 
							(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"));
			
					PlatformContextInternal.getMonitorContext().getRpcMonitorUnit().getCurrentRpcMonitorData().
					addStubFailResponse("NO_ACTIVE_END_POINT", 
							(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"),
							0L, 2);
					throw re;
				}
				// Final attempt; a failure here is rethrown wrapped, so a caller never sees more
				// than three attempts.
				try{
					invoke(invoke,rpcInvocationResult,ep.getUrl(),policy);
					ep.clearFail();
				}catch(Throwable e3){
					if(ep.fail()){
						endPoint.fail(ep,(String)invoke.get("ServiceId"),(String)invoke.get("MethodId"));
					}
					throw new RuntimeException(e3.getMessage(), e3);
				}
				
			}
		}
	}
	
	/**
	 * Performs one HTTP attempt against url and throws unless it gets a completed exchange with
	 * status 200 and, when files are returned, all of them received. It serializes the invoke map
	 * with JavaHttpRpcUtil.serRpcDataPackage, sends it through the client named by the policy's
	 * MethodCommunicationComponent and waits for the exchange, which fills rpcInvocationResult
	 * itself. Each attempt adds one request record, then at most one failure or success record.
	 * Throwable is declared so the balancing methods can catch any failure and decide about a
	 * retry.
	 */
	void invoke(HashMap invoke, HashMap rpcInvocationResult,String url,RpcPolicy policy) throws java.lang.Throwable {
		//统计远程调用链明细
		PlatformContextInternal.getMonitorContext().
		getRpcMonitorUnit().getCurrentRpcMonitorData().addStubRpcRequest(url,(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"));
		
		// Start time for the success duration; failure records always pass 0 instead.
		long startTime=System.currentTimeMillis();
		// Each branch below that records its own failure sets this flag to true. The outer catch
		// then adds a record only for failures from serialization, sending, waiting or anything
		// else not already counted.
		boolean apmAlreadyCountException=false;
		
		// inject end point address
		invoke.put("EndPointAddr", url);
		// inject head communication component id
		invoke.put("MethodCommunicationComponent", policy.getMethodCommunicationComponent());

		// Declared outside the try so the finally block can close it on every path.
		FileSupportInvokeInputStream hasFileParamtersInvokeInputStream = null;
		try {
			// Both map entries above are written before serialization, so the endpoint address and
			// the component id travel with the call.
			RpcDataPackage reqPkq = JavaHttpRpcUtil.serRpcDataPackage(invoke);
			// The exchange gets rpcInvocationResult so it can place the reply there; invoke itself
			// never reads the response body on success.
			FileSupportExchange exchange = new FileSupportExchange(true);
			exchange.rpcInvocationResult = rpcInvocationResult;// 放到结果集，后续使用
			exchange.setMethod("POST");
			exchange.setURL(url);
			exchange.setRequestHeader("X_RPC", "JAVA");
			// A non-null getXfiles() means the call has file parameters. In that case the body is
			// read from a FileSupportInvokeInputStream built on the package, and the InvokeBytes
			// and TotalBytes headers carry that stream's invoke-object byte count and total byte
			// count. Otherwise the body is the package's data bytes and HasFileParamter is N.
			if (reqPkq.getXfiles() != null) {
				exchange.setRequestHeader("HasFileParamter", "Y");
				hasFileParamtersInvokeInputStream = new FileSupportInvokeInputStream(reqPkq);
				exchange.setRequestHeader("InvokeBytes", hasFileParamtersInvokeInputStream.getInvokeObjectByteCount() + "");
				exchange.setRequestHeader("TotalBytes", hasFileParamtersInvokeInputStream.getAllStreamByteCount() + "");
				exchange.setRequestContentSource(hasFileParamtersInvokeInputStream);
			} else {
				exchange.setRequestHeader("HasFileParamter", "N");
				exchange.setRequestContentSource(new ByteArrayInputStream(reqPkq.getData()));
			}

			// send only queues the exchange; waitForDone then blocks this thread until the
			// exchange reaches a final state.
			CommunicationHttpClient.getHttpClient(policy.getMethodCommunicationComponent()).send(exchange);
			int exchangeState = exchange.waitForDone();
			// Only STATUS_COMPLETED continues. An excepted, expired or any other state is
			// recorded, logged and thrown; the monitor code is 3 for excepted and unknown states
			// and 1 for expired.
			if (exchangeState == HttpExchange.STATUS_COMPLETED) {
			} else if (exchangeState == HttpExchange.STATUS_EXCEPTED) {
				apmAlreadyCountException=true;
				// On failure HttpStatus is stored as text of the form state(STATUS_EXCEPTED), but
				// after completion it holds an Integer, so readers of the map must handle both
				// types.
				invoke.put("HttpStatus", exchangeState + "(STATUS_EXCEPTED)");
				// Every failure path calls clearUpAfterFail on the exchange before recording and
				// throwing.
				exchange.clearUpAfterFail();
				PlatformContextInternal.getMonitorContext().
				getRpcMonitorUnit().getCurrentRpcMonitorData().addStubFailResponse(url,(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"),0L, 3);
				logger.error(new StringBuilder("CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:")
						.append(invoke.get("ServiceId"))
						.append(" MethodId:").append(invoke.get("MethodId")).append("  MethodCommunicationComponent[").append(policy.getMethodCommunicationComponent()).append("] InvokeId[")
						.append(invoke.get("RpcInvokeId"))
						.append("] EndpointAddr[").append(url).append("]  BalancePolicy[").append(invoke.get("BalancePolicy")).append("] Fial.  HttpStatus[").append(exchangeState).append("(STATUS_EXCEPTED)")
						.append("] .\r\n").toString());
				throw new RuntimeException(new StringBuilder("CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:")
						.append(invoke.get("ServiceId"))
						.append(" MethodId:").append(invoke.get("MethodId")).append("  MethodCommunicationComponent[").append(policy.getMethodCommunicationComponent()).append("] InvokeId[")
						.append(invoke.get("RpcInvokeId"))
						.append("] EndpointAddr[").append(url).append("]  BalancePolicy[").append(invoke.get("BalancePolicy")).append("] Fial.  HttpStatus[").append(exchangeState).append("(STATUS_EXCEPTED)")
						.append("] .\r\n").toString());
			} else if (exchangeState == HttpExchange.STATUS_EXPIRED) {
				// Expired is the only state recorded with code 1 rather than 3.
				apmAlreadyCountException=true;
				invoke.put("HttpStatus", exchangeState + "(STATUS_EXPIRED)");
				exchange.clearUpAfterFail();
				PlatformContextInternal.getMonitorContext().
				getRpcMonitorUnit().getCurrentRpcMonitorData().addStubFailResponse(url,(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"),
						0L, 1);
				logger.error(new StringBuilder("CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:")
						.append(invoke.get("ServiceId")).append(" MethodId:").append(invoke.get("MethodId")).append("  MethodCommunicationComponent[").append(policy.getMethodCommunicationComponent()).append("] InvokeId[")
						.append(invoke.get("RpcInvokeId"))
						.append("] EndpointAddr[").append(url).append("]  BalancePolicy[").append(invoke.get("BalancePolicy")).append("] Fial.  HttpStatus[").append(exchangeState).append("(STATUS_EXPIRED)")
						.append("] .\r\n").toString());
				throw new RuntimeException(new StringBuilder("CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:")
						.append(invoke.get("ServiceId"))
						.append(" MethodId:").append(invoke.get("MethodId")).append("  MethodCommunicationComponent[").append(policy.getMethodCommunicationComponent()).append("] InvokeId[")
						.append(invoke.get("RpcInvokeId"))
						.append("] EndpointAddr[").append(url).append("]  BalancePolicy[").append(invoke.get("BalancePolicy")).append("] Fial.  HttpStatus[").append(exchangeState).append("(STATUS_EXPIRED)")
						.append("] .\r\n").toString());
			} else {
				apmAlreadyCountException=true;
				invoke.put("HttpStatus", exchangeState + "(UnknowState)");
				exchange.clearUpAfterFail();
				PlatformContextInternal.getMonitorContext().
				getRpcMonitorUnit().getCurrentRpcMonitorData().addStubFailResponse(url,(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"),
						0L, 3);
				logger.error(new StringBuilder("CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:")
						.append(invoke.get("ServiceId")).append(" MethodId:").append(invoke.get("MethodId")).append("  MethodCommunicationComponent[").append(policy.getMethodCommunicationComponent()).append("] InvokeId[")
						.append(invoke.get("RpcInvokeId"))
						.append("] EndpointAddr[").append(url).append("]  BalancePolicy[").append(invoke.get("BalancePolicy")).append("] Fial.  HttpStatus[").append(exchangeState).append("(UnknowState)")
						.append("] .\r\n").toString());
				throw new RuntimeException(new StringBuilder("CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:")
						.append(invoke.get("ServiceId"))
						.append(" MethodId:").append(invoke.get("MethodId")).append("  MethodCommunicationComponent[").append(policy.getMethodCommunicationComponent()).append("] InvokeId[")
						.append(invoke.get("RpcInvokeId"))
						.append("] EndpointAddr[").append(url).append("]  BalancePolicy[").append(invoke.get("BalancePolicy")).append("] Fial.  HttpStatus[").append(exchangeState).append("(UnknowState)")
						.append("] .\r\n").toString());
			}

			// Reached only with STATUS_COMPLETED; from here on the entry holds the Integer state.
			invoke.put("HttpStatus", exchangeState);
			// A completed exchange can still carry a non-200 status. Its body, if readable, goes
			// into the log and the exception message, and a null body becomes an empty string.
			if (exchange.getResponseStatus() != 200) {
				apmAlreadyCountException=true;
				// s stays null if reading the body throws, and StringBuilder then appends the text
				// null at the end of the message.
				String s = null;
				try {
					s = exchange.getResponseContent();
					if (s == null) {
						s = "";
					}
				} catch (Throwable e) {
					logger.error(new StringBuilder("CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:")
							.append(invoke.get("ServiceId"))
							.append(" MethodId:").append(invoke.get("MethodId"))
							.append(" MethodCommunicationComponent[").append(policy.getMethodCommunicationComponent()).append("] InvokeId[")
							.append(invoke.get("RpcInvokeId")).append("] EndpointAddr[").append(url).append("]  BalancePolicy[")
							.append(invoke.get("BalancePolicy")).append("] Fial.  getResponseContent Error ")
							.append(".").toString());
				}
				exchange.clearUpAfterFail();
				PlatformContextInternal.getMonitorContext().
				getRpcMonitorUnit().getCurrentRpcMonitorData().addStubFailResponse(url,(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"),
						0L, 3);
				logger.error(new StringBuilder("CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:")
						.append(invoke.get("ServiceId")).append(" MethodId:").append(invoke.get("MethodId"))
						.append("  MethodCommunicationComponent[").append(policy.getMethodCommunicationComponent()).append("] InvokeId[")
						.append(invoke.get("RpcInvokeId"))
						.append("] EndpointAddr[").append(url).append("]  BalancePolicy[").append(invoke.get("BalancePolicy")).append("] Fial.  Response Status[").append(exchange.getResponseStatus()).append("] ")
						.append(".\r\n").append(s).toString());
				throw new RuntimeException(new StringBuilder("CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:")
						.append(invoke.get("ServiceId")).append(" MethodId:").append(invoke.get("MethodId"))
						.append("  MethodCommunicationComponent[").append(policy.getMethodCommunicationComponent()).append("] InvokeId[")
						.append(invoke.get("RpcInvokeId"))
						.append("] EndpointAddr[").append(url).append("]  BalancePolicy[").append(invoke.get("BalancePolicy")).append("] Fial.  Response Status[").append(exchange.getResponseStatus()).append("] ")
						.append(".\r\n").append(s).toString());
			}

			// Y means this invoke has file returns
			if ("Y".equals(exchange.getResponseFields().getStringField("HasFileReturn"))) {
				// not all returned files were received
				if (!exchange.isAllFileDownload()) {
					// Counted as a failure even though the HTTP status was 200, because the
					// response announced returned files and not all of them arrived.
					PlatformContextInternal.getMonitorContext().
					getRpcMonitorUnit().getCurrentRpcMonitorData().addStubFailResponse(url,(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"),
							0L, 3);
					apmAlreadyCountException=true;
					exchange.clearUpAfterFail();
					logger.error(new StringBuilder("CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:")
							.append(invoke.get("ServiceId")).append(" MethodId:").append(invoke.get("MethodId"))
							.append(" MethodCommunicationComponent[").append(policy.getMethodCommunicationComponent()).append("] InvokeId[")
							.append(invoke.get("RpcInvokeId"))
							.append("] EndpointAddr[").append(url).append("]  BalancePolicy[").append(invoke.get("BalancePolicy")).append("] Fial.  Return File Not All Reviced ")
							.append(".").toString());

					throw new RuntimeException(new StringBuilder("CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:")
							.append(invoke.get("ServiceId")).append(" MethodId:").append(invoke.get("MethodId"))
							.append(" MethodCommunicationComponent[").append(policy.getMethodCommunicationComponent()).append("] InvokeId[")
							.append(invoke.get("RpcInvokeId"))
							.append("] EndpointAddr[").append(url).append("]  BalancePolicy[").append(invoke.get("BalancePolicy")).append("] Fial.  Return File Not All Reviced ")
							.append(".").toString());
				}
			}
			// A success is recorded only when the exchange put InvokeSucess under InvokeStat. Any
			// other value returns normally with neither a success nor a failure record. Duration
			// is wall-clock milliseconds since startTime: a call started at 1000 and finished at
			// 1250 records 250.
			if ("InvokeSucess".equals(rpcInvocationResult.get("InvokeStat"))) {
				PlatformContextInternal.getMonitorContext().
				getRpcMonitorUnit().getCurrentRpcMonitorData().addStubRpcSucessResponse(url,(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"),
						System.currentTimeMillis()-startTime);
			}
		} catch (java.lang.Throwable e) {
			// Failures thrown by the branches above skip this record because they set the flag
			// first.
			if (!apmAlreadyCountException) {
				PlatformContextInternal.getMonitorContext().
				getRpcMonitorUnit().getCurrentRpcMonitorData().addStubFailResponse(url,(String)invoke.get("TargetAppId"),(String)invoke.get("ServiceId"), (String)invoke.get("MethodId"),
						0L, 3);
			}
			// Rethrows the original Throwable unchanged, so the balancing methods see the real
			// cause.
			throw e;
		} finally {
			// Closed after success and failure alike; there is nothing to close when the call had
			// no file parameters.
			if (hasFileParamtersInvokeInputStream != null) {
				hasFileParamtersInvokeInputStream.close();
			}
		}
	}

	/**
	 * Serializes the invoke map with JavaUtil.toBytes rather than the RPC package format and sends
	 * it as one attempt through the Default client, with no monitor records. The HashMap decoded
	 * from the response body is then merged into rpcInvocationResult. Any failure, including the
	 * RuntimeExceptions thrown inside the try, surfaces as a RuntimeException whose message ends
	 * in IOException and whose cause holds the real error.
	 */
	public void testConnection( HashMap invoke, HashMap rpcInvocationResult, String url) {
		try {
			ContentExchange exchange = new ContentExchange(true);
			exchange.setMethod("POST");
			exchange.setURL(url);
			exchange.setRequestHeader("X_RPC", "JAVA");
			exchange.setRequestContentSource(new ByteArrayInputStream(JavaUtil.toBytes(invoke)));
			// Always uses the client named Default, whatever policy the call would normally use.
			CommunicationHttpClient.getHttpClient("Default").send(exchange);

			int exchangeState = exchange.waitForDone();
			// Only a completed exchange goes on; each other state throws here, and the catch below
			// wraps that exception again.
			if (exchangeState == HttpExchange.STATUS_COMPLETED) {
			} else if (exchangeState == HttpExchange.STATUS_EXCEPTED) {
				throw new RuntimeException(
						new StringBuilder("Service CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:").append(invoke.get("ServiceId")).append(" MethodId:")
								.append(invoke.get("MethodId")).append(" ").append(url).append(" Status Exception").toString());
			} else if (exchangeState == HttpExchange.STATUS_EXPIRED) {
				throw new RuntimeException(
						new StringBuilder("Service CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:").append(invoke.get("ServiceId")).append(" MethodId:")
								.append(invoke.get("MethodId")).append(" ").append(url).append(" Status Expried").toString());
			} else {
				throw new RuntimeException(
						new StringBuilder("Service CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:").append(invoke.get("ServiceId")).append(" MethodId:")
								.append(invoke.get("MethodId")).append(" ").append(url).append(" Unknow State").toString());
			}
			if (exchange.getResponseStatus() != 200) {
				String s = null;
				try {
					s = exchange.getResponseContent();
					if (s == null) {
						s = "";
					}
				} catch (Throwable e) {
					logger.error("", e);
				}

				throw new RuntimeException(new StringBuilder("Service CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:").append(invoke.get("ServiceId"))
						.append(" MethodId:")
						.append(invoke.get("MethodId")).append(" ").append(url).append(" Response Status[")
						.append(exchange.getResponseStatus()).append("]\r\n").append(s).toString());
			}

			// The response must deserialize to a HashMap or the cast fails and is reported through
			// the catch below. Keys already in rpcInvocationResult with the same names are
			// replaced.
			HashMap result = (HashMap) JavaUtil.fromBytes(exchange.getResponseContentBytes());
			rpcInvocationResult.putAll(result);
		} catch (Throwable e) {
			throw new RuntimeException(new StringBuilder("Service CallerAppId:").append(PlatformContextInternal.getAppIdIfExist()).append(" TargetAppId:").append((String)invoke.get("TargetAppId")).append(" ServiceId:").append(invoke.get("ServiceId")).append(" MethodId:").append(invoke.get("MethodId")).append(" ")
					.append(url).append(" IOException").toString(), e);
		}
	}

	/**
	 * Streams the body of a POST to url into a new local file and returns that file. The exchange
	 * writes into bout as data arrives; a completed 200 response returns the file, and anything
	 * else throws IOException and deletes the partial file. The finally block flushes and closes
	 * bout on every path, so the file is closed before the caller receives it. securityHeaders
	 * must be non-null, and each of its entries becomes a request header.
	 */
	public XFile download(String url, Map<String, String> securityHeaders) throws IOException {
		// A new formatter for each call, since SimpleDateFormat keeps mutable state between calls.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss");

		XFilePath path = new XFilePath();
		// The name is rpcD_, the local time as yyyyMMdd_HHmmss, an underscore and a random UUID,
		// so two downloads in the same second still get distinct names.
		path.setFileName(new StringBuilder("rpcD_").append(fmt.format(new Date())).append("_").append(UUID.randomUUID().toString()).toString());
		XFile file = new XFile(path);
		// The file is created when this stream opens, before any request is sent, which is why the
		// failure paths must delete it.
		BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(file));
		// Set only just before the successful return; the finally block deletes the file whenever
		// it is still false, including when send or waitForDone throw.
		boolean isSucess = false;
		try {

			// FileSupportDownloadExchange is given bout as the destination for the response body.
			ContentExchange exchange = new FileSupportDownloadExchange(true, bout);
			exchange.setMethod("POST");
			exchange.setURL(url);

			for (String h : securityHeaders.keySet()) {
				exchange.setRequestHeader(h, securityHeaders.get(h));
			}

			// Send failures and interruptions while waiting are wrapped in IOException, so callers
			// handle a single checked type.
			try {
				CommunicationHttpClient.getHttpClient("FileDefault").send(exchange);
			} catch (Exception e1) {
				throw new IOException(e1);
			}

			int exchangeState;
			try {
				exchangeState = exchange.waitForDone();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			// Only a completed exchange with status 200 counts as success. Other statuses and the
			// excepted, expired and unknown states all end in IOException with the status in the
			// message.
			if (exchangeState == HttpExchange.STATUS_COMPLETED) {
				if (exchange.getResponseStatus() == 200) {
					isSucess = true;
					return file;
				} else {

					String s = null;
					try {
						s = exchange.getResponseContent();
						if (s == null) {
							s = "";
						}
					} catch (Throwable e) {
						logger.error("", e);
					}
					logger.error(new StringBuilder("Download URL=").append(url).append(" Error HttpStatus=")
							.append(exchange.getResponseStatus()).append(" MethodCommunicationComponent=")
							.append("FileDefault").append(" ").append("\r\n").append(s).toString());
					throw new IOException(new StringBuilder("Download URL=").append(url).append(" Error HttpStatus=")
							.append(exchange.getResponseStatus()).append(" MethodCommunicationComponent=")
							.append("FileDefault").append(" ").append("\r\n").append(s).toString());
				}
			} else if (exchangeState == HttpExchange.STATUS_EXCEPTED) {
				// For excepted, expired and unknown states, the message holds whatever response
				// status the exchange has, and no body is read.
				logger.error(
						new StringBuilder("Download URL=").append(url).append(" Error HttpStatus=").append(
								exchange.getResponseStatus()).append("(STATUS_EXCEPTED) MethodCommunicationComponent=")
								.append("FileDefault").append(" ").append("\r\n").toString());
				throw new IOException(
						new StringBuilder("Download URL=").append(url).append(" Error HttpStatus=").append(
								exchange.getResponseStatus()).append("(STATUS_EXCEPTED) MethodCommunicationComponent=")
								.append("FileDefault").append(" ").append("\r\n").toString());
			} else if (exchangeState == HttpExchange.STATUS_EXPIRED) {
				logger.error(
						new StringBuilder("Download URL=").append(url).append(" Error HttpStatus=").append(
								exchange.getResponseStatus()).append("(STATUS_EXPIRED) MethodCommunicationComponent=")
								.append("FileDefault").append(" ").append("\r\n").toString());
				throw new IOException(
						new StringBuilder("Download URL=").append(url).append(" Error HttpStatus=").append(
								exchange.getResponseStatus()).append("(STATUS_EXPIRED) MethodCommunicationComponent=")
								.append("FileDefault").append(" ").append("\r\n").toString());
			} else {
				logger.error(
						new StringBuilder("Download URL=").append(url).append(" Error HttpStatus=").append(
								exchange.getResponseStatus()).append("(Unknow State) MethodCommunicationComponent=")
								.append("FileDefault").append(" ").append("\r\n").toString());
				throw new IOException(
						new StringBuilder("Download URL=").append(url).append(" Error HttpStatus=").append(
								exchange.getResponseStatus()).append("(Unknow State) MethodCommunicationComponent=")
								.append("FileDefault").append(" ").append("\r\n").toString());
			}
		} finally {
			// Flush and close are guarded separately, so an error in one is only logged and does
			// not stop the other or the deletion below.
			try {
				if (bout != null) {
					bout.flush();
				}
			} catch (Throwable e) {
				logger.error("", e);
			}

			try {
				if (bout != null) {
					bout.close();
				}
			} catch (Throwable e) {
				logger.error("", e);
			}

			// A delete error is only logged, so the original exception still reaches the caller.
			if (!isSucess) {
				if (file.exists()) {
					try {
						file.delete();
					} catch (Throwable e) {
						logger.error("", e);
					}

				}
			}
		}

	}

	/**
	 * Works like the file download but writes into the caller's stream, and os is never closed
	 * here. An os that is already a BufferedOutputStream is used directly; any other stream is
	 * wrapped. The buffer is flushed only after a completed 200 response, so on success every byte
	 * has reached os before the method returns.
	 */
	public void download(String url, OutputStream os, Map<String, String> securityHeaders) throws IOException {
		BufferedOutputStream bout = null;
		if (os instanceof BufferedOutputStream) {
			bout = (BufferedOutputStream) os;
		} else {
			bout = new BufferedOutputStream(os);
		}

		ContentExchange exchange = new FileSupportDownloadExchange(true, bout);
		exchange.setMethod("POST");
		exchange.setURL(url);

		for (String h : securityHeaders.keySet()) {
			exchange.setRequestHeader(h, securityHeaders.get(h));
		}

		// A send failure is logged with its cause and rethrown as an IOException with the same
		// text.
		try {
			CommunicationHttpClient.getHttpClient("FileDefault").send(exchange);
		} catch (Exception e1) {
			logger.error(new StringBuilder("Download URL=").append(url).append(" Error HttpStatus=").append(exchange.getResponseStatus()).append(" MethodCommunicationComponent=").append("FileDefault").append(" ")
					.append("\r\n").toString(),
					e1);
			throw new IOException(new StringBuilder("Download URL=").append(url).append(" Error HttpStatus=").append(exchange.getResponseStatus()).append(" MethodCommunicationComponent=").append("FileDefault").append(" ")
					.append("\r\n").toString(),
					e1);
		}
		int exchangeState;
		try {
			exchangeState = exchange.waitForDone();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		// Same outcome rule as the file download: only a completed exchange with status 200
		// returns normally.
		if (exchangeState == HttpExchange.STATUS_COMPLETED) {
			if (exchange.getResponseStatus() == 200) {
				bout.flush();
				return;
			}
			// For a completed non-200 response the body text is read for the log and the message;
			// if reading it fails, the error is logged and s stays null.
			String s = null;
			try {
				s = exchange.getResponseContent();
				if (s == null) {
					s = "";
				}
			} catch (Throwable e) {
				logger.error(new StringBuilder("getResponseContent Error ").append(".").append("Download URL=").append(url).append(" Error HttpStatus=").append(exchange.getResponseStatus()).append(" MethodCommunicationComponent=").append("FileDefault")
						.append(" ").append("\r\n").toString(),
						e);
			}
			logger.error(new StringBuilder("Download URL=").append(url).append(" Error HttpStatus=").append(exchange.getResponseStatus()).append(" MethodCommunicationComponent=").append("FileDefault").append(" ")
					.append("\r\n").append(s).toString());
			throw new IOException(new StringBuilder("Download URL=").append(url).append(" Error HttpStatus=").append(exchange.getResponseStatus()).append(" MethodCommunicationComponent=").append("FileDefault").append(" ")
					.append("\r\n").append(s).toString());

		} else if (exchangeState == HttpExchange.STATUS_EXCEPTED) {
			logger.error(new StringBuilder("Download URL=").append(url).append(" Error HttpStatus=").append(exchange.getResponseStatus()).append("(STATUS_EXCEPTED) MethodCommunicationComponent=").append("FileDefault")
					.append(" ").append("\r\n").toString());
			throw new IOException(new StringBuilder("Download URL=").append(url).append(" Error HttpStatus=").append(exchange.getResponseStatus()).append("(STATUS_EXCEPTED) MethodCommunicationComponent=").append("FileDefault")
					.append(" ").append("\r\n").toString());
		} else if (exchangeState == HttpExchange.STATUS_EXPIRED) {
			logger.error(new StringBuilder("Download URL=").append(url).append(" Error HttpStatus=").append(exchange.getResponseStatus()).append("(STATUS_EXPIRED) MethodCommunicationComponent=").append("FileDefault")
					.append(" ").append("\r\n").toString());
			throw new IOException(new StringBuilder("Download URL=").append(url).append(" Error HttpStatus=").append(exchange.getResponseStatus()).append("(STATUS_EXPIRED) MethodCommunicationComponent=").append("FileDefault")
					.append(" ").append("\r\n").toString());
		} else {
			logger.error(new StringBuilder("Download URL=").append(url).append(" Error HttpStatus=").append(exchange.getResponseStatus()).append("(Unknow State) MethodCommunicationComponent=").append("FileDefault").append(" ")
					.append("\r\n").toString());
			throw new IOException(new StringBuilder("Download URL=").append(url).append(" Error HttpStatus=").append(exchange.getResponseStatus()).append("(Unknow State) MethodCommunicationComponent=").append("FileDefault")
					.append(" ").append("\r\n").toString());
		}

	}

	/**
	 * POSTs the bytes read from in to url through the FileDefault client and returns the response
	 * body as a String on status 200. in becomes the request body and is not closed here. Any
	 * other status or exchange state produces a logged IOException, and securityHeaders must be
	 * non-null.
	 */
	public String upload(String url, InputStream in, Map<String, String> securityHeaders) throws IOException {

		ContentExchange exchange = new ContentExchange(true);
		exchange.setMethod("POST");
		exchange.setURL(url);
		for (String h : securityHeaders.keySet()) {
			exchange.setRequestHeader(h, securityHeaders.get(h));
		}
		exchange.setRequestContentSource(in);
		try {
			CommunicationHttpClient.getHttpClient("FileDefault").send(exchange);
		} catch (Exception e1) {
			throw new IOException(e1);
		}

		int exchangeState;
		try {
			exchangeState = exchange.waitForDone();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		if (exchangeState == HttpExchange.STATUS_COMPLETED) {
			if (exchange.getResponseStatus() == 200) {
				// The body is returned as read; a null is not replaced here, unlike in the error
				// branch below.
				return exchange.getResponseContent();
			}
			String s = null;
			try {
				s = exchange.getResponseContent();
				if (s == null) {
					s = "";
				}
			} catch (Throwable e) {
				logger.error(new StringBuilder("getResponseContent Error").append(".").append("Upload URL=").append(url).append(" Error HttpStatus=").append(exchange.getResponseStatus()).append(" MethodCommunicationComponent=").append("FileDefault")
						.append(" ")
						.append("\r\n").toString(),
						e);
			}
			logger.error(new StringBuilder("Upload URL=").append(url).append(" Error HttpStatus=").append(exchange.getResponseStatus()).append(" MethodCommunicationComponent=").append("FileDefault").append(" ").append("\r\n")
					.append(s)
					.toString());
			throw new IOException(new StringBuilder("Upload URL=").append(url).append(" Error HttpStatus=").append(exchange.getResponseStatus()).append(" MethodCommunicationComponent=").append("FileDefault").append(" ").append("\r\n")
					.append(s)
					.toString());

		} else if (exchangeState == HttpExchange.STATUS_EXCEPTED) {
			logger.error(new StringBuilder("Upload URL=").append(url).append(" Error HttpStatus=").append(exchange.getResponseStatus()).append("(STATUS_EXCEPTED) MethodCommunicationComponent=").append("FileDefault")
					.append(" ").append("\r\n").toString());
			throw new IOException(new StringBuilder("Upload URL=").append(url).append(" Error HttpStatus=").append(exchange.getResponseStatus()).append("(STATUS_EXCEPTED) MethodCommunicationComponent=").append("FileDefault")
					.append(" ").append("\r\n").toString());
		} else if (exchangeState == HttpExchange.STATUS_EXPIRED) {
			logger.error(new StringBuilder("Upload URL=").append(url).append(" Error HttpStatus=").append(exchange.getResponseStatus()).append("(STATUS_EXPIRED) MethodCommunicationComponent=").append("FileDefault").append(" ")
					.append("\r\n").toString());
			throw new IOException(new StringBuilder("Upload URL=").append(url).append(" Error HttpStatus=").append(exchange.getResponseStatus()).append("(STATUS_EXPIRED) MethodCommunicationComponent=").append("FileDefault")
					.append(" ").append("\r\n").toString());
		} else {
			logger.error(new StringBuilder("Upload URL=").append(url).append(" Error HttpStatus=").append(exchange.getResponseStatus()).append("(Unknow State) MethodCommunicationComponent=").append("FileDefault").append(" ")
					.append("\r\n").toString());
			throw new IOException(new StringBuilder("Upload URL=").append(url).append(" Error HttpStatus=").append(exchange.getResponseStatus()).append("(Unknow State) MethodCommunicationComponent=").append("FileDefault")
					.append(" ").append("\r\n").toString());
		}

	}

}
