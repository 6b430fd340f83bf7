/*
 * Serves one remote procedure call over HTTP. It reads a serialized call map from the request
 * body, passing it through a class filter, and finds the published method by service and method
 * id. It then checks that the target app defines the service and, when permission is on, checks
 * the caller's signature and access. Next it invokes the method by reflection and writes back a
 * serialized result map whose byte length goes in the InvokeBytes header. Every handled call also
 * updates the RPC monitor counters and writes one JSON audit event.
 */
package com.branevan.sdk.rpc.java.skeleton;

import com.sdicons.json.mapper.JSONMapper;
import com.sdicons.json.model.JSONValue;
import com.branevan.sdk.comm.util.JavaUtil;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.AppService;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.rpc.java.util.DesRpcDataPackage;
import com.branevan.sdk.rpc.java.util.JavaHttpRpcUtil;
import com.branevan.sdk.rpc.java.util.RpcDataPackage;
import com.branevan.sdk.rpc.java.util.RpcFileUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 此类负责远程调用接口调用执行， 接收序列化的参数，反序列化，执行调用，将结果序列化
 */
public class JavaRpcSkeleton {
	/**
	 * Named by category rather than by class; the finally block of invoke writes one JSON audit
	 * line per call to it at debug level.
	 */
	private static final Logger httpSkeletonAuditLogger = LoggerFactory
			.getLogger("platform.rpc.http.skeleton.audit");
	private static final Logger logger = LoggerFactory
			.getLogger(JavaRpcSkeleton.class.getName());

	/**
	 * A posted call is read only with the classes calls carry (RpcContextImpl.isArgumentClass);
	 * any other class is refused before an object of it is made.
	 */
	private static final ObjectInputFilter invokeFilter = info -> info.serialClass() == null ? ObjectInputFilter.Status.UNDECIDED
			: PlatformContextInternal.getRpcContextImpl().isArgumentClass(info.serialClass()) ? ObjectInputFilter.Status.ALLOWED
			: ObjectInputFilter.Status.REJECTED;

	/**
	 * Every reply, success or failure, is a serialized map with InvokeStat set to InvokeSucess or
	 * InvokeFail, plus ReturnValue or FialMsg; only the file-return path streams through
	 * RpcFileUtil instead of writing the InvokeBytes header here.
	 */
	public static void invoke(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// Shared by all branches below; the audit event in the finally block reads its InvokeStat
		// entry.
		HashMap<String, Object> result = new HashMap<String, Object>();
		HashMap invokeData = null;
		// Only the file-parameter path assigns this; later upload and cleanup use it only when the
		// BufferedInputStream key is present, which only that path adds.
		DesRpcDataPackage desRpcDataPackage = null;
		try {
			// With this header set, the body starts with exactly InvokeBytes bytes of serialized
			// call data; the rest of the stream is left unread for the uploaded file content.
			if ("Y".equals(request.getHeader("HasFileParamter"))) {
				BufferedInputStream bufferedIn = null;
				// A missing or non-numeric header throws NumberFormatException, and a negative
				// size throws NegativeArraySizeException below; both land in the catch that
				// replies with an error.
				long invokeBufSize = Long.parseLong(request.getHeader(
						"InvokeBytes"));
				byte[] invokeBuf = new byte[(int) invokeBufSize];
				// This wrapper may already have buffered file bytes past the call data, so the
				// same object, not the raw request stream, must be handed on for the upload.
				bufferedIn = new BufferedInputStream(request.getInputStream());
				int alreadyRead = 0;
				int remainRead = invokeBuf.length;
				int readCount;
				// A read may return fewer bytes than asked, so the loop repeats until the declared
				// length is filled; for a size of 1000, reads of 600 then 400 end it, and a size
				// of 0 skips the loop entirely.
				while (remainRead > 0) {
					readCount = bufferedIn.read(invokeBuf, alreadyRead, remainRead);
					// End of stream before the declared length means the call data is truncated;
					// the error reply names the server taken from the request context.
					if (readCount == -1) {
						JavaHttpRpcUtil
								.throwException(
										new Exception("Server("
												+ PlatformContext
														.getHttpRequestContext(Util
																.getServerIp(request),
																String.class)
												+ ") Data Error"), response,
										result);
						return;
					}
					alreadyRead += readCount;
					remainRead -= readCount;
				}
				desRpcDataPackage = JavaHttpRpcUtil
						.desRpcDataPackage(invokeBuf, invokeFilter);
				invokeData = desRpcDataPackage.getData();
				// Stored under a Class key so it cannot clash with the String-keyed call fields;
				// its presence later marks the call as carrying files.
				invokeData.put(BufferedInputStream.class, bufferedIn);
			} else {
				// The whole body is one serialized object; a body that is not a HashMap fails the
				// cast and is answered by the catch below.
				invokeData = (HashMap) JavaUtil.fromBytes(request
						.getInputStream(), invokeFilter);
			}
		} catch (Throwable e) {
			// Returning here guarantees invokeData is non-null for everything after this block.
			JavaHttpRpcUtil.throwException(e, response, result);
			return;
		}
		// A probe call: it is answered with success at once, with no lookup, monitoring or audit
		// event.
		if (invokeData.get("_TestEndPointFlag_") != null) {
			result.put("InvokeStat", "InvokeSucess");
			OutputStream os = response.getOutputStream();
			byte[] data = JavaUtil.toBytes(result);
			response.addHeader("InvokeBytes", "" + data.length);
			os.write(data);
			os.flush();
			return;
		}

		// Counted as a request before lookup; each outcome below then adds a matching success or
		// fail record with its elapsed time.
		PlatformContextInternal
				.getMonitorContext()
				.getRpcMonitorUnit()
				.getCurrentRpcMonitorData()
				.addSkeletonRpcRequest(
						(String) PlatformContext
								.getHttpRequestContext("CLIENT_IP"),
						(String) invokeData.get("CallerAppId"),
						(String) invokeData.get("ServiceId"),
						(String) invokeData.get("MethodId"));
		// Start point for the durations given to the monitor and for the audit Cost.
		long startTime = System.currentTimeMillis();
		// Set by each failure branch and turned into the audit Exception label in the finally
		// block; 0 means no failure.
		int exceptionCode=0;
		try {
			try {
				// The lookup key is ServiceId, a dot and MethodId, all lower-cased, so matching
				// ignores case; ServiceId "com.x.Order" and MethodId "getById" give
				// "com.x.order.getbyid".
				ServiceMethodSkeleton skeleton = PlatformContextInternal
						.getRpcContextImpl().getPublishedSkeleton(
								(String.valueOf((String) invokeData.get("ServiceId"))+"."+invokeData.get("MethodId")).toLowerCase());

				// Unknown method: it is recorded as code 1 and answered with InvokeFail without
				// reaching the permission checks.
				if (skeleton == null) {
					PlatformContextInternal
							.getMonitorContext()
							.getRpcMonitorUnit()
							.getCurrentRpcMonitorData()
							.addSkeletonFailResponse(
									(String) PlatformContext
											.getHttpRequestContext("CLIENT_IP"),
									(String) invokeData.get("CallerAppId"),
									(String) invokeData.get("ServiceId"),
									(String) invokeData.get("MethodId"),
									System.currentTimeMillis() - startTime);
					exceptionCode=1;
					logger.error("RPC[Skeleton] Invoke Exception InvokeId="
							+ invokeData.get("RpcInvokeId") + " CallerAppId:"
							+ invokeData.get("CallerAppId") + " TargetAppId:"
							+ invokeData.get("TargetAppId") + " ServiceId:"
							+ invokeData.get("ServiceId") + " MethodId:"
							+ invokeData.get("MethodId") + " CallerIp="
							+ Util.getClientIp(request) + " not exist");
					result.put("InvokeStat", "InvokeFail");
					result.put(
							"FialMsg",
							Util.print(new Exception(" CallerAppId:"
									+ invokeData.get("CallerAppId")
									+ " TargetAppId:"
									+ invokeData.get("TargetAppId")
									+ " ServiceId:" + invokeData.get("ServiceId")
									+ " MethodId:" + invokeData.get("MethodId")
									+ " target method  not exist")));
					OutputStream os = response.getOutputStream();
					byte[] data = JavaUtil.toBytes(result);
					response.addHeader("InvokeBytes", "" + data.length);
					os.write(data);
					os.flush();
					return;
				}
				// A null ServiceId throws on the equals call below and ends in the outer catch as
				// code 3.
				String serviceId =(String) invokeData.get("ServiceId");
				// These two service ids skip the app-definition and permission checks and go
				// straight to invocation.
				if(!serviceId.equals("com.branevan.umintf.query")
						&&!serviceId.equals("com.branevan.login.bind")){
					AppService appService=PlatformContext.getAppDefination().getAppService(serviceId);
					// The target app must declare the service; otherwise the call fails with code
					// 6.
					if(appService==null){
						PlatformContextInternal
						.getMonitorContext()
						.getRpcMonitorUnit()
						.getCurrentRpcMonitorData()
						.addSkeletonFailResponse(
								(String) PlatformContext
										.getHttpRequestContext("CLIENT_IP"),
								(String) invokeData.get("CallerAppId"),
								(String) invokeData.get("ServiceId"),
								(String) invokeData.get("MethodId"),
								System.currentTimeMillis() - startTime);
						exceptionCode=6;
						logger.error("RPC[Skeleton] Invoke Exception InvokeId="
								+ invokeData.get("RpcInvokeId") + " CallerAppId:"
								+ invokeData.get("CallerAppId") + " TargetAppId:"
								+ invokeData.get("TargetAppId") + " ServiceId:"
								+ invokeData.get("ServiceId") + " MethodId:"
								+ invokeData.get("MethodId") + " CallerIp="
								+ Util.getClientIp(request) + "  Target App Not Defination This Service In UM");
						result.put("InvokeStat", "InvokeFail");
						result.put(
								"FialMsg",
								Util.print(new Exception(" CallerAppId:"
										+ invokeData.get("CallerAppId")
										+ " TargetAppId:"
										+ invokeData.get("TargetAppId")
										+ " ServiceId:" + invokeData.get("ServiceId")
										+ " MethodId:" + invokeData.get("MethodId")
										+ " Target App Not Defination This Service In UM")));					
						OutputStream os = response.getOutputStream();
						byte[] data = JavaUtil.toBytes(result);
						response.addHeader("InvokeBytes", "" + data.length);
						os.write(data);
						os.flush();
						return;
					}
					// The signature check runs first (code 4 on failure), then the access check
					// (code 5); both run only when the service enables permission.
					if(appService.isEnablePermmission()){
						boolean isAppSecuritySignatureRight=PlatformContext.getAppDefination().isAppSecuritySignatureRight((String) invokeData.get("CallerAppId"), (String) invokeData.get("CallerAppSecuritySignature"));
						if(!isAppSecuritySignatureRight){
							PlatformContextInternal
							.getMonitorContext()
							.getRpcMonitorUnit()
							.getCurrentRpcMonitorData()
							.addSkeletonFailResponse(
									(String) PlatformContext
											.getHttpRequestContext("CLIENT_IP"),
									(String) invokeData.get("CallerAppId"),
									(String) invokeData.get("ServiceId"),
									(String) invokeData.get("MethodId"),
									System.currentTimeMillis() - startTime);
							exceptionCode=4;
							logger.error("RPC[Skeleton] Invoke Exception InvokeId="
									+ invokeData.get("RpcInvokeId") + " CallerAppId:"
									+ invokeData.get("CallerAppId") + " TargetAppId:"
									+ invokeData.get("TargetAppId") + " ServiceId:"
									+ invokeData.get("ServiceId") + " MethodId:"
									+ invokeData.get("MethodId") + " CallerIp="
									+ Util.getClientIp(request) + " Caller App AppSecuritySignature Error");
							result.put("InvokeStat", "InvokeFail");
							result.put(
									"FialMsg",
									Util.print(new Exception(" CallerAppId:"
											+ invokeData.get("CallerAppId")
											+ " TargetAppId:"
											+ invokeData.get("TargetAppId")
											+ " ServiceId:" + invokeData.get("ServiceId")
											+ " MethodId:" + invokeData.get("MethodId")
											+ " Caller App  AppSecuritySignature Error")));
							OutputStream os = response.getOutputStream();
							byte[] data = JavaUtil.toBytes(result);
							response.addHeader("InvokeBytes", "" + data.length);
							os.write(data);
							os.flush();
							return;
						}
						boolean isAppHasServiceAccessPermission=PlatformContext.getAppDefination().isAppHasServiceAccessPermission((String) invokeData.get("CallerAppId"),serviceId);
						// Access is refused only when the caller lacks permission and is also not
						// this app itself, so calls from the app's own id always pass.
						if(!isAppHasServiceAccessPermission
								&&!PlatformContext.getAppDefination().getAppId().equals(invokeData.get("CallerAppId"))
								){
							PlatformContextInternal
							.getMonitorContext()
							.getRpcMonitorUnit()
							.getCurrentRpcMonitorData()
							.addSkeletonFailResponse(
									(String) PlatformContext
											.getHttpRequestContext("CLIENT_IP"),
									(String) invokeData.get("CallerAppId"),
									(String) invokeData.get("ServiceId"),
									(String) invokeData.get("MethodId"),
									System.currentTimeMillis() - startTime);
							exceptionCode=5;
							logger.error("RPC[Skeleton] Invoke Exception InvokeId="
									+ invokeData.get("RpcInvokeId") + " CallerAppId:"
									+ invokeData.get("CallerAppId") + " TargetAppId:"
									+ invokeData.get("TargetAppId") + " ServiceId:"
									+ invokeData.get("ServiceId") + " MethodId:"
									+ invokeData.get("MethodId") + " CallerIp="
									+ Util.getClientIp(request) + " Caller App Has No Service Acesses Permission");
							result.put("InvokeStat", "InvokeFail");
							result.put(
									"FialMsg",
									Util.print(new Exception(" CallerAppId:"
											+ invokeData.get("CallerAppId")
											+ " TargetAppId:"
											+ invokeData.get("TargetAppId")
											+ " ServiceId:" + invokeData.get("ServiceId")
											+ " MethodId:" + invokeData.get("MethodId")
											+ " Caller App Has No Service Acesses Permission")));
							OutputStream os = response.getOutputStream();
							byte[] data = JavaUtil.toBytes(result);
							response.addHeader("InvokeBytes", "" + data.length);
							os.write(data);
							os.flush();
							return;
						}
						
					}
				}			
				// Placed in the request context so the invoked method can read who called it.
				PlatformContext.putHttpRequestContext("CallerAppSecuritySignature",
						invokeData.get("CallerAppSecuritySignature"));
				PlatformContext.putHttpRequestContext("CallerAppId",
						invokeData.get("CallerAppId"));
				Method method = skeleton.getMethod();
				try {
					// Uploaded files are stored before the method runs so it can use them.
					if (invokeData.get(BufferedInputStream.class) != null) {
						RpcFileUtil.SkeletonUploadFile(desRpcDataPackage);
					}
					// Lets methods that are not public be invoked.
					method.setAccessible(true);
					// ArgArray supplies the parameters in order; an exception thrown by the target
					// arrives wrapped in InvocationTargetException and is handled by the catch
					// below as code 2.
					Object rtObject = method.invoke(skeleton.getTarget(),
							(Object[]) invokeData.get("ArgArray"));
					result.put("InvokeStat", "InvokeSucess");
					result.put("ReturnValue", rtObject);
					// Serialization splits file values out of the result; when there are any, they
					// are streamed with HasFileReturn set to Y, and the temporary return files are
					// cleared even if streaming fails.
					RpcDataPackage rtPkg = JavaHttpRpcUtil
							.serRpcDataPackage(result);
					if (rtPkg.getXfiles() != null) {
						response.setHeader("HasFileReturn", "Y");
						try {
							RpcFileUtil.SkeletonReturnFile(rtPkg,
									response.getOutputStream(), response);
						} finally {
							RpcFileUtil.clearUpReturnFile(rtPkg);
						}
					} else {
						// Plain reply: the whole serialized result is sent at once with its length
						// header.
						response.setHeader("HasFileReturn", "N");
						OutputStream os = response.getOutputStream();
						byte[] data = rtPkg.getData();
						response.addHeader("InvokeBytes", "" + data.length);
						os.write(data);
						os.flush();
					}
					// Success is recorded only after the reply has been written, so a failure
					// while writing is counted as a failure instead.
					PlatformContextInternal
							.getMonitorContext()
							.getRpcMonitorUnit()
							.getCurrentRpcMonitorData()
							.addSkeletonRpcSucessResponse(
									(String) PlatformContext
											.getHttpRequestContext("CLIENT_IP"),
									(String) invokeData.get("CallerAppId"),
									(String) invokeData.get("ServiceId"),
									(String) invokeData.get("MethodId"),
									System.currentTimeMillis() - startTime);
				
				
				} catch (Throwable e) {
					// Covers failures in upload, invocation, serialization and writing; uploaded
					// files from this call are removed before replying.
					PlatformContextInternal
							.getMonitorContext()
							.getRpcMonitorUnit()
							.getCurrentRpcMonitorData()
							.addSkeletonFailResponse(
									(String) PlatformContext
											.getHttpRequestContext("CLIENT_IP"),
									(String) invokeData.get("CallerAppId"),
									(String) invokeData.get("ServiceId"),
									(String) invokeData.get("MethodId"),
									System.currentTimeMillis() - startTime);
					exceptionCode=2;
					if (invokeData.get(BufferedInputStream.class) != null) {
						RpcFileUtil.SkeletonClearUploadFileOnException(desRpcDataPackage);
					}
					logger.error("RPC[Skeleton] Invoke Exception InvokeId="
							+ invokeData.get("RpcInvokeId") + " CallerAppId:"
							+ invokeData.get("CallerAppId") + " TargetAppId:"
							+ invokeData.get("TargetAppId") + " ServiceId:"
							+ invokeData.get("ServiceId") + " MethodId:"
							+ invokeData.get("MethodId") + " CallerIp="
							+ Util.getClientIp(request), e);
					result.put("InvokeStat", "InvokeFail");
					result.put("FialMsg", Util.print(e));
					OutputStream os = response.getOutputStream();
					byte[] data = JavaUtil.toBytes(result);
					response.addHeader("InvokeBytes", "" + data.length);
					os.write(data);
					os.flush();
				}

			} catch (Throwable e) {
				// Covers failures in lookup, the permission checks and the error replies above;
				// these are labelled as framework failures with code 3.
				PlatformContextInternal
						.getMonitorContext()
						.getRpcMonitorUnit()
						.getCurrentRpcMonitorData()
						.addSkeletonFailResponse(
								(String) PlatformContext
										.getHttpRequestContext("CLIENT_IP"),
								(String) invokeData.get("CallerAppId"),
								(String) invokeData.get("ServiceId"),
								(String) invokeData.get("MethodId"),
								System.currentTimeMillis() - startTime);
				exceptionCode=3;
				logger.error("RPC[Skeleton] Invoke Exception InvokeId="
						+ invokeData.get("RpcInvokeId") + " CallerAppId:"
						+ invokeData.get("CallerAppId") + " TargetAppId:"
						+ invokeData.get("TargetAppId") + " ServiceId:"
						+ invokeData.get("ServiceId") + " MethodId:"
						+ invokeData.get("MethodId") + " CallerIp="
						+ Util.getClientIp(request), e);
				result.put("InvokeStat", "InvokeFail");
				result.put("FialMsg", Util.print(e));
				OutputStream os = response.getOutputStream();
				byte[] data = JavaUtil.toBytes(result);
				response.addHeader("InvokeBytes", "" + data.length);
				os.write(data);
				os.flush();
			}finally {
				// Also runs after the early returns inside the try, so every parsed call gets one
				// audit event; the TreeMap keeps the JSON keys in sorted order.
				try {
					long cost = System.currentTimeMillis() - startTime;
					TreeMap<String, Object> event = new TreeMap<String, Object>();				
					event.put("Cost", cost);			
					// SimpleDateFormat holds mutable state, so a new instance per call avoids
					// sharing one across request threads.
					SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					event.put("EventTime", df.format(new Date(System.currentTimeMillis())));
					event.put("Instance",PlatformContext.getConfigItem("APP_INST", "UNKNOW"));
					event.put("EventType", "SkeletonInvoke");
					event.put("InvocationStatus", result.get("InvokeStat"));
					event.put("CallerAppId", invokeData.get("CallerAppId"));
					event.put("TargetAppId", invokeData.get("TargetAppId"));
					event.put("ServiceId", invokeData.get("ServiceId"));
					event.put("MethodId", invokeData.get("MethodId"));
					event.put("CallerIp", Util.getClientIp(request));
					event.put("InvocationId", invokeData.get("RpcInvokeId"));
					// Turns exceptionCode into the audit label; a successful call gets no
					// Exception entry.
					if(exceptionCode==1){
						event.put("Exception", "MethodNotFound");
					}else if(exceptionCode==2){
						event.put("Exception", "InvokeException");
					}else if(exceptionCode==3){
						event.put("Exception", "FrameworkException");
					}else if(exceptionCode==4){
						event.put("Exception", "AppSecuritySignatureException");
					}else if(exceptionCode==5){
						event.put("Exception", "AppNoServiceAccessPermissionException");
					}else if(exceptionCode==6){
						event.put("Exception", "AppNotDefinationService");
					}
					JSONValue jsonValue = JSONMapper.toJSON(event);
					String renderr = jsonValue.render(false);
					httpSkeletonAuditLogger.debug(renderr);
				} catch (Throwable e) {
					logger.error("log SkeletonAudit error", e);
				}
			}
		} catch (Throwable e) {
			// Last resort when writing an error reply itself fails; the same result map is passed
			// to throwException.
			JavaHttpRpcUtil.throwException(e, response, result);
		}
	}

}
