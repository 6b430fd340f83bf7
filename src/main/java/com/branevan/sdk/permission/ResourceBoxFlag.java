/*
 * Mutable per-box marker, false until markParentBoxFlag sets it.
 */
package com.branevan.sdk.permission;

class ResourceBoxFlag {

	boolean flag = false;
}
