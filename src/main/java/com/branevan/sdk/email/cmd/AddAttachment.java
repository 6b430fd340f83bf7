/*
 * Deferred attachment step. One of four constructors records a file name, one source and a type
 * code, and execute later passes that source to the MimeMessageHelper.addAttachment overload that
 * matches the code.
 */
package com.branevan.sdk.email.cmd;

import java.io.File;

import javax.activation.DataSource;
import javax.mail.MessagingException;

import org.springframework.core.io.InputStreamSource;
import org.springframework.mail.javamail.MimeMessageHelper;

public class AddAttachment implements Command{
	/**
	 * Type code 1 to 4 selects which source field the constructor set; the other source fields
	 * stay null.
	 */
	int type;
	String attachmentFilename;
	DataSource dataSource;
	File file;
	InputStreamSource inputStreamSource;
	String contentType;
	public AddAttachment(String attachmentFilename,DataSource dataSource){
		this.attachmentFilename=attachmentFilename;
		this.dataSource=dataSource;
		type = 1;
	}
	public AddAttachment(String attachmentFilename,File file){
		this.attachmentFilename=attachmentFilename;
		this.file=file;
		type = 2;
	}
	public AddAttachment(String attachmentFilename,InputStreamSource inputStreamSource){
		this.attachmentFilename=attachmentFilename;
		this.inputStreamSource=inputStreamSource;
		type = 3;
	}
	public AddAttachment(String attachmentFilename,InputStreamSource inputStreamSource,String contentType){
		this.attachmentFilename=attachmentFilename;
		this.inputStreamSource=inputStreamSource;
		this.contentType=contentType;
		type = 4;
	}
	@Override
	public void execute(MimeMessageHelper helper) throws MessagingException {
		switch (type) {
		case 1:
			helper.addAttachment(attachmentFilename, dataSource);
			break;
		case 2:
			helper.addAttachment(attachmentFilename, file);
			break;
		case 3:
			helper.addAttachment(attachmentFilename, inputStreamSource);
			break;
		case 4:
			// Only code 4 passes an explicit content type; the other overloads receive none.
			helper.addAttachment(attachmentFilename, inputStreamSource,contentType);
			break;
		// No constructor sets a code outside 1 to 4, so this branch leaves the message unchanged.
		default:
			break;
		}
	}

}
