/*
 * Builds a Mail with four attachment and four inline commands, each fed a different kind of
 * source. It sends the Mail through a MailService written in the test, which applies every command
 * to a multipart MimeMessageHelper and writes the finished MIME message to memory. The raw text is
 * then searched for each part's filename or Content-ID and for the two explicit content types.
 */
package com.branevan.sdk.email;

import static org.junit.Assert.assertTrue;

import com.branevan.sdk.email.cmd.AddAttachment;
import com.branevan.sdk.email.cmd.AddInline;
import com.branevan.sdk.email.cmd.Command;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.activation.FileDataSource;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

import org.junit.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.mail.javamail.MimeMessageHelper;

/**
 * An app's MailService builds its message from the Mail it is handed; each attachment and inline
 * command adds its part, from every source type it accepts.
 */
public class MailCommandTest {

	@Test
	public void commandsAddTheirParts() throws Exception {
		// Written under target so the file-based sources have real content to read.
		File file = new File("target/mail-part.txt");
		Files.write(file.toPath(), "file part".getBytes());
		Mail mail = new Mail();
		mail.setSubject("parts");
		mail.getCommands().add(new AddAttachment("a1.txt", new ByteArrayDataSource("one", "text/plain")));
		mail.getCommands().add(new AddAttachment("a2.txt", file));
		mail.getCommands().add(new AddAttachment("a3.txt", new ByteArrayResource("three".getBytes())));
		// The explicit type given here, and the one on i4, is checked in the output.
		mail.getCommands().add(new AddAttachment("a4.dat", new ByteArrayResource("four".getBytes()), "text/csv"));
		mail.getCommands().add(new AddInline("i1", new FileDataSource(file)));
		mail.getCommands().add(new AddInline("i2", file));
		mail.getCommands().add(new AddInline("i3", new FileSystemResource(file)));
		mail.getCommands().add(new AddInline("i4", new ByteArrayResource("eight".getBytes()), "image/png"));

		final ByteArrayOutputStream sent = new ByteArrayOutputStream();
		MailService app = new MailService() {
			public void send(Mail m) {
				try {
					MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
					// true makes the helper multipart; MimeMessageHelper refuses attachments and
					// inline parts otherwise.
					MimeMessageHelper helper = new MimeMessageHelper(message, true);
					helper.setSubject(m.getSubject());
					// The HTML body refers to inline part i1 by its content id.
					helper.setText("<img src='cid:i1'/>", true);
					for (Command c : m.getCommands()) {
						// Commands run in list order against the same helper.
						c.execute(helper);
					}
					// saveChanges fills in headers such as Content-Type before the message is
					// written.
					message.saveChanges();
					message.writeTo(sent);
				} catch (Exception e) {
					// Checked exceptions are wrapped so that a failed build fails the test.
					throw new RuntimeException(e);
				}
			}
		};
		app.send(mail);

		// The headers and every searched string are ASCII.
		String text = sent.toString("US-ASCII");
		for (String part : new String[] { "filename=a1.txt", "filename=a2.txt", "filename=a3.txt", "filename=a4.dat",
				"Content-Type: text/csv", "Content-ID: <i1>", "Content-ID: <i2>", "Content-ID: <i3>", "Content-ID: <i4>",
				"Content-Type: image/png" }) {
			// The whole message goes into the failure text, to show which part is missing.
			assertTrue(part + " in\n" + text, text.contains(part));
		}
	}
}
