/*
 * Mutable bean that pairs a processor id and an instance id with two Grp ranges, a validation
 * string and two flags. It holds no logic beyond its getters and setters.
 */
package com.branevan.sdk.dbivk.util;

public class ClusterInstanceSyncInfo{

	public ClusterInstanceSyncInfo(){
		
	}
	String processorId;
	Grp lockGrp;
	Grp assignGrp;
	String instanceId;
	/**
	 * Kept as a String, not a boolean; the class places no rule on its values.
	 */
	String isValidate;
	/**
	 * Both flags start false and change only through their setters.
	 */
	boolean isNewCreated = false; 
	boolean isDirty = false;
	public String getProcessorId() {
		return processorId;
	}
	public void setProcessorId(String processorId) {
		this.processorId = processorId;
	}
	public Grp getLockGrp() {
		return lockGrp;
	}
	public void setLockGrp(Grp lockGrp) {
		this.lockGrp = lockGrp;
	}
	public Grp getAssignGrp() {
		return assignGrp;
	}
	public void setAssignGrp(Grp assignGrp) {
		this.assignGrp = assignGrp;
	}
	public String getInstanceId() {
		return instanceId;
	}
	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}
	public String getIsValidate() {
		return isValidate;
	}
	public void setIsValidate(String isValidate) {
		this.isValidate = isValidate;
	}
	public boolean isNewCreated() {
		return isNewCreated;
	}
	public void setNewCreated(boolean isNewCreated) {
		this.isNewCreated = isNewCreated;
	}
	public boolean isDirty() {
		return isDirty;
	}
	public void setDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}
	
	
}
