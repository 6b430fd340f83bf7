/*
 * Models one Function element of Module.xml and carries out its part of the module build. copy()
 * mirrors the function's directory from DEV into the M and/or W trees under the app's MOBILE
 * directory. compile() then hashes every file under M for it and registers each file hash and a
 * combined function hash with ModuleCompile, so copy must run first. toString writes the element
 * back, including the computed MD5.
 */
package com.branevan.sdk.compile.domain;

import com.branevan.sdk.comm.MD5;
import com.branevan.sdk.compile.ModuleCompile;
import com.branevan.sdk.platform.comm.PlatformContextInternal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.FileSystemUtils;

/**
 * One Function of Module.xml: copies its DEV directory into the App (M) and Web (W) trees its O
 * names, and records an MD5 over the files it put under M.
 */
public class Function {
	private static final Logger logger = LoggerFactory.getLogger(Function.class);

	String functionId;
	String name;
	String r;
	String o;
	String v;
	String installType;
	String version;
	String icon;
	String index;
	String dir;
	/**
	 * Set only by compile(); before that it is null, and toString leaves out the MD5 attribute.
	 */
	String md5;

	private static String appBase() {
		String rootPath=PlatformContextInternal.getServletContext().getRealPath("/");
		return rootPath+"/"+"MOBILE"+File.separator+ModuleCompile.getAppDir();
	}

	/**
	 * O is "App", "Web" or both ("App|Web"). A function with no DEV directory copies nothing.
	 */
	public void copy() {
		String base=appBase();
		File src=new File(base+"/"+"DEV",dir);
		if(!src.exists()) {
			return;
		}
		try {
			// indexOf matches a substring, so any O containing "App", such as "App|Web", copies to
			// M.
			if(o.indexOf("App")>=0) {
				// Target files that no longer exist in DEV are not removed, so compile() still
				// counts them.
				FileSystemUtils.copyRecursively(src, new File(base+"/"+"M",dir));
			}
			if(o.indexOf("Web")>=0) {
				FileSystemUtils.copyRecursively(src, new File(base+"/"+"W",dir));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Registers each file's MD5 under its path and the function's MD5, taken over those paths and
	 * MD5s in name order, under its FUNCTION_ID.
	 */
	public void compile() {
		// Holds, for each file in sorted walk order, its path followed by its 32 hex hash
		// characters, so changing any file's content or name, or adding or removing a file,
		// changes the function MD5.
		StringBuffer buf=new StringBuffer();
		Idx count=new Idx();
		try {
			// Paths start with dir itself, so they are relative to the M root: with dir "fn",
			// M/fn/js/a.js becomes "fn/js/a.js".
			md5Files(new File(appBase()+"/"+"M",dir), dir, buf, count);
			md5=MD5.getMD5(buf.toString().getBytes("utf-8"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		ModuleCompile.putFunctionMd5(functionId, md5);
		logger.info("Function "+functionId+": "+count.i+" files, MD5="+md5);
	}

	private void md5Files(File f, String path, StringBuffer buf, Idx count) throws IOException {
		// A missing M directory is neither a directory nor a file, so nothing is added and the
		// function MD5 is the MD5 of empty text.
		if(f.isDirectory()) {
			File[] files=f.listFiles();
			// Sorting by pathname fixes the order regardless of file system, which keeps the
			// function MD5 reproducible.
			Arrays.sort(files);
			for(File c:files) {
				md5Files(c, path+"/"+c.getName(), buf, count);
			}
		}else if(f.isFile()) {
			String fileMd5=MD5.getMD5(Files.readAllBytes(f.toPath()));
			// Registered under the same relative path that goes into the function digest.
			ModuleCompile.put(path, fileMd5);
			buf.append(path).append(fileMd5);
			count.i++;
		}
	}

	public String getFunctionId() {
		return functionId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getR() {
		return r;
	}

	public void setR(String r) {
		this.r = r;
	}

	public String getO() {
		return o;
	}

	public void setO(String o) {
		this.o = o;
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}

	public String getInstallType() {
		return installType;
	}

	public void setInstallType(String installType) {
		this.installType = installType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getMd5() {
		return md5;
	}

	/**
	 * The Function element of Module.xml, as Module.parse reads it back; absent values are left out.
	 */
	@Override
	public String toString() {
		XMLOutputter out=new XMLOutputter();
		StringBuffer buf=new StringBuffer();
		buf.append("    <Function");
		// The table fixes the attribute order, so the output is stable from one build to the next.
		String[][] attrs={{"FUNCTION_ID",functionId},{"NAME",name},{"R",r},{"O",o},{"V",v},{"INSTALL_TYPE",installType},
				{"VERSION",version},{"ICON",icon},{"INDEX",index},{"MD5",md5}};
		for(String[] a:attrs) {
			if(a[1]!=null) {
				// Values are escaped as XML attribute text, so quotes or ampersands in a name do
				// not break the element.
				buf.append(" ").append(a[0]).append("=\"").append(out.escapeAttributeEntities(a[1])).append("\"");
			}
		}
		buf.append(">\r\n");
		buf.append("      <Dir>").append(out.escapeElementEntities(dir)).append("</Dir>\r\n");
		buf.append("    </Function>\r\n");
		return buf.toString();
	}
}
