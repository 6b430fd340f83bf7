/*
 * Rewrites relative url(...) references in a CSS stream so that they point below the web-app
 * context plus a given base folder. process reads the input as UTF-8 line by line, resolverLine
 * finds every url(...) match in a line and splices in the segment that resolverSegment returns,
 * and the result is written back as UTF-8.
 */
package com.branevan.sdk.resource.jscss;

import com.branevan.sdk.comm.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CssUtil {
	public static void process(InputStream in,OutputStream out,String base) throws IOException{
		String ctx = Util.getWebAppContextPath();
		if(ctx == null)
			ctx = "/";
		base = ctx+base;
		Pattern p = Pattern.compile("url *\\([^)]*\\)",Pattern.CASE_INSENSITIVE);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in,"utf-8"));
		String line = reader.readLine();
		while(line != null){
			// Empty lines are dropped, and every kept line ends with CRLF whatever its original
			// line ending.
			if(line.length() >  0){
				String str = resolverLine(line,p,base);
				out.write((str+"\r\n").getBytes("utf-8"));
			}
			line = reader.readLine();
		}
	}
	private static String resolverLine(String str,Pattern p,String base){
		Matcher m = p.matcher(str);
		StringBuffer buf = null;
		int index = 0;
		// The buffer is created only on the first match, so a line without url(...) is returned
		// unchanged.
		while(m.find()){
			if(buf == null)
				buf = new StringBuffer();
			String segment = str.substring(m.start(),m.end());
			segment = resolverSegment(segment,base);
			if(index < m.start())
				buf.append(str.substring(index,m.start()));
			buf.append(segment);
			index = m.end();
		}
		if(buf == null)
			return str;
		else{
			if(index < str.length())
				buf.append(str.substring(index));
			return buf.toString();
		}
	}
	private static String resolverSegment(String str,String base){
		// The text between the first "(" and the first ")" is taken; for example, with base
		// "/app/css/", url("img/a.png") becomes url('/app/css/img/a.png').
		String subStr = str.substring(str.indexOf("(")+1,str.indexOf(")")).trim();
		if(subStr.length() == 0)
			return str;
		// A quote is stripped from either end on its own, so a value with only one quote is still
		// cleaned.
		if((subStr.charAt(0) == '\''||subStr.charAt(0) == '"')&&(subStr.charAt(subStr.length()-1) =='\''||subStr.charAt(subStr.length()-1) =='"'))
			subStr = subStr.substring(1,subStr.length()-1).trim();
		else if(subStr.charAt(0) == '\''||subStr.charAt(0) == '"')
			subStr = subStr.substring(1).trim();
		else if(subStr.charAt(subStr.length()-1) =='\''||subStr.charAt(subStr.length()-1) =='"')
			subStr = subStr.substring(0,subStr.length()-1).trim();
		// Paths from the site root and URLs with a scheme (http:, https:, data:) stay as written.
		if(subStr.startsWith("/")||subStr.matches("[a-zA-Z][a-zA-Z0-9+.-]*:.*"))
			return str;
		else
			return "url('"+base+subStr+"')";
	}
}
