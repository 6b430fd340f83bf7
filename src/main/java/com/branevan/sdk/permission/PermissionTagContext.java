/*
 * Keeps a stack of box flags in the per-request context, keyed by this class, so boxes nest within
 * one request. Entering pushes a fresh flag, leaving pops and reports it, and a true flag is
 * copied onto the enclosing box.
 */
package com.branevan.sdk.permission;

import com.branevan.sdk.platform.PlatformContext;

import java.util.Stack;

/**
 * Tracks nested resource boxes per HTTP request; a flag set in an inner box propagates to its parent.
 */
public class PermissionTagContext {

	public static void enterResourceBox() {
		
		Stack<ResourceBoxFlag> stack = (Stack<ResourceBoxFlag>)PlatformContext.getHttpRequestContext(PermissionTagContext.class);
		
		if(stack==null) {
			stack = new Stack<ResourceBoxFlag>();
			
			PlatformContext.putHttpRequestContext(PermissionTagContext.class,stack);
		}
		
		stack.push(new ResourceBoxFlag());
	}
	
	/**
	 * Must follow a matching enterResourceBox, since pop on an empty stack throws
	 * EmptyStackException. Example: outer and inner open, inner marked; leaving inner returns true
	 * and marks outer.
	 */
	public static boolean leaveResourceBox() {
		Stack<ResourceBoxFlag> stack = (Stack<ResourceBoxFlag>)PlatformContext.getHttpRequestContext(PermissionTagContext.class);
		
		if(stack==null) {
			stack = new Stack<ResourceBoxFlag>();
			
			PlatformContext.putHttpRequestContext(PermissionTagContext.class,stack);
		}
		
		ResourceBoxFlag flagObj = stack.pop();
		
		if(flagObj.flag)
			PermissionTagContext.markParentBoxFlag();
		
		return flagObj.flag;
	}
	
	/**
	 * Marks whichever box is on top, which after a pop is the enclosing one.
	 */
	public static void markParentBoxFlag() {
		ResourceBoxFlag parent = PermissionTagContext.getResourceBoxFlag();
		
		if(parent!=null)
			parent.flag = true;
	}
	
	public static boolean hasParentBox() {
		Stack<ResourceBoxFlag> stack = (Stack<ResourceBoxFlag>)PlatformContext.getHttpRequestContext(PermissionTagContext.class);
		
		if(stack==null || stack.size() == 0)
			return false;
		
		return true;
	}
	
	private static ResourceBoxFlag getResourceBoxFlag() {
		Stack<ResourceBoxFlag> stack = (Stack<ResourceBoxFlag>)PlatformContext.getHttpRequestContext(PermissionTagContext.class);
		
		if(stack==null || stack.size() == 0) {
			return null;
		} else {
			return stack.peek();
		}
	}
}
