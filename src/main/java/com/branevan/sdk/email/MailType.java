/*
 * Four kinds: HTML or plain text, each from a template or from given content.
 */
package com.branevan.sdk.email;

public enum  MailType {
	HTML_TEMPLATE,
	HTML_CONTENT,
	PLAIN_TEMPLATE,
	PLAIN_CONTENT
}
