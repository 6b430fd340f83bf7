/*
 * Serves the home page for the root servlet path and passes every other path down the chain. For
 * the root it writes a doctype, then a script block defining the user, the filtered menu and the
 * menu depth, then the home.html template with the system name filled in. The menu is expanded by
 * factory classes, pruned by resource permission with relative URLs prefixed, and cleared of items
 * that have neither a URL nor children, in that order. The template is loaded once and shared
 * across requests.
 */
package com.branevan.sdk.home;

import com.branevan.sdk.comm.json.JsonUtil;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.AppMenuItem;
import com.branevan.sdk.platform.app.MenuItemFactory;
import com.branevan.sdk.resource.PubResource;
import com.branevan.sdk.um.domain.UserEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeFilter implements Filter{
	private Logger logger = LoggerFactory.getLogger(HomeFilter.class);
	public HomeFilter()
	{
		
	}
	/**
	 * Cached template; it stays null if the resource is missing or loading fails, so later calls
	 * retry the load.
	 */
	private String homeHtml = null;
	public String getHomeHtml(){
		// The inner test keeps two threads that both passed the outer test from loading twice.
		if(homeHtml==null){
			synchronized(this){
				if(homeHtml==null){
					InputStream in =
						PubResource.class.getClassLoader().getResourceAsStream(
								"com/branevan/sdk/resource/home100/home.html");
					try{
						if(in!=null){
							ByteArrayOutputStream b = new ByteArrayOutputStream();
							Util.copyStream(in, b);
							b.close();
							String html = new String(b.toByteArray(),"utf-8");
							// The name becomes the app name followed by the English name in
							// parentheses: app name X and English name Y give X(Y).
							homeHtml = html.replace("_SYSTEM_NAME", PlatformContext.getAppDefination().getAppName()+"("+PlatformContext.getAppDefination().getAppEnglishName()+")");
						}
					}catch(Throwable e)
					{
						// Any failure, including one while reading the app definition, is only
						// logged and leaves homeHtml null.
						logger.error("",e);
					}
					finally{
						try{
							if(in!=null){
								in.close();
							}
						}catch(IOException e){
							logger.error("",e);
						}
					}	
				}
			}
		}
		return homeHtml;
	}
	@Override
	public void destroy() {
		
		
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse resp,
			FilterChain chian) throws IOException, ServletException {
		HttpServletRequest httpReq = (HttpServletRequest)req;
		String pathInfo = httpReq.getServletPath();
		// Null, empty and "/" all count as the root; any other servlet path goes down the chain
		// untouched.
		if(pathInfo!=null&&!pathInfo.equals("/")&&!pathInfo.equals("")){
			chian.doFilter(req, resp);
			return;
		}
		PlatformContext.markHttpResponseNoCache();
		
		
		HttpServletResponse hresp = (HttpServletResponse)resp;
		hresp.setContentType("text/html;charset=UTF-8");
		hresp.getWriter().println("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
		hresp.getWriter().println(getCurrentUserJsScript(httpReq));
		
		// If the template failed to load, getHomeHtml returns null and println writes the text
		// null.
		hresp.getWriter().println(getHomeHtml());
		hresp.getWriter().flush();
	}
	private String getCurrentUserJsScript(HttpServletRequest req) {
		HashMap<String,Object> user = getUser(req);
		List<AppMenuItem> menu = getMenu(req);
		// A menu pruned to nothing comes back as null and is sent as an empty array.
		if(menu==null){
			menu = new ArrayList<AppMenuItem>();
		}
		
		int menuMode = appMenuMode();
		
		StringBuffer buf = new StringBuffer();
		buf.append("<script type=\"text/javascript\">").append("\r\n");
		buf.append("var _user=").append(JsonUtil.toJson(user,true)).append(";\r\n");
		buf.append("var _menuArray=").append(JsonUtil.toJson(menu,true)).append(";\r\n");
		buf.append("var _menuMode=").append(JsonUtil.toJson(menuMode,true)).append(";\r\n");
		
		buf.append("</script>");
		return buf.toString();
	}
	private HashMap<String, Object> getUser(HttpServletRequest req) {
		HashMap<String, Object> userMap = new HashMap<String, Object>();
		// userName is added only when a user entity exists, while userId is always added.
		UserEntity userEntity = PlatformContext.getUserProfile().getUserEntity();
		if(userEntity !=null){
			userMap.put("userName", userEntity.getName());
		}
		userMap.put("userId", PlatformContext.getUserProfile().getUmUserId());
		return userMap;
	}
	
	private AppMenuItem processMenuFactory(AppMenuItem item) {
		if(item.getChilds()==null)
			return item;
		item.setChilds(processMenuFactory(item.getChilds()));
		return item;
	}
	private List<AppMenuItem> processMenuFactory(List<AppMenuItem> menu){
		if(menu==null){
			return null;
		}
		List<AppMenuItem> retMenu = new ArrayList<AppMenuItem>();
		for(AppMenuItem item:menu){
			// Items without a factory class are kept, after their children are processed
			// recursively.
			if(item.getFactoryClass()==null||item.getFactoryClass().trim().length()<=0){
				retMenu.add(this.processMenuFactory(item));
			}else{
				try{
					// The factory is loaded by name and built with its no-arg constructor; any
					// failure drops just that item and is logged.
					MenuItemFactory factory = (MenuItemFactory)Class.forName(item.getFactoryClass()).newInstance();
					// factory type 0 creates a single item, otherwise a list of items
					if(factory.getFactoryType()==MenuItemFactory.SINGLE){
						AppMenuItem i = factory.createAppMenuItem();
						if(i!=null)
							retMenu.add(i);
					}else{
						List<AppMenuItem> l = factory.createAppMenuItems();
						// Null or empty results add nothing, so that item disappears from the
						// menu.
						if(l!=null&&l.size()>0)
							retMenu.addAll(l);
					}
				}catch(Throwable e){
					logger.error("",e);
				}
				
			}
			
		}
		
		return retMenu;
	}
	
	private List<AppMenuItem> processPremissionAndInitURL(List<AppMenuItem> menu,String webServerURL)
	{
		if(menu==null){
			return null;
		}
		ArrayList menu2=new ArrayList();
		for(Iterator it=menu.iterator();it.hasNext();)
		{
			AppMenuItem m=(AppMenuItem)it.next();
			// Items without a resource number skip the permission check; a denied item is dropped
			// together with its whole subtree.
			if(m.getResourceNumber()!=null)
			{
				if(!PlatformContext.getPermissionContext().hasResourcePermission(m.getResourceNumber()))
				{
					continue;
				}
			}
			menu2.add(m);
			if(m.getUrl()!=null)
			{
				if(!m.getUrl().trim().toLowerCase().startsWith("http://")&&!m.getUrl().trim().toLowerCase().startsWith("https://"))
				{
					m.setUrl(new StringBuilder(String.valueOf(webServerURL)).append(m.getUrl()).toString());
				}
			}
			m.setChilds(processPremissionAndInitURL(m.getChilds(),webServerURL));
		}
		// An empty result becomes null, which callers treat the same as having no children.
		if(menu2.size()>0)
		{
			return menu2;
		}
		return null;
	
	}
	private List<AppMenuItem> deleteEmptyLeaf(List<AppMenuItem> menu)
	{
		if(menu==null||menu.size()==0)
		{
			return null;
		}
		ArrayList list=new ArrayList();
		for(Iterator it=menu.iterator();it.hasNext();)
		{
			AppMenuItem m=(AppMenuItem)it.next();
			AppMenuItem mm=deleteEmptyLeaf(m);
			if(mm!=null)
			{
				list.add(mm);
			}
		}
		if(list.size()>0)
		{
			return list;
		}
		return null;
	
	}
	private AppMenuItem deleteEmptyLeaf(AppMenuItem menu){
		// Children are cleaned first, so a parent whose children all vanished is then judged as a
		// leaf.
		menu.setChilds(deleteEmptyLeaf(menu.getChilds()));
		if(menu.getChilds()==null||menu.getChilds().size()==0)
		{
			// A leaf without a URL is removed; an item that still has children stays even without
			// a URL.
			if(menu.getUrl()==null)
			{
				return null;
			}
		}
		return menu;	
	}
	
	private List<AppMenuItem> getMenu(HttpServletRequest req) {
		String webServerURL = Util.getWebServerDomainWithContextPath2(req);
		String prefix = "http://";
		List<AppMenuItem> menu = new ArrayList<AppMenuItem>();
		if(PlatformContext.getAppDefination().getAppMenu()!=null){
			menu = (List<AppMenuItem> )Util.serCopy(PlatformContext.getAppDefination().getAppMenu().getItems());
		}
		// Factories run first so that generated items are also permission-checked and pruned.
		menu = processMenuFactory(menu);
		menu = processPremissionAndInitURL(menu,webServerURL);
		menu = deleteEmptyLeaf(menu);
		return menu;
	}
	@Override
	public void init(FilterConfig cfg) throws ServletException {
		
		
	}
	
	/**
	 * 0 无菜单，1 一层菜单,2 二层菜单,3三层菜单
	 */
	public int appMenuMode(){
		
		int mode = 0;
		
		if(PlatformContext.getAppDefination().getAppMenu()==null){
			return 0;
		}
		// Depth is read from the unfiltered app definition, not from the pruned menu, so it can be
		// larger than what the user sees.
		List<AppMenuItem>	menu =PlatformContext.getAppDefination().getAppMenu().getItems();
		if(menu==null||menu.size()<=0){
			return 0;
		}
		// Items [A, B with child C] give 2; adding a child under C gives 3.
		mode=1;
		for (AppMenuItem appMenuItem : menu) {
			if(appMenuItem==null||appMenuItem.getChilds()==null||appMenuItem.getChilds().size()<=0){
				continue;
			}
			mode = 2;
			for (AppMenuItem threeMenuItem : appMenuItem.getChilds()) {
				if(threeMenuItem==null||threeMenuItem.getChilds()==null||threeMenuItem.getChilds().size()<=0){
					continue;
				}
				// Returns at the first non-empty grandchild list, so any deeper nesting still
				// reports 3.
				mode = 3;
				return mode;
			}
			
		}
		
		return mode;
	}
	
}
