/*
 * Single-operation contract for sending a Mail object.
 */
package com.branevan.sdk.email;

public interface MailService {
	public void send(Mail mail);
}
