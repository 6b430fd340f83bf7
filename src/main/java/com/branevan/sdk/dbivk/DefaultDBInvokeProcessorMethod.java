/*
 * Binds a processor id and type to a bean and a reflected method; invoke passes an invoke row's id
 * to that method. Failures inside the method are unwrapped where possible, so callers see the
 * handler's own exception rather than InvocationTargetException.
 */
package com.branevan.sdk.dbivk;

import com.branevan.sdk.dbivk.spi.DBInvokeProcessorMethod;
import com.branevan.sdk.dbivk.spi.ProcessorType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a @DBInvokeMethod-annotated method, which takes the invoke id as its one String argument.
 */
public class DefaultDBInvokeProcessorMethod implements DBInvokeProcessorMethod {
	private String processorId;
	private ProcessorType processorType;
	/**
	 * The method name as text only; invoke calls targetMethod, not this.
	 */
	private String method;
	private Object target;
	/**
	 * Must be set, together with target, before invoke; a method needing other arguments throws
	 * IllegalArgumentException, which is not caught and passes straight through.
	 */
	private Method targetMethod;

	public void invoke(String dbInvokeInfoId) {
		try {
			targetMethod.invoke(target, dbInvokeInfoId);
		} catch (InvocationTargetException e) {
			// Rethrows the handler's own failure, so the executer records its message.
			Throwable t = e.getTargetException();
			if (t instanceof RuntimeException)
				throw (RuntimeException) t;
			if (t instanceof Error)
				throw (Error) t;
			// A checked exception from the handler is wrapped once, keeping the original as the
			// cause.
			throw new RuntimeException(t);
		} catch (IllegalAccessException e) {
			// Raised when the method is not accessible, such as a private method that was not made
			// accessible.
			throw new RuntimeException(e);
		}
	}

	public String getProcessorId() {
		return processorId;
	}

	public void setProcessorId(String processorId) {
		this.processorId = processorId;
	}

	public ProcessorType getProcessorType() {
		return processorType;
	}

	public void setProcessorType(ProcessorType processorType) {
		this.processorType = processorType;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	public void setTargetMethod(Method targetMethod) {
		this.targetMethod = targetMethod;
	}
}
