/*
 * Mutable description of one outgoing message: sender, recipient lists, subject, body text, a
 * MailType and an ordered list of commands for attachments and inline parts.
 */
package com.branevan.sdk.email;

import com.branevan.sdk.email.cmd.Command;

import java.util.ArrayList;
import java.util.List;

/**
 * One message for MailService: addresses, subject, body and the attachment/inline commands.
 */
public class Mail {

	private String from;
	/**
	 * The arrays are stored as given, not copied, so later changes to the caller's array show up
	 * here.
	 */
	private String[] to;
	private String[] cc;
	private String[] bcc;
	private String subject;
	private String content;
	private MailType mailType;
	/**
	 * Starts as an empty list, so commands can be added through getCommands without calling the
	 * setter.
	 */
	private List<Command> commands = new ArrayList<Command>();

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String[] getTo() {
		return to;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public String[] getCc() {
		return cc;
	}

	public void setCc(String[] cc) {
		this.cc = cc;
	}

	public String[] getBcc() {
		return bcc;
	}

	public void setBcc(String[] bcc) {
		this.bcc = bcc;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public MailType getMailType() {
		return mailType;
	}

	public void setMailType(MailType mailType) {
		this.mailType = mailType;
	}

	public List<Command> getCommands() {
		return commands;
	}

	public void setCommands(List<Command> commands) {
		// Replaces the list itself; the caller's list becomes the one that later additions go
		// into.
		this.commands = commands;
	}
}
