/*
 * Builds a new web app root under target/compile-app with a copied web.xml and a MOBILE/demo/DEV
 * module tree. It then starts TestServers' web app on that root, so compiling happens during
 * startup before any test runs. The tests read the compiled trees and the MD5 attributes that md5s
 * collects from each XML. ModuleCompile.compile() is also called directly to recompile in place.
 */
package com.branevan.sdk.compile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.branevan.sdk.TestServers;
import com.branevan.sdk.comm.MD5;
import com.branevan.stubs.UmStandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.catalina.startup.Tomcat;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.util.FileSystemUtils;

/**
 * With MobileSdk.Compile=true (test cfg.properties), starting the web app empties DEV/Stub and
 * compiles MOBILE/demo/DEV into M, W, M_ZIP and App.xml with the MD5s of what it copied.
 */
public class ModuleCompileTest {
	static File root = new File("target/compile-app");
	static File app = new File(root, "MOBILE/demo");
	static UmStandIn um;
	static Tomcat tomcat;

	private static void write(String path, String text) throws Exception {
		Path p = new File(app, path).toPath();
		Files.createDirectories(p.getParent());
		Files.write(p, text.getBytes("utf-8"));
	}

	@BeforeClass
	public static void start() throws Exception {
		// Removes the previous run's output, so leftover M, W or M_ZIP files cannot make the
		// assertions pass.
		FileSystemUtils.deleteRecursively(root);
		Files.createDirectories(new File(root, "WEB-INF").toPath());
		Files.copy(new File("src/main/webapp/WEB-INF/web.xml").toPath(), new File(root, "WEB-INF/web.xml").toPath());
		// F1 has a Dir and no O attribute, and it ends up in both M and W. F2 is marked O="Web"
		// with an INDEX, and it ends up only in W.
		write("DEV/Module.xml", "<Module MODULE_ID=\"mod1\"><Functions>"
				+ "<Function FUNCTION_ID=\"F1\" NAME=\"One\"><Dir>/F1</Dir></Function>"
				+ "<Function FUNCTION_ID=\"F2\" NAME=\"Two\" O=\"Web\" INDEX=\"/F2/index.html\"/>"
				+ "</Functions></Module>");
		write("DEV/App.xml", "<App><ModuleDepository><Module MODULE_ID=\"mod1\"/></ModuleDepository>"
				+ "<Function MODULE_ID=\"mod1\" FUNCTION_ID=\"F1\"/><Function MODULE_ID=\"mod1\" FUNCTION_ID=\"F2\"/></App>");
		write("DEV/F1/index.html", "one");
		write("DEV/F1/js/a.js", "var a = 1;");
		write("DEV/F2/index.html", "two");
		// A leftover Stub file, which startup must remove.
		write("DEV/Stub/old.js", "stale");
		um = TestServers.startUm(TestServers.umData());
		tomcat = TestServers.startWebApp("/sdk", root);
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		um.stop();
	}

	/** MD5 attributes by element: "Module", "App", "ModuleDepository" and each FUNCTION_ID. */
	private static Map<String, String> md5s(String path) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		collect(new SAXBuilder().build(new File(app, path)).getRootElement(), m);
		return m;
	}

	@SuppressWarnings("unchecked")
	private static void collect(Element e, Map<String, String> m) {
		// An element carrying a FUNCTION_ID is keyed by that id and any other by its element name.
		// So the same keys, such as F1, F2 and Module, come out of both Module.xml and App.xml and
		// can be compared.
		String key = e.getAttributeValue("FUNCTION_ID") != null ? e.getAttributeValue("FUNCTION_ID") : e.getName();
		if (e.getAttributeValue("MD5") != null) {
			m.put(key, e.getAttributeValue("MD5"));
		}
		// Recurses depth-first; when two elements share a key, the later one's MD5 overwrites the
		// earlier.
		for (Element c : (List<Element>) e.getChildren()) {
			collect(c, m);
		}
	}

	@Test
	public void startUpCompilesTheModule() throws Throwable {
		assertEquals(0, new File(app, "DEV/Stub").list().length);
		assertTrue(new File(app, "M/F1/js/a.js").isFile());
		assertTrue(new File(app, "W/F1/index.html").isFile());
		assertTrue(new File(app, "W/F2/index.html").isFile());
		assertFalse(new File(app, "M/F2").exists());
		assertTrue(new File(app, "M_ZIP/M.zip").isFile());
		assertTrue(new File(app, "M_ZIP/F1.zip").isFile());

		Map<String, String> module = md5s("M/Module.xml");
		Map<String, String> published = md5s("App.xml");
		assertEquals(module.get("F1"), published.get("F1"));
		assertEquals(module.get("F2"), published.get("F2"));
		assertEquals(module.get("Module"), published.get("Module"));
		assertNotNull(published.get("ModuleDepository"));
		// The App.xml copy under M must carry exactly the same MD5s as the published App.xml.
		assertEquals(published, md5s("M/App.xml"));

		// same sources, same MD5s; a changed file changes its function, the module and the app
		ModuleCompile.compile();
		assertEquals(published, md5s("App.xml"));
		// Changing F1's script must change F1, Module and App but leave F2 unchanged.
		write("DEV/F1/js/a.js", "var a = 2;");
		ModuleCompile.compile();
		Map<String, String> again = md5s("App.xml");
		assertNotEquals(published.get("F1"), again.get("F1"));
		assertEquals(published.get("F2"), again.get("F2"));
		assertNotEquals(published.get("Module"), again.get("Module"));
		assertNotEquals(published.get("App"), again.get("App"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void moduleDepositoryMd5IsThatOfItsChildren() throws Exception {
		Element depository = new SAXBuilder().build(new File(app, "App.xml")).getRootElement().getChild("ModuleDepository");
		// The depository's MD5 is computed over its child elements written in compact form, in
		// UTF-8 and in document order, then joined with nothing between them.
		XMLOutputter out = new XMLOutputter(Format.getCompactFormat().setEncoding("utf-8"));
		StringBuilder children = new StringBuilder();
		for (Element c : (List<Element>) depository.getChildren()) {
			children.append(out.outputString(c));
		}
		assertEquals(MD5.getMD5(children.toString().getBytes("utf-8")), depository.getAttributeValue("MD5"));
	}
}
