/*
 * Subclass of Status that adds no members, so each instance carries only the inherited bounded
 * event list.
 */
package com.branevan.sdk.monitor.app;

import com.branevan.sdk.monitor.comm.Status;

import java.io.Serializable;

public class AppDefinationMintorUnit extends Status implements Serializable{

	private static final long serialVersionUID = 1L;
}
