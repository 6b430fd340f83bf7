/*
 * Plain serializable holder for one event's text, time and type string, filled field by field;
 * nothing checks the type value, and setEventTime keeps the caller's Date object itself, so
 * changing that Date later changes the stored time.
 */
package com.branevan.sdk.monitor.comm;

import java.io.Serializable;
import java.util.Date;

/**
 * One event recorded in a Status: its text, time and type ("INFO" or "ERROR").
 */
public class EventMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String eventMsg;
	private Date eventTime;
	private String eventType;

	public String getEventMsg() {
		return eventMsg;
	}

	public void setEventMsg(String eventMsg) {
		this.eventMsg = eventMsg;
	}

	public Date getEventTime() {
		return eventTime;
	}

	public void setEventTime(Date eventTime) {
		this.eventTime = eventTime;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
}
