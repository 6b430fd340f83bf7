/*
 * Holds a single mutable int field that starts at zero.
 */
package com.branevan.sdk.compile.domain;

class Idx {
		int i=0;
	}
