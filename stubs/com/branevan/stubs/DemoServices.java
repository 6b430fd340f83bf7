package com.branevan.stubs;

import com.branevan.sdk.comm.store.XFile;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.PlatformInitedListener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stands in for an app's own code that exports services: web.xml names it as PlatformFilter's
 * PlatformInitedListener. It exports DemoService over Java RPC as "demo.service" (listed in the
 * app's appServices in stubs/um-data.xml) and DemoCaller as the web service "demo.caller", whose
 * methods call demo.service on the app itself over Java RPC.
 */
public class DemoServices implements PlatformInitedListener {
	public void platformInited() {
		PlatformContext.getRpcContext().exportRemoteService("demo.service", new Echo());
		PlatformContext.getRpcContext().exportWebService("demo.caller", new Caller());
	}

	public static class Echo implements DemoService {
		public String echo(String text) {
			return "echo:" + text;
		}

		public XFile copy(XFile file) {
			try {
				XFile copy = new XFile();
				Files.write(copy.toPath(), Files.readAllBytes(file.toPath()));
				return copy;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public interface DemoCaller {
		String echo(String text);

		String copy(String text);
	}

	public static class Caller implements DemoCaller {
		public String echo(String text) {
			return PlatformContext.getRpcContext().getRemoteService(DemoService.class).echo(text);
		}

		public String copy(String text) {
			try {
				XFile file = new XFile();
				Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
				XFile copy = PlatformContext.getRpcContext().getRemoteService(DemoService.class).copy(file);
				return new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
