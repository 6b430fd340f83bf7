/*
 * Bean for an inclusive range of group numbers whose text form also serves as its identity.
 */
package com.branevan.sdk.dbivk.util;

/**
 * Inclusive range of groups, from..to; -1/-1 means none. toString() is the range itself, since
 * ranges are compared by it.
 */
public class Grp {
	private int from;
	private int to;

	public int getFrom() {
		return from;
	}
	public void setFrom(int from) {
		this.from = from;
	}
	public int getTo() {
		return to;
	}
	public void setTo(int to) {
		this.to = to;
	}

	@Override
	public String toString() {
		// A single group 3 prints "3-3", and the empty range -1/-1 prints "-1--1".
		return from + "-" + to;
	}
}
