/*
 * Static helpers used across the SDK: unchecked wrappers over JavaUtil serialisation, DESCode and
 * Spring file utilities; request and host facts from the servlet API and the platform MBean
 * server; SHA1withRSA signing; and a hex-based encoding of maps. Most methods rethrow checked
 * failures as RuntimeException, while verify and decodeMapFromString return false or null instead.
 * Lookups of the servlet context go through PlatformContext and give null or false when it has
 * none.
 */
package com.branevan.sdk.comm.util;

import com.branevan.sdk.comm.des.DESCode;
import com.branevan.sdk.comm.hex.Hex;
import com.branevan.sdk.platform.PlatformContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.SecretKey;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.springframework.util.ClassUtils;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.StreamUtils;

/**
 * Static helpers of the SDK: serialisation, request and host facts, signing, files.
 */
public class Util {

	public static byte[] toBytes(Object o) {
		try {
			return JavaUtil.toBytes(o);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static Object fromBytes(byte[] data) {
		try {
			return JavaUtil.fromBytes(data);
		} catch (IOException | ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Deep copy through Java serialisation.
	 */
	public static Object serCopy(Object o) {
		// Throws a RuntimeException if any object in the graph is not Serializable; a null input
		// comes back as null.
		return fromBytes(toBytes(o));
	}

	/**
	 * Stack trace text, lines joined by "\r\n".
	 */
	public static String print(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		// Normalises to \n first, so existing \r\n pairs are not doubled into \r\r\n.
		return sw.toString().replace("\r\n", "\n").replace("\n", "\r\n");
	}

	/**
	 * IPv4 addresses of the up, non-loopback interfaces; empty if none.
	 */
	public static List<String> getLocalIp() {
		List<String> ips = new ArrayList<String>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					// IPv6 addresses are dropped, and an interface with several IPv4 addresses
					// adds each one in the order the JDK lists them.
					if (addr instanceof Inet4Address) {
						ips.add(addr.getHostAddress());
					}
				}
			}
		} catch (SocketException e) {
			throw new RuntimeException(e);
		}
		return ips;
	}

	public static boolean isTomcatContaner() {
		ServletContext ctx = PlatformContext.getServletContext();
		// Compared by prefix because the server info text carries a version after the product
		// name.
		return ctx != null && ctx.getServerInfo() != null && ctx.getServerInfo().startsWith("Apache Tomcat");
	}

	/**
	 * Port of Tomcat's first plain-http, non-AJP connector, read from its JMX beans; null if there is none.
	 */
	public static String getWebContainerPort() {
		try {
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			// Queries every MBean domain; when several connectors qualify, the iteration order of
			// the returned set decides which one wins.
			for (ObjectName name : server.queryNames(new ObjectName("*:type=Connector,*"), null)) {
				String protocol = String.valueOf(server.getAttribute(name, "protocol"));
				String scheme = String.valueOf(server.getAttribute(name, "scheme"));
				// String.valueOf keeps a null attribute from throwing here; the text "null" is
				// neither AJP nor "http", so such a connector is skipped, as are https connectors.
				if (protocol.toUpperCase().contains("AJP") || !"http".equals(scheme)) {
					continue;
				}
				Object port = server.getAttribute(name, "localPort");
				// If localPort is missing or not positive, the configured port attribute is used
				// instead.
				if (port == null || ((Integer) port).intValue() <= 0) {
					port = server.getAttribute(name, "port");
				}
				return String.valueOf(port);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return null;
	}

	/**
	 * The servlet context path with a trailing slash: "/" for the root webapp, else "/name/".
	 */
	public static String getWebAppContextPath() {
		ServletContext ctx = PlatformContext.getServletContext();
		// Returns null when PlatformContext has no ServletContext.
		return ctx == null ? null : ctx.getContextPath() + "/";
	}

	/**
	 * scheme://host[:port]/context, without a trailing slash.
	 */
	public static String getWebServerDomainWithContextPath2(HttpServletRequest req) {
		StringBuilder sb = new StringBuilder(req.getScheme()).append("://").append(req.getServerName());
		int port = req.getServerPort();
		if (!(("http".equals(req.getScheme()) && port == 80) || ("https".equals(req.getScheme()) && port == 443))) {
			sb.append(':').append(port);
		}
		// The root webapp's context path is "", so the result then ends right after the host or
		// port.
		return sb.append(req.getContextPath()).toString();
	}

	public static String getClientIp(HttpServletRequest req) {
		// The header is returned whole, so behind several proxies it can be a comma-separated
		// list; the remote address is used only when the header is absent, and an empty header
		// returns "".
		String ip = req.getHeader("X-Forwarded-For");
		if (ip == null) {
			ip = req.getRemoteAddr();
		}
		return ip;
	}

	public static String getServerIp(HttpServletRequest req) {
		// Pairs the local interface address with the port the client addressed, which can differ
		// from the local port behind a proxy.
		return req.getLocalAddr() + ":" + req.getServerPort();
	}

	/**
	 * Context-relative URL with its query string, e.g. "/a/b.do?x=1".
	 */
	public static String getRequestFullURL(HttpServletRequest req) {
		String q = req.getQueryString();
		return q == null ? getRequestURLWithoutQueryStr(req) : getRequestURLWithoutQueryStr(req) + "?" + q;
	}

	/**
	 * Context-relative URL, e.g. "/a/b.do".
	 */
	public static String getRequestURLWithoutQueryStr(HttpServletRequest req) {
		// Strips the context path from the undecoded request URI: /shop/a/b.do under /shop gives
		// /a/b.do.
		return req.getRequestURI().substring(req.getContextPath().length());
	}

	/**
	 * SHA1withRSA signature as hex.
	 */
	public static String sign(byte[] data, PrivateKey key) {
		try {
			// A new Signature is made on each call, because the object keeps state between
			// initSign, update and sign.
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(key);
			s.update(data);
			// A 1024-bit RSA key gives 128 signature bytes, which become 256 hex characters.
			return Hex.byte2hex(s.sign());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * False for a wrong signature and for any bad input.
	 */
	public static boolean verify(byte[] data, PublicKey key, String hexSig) {
		try {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify(key);
			s.update(data);
			// Odd-length or non-hex text makes hex2byte throw, and the catch turns that into
			// false.
			return s.verify(Hex.hex2byte(hexSig));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Entries joined by "-", each hex(key) or hex(key)+"."+hex(value) (UTF-8); a null value has no "." part.
	 */
	public static String encodeMapToString(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append('-');
			}
			// Hex keeps '-' and '.' out of keys and values, so they can serve as separators: {a=b}
			// gives "61.62".
			sb.append(Hex.byte2hex(e.getKey().getBytes(StandardCharsets.UTF_8)));
			if (e.getValue() != null) {
				// An empty value gives "61." and decodes back to "", while a null value gives "61"
				// and decodes back to null; entries follow the map's iteration order.
				sb.append('.').append(Hex.byte2hex(e.getValue().getBytes(StandardCharsets.UTF_8)));
			}
		}
		return sb.toString();
	}

	/**
	 * Reverse of encodeMapToString; null for null or malformed text.
	 */
	public static HashMap<String, String> decodeMapFromString(String s) {
		if (s == null) {
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// Empty text gives an empty map; without this check, the split would yield one entry with
		// key "" and a null value.
		if (s.length() == 0) {
			return map;
		}
		try {
			// The limit -1 keeps empty pieces, so "61-" yields a second entry with key "" and a
			// null value instead of dropping it.
			for (String entry : s.split("-", -1)) {
				String[] kv = entry.split("\\.", -1);
				if (kv.length > 2) {
					return null;
				}
				String key = new String(Hex.hex2byte(kv[0]), StandardCharsets.UTF_8);
				// A repeated key keeps the last value written for it.
				map.put(key, kv.length == 2 ? new String(Hex.hex2byte(kv[1]), StandardCharsets.UTF_8) : null);
			}
		} catch (RuntimeException e) {
			return null;
		}
		return map;
	}

	/**
	 * Sum of the char codes.
	 */
	public static long calcCharSum(String s) {
		long sum = 0;
		for (int i = 0; i < s.length(); i++) {
			// Adds each UTF-16 code unit, so "AB" gives 65+66=131, the same as "BA"; a character
			// outside the BMP adds its two surrogates.
			sum += s.charAt(i);
		}
		return sum;
	}

	public static byte[] encryptDES_ECB_PKCS5Padding(SecretKey key, byte[] data) throws Exception {
		// The arguments are taken key first here, in the opposite order to DESCode.
		return DESCode.encrypt(data, key);
	}

	public static byte[] decryptDES_ECB_PKCS5Padding(SecretKey key, byte[] data) throws Exception {
		return DESCode.decrypt(data, key);
	}

	/**
	 * Deletes a file or a directory tree; a missing one is fine.
	 */
	public static void deleteFile(File f) {
		// Returns quietly whether or not anything was deleted, because the boolean result is
		// dropped.
		FileSystemUtils.deleteRecursively(f);
	}

	public static void writeFile(byte[] data, File f) {
		try {
			// Overwrites an existing file; parent directories are not created, so a missing one
			// ends in a RuntimeException.
			FileCopyUtils.copy(data, f);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Zips the contents of dir (names relative to dir) into zip; does nothing if dir is missing.
	 */
	public static void zipDir2File(File dir, File zip) {
		// A missing dir, or one that is not a directory, leaves zip uncreated.
		if (!dir.isDirectory()) {
			return;
		}
		// Closing the stream writes the archive's central directory; an exception partway through
		// can leave an incomplete file at zip.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			zipChildren(dir, "", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void zipChildren(File dir, String prefix, ZipOutputStream out) throws IOException {
		File[] files = dir.listFiles();
		// listFiles returns null on an I/O or permission failure; that directory then adds
		// nothing.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Directories get their own entry ending in "/" so that empty ones survive:
				// dir/a/b.txt is stored as "a/" and "a/b.txt", in the unsorted order listFiles
				// gives.
				out.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
				out.closeEntry();
				zipChildren(f, prefix + f.getName() + "/", out);
			} else {
				out.putNextEntry(new ZipEntry(prefix + f.getName()));
				Files.copy(f.toPath(), out);
				out.closeEntry();
			}
		}
	}

	/**
	 * Copies every byte; closes neither stream.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		StreamUtils.copy(in, out);
	}

	/**
	 * The interface a web service bean is published under: the first interface of its (unproxied) class, else the class.
	 */
	public static Class getWebServiceInterface(Object bean) {
		// For a CGLIB subclass, getUserClass returns its superclass, so the interfaces read are
		// those of the bean's own class.
		Class<?> cls = ClassUtils.getUserClass(bean);
		Class<?>[] itfs = cls.getInterfaces();
		// Only directly declared interfaces count, in declaration order; interfaces a superclass
		// declares are ignored, so a class that declares none itself comes back as is.
		return itfs.length > 0 ? itfs[0] : cls;
	}
}
