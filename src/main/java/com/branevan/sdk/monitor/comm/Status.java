/*
 * Holds a bounded, thread-safe list of recent events; additions drop the oldest entries first, and
 * reads get a copy.
 */
package com.branevan.sdk.monitor.comm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Status implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private List<EventMessage> events = new ArrayList<EventMessage>();
	/**
	 * With the default of 25, the list grows to at most 26 entries, because trimming happens
	 * before the append.
	 */
	private int maxEventQueue = 25;
	
	public int getMaxEventQueue() {
		return maxEventQueue;
	}

	public void setMaxEventQueue(int maxEventQueue) {
		this.maxEventQueue = maxEventQueue;
	}

	public void addEvent(EventMessage item){
		synchronized (events) {
			// Removing from index 0 drops the oldest events; a lowered limit takes effect on the
			// next add.
			while(events.size()>maxEventQueue){
				events.remove(0);
			}
			events.add(item);
		}
	}
	
	public List<EventMessage> getEvents(){
		synchronized (events) {
			// Returning a copy lets callers iterate without holding the lock while new events are
			// added.
			List<EventMessage> ems = new ArrayList<EventMessage>();
			ems.addAll(events);
			return ems;
		}
	}
}
