/*
 * Constants for the RPC layer: string keys for entries of the invoke and result maps that a remote
 * call passes around, the status values held in those maps, one configuration property name and a
 * buffer size.
 */
package com.branevan.sdk.rpc.java;

public interface RpcConst {
    public final static String MaxConnectionsPerAddress = "com.sinolife.rpc.maxConnectionsPerAddress";

    /**
     * 1024 * 8, i.e. 8192 bytes.
     */
    public final static int BUFFER_SIZE = 1024 * 8;

    /**
     * The stub puts MethodId, CallerAppId, TargetAppId, ServiceId, RpcInvokeId and the signature
     * key into the invoke map before communication; the signature is added only when the caller's
     * app definition is available.
     */
    public final static String MethodId = "MethodId";
    public final static String CallerAppSecuritySignature = "CallerAppSecuritySignature";
    public final static String CallerAppId = "CallerAppId";
    public final static String TargetAppId = "TargetAppId";
    public final static String ServiceId = "ServiceId";
    public final static String BalancePolicy = "BalancePolicy";
    public final static String RpcInvokeId = "RpcInvokeId";

    /**
     * After communication the stub reads these keys back from the invoke map for its failure log
     * and audit event.
     */
    public final static String EndPointAddr = "EndPointAddr";
    public final static String AppEndPoint = "AppEndPoint";
    public final static String MethodCommunicationComponent = "MethodCommunicationComponent";
    public final static String HttpStatus = "HttpStatus";

    public final static String InvokeBytes = "InvokeBytes";
    public final static String TotalBytes = "TotalBytes";

    public final static String ArgArray = "ArgArray";

    public final static String TestEndPointFlag = "_TestEndPointFlag_";

    /**
     * ReturnValue, InvokeStat and FialMsg are read from the result map; any InvokeStat other than
     * InvokeSucess, null included, counts as a server-side failure.
     */
    public final static String ReturnValue = "ReturnValue";
    public final static String InvokeStat = "InvokeStat";
    public final static String InvokeSucess = "InvokeSucess";
    public final static String InvokeFail = "InvokeFail";
    public final static String InvokeAuthStat = "InvokeAuthStat";
    public final static String InvokeAuthSucess = "InvokeAuthSucess";
    public final static String InvokeAuthFail = "InvokeAuthFail";
    public final static String FialMsg = "FialMsg";

    public final static String INVOKE_RESULT = "_INVOKE_RESULT_";

    public final static String INVOKE = "_INVOKE_";
}
