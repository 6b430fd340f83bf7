/*
 * Deferred inline-part step. A constructor stores a content id, one source and a type code, and
 * execute calls the MimeMessageHelper.addInline overload that matches the code.
 */
package com.branevan.sdk.email.cmd;

import java.io.File;

import javax.activation.DataSource;
import javax.mail.MessagingException;

import org.springframework.core.io.InputStreamSource;
import org.springframework.core.io.Resource;
import org.springframework.mail.javamail.MimeMessageHelper;

public class AddInline implements Command{
	/**
	 * Codes: 1 DataSource, 2 File, 3 Resource, 4 InputStreamSource with an explicit content type.
	 */
	int type;
	String contentId;
	DataSource dataSource;
	File file;
	InputStreamSource inputStreamSource;
	String contentType;
	Resource resource;
	public AddInline(String contentId,DataSource dataSource){
		this.contentId=contentId;
		this.dataSource=dataSource;
		type = 1;
	}
	public AddInline(String contentId,File file){
		this.contentId=contentId;
		this.file=file;
		type = 2;
	}
	public AddInline(String contentId,Resource resource){
		this.contentId=contentId;
		this.resource=resource;
		type = 3;
	}
	public AddInline(String contentId,InputStreamSource inputStreamSource,String contentType){
		this.contentId=contentId;
		this.inputStreamSource=inputStreamSource;
		this.contentType=contentType;
		type = 4;
	}
	@Override
	public void execute(MimeMessageHelper helper) throws MessagingException {
		switch (type) {
		case 1:
			helper.addInline(contentId, dataSource);
			break;
		case 2:
			helper.addInline(contentId, file);
			break;
		// Resource is a subtype of InputStreamSource, yet it goes to its own overload, which takes
		// no content type.
		case 3:
			helper.addInline(contentId, resource);
			break;
		case 4:
			helper.addInline(contentId, inputStreamSource,contentType);
			break;
		// No constructor sets another code, so this branch adds nothing.
		default:
			break;
		}
	}

}
