/*
 * The package-private fields let classes in this package set data directly, while outside code can
 * only read data and replace the file list.
 */
package com.branevan.sdk.rpc.java.util;

import com.branevan.sdk.comm.store.XFile;

import java.util.List;

/**
 * A serialised invoke map plus the XFiles registered while writing it, whose bytes follow the
 * map on the wire.
 */
public class RpcDataPackage {
	byte[] data;
	List<XFile> xfiles;

	public byte[] getData() {
		return data;
	}
	public List<XFile> getXfiles() {
		return xfiles;
	}
	public void setXfiles(List<XFile> xfiles) {
		this.xfiles = xfiles;
	}
}
