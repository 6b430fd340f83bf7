/*
 * Serializable record of one audited event: which app and user acted, when, the event type, the
 * business object's id, its state before and after the event, and a free-text message. The before
 * and after states are stored as the result of Util.serCopy, not as the caller's reference.
 */
package com.branevan.sdk.audit;

import com.branevan.sdk.comm.util.Util;

import java.io.Serializable;
import java.util.Date;

public class AuditItem implements Serializable {

	/**
	 * Fixed at 1, so streams written earlier still deserialize after compatible field changes;
	 * changing it makes old serialized items unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String appId;

	private String umUserId;

	private Date auditTime;

	private String eventType;

	private String eventBoId;
	
	private String eventBoType;
	
	private Object beforeEventBo;

	private Object afterEventBo;
	
	private String message;

	public String getAppId() {
		return appId;
	}

	public void setAppId(final String appId) {
		this.appId = appId;
	}

	public String getUmUserId() {
		return umUserId;
	}

	public void setUmUserId(final String umUserId) {
		this.umUserId = umUserId;
	}

	public Date getAuditTime() {
		return auditTime;
	}

	public void setAuditTime(final Date auditTime) {
		this.auditTime = auditTime;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(final String eventType) {
		this.eventType = eventType;
	}

	public String getEventBoId() {
		return eventBoId;
	}

	public void setEventBoId(final String eventBoId) {
		this.eventBoId = eventBoId;
	}

	public Object getBeforeEventBo() {
		return beforeEventBo;
	}

	/**
	 * Only a non-null argument goes through Util.serCopy, so clearing the field with null never
	 * calls it.
	 */
	public void setBeforeEventBo(final Object beforeEventBo) {
		if(beforeEventBo != null){
			this.beforeEventBo = Util.serCopy(beforeEventBo);
		}else{
			this.beforeEventBo = null;
		}
	}

	public Object getAfterEventBo() {
		return afterEventBo;
	}

	/**
	 * Same rule as the before-state setter: null is stored directly and anything else as the
	 * result of Util.serCopy.
	 */
	public void setAfterEventBo(final Object afterEventBo) {
		if(afterEventBo != null){
			this.afterEventBo = Util.serCopy(afterEventBo);
		}else{
			this.afterEventBo = null;
		}
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}
	
}
