/*
 * Holds what was read from an incoming RPC request: the decoded data map and the list of attached
 * files.
 */
package com.branevan.sdk.rpc.java.util;

import com.branevan.sdk.comm.store.XFile;

import java.util.HashMap;
import java.util.List;

public class DesRpcDataPackage {	
	HashMap data;
	List<XFile> xfiles;
	
	public HashMap getData() {
		return data;
	}
	public void setData(HashMap data) {
		this.data = data;
	}
	public List<XFile> getXfiles() {
		return xfiles;
	}
	public void setXfiles(List<XFile> xfiles) {
		this.xfiles = xfiles;
	}
}
