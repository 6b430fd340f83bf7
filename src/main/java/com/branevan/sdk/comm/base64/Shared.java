/*
 * The standard Base64 alphabet in value order (index 0 is 'A', index 63 is '/') and its padding
 * character.
 */
package com.branevan.sdk.comm.base64;

class Shared {

	static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +

	"abcdefghijklmnopqrstuvwxyz" +

	"0123456789+/";

	static char pad = '=';
}
