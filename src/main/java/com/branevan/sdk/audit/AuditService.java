package com.branevan.sdk.audit;

/**
 * auditLog returns without using auditItem, so nothing is stored or written here.
 */
public class AuditService {

	/**
	 * 记录日志
	 * @param auditItem
	 */
	public void auditLog(AuditItem auditItem){
		 //doNothing.
	}
}
