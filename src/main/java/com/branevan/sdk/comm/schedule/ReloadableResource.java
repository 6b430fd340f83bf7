/*
 * Subclasses supply loadResource, a name and policy tweaks. getResource loads the value lazily
 * with double-checked locking, and the scheduler's calls to run reload it and swap in the new
 * value. getSchedulePolicy hands the scheduler fresh defaults adjusted by the subclass.
 */
package com.branevan.sdk.comm.schedule;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A value loaded on first use and reloaded on schedule; a failed reload keeps the old value.
 */
public abstract class ReloadableResource<T> implements SchduleTask {

	/**
	 * Volatile so that a thread seeing it non-null also sees the fully built AtomicReference; it
	 * is assigned only under the lock.
	 */
	private volatile AtomicReference<T> reference;

	protected abstract T loadResource();

	protected abstract String getResourceName();

	protected abstract void configSchedulePolicy(SchedulePolicy schedulePolicy);

	public T getResource() {
		if (reference == null) {
			synchronized (this) {
				if (reference == null) {
					reference = new AtomicReference<T>(loadResource());
				}
			}
		}
		return reference.get();
	}

	/**
	 * Null until the first successful load.
	 */
	public AtomicReference<T> getAtomicReference() {
		return reference;
	}

	@Override
	public void run() {
		// Loads outside the lock so getResource callers are not held up by a slow load; if loading
		// throws, the lock is never taken and the old value stays.
		T value = loadResource();
		synchronized (this) {
			if (reference == null) {
				reference = new AtomicReference<T>(value);
			} else {
				reference.set(value);
			}
		}
	}

	@Override
	public String getTaskName() {
		return getResourceName();
	}

	@Override
	public SchedulePolicy getSchedulePolicy() {
		SchedulePolicy policy = new SchedulePolicy();
		// Starts from the defaults, so a subclass sets only what it changes.
		configSchedulePolicy(policy);
		return policy;
	}
}
