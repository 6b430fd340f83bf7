/*
 * Builds, caches and serves combined js/css bundles for the JsCssLib tag. getJsCssLibMD5Id builds
 * each ";"-joined path list once, in plain and gzip form, and names it by the digest of the plain
 * bytes. returnJsCssLib maps a "/_PUB_RES/LIB/<id>.<ext>" request back to the cached bytes and
 * answers with 304 or the full content. All caches are static and shared by every instance.
 */
package com.branevan.sdk.resource.jscss;

import com.branevan.sdk.comm.hex.Hex;
import com.branevan.sdk.comm.util.MD5Checksum;
import com.branevan.sdk.platform.PlatformContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CheckedOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsCssLibPlugin {
	private static final Logger logger = LoggerFactory.getLogger(JsCssLibPlugin.class);
	/**
	 * Maps a path list to its id; filled last, so a reader that finds an id here also finds the
	 * other entries.
	 */
	public static ConcurrentHashMap<String, String> JsCssLibMD5IDMap = new ConcurrentHashMap<String, String>();
	public static ConcurrentHashMap<String, String> MD5IdToJssCssLibStr = new ConcurrentHashMap<String, String>();
	/**
	 * Keyed "true|id" for the gzip bytes and "false|id" for the plain bytes.
	 */
	public static ConcurrentHashMap<String, byte[]> JsCssLibFile = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Keyed by the variant flag plus the path list rather than the id, and filled by
	 * buildJsCssLib.
	 */
	public static ConcurrentHashMap<String, Long> LastModified = new ConcurrentHashMap<String, Long>();
	public static String getJsCssLibMD5Id(String jsCssLib){
		String md5Id = JsCssLibMD5IDMap.get(jsCssLib);
		if(md5Id == null){
			// The second lookup under the lock keeps two threads from building the same bundle
			// twice.
			synchronized(JsCssLibMD5IDMap){
				md5Id = JsCssLibMD5IDMap.get(jsCssLib);
				if(md5Id == null){
					MD5Checksum md5 = new MD5Checksum();
					// Only the plain build feeds the digest, so the id depends on the uncompressed
					// content alone.
					byte[] file1 = buildJsCssLibFile(false, jsCssLib, md5);
					byte[] file2 = buildJsCssLibFile(true, jsCssLib, null);
					md5Id = Hex.byte2hex(md5.getMD5Value());
					MD5IdToJssCssLibStr.put(md5Id, jsCssLib);
					
					JsCssLibFile.put("false|"+md5Id, file1);
					JsCssLibFile.put("true|"+md5Id, file2);
					JsCssLibMD5IDMap.put(jsCssLib, md5Id);
				}
			}
		}
		return md5Id;
	}
	
 	static long defaultLastModified;
 	/**
 	 * Every new instance overwrites this shared fallback time, rounded down to whole seconds, e.g.
 	 * 1234567 becomes 1234000.
 	 */
 	public JsCssLibPlugin(){
 		defaultLastModified = System.currentTimeMillis();
 		defaultLastModified -= defaultLastModified % 1000;
 	}
	
	public void returnJsCssLib(HttpServletRequest req,HttpServletResponse resp) throws IOException{
		String clientIp = req.getHeader("X-Forwarded-For");
        if(clientIp == null)
        	clientIp = req.getRemoteAddr();
        
        boolean isFromMd5Request = false;
		
        String md5Id = null;
        String url = req.getRequestURL().toString();
        // For ".../_PUB_RES/LIB/abc.js" this gives "abc.js", and the id is "abc".
        String fileName = url.substring(url.indexOf("/_PUB_RES/LIB")+("/_PUB_RES/LIB").length()+1);
        md5Id = fileName.substring(0, fileName.lastIndexOf("."));
        isFromMd5Request = true;
		
		String AcceptEncoding = req.getHeader("Accept-Encoding");
		boolean acceptGzip = false;
		// Any Accept-Encoding value containing "gzip" selects the compressed variant.
		if(AcceptEncoding != null && AcceptEncoding.indexOf("gzip") != -1)
			acceptGzip = true;
		String fileKey = acceptGzip+"|"+md5Id;
		byte[] file = JsCssLibFile.get(fileKey);
		// An id this instance never built (a page cached from before a restart) is not found.
		if(file == null){
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		
		returnJsCssLibFile(req,resp,acceptGzip,file,md5Id,isFromMd5Request);
	}
	/**
	 * finish writes the gzip trailer, which must happen before the bytes are read out of the
	 * buffer; any failure is logged and rethrown as a RuntimeException.
	 */
	static byte[] buildJsCssLibFile(boolean acceptGzip,String jsCssLib,MD5Checksum md5){
		OutputStream out = null;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try{
			if(acceptGzip)
				out = new GZIPOutputStream(new BufferedOutputStream(bout));
			else
				out =new  CheckedOutputStream(new BufferedOutputStream(bout),md5);
			
			buildJsCssLib(acceptGzip,jsCssLib,out);
			if(acceptGzip)
				((GZIPOutputStream)out).finish();
			out.flush();
			
			return bout.toByteArray();
		}
		catch(Exception e){
			logger.error("",e);
			throw new RuntimeException(e.getMessage(),e);
		}
		finally{
			if(out != null){
				try{
					out.flush();
				}
				catch(IOException ioe){
					logger.error("",ioe);
				}
				try{
					out.close();
				}
				catch(IOException ioe){
					logger.error("",ioe);
				}
			}
		}
	}
	
	/**
	 * Blank entries are skipped, and index counts only the files actually used, so the blank-line
	 * separator goes only between files. A missing resource aborts the whole build with the
	 * failing path in the message.
	 */
	static void buildJsCssLib(boolean acceptGzip,String jsCssLib,OutputStream os) throws Exception{
		String[] libs= jsCssLib.split(";");
		
		long lastModified = -1;
		
		int index = 0;
		for(String lib:libs){
			if(lib != null && lib.trim().length() != 0){
				index++;
				InputStream in = null;
				String realPath =null;
				try {
					// The bundle's time is the newest modification time among the files that exist
					// on disk.
					realPath = PlatformContext.getServletContext().getRealPath(lib);
					
					if(realPath != null){
						File sourceFile = new File(realPath);
						if(sourceFile != null && sourceFile.exists() && sourceFile.lastModified() > lastModified  )
							lastModified = sourceFile.lastModified();
					}
					
					in = PlatformContext.getServletContext().getResourceAsStream(lib);
					if(in == null)
						throw new IOException("Can Not Find "+lib+". for "+jsCssLib);
					in = new BufferedInputStream(in);
					
					if(index > 1)
						os.write("\r\n\r\n\r\n".getBytes("utf-8"));
					if(lib.toLowerCase().endsWith(".css")){
						//CSS需针对相对URL调整处理
						String base = "";
						// The CSS base is the file's folder, e.g. "css/a.css" gives "css/"; it
						// stays empty when the first "/" is at position 0.
						if(lib.indexOf("/") > 0)
							base += lib.substring(0,lib.lastIndexOf("/")+1);
						
						CssUtil.process(in, os,base);
						
					}
					else{
						//直接追加模式
						byte[] buf = new byte[8192];
						int c = in.read(buf);
						while(c != -1){
							os.write(buf,0,c);
							c = in.read(buf);
						}
					}
				}
				catch(Exception e){
					throw new Exception("RealPath="+realPath+" URL="+lib,e);
				}
				finally{
					if(in != null)
						in.close();
				}
			}
		}
		
        // When no file maps to a real path, the instance start time is used instead; either value
        // is cut to whole seconds to match HTTP date precision.
        if(lastModified == -1)
        	lastModified = defaultLastModified;
        else
        	lastModified -= lastModified % 1000;
		LastModified.put(acceptGzip+"|"+jsCssLib,Long.valueOf(lastModified));
	}

	void returnJsCssLibFile(HttpServletRequest req,HttpServletResponse response,boolean acceptGzip,byte[] file,String md5Id,boolean isFromMd5Request){
		 // getDateHeader returns -1 when the header is absent, so only a real date can lead to a
		 // 304.
		 long IfModifiedSince = req.getDateHeader("If-Modified-Since");
		 long lastModified = LastModified.get(acceptGzip+"|"+MD5IdToJssCssLibStr.get(md5Id));
		 if(  IfModifiedSince > 0 ){
			 if(IfModifiedSince >= lastModified){
		    		response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
					return;
				}
		 }
		 if(acceptGzip)
			 response.setHeader("Content-Encoding", "gzip");
		 response.setDateHeader("Last-Modified", lastModified);
	    // Bundle URLs are always keyed by id here, so the long max-age is always sent.
	    if(isFromMd5Request)
	    	 response.setHeader("Cache-Control", "max-age=315360000");
	    // The length comes from the cached bytes, compressed or not, to match what is written.
	    response.setContentLength(file.length);
	    BufferedOutputStream bout = null;
		try{
			bout = new BufferedOutputStream(response.getOutputStream());
			bout.write(file);
			bout.flush();
		}
		catch(Exception e){
			logger.error("", e);
				try {
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				} catch (IOException e1) {
					logger.error("", e1);
				}
		}
		
	}

}
