package com.branevan.stubs;

import com.branevan.sdk.comm.store.XFile;
import com.branevan.sdk.rpc.java.stub.RemoteMethod;
import com.branevan.sdk.rpc.java.stub.RemoteService;
import com.branevan.sdk.rpc.java.stub.http.policy.RetaryPolicy;

/**
 * The Java RPC service the demo app (DemoServices) exports and calls on itself.
 */
@RemoteService(appId = "demo", serviceId = "demo.service")
public interface DemoService {
	@RemoteMethod(retaryPolicy = RetaryPolicy.Retrayable)
	String echo(String text);

	/** A new file with the content of the one sent. */
	XFile copy(XFile file);
}
