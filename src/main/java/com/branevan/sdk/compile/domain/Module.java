/*
 * Builds one module's mobile output under the servlet root. parse turns a JDOM element into a
 * module id and a list of Function objects, filling defaults for each function's O, Dir and Index.
 * copy clears and recreates the M and W directories under MOBILE/<app dir> before each function
 * copies itself, and compile hands off to each function. toString renders the module as XML with
 * the functions sorted by id, then recomputes md5 and registers it with ModuleCompile.
 * writeModuleXML stores that XML as Module.xml in M, and the two zip methods pack M and each
 * function directory into the sibling M_ZIP. zipFunction writes into M_ZIP without creating it,
 * and zipAppModule clears and recreates that directory, so the module zip must be built first.
 */
package com.branevan.sdk.compile.domain;

import com.branevan.sdk.comm.MD5;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.compile.ModuleCompile;
import com.branevan.sdk.platform.comm.PlatformContextInternal;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jdom.Element;

public class Module {
	/**
	 * Taken from the MODULE_ID attribute in parse, which also registers it with ModuleCompile.
	 */
	String moduleId;
	
	/**
	 * Null until toString runs; each toString call recomputes it, so getMd5 returns the value from
	 * the latest render.
	 */
	String md5;
	
	/**
	 * Both base paths are root + "/MOBILE" + separator + app dir + "/M" (or "/W"); deleting and
	 * recreating them leaves each function an empty target.
	 */
	public void copy() throws UnsupportedEncodingException 
	{
		String rootPath=PlatformContextInternal.getServletContext().getRealPath("/");
		
		//模块 APP目录
		String AppModuleBase=rootPath+"/"+"MOBILE"+java.io.File.separator+ModuleCompile.getAppDir()+"/"+"M";
		java.io.File AppModuleBaseFile=new java.io.File(AppModuleBase);
		Util.deleteFile(AppModuleBaseFile);
		AppModuleBase=rootPath+"/"+"MOBILE"+java.io.File.separator+ModuleCompile.getAppDir()+"/"+"M";
		AppModuleBaseFile=new java.io.File(AppModuleBase);
		
		AppModuleBaseFile.mkdirs();
				
		
		//模块 Web目录
		String WebModuleBase=rootPath+"/"+"MOBILE"+java.io.File.separator+ModuleCompile.getAppDir()+"/"+"W";
		java.io.File WebModuleBaseFile=new java.io.File(WebModuleBase);
		Util.deleteFile(WebModuleBaseFile);
		WebModuleBase=rootPath+"/"+"MOBILE"+java.io.File.separator+ModuleCompile.getAppDir()+"/"+"W";
		WebModuleBaseFile=new java.io.File(WebModuleBase);
		
		WebModuleBaseFile.mkdirs();
		
		// Functions copy only after both base directories exist.
		for(Function f:functions) {
			f.copy();
		}
	}
	
	/**
	 * Compiles each function in the order parse added it.
	 */
	public void compile() 
	{   
		
		for(Function f:functions) {
			f.compile();
		}
		
	}
	
    /**
     * Calling toString here also recomputes md5 and re-registers it with ModuleCompile, so writing
     * the file updates both. The M directory it writes into is the one copy creates.
     */
    public void writeModuleXML() {
    	String rootPath=PlatformContextInternal.getServletContext().getRealPath("/");
		String AppModuleBase=rootPath+"/"+"MOBILE"+java.io.File.separator+ModuleCompile.getAppDir()+"/"+"M";
		java.io.File AppModuleBaseFile=new java.io.File(AppModuleBase);
    	java.io.File moduleFile=new java.io.File(AppModuleBaseFile,"Module.xml");
    	try {
			Util.writeFile(this.toString().getBytes("utf-8"), moduleFile);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			throw new RuntimeException(e);
		}
    }
	
	public void zipAppModule() {
		String rootPath=PlatformContextInternal.getServletContext().getRealPath("/");
		String AppModuleBase=rootPath+"/"+"MOBILE"+java.io.File.separator+ModuleCompile.getAppDir()+"/"+"M";
		java.io.File AppModuleBaseFile=new java.io.File(AppModuleBase);
		
		// M_ZIP is a sibling of M, and the module archive goes to M_ZIP/M.zip.
		java.io.File zipDir=new java.io.File(AppModuleBaseFile.getParentFile(),AppModuleBaseFile.getName()+"_ZIP");
		Util.deleteFile(zipDir);
		zipDir=new java.io.File(AppModuleBaseFile.getParentFile(),AppModuleBaseFile.getName()+"_ZIP"); 
		zipDir.mkdirs();
		
		
		java.io.File  moduleZipFile=new java.io.File(zipDir,AppModuleBaseFile.getName()+".zip");
		Util.zipDir2File(AppModuleBaseFile, moduleZipFile);
	}
	
    public void zipFunction() {
    	String rootPath=PlatformContextInternal.getServletContext().getRealPath("/");
		String AppModuleBase=rootPath+"/"+"MOBILE"+java.io.File.separator+ModuleCompile.getAppDir()+"/"+"M";
		java.io.File AppModuleBaseFile=new java.io.File(AppModuleBase);
		java.io.File zipDir=new java.io.File(AppModuleBaseFile.getParentFile(),AppModuleBaseFile.getName()+"_ZIP");
    	for(Function f:functions) 
		{
			// Each function's directory is resolved under M, so Dir "/PProLog" reads M/PProLog and
			// writes M_ZIP/PProLog.zip. Every Dir other than exactly "/Stub" is zipped whether or
			// not it exists; "/Stub" is zipped only if it exists and has at least one entry.
			java.io.File funcDir=new java.io.File(AppModuleBase,f.getDir());
			// 空的 /Stub 目录不打包
			if(!f.getDir().equals("/Stub") 
					||(funcDir.exists()&&(funcDir.listFiles()!=null&&funcDir.listFiles().length>0)))
			{
				java.io.File functionZipFile=new java.io.File(zipDir,f.getDir()+".zip");
				Util.zipDir2File(funcDir, functionZipFile);
			}
		}
	}
	
	
	
	/**
	 * Appends to functions and does not clear the list, so a second call adds to the first call's
	 * results. If there is no Functions child, or it has no children, the list is left unchanged.
	 */
	public void parse(Element element) 
	{	
		moduleId=element.getAttributeValue("MODULE_ID");
		ModuleCompile.putModuleId(moduleId);
		
		Element  functions=element.getChild("Functions");
		if(functions!=null) 
		{
			List<Element> functionList=functions.getChildren();
			if(functionList!=null&&functionList.size()>0) 
			{
				for(final Element  function:functionList) 
				{
					Function func=new Function();
					
					
					func.setFunctionId(function.getAttributeValue("FUNCTION_ID"));
					func.setName(function.getAttributeValue("NAME"));
					func.setR(function.getAttributeValue("R"));
					// Only a missing O attribute gets the "App|Web" default; an empty value is
					// kept as is.
					if(function.getAttributeValue("O")!=null) 
					{
						func.setO(function.getAttributeValue("O"));
					}else
					{
						func.setO("App|Web");
					}
					func.setV(function.getAttributeValue("V"));
					func.setInstallType(function.getAttributeValue("INSTALL_TYPE"));
					func.setVersion(function.getAttributeValue("VERSION"));
					func.setIcon(function.getAttributeValue("ICON"));
					func.setIndex(function.getAttributeValue("INDEX"));
					
					
					// A Dir element, when present, takes priority over anything derived from
					// INDEX.
					Element dirElement=function.getChild("Dir");
					if(dirElement!=null){
						func.setDir(dirElement.getText());
					}
					
					// Dir comes from INDEX only when there is no Dir element and INDEX holds a '/'
					// after the directory name; a plain file name leaves Dir to the default below.
					if(func.getDir()==null  //DIR标签未配置
							&& func.getIndex()!=null //INDEX 属性配置了
							&& func.getIndex().trim().length()>0 // INDEX 值不为空
							&& func.getIndex().indexOf("/",1)>0
							) 
					{
						// For INDEX "/PProLog/index", indexOf("/",1) is 8 and substring(1,8) gives
						// "PProLog", with no leading slash. INDEX "/index.html" has no second
						// slash, so this block is skipped.
						if(func.getIndex().startsWith("/")) {
							func.setDir(func.getIndex().substring(1,func.getIndex().indexOf("/",1)));//取 /PProLog/index 中的PProlog
						}else
						{
							// For "PProLog/index.html", indexOf("/") is 7, which gives "PProLog".
							func.setDir(func.getIndex().substring(0,func.getIndex().indexOf("/")));//取 PProLog/index.html 中的 PProLog
						}
					}
					
					// The fallback keeps a leading slash, so FUNCTION_ID "F01" gives Dir "/F01",
					// unlike Dirs taken from INDEX.
					if(func.getDir()==null) { //DIR与INDEX标签属性都未配置
						func.setDir("/"+func.getFunctionId());
					}
					
					// Only a null INDEX is filled in, for example "/F01/index.html"; an empty
					// INDEX stays empty.
					if(func.getIndex()==null) {
						func.setIndex(func.getDir()+"/"+"index.html");
					}
					
					
					this.functions.add(func);
				}//end for
			}
		}
	}
	

	
	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
	

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
	
	
	public List<Function> getFunctions() {
		return functions;
	}

	public void setFunctions(List<Function> functions) {
		this.functions = functions;
	}

	/**
	 * The setter stores the given list itself, and the getter returns this same list, so callers
	 * share it with parse and the loops here.
	 */
	List<Function> functions=new ArrayList<Function>();
	
	/**
	 * Sorts a separate list, so the order of functions stays as parse left it. A null functionId
	 * makes the sort throw, and that is rethrown as a RuntimeException.
	 */
	@Override
	public String toString() 
	{
		try {
			ArrayList<Function> functionsColone=new ArrayList<Function>();
			functionsColone.addAll(this.functions);
			Collections.sort(functionsColone,new Comparator<Function>(){
				@Override
				public int compare(Function f1, Function f2) {
					return f1.getFunctionId().compareTo(f2.getFunctionId());
				}
			});
			
			StringBuffer functionsBuf=new StringBuffer();
			functionsBuf.append("  <Functions>\r\n");
			
			for(Function f:functionsColone) {
				functionsBuf.append(f.toString());
			}
			
			functionsBuf.append("  </Functions>\r\n");
			
			String functionsString=functionsBuf.toString();
			
			// The hash covers only moduleId plus the sorted Functions block, not the XML header or
			// the MD5 attribute. The same id and the same functions therefore give the same md5
			// whatever order parse added them in.
			md5=MD5.getMD5((moduleId+functionsString).getBytes("utf-8"));
			
			//将 md5登记到 ModuleCompile 中
			ModuleCompile.putModuleMd5(this.md5);
		
			StringBuffer moduleBuf=new StringBuffer();
			
			moduleBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			moduleBuf.append("<Module  MODULE_ID=\""+moduleId+"\"  MD5=\""+this.md5+"\" >\r\n");
			moduleBuf.append(functionsString);
			moduleBuf.append("</Module>\r\n");
			return moduleBuf.toString();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}
}
