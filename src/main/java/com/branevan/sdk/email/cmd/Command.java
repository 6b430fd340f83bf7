/*
 * A step applied to a MimeMessageHelper, as attachments and inline parts are.
 */
package com.branevan.sdk.email.cmd;

import javax.mail.MessagingException;

import org.springframework.mail.javamail.MimeMessageHelper;

public interface Command {
	void execute(MimeMessageHelper helper) throws MessagingException;
}
