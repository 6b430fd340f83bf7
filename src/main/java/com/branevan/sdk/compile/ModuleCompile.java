/*
 * Builds each mobile app found under MOBILE in the web root. For every app folder with a DEV
 * subfolder, it parses DEV/Module.xml into a Module and runs its steps. It then stamps MD5
 * attributes into App.xml and zips the results. Per-app state lives in static fields: compile
 * resets them before each app and nulls them afterwards, and the static put methods fill them in
 * between for publishAppXML to read. The state is static and unsynchronised, so only one run may
 * be in progress at a time. After a run, put calls fail until the next run because the maps are
 * null.
 */
package com.branevan.sdk.compile;

import com.branevan.sdk.comm.MD5;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.compile.domain.Module;
import com.branevan.sdk.platform.comm.PlatformContextInternal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ModuleCompile {

	/**
	 * Maps a file path to its MD5 text; replaced with a fresh map for each app and set to null
	 * when that app finishes.
	 */
	static HashMap filePathMd5 = new HashMap();

	/**
	 * Maps a function id to its MD5 text; addAppModuleFunctionMd5 copies these onto matching
	 * Function elements.
	 */
	static HashMap functionIdMd5 = new HashMap();

	/**
	 * Only Function and Module elements whose MODULE_ID equals this value get their MD5 updated.
	 */
	static String moduleId = null;

	static String moduleMd5 = null;
	
	/**
	 * Name of the app folder being built; publishAppXML builds its paths from it.
	 */
	static String appDir = null;
	

	public static String getAppDir() {
		return appDir;
	}

	public static void put(String filePath, String md5) {
		filePathMd5.put(filePath, md5);
	}

	public static String get(String filePath) {
		return (String) filePathMd5.get(filePath);
	}

	public static void putFunctionMd5(String functionId, String md5) {
		functionIdMd5.put(functionId, md5);
	}

	public static String getFunctionMd5(String functionId) {
		return (String) functionIdMd5.get(functionId);
	}

	public static void putModuleId(String id) {
		moduleId = id;
	}

	public static void putModuleMd5(String md5) {
		moduleMd5 = md5;
	}

	public static void compile() throws Throwable {

		String rootPath =
				PlatformContextInternal.getServletContext().getRealPath("/");

		File mobileBase =
				new File(new StringBuilder().append(rootPath).append("/")
						.append("MOBILE").toString());
		
		if(mobileBase.exists()){
			
			// listFiles returns null when the path is not a readable directory, hence the check.
			File[] apps=mobileBase.listFiles();
			
			if(apps!=null){
			
				for(File app:apps){
					
					// The leading slash still resolves as a child, giving app/DEV; folders without
					// it are skipped.
					File devBase=new File(app, "/DEV");
					
					if(!devBase.exists()){
						continue;
					}
					
					try{
					
						appDir=app.getName();
						
						// Fresh maps for each app, so values from the previous app cannot reach
						// this app's App.xml.
						filePathMd5 = new HashMap();
						functionIdMd5 = new HashMap();
						moduleId = null;
						moduleMd5 = null;
		
						File moduleXML = new File(devBase, "Module.xml");
		
						if (moduleXML.exists()) {
		
							FileInputStream in = new FileInputStream(moduleXML);
		
							try {
		
								SAXBuilder builder = new SAXBuilder();
								// no external entities or DTDs
								builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
								builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		
								Document document = builder.build(in);
		
								Element rootElement = document.getRootElement();
		
								Module module = new Module();
		
								module.parse(rootElement);
		
								module.copy();
		
								module.compile();
		
								module.writeModuleXML();
								
								// Order matters: publishAppXML reads moduleId, moduleMd5 and the
								// function map, so anything that fills them must run before it.
								publishAppXML();
		
								module.zipAppModule();
		
								module.zipFunction();
		
							} finally {
		
								in.close();
								in = null;
		
							}
		
						}
		
						
					
					}finally{
						
						// Runs even when a step throws; the exception still propagates out of
						// compile, and the remaining apps are not built.
						filePathMd5 = null;
						functionIdMd5 = null;
						moduleId = null;
						moduleMd5 = null;
						
						appDir=null;
					}
				}
			}
		}

	}
	
	/**
	 * Reads MOBILE/appDir/DEV/App.xml, stamps MD5 attributes into it, and writes the same compact
	 * UTF-8 XML to both MOBILE/appDir/M/App.xml and MOBILE/appDir/App.xml.
	 */
	public static void publishAppXML() throws JDOMException,IOException{
		
		String rootPath =
				PlatformContextInternal.getServletContext().getRealPath("/");
		
		
	
		File AppDevXML = new File(new File(new StringBuilder().append(rootPath).append("/")
				.append("MOBILE").append("/").append(getAppDir()).toString()),"DEV"
				);
		
		AppDevXML=new File(AppDevXML,"App.xml");
		
		
		
		// Without a DEV App.xml, neither output file is touched.
		if (!AppDevXML.exists()) {
			return;
		}
		
		FileInputStream in = new FileInputStream(AppDevXML);

		try {

			SAXBuilder builder = new SAXBuilder();
			// no external entities or DTDs
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			Document document = builder.build(in);

			Element rootElement = document.getRootElement();
			
			// The App hash goes last because it serialises the whole App element, including the
			// MD5 attributes the two earlier passes write.
			addAppModuleFunctionMd5(rootElement);
			
			addAppModuleDepositoryMd5(rootElement);
			
			addAppMd5(rootElement);
			
			
			File AppXML=new File(new File(new StringBuilder().append(rootPath).append("/")
					.append("MOBILE").append("/").append(getAppDir()).append("/M").toString()),"App.xml");
			
			AppXML.delete();
			
			AppXML=new File(new File(new StringBuilder().append(rootPath).append("/")
					.append("MOBILE").append("/").append(getAppDir()).append("/M").toString()),"App.xml");
			
			String xmlstr = null;
			
			XMLOutputter out = new XMLOutputter();
			
			out.setFormat(Format.getCompactFormat().setEncoding("utf-8"));

			xmlstr = out.outputString(document);
			
			Util.writeFile(xmlstr.getBytes("utf-8"), AppXML);
			
			// A second copy with identical content goes directly under the app folder, replacing
			// any existing file.
			AppXML=new File(new File(new StringBuilder().append(rootPath).append("/")
					.append("MOBILE").append("/").append(getAppDir()).toString()),"App.xml");
			
			if(AppXML.exists()){
				AppXML.delete();
			}
			
			AppXML=new File(new File(new StringBuilder().append(rootPath).append("/")
					.append("MOBILE").append("/").append(getAppDir()).toString()),"App.xml");
			
			out = new XMLOutputter();
			
			out.setFormat(Format.getCompactFormat().setEncoding("utf-8"));
			
			xmlstr = out.outputString(document);
			
			
			Util.writeFile(xmlstr.getBytes("utf-8"), AppXML);
			
			
			

		
		}finally{
				
				in.close();
				in = null;
	
			
		}
		
		
		
	}
	
	public static boolean addAppMd5(Element element)
			throws UnsupportedEncodingException {

		// Searches depth-first and stops at the first App element; removing the old MD5 before
		// serialising keeps it out of the new hash.
		if (element.getName().equals("App")) {

			element.removeAttribute("MD5");

			XMLOutputter out = new XMLOutputter();

			out.setFormat(Format.getCompactFormat().setEncoding("utf-8"));

			String xmlstr = out.outputString(element);

			element.setAttribute("MD5",
					MD5.getMD5(xmlstr.getBytes("utf-8")));

			return true;

		}

		List<Element> el = element.getChildren();

		if (el != null) {
			for (Element e : el) {

				boolean b = addAppMd5(e);

				if (b) {
					return true;
				}

			}

		}

		return false;

	}
	
	public static boolean addAppModuleDepositoryMd5(Element element) throws UnsupportedEncodingException{
		
		// The hash covers the children's compact serialisations joined together, not the element's
		// own attributes; with no children, it is the MD5 of empty input.
		if(element.getName().equals("ModuleDepository")){
			
			StringBuffer buf=new StringBuffer();
			
			
			List<Element> el = element.getChildren();

			if (el != null) {
				for (Element e : el) {
					
					XMLOutputter out = new XMLOutputter();
					
					out.setFormat(Format.getCompactFormat().setEncoding("utf-8"));

					String xmlstr = out.outputString(e);
					
					buf.append(xmlstr);
					
				}

			}
			
			element.removeAttribute("MD5");
			
			element.setAttribute("MD5",
					MD5.getMD5(buf.toString().getBytes("utf-8")));

			
			return true;
			
			
			
		}
		
		List<Element> el = element.getChildren();

		if (el != null) {
			for (Element e : el) {

				boolean b = addAppModuleDepositoryMd5(e);

				if (b) {
					return true;
				}

			}

		}

		return false;
		
		
		
	}
	
	/**
	 * Visits every element without stopping early, since several Function elements may match.
	 */
	public static void addAppModuleFunctionMd5(Element element) {
		
		if (element.getName().equals("Function")) {
			
			Attribute attr = element.getAttribute("MODULE_ID");
			
			// A null moduleId matches nothing, because equals(null) is false.
			if (attr != null && attr.getValue().equals(moduleId)) {
				
				Attribute fid = element.getAttribute("FUNCTION_ID");
				
				if(fid!=null){
					
					String md5=getFunctionMd5(fid.getValue());
					
					// A function with no recorded MD5 keeps whatever MD5 attribute it already had.
					if(md5!=null){
						element.removeAttribute("MD5");
						element.setAttribute("MD5", md5);
					}
					
				}
				
			}
		}

		if (element.getName().equals("Module")) {
			Attribute attr = element.getAttribute("MODULE_ID");
			if (attr != null && attr.getValue().equals(moduleId)) {
				element.removeAttribute("MD5");
				element.setAttribute("MD5", moduleMd5);
			}
		}

		List<Element> el = element.getChildren();

		if (el != null) {
			for (Element e : el) {
				addAppModuleFunctionMd5(e);
			}
		}

	}
}
