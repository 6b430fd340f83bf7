/*
 * Establishes the current user's identity for each request and then runs a login command, passes
 * the request on, or starts a login. doFilter first calls initUserContext. That method reads the
 * user id from the session or from a token in a header, parameter or cookie, stores it in the
 * PlatformContext request context and registers a wrapped request, which doFilter then re-reads
 * from PlatformContext. Paths ending in LOGIN.CMD are dispatched by their _CMD parameter to the
 * command map built in the constructor, and /MOBILE/ resources get cache headers. Session tests
 * are answered directly; other requests continue only when a user id is known or the request is
 * unprotected, otherwise ToLinkLogin runs. recoverRequestParamter restores parameters saved under
 * a recovery token before the chain continues.
 */
package com.branevan.sdk.login;

import com.sdicons.json.mapper.JSONMapper;
import com.sdicons.json.model.JSONValue;
import com.branevan.sdk.login.cmd.AjaxLinkSucessReturn;
import com.branevan.sdk.login.cmd.AuthSucessReturn;
import com.branevan.sdk.login.cmd.Command;
import com.branevan.sdk.login.cmd.GetAjaxLinkParam;
import com.branevan.sdk.login.cmd.GetAuthToken;
import com.branevan.sdk.login.cmd.GetLoginPageContext;
import com.branevan.sdk.login.cmd.GetLogoutPageContext;
import com.branevan.sdk.login.cmd.GetSrvInfo;
import com.branevan.sdk.login.cmd.JumpAjaxRecover;
import com.branevan.sdk.login.cmd.LinkLoginReturn;
import com.branevan.sdk.login.cmd.Logout;
import com.branevan.sdk.login.cmd.LogoutPage;
import com.branevan.sdk.login.cmd.RecoverURL;
import com.branevan.sdk.login.cmd.ToLinkLogin;
import com.branevan.sdk.login.comm.UmUserIdSecurityToken;
import com.branevan.sdk.login.token.Token;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.AppAttribute;
import com.branevan.sdk.platform.comm.PlatformContextInternal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 免登录过滤器
 */
public class LoginFilter implements Filter {

	/**
	 * Used only to log failures while refreshing the _USTK token timestamp in initUserContext.
	 */
	private static Logger logger = LoggerFactory.getLogger(LoginFilter.class);

	/**
	 * One shared instance runs for every request that needs a login and has no user id or usable
	 * _USTK parameter.
	 */
	private ToLinkLogin toLinkLoginCommand = new ToLinkLogin();

	/**
	 * Maps the _CMD parameter of a LOGIN.CMD request to its command; it is filled only in the
	 * constructor and only read afterwards.
	 */
	private HashMap<String, Command> commands = new HashMap<String, Command>();
	
	/**
	 * When true, _USTK and _WXUSTK tokens are not read from request parameters, and saved
	 * parameters are recovered only when the Referer is absent or contains the recovery command.
	 */
	private boolean recoverTokenTestByReferer = false;

	/**
	 * 默认构造函数
	 */
	public LoginFilter() {
		// 初始化登录命令
		commands.put("_LINK_LOGIN_RETURN", new LinkLoginReturn());
		// The key's spelling must match the _CMD=_REVOCER_TOKEN_URL text that
		// recoverRequestParamter looks for in the Referer.
		commands.put("_REVOCER_TOKEN_URL", new RecoverURL());
		commands.put("_GET_LOGIN_PAGE_CONTEXT", new GetLoginPageContext());
		commands.put("_GET_AUTH_TOKEN", new GetAuthToken());
		commands.put("_GET_AJAX_LINK_PARAM", new GetAjaxLinkParam());
		commands.put("_AUTH_SUCESS_RETURN", new AuthSucessReturn());
		commands.put("_AJAX_LINK_SUCESS_RETURN", new AjaxLinkSucessReturn());
		commands.put("_LOGOUT_ACTION", new Logout());
		commands.put("_TO_LOGOUT_HTML", new LogoutPage());

		commands.put("_GET_SRV_INFO", new GetSrvInfo());
		commands.put("_GET_LOGOUT_PAGE_CONTEXT", new GetLogoutPageContext());
		// Unlike the other keys this one has no leading underscore, so clients must send it
		// exactly as written.
		commands.put("JUMP_AJAX_RECOVER", new JumpAjaxRecover());
		
		// The umintf application skips the attribute lookup and keeps the flag false; elsewhere
		// only the exact value "true" turns it on, and a missing attribute or any other value
		// leaves it off.
		if (!"umintf".equals(PlatformContext.getConfigItem("APP_ID"))) {
			// 非 umintf 应用才读取 RecoverTokenTestByReferer 属性
			AppAttribute attr = PlatformContext.getAppDefination().getAttribute("RecoverTokenTestByReferer");
			if(attr!= null && "true".equals(attr.getValue())) {
				recoverTokenTestByReferer = true;
			}
		}
		
		
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		String pathInfo = ((HttpServletRequest) request).getServletPath();

		
		// Must run before the request is re-read from PlatformContext, because it may replace the
		// thread's request with a wrapper and records the user id that every check below relies
		// on.
		initUserContext(request, response); 
		//init request 重新获得 ， 可能时wapper 过的。
		request = PlatformContext.getHttpServletRequest();
		
		// LOGIN.CMD requests are handled only by their command and never reach the chain; a
		// missing or unknown _CMD leaves the response untouched.
		if (pathInfo != null && pathInfo.endsWith("LOGIN.CMD")) {
			executeLoginCommand((HttpServletRequest) request, (HttpServletResponse) response);
		} else {
			/*
			 * 移动WAP开发平台配置
			 * 
			 */
			String xrpc = ((HttpServletRequest) request).getHeader("X_RPC");
			// Mobile resources without an X_RPC header only get headers here and then always pass
			// the chain with no login check. Suffix order matters: cacheable.html is tested before
			// .html, so it gets max-age=315360000 (3650 days) instead of no-cache.
			if (pathInfo.startsWith("/MOBILE/") && (xrpc == null)) {
				// 静态页面
				if (pathInfo.endsWith("cacheable.html")) {
					((HttpServletResponse) response).setCharacterEncoding("utf-8");
					((HttpServletResponse) response).setContentType("text/html");
					((HttpServletResponse) response).setHeader("Cache-Control","max-age=315360000");
				} else if (pathInfo.endsWith(".html")) {
					((HttpServletResponse) response).setCharacterEncoding("utf-8");
					((HttpServletResponse) response).setContentType("text/html");
					((HttpServletResponse) response).setHeader("Cache-Control","no-cache");	
				}
				// 静态脚本
				else if (pathInfo.endsWith("cacheable.hmgz")) {
					((HttpServletResponse) response).setCharacterEncoding("utf-8");
					((HttpServletResponse) response).setContentType("text/html");
					((HttpServletResponse) response).setHeader("Cache-Control","max-age=315360000");
					((HttpServletResponse) response).setHeader("content-encoding","gzip");
				} else if (pathInfo.endsWith(".jmgz")) {
					((HttpServletResponse) response).setCharacterEncoding("utf-8");
					((HttpServletResponse) response).setContentType("text/javascript");
					((HttpServletResponse) response).setHeader("Cache-Control","max-age=315360000");
					((HttpServletResponse) response).setHeader("content-encoding","gzip");
				} else if (pathInfo.endsWith(".cmgz")) {
					((HttpServletResponse) response).setCharacterEncoding("utf-8");
					((HttpServletResponse) response).setContentType("text/css");
					((HttpServletResponse) response).setHeader("Cache-Control","max-age=315360000");
					((HttpServletResponse) response).setHeader("content-encoding","gzip");
				} else if (pathInfo.endsWith(".png")) {
					((HttpServletResponse) response).setHeader("Cache-Control","max-age=315360000");
				} else if (pathInfo.endsWith(".gif")) {
					((HttpServletResponse) response).setHeader("Cache-Control","max-age=315360000");
				}
				// appcache
				else if (pathInfo.endsWith("cacheable.appcache")) {
					((HttpServletResponse) response).setContentType("text/cache-manifest");
					((HttpServletResponse) response).setCharacterEncoding("utf-8");
					((HttpServletResponse) response).setHeader("Cache-Control","max-age=315360000");
				} else if (pathInfo.endsWith(".cacheable.gz.appcache")) {
					((HttpServletResponse) response).setContentType("text/cache-manifest");
					((HttpServletResponse) response).setCharacterEncoding("utf-8");
					((HttpServletResponse) response).setHeader("content-encoding","gzip");
					((HttpServletResponse) response).setHeader("Cache-Control","max-age=315360000");

				}
				// The chain gets the request re-read from PlatformContext, which may be the
				// wrapper installed by initUserContext.
				chain.doFilter(request, response);
				return;
			}

			// JSON RPC calls to _CallTestSession. are answered here and never reach the chain:
			// _SESSION_INVALIDATE when no user is known, else a JSON object with code 0 and the
			// user id in rt.
			if (isTestSession((HttpServletRequest) request, (HttpServletResponse) response)) {
				if(PlatformContext.getUmUserId() == null){
					String encode =  PlatformContext.getAppDefination().getAppEncode();
					// The charset comes from the app definition, not a fixed UTF-8.
					response.setCharacterEncoding(encode);
					response.setContentType("text/javascript");
					response.getWriter().write("_SESSION_INVALIDATE");
				} else {
					String encode =  PlatformContext.getAppDefination().getAppEncode();
					response.setCharacterEncoding(encode);
					response.setContentType("text/javascript");
					try {
						HashMap map = new HashMap();
						map.put("code", 0);
						map.put("rt", PlatformContext.getUmUserId());
						JSONValue jsonValue= JSONMapper.toJSON(map);
						response.getWriter().write(jsonValue.render(true));
					} catch (Throwable e) {
						// Any mapping or rendering failure is rethrown unchecked, so it propagates
						// out of doFilter.
						throw new RuntimeException(e);
					}
					
				}
				return;
			}
			// _CookieBean. JSON RPC calls pass the chain with no login check, before the protect
			// decision is consulted.
			if (isCookieBean((HttpServletRequest) request, (HttpServletResponse) response)) {
				chain.doFilter(request, response);
				return;
			}
		
			/**
			 * 保护模式验证决策
			 */
			ProtectDecisionSpi protectDecisionSpi = PlatformContext.getProtectDecision();
			// With no ProtectDecisionSpi registered, every request not handled above needs a user;
			// with one, only the requests it reports as protected do.
			if (protectDecisionSpi != null) {
				if (protectDecisionSpi.isProtect((HttpServletRequest) request)) {
					if (PlatformContext.getUmUserId() != null) {
						recoverRequestParamter((HttpServletRequest) request, (HttpServletResponse) response);
						chain.doFilter(request, response);
					} else {
						// Without a user, platformConsoleService. JSON RPC calls still pass; a
						// valid _USTK parameter logs the user in; otherwise ToLinkLogin writes the
						// response and the chain is not called.
						if(this.isPlatformConsoleJsonRpc((HttpServletRequest) request, (HttpServletResponse) response)){
							chain.doFilter(request, response);
							return;
						}
						if(this.handUserTokenParamter((HttpServletRequest) request, (HttpServletResponse) response)){
							// PlatformContext is read again because handUserTokenParamter replaced
							// the thread's request, while the local variable still holds the
							// earlier one.
							chain.doFilter(PlatformContext.getHttpServletRequest(), response);
							return;
						}
						toLinkLoginCommand.execute((HttpServletRequest) request, (HttpServletResponse) response);
					}
				} else {
					// 不受保护
					recoverRequestParamter((HttpServletRequest) request, (HttpServletResponse) response);
					// Unprotected requests also get their saved parameters restored, even when no
					// user is known.
					chain.doFilter(request, response);
				}
			} else {
				/**
				 * 系统安全模式验证决策， 遵守登录过滤器配置
				 */
				if (PlatformContext.getUmUserId() != null) {
					// Same user and no-user handling as the protected branch above.
					recoverRequestParamter((HttpServletRequest) request, (HttpServletResponse) response);
					chain.doFilter(request, response);
				} else {
					if(this.isPlatformConsoleJsonRpc((HttpServletRequest) request, (HttpServletResponse) response)){
						chain.doFilter(request, response);
						return;
					}
					if(this.handUserTokenParamter((HttpServletRequest) request, (HttpServletResponse) response)){
						chain.doFilter(PlatformContext.getHttpServletRequest(), response);
						return;
					}
					toLinkLoginCommand.execute((HttpServletRequest) request, (HttpServletResponse) response);
				}

			}
		}
	}
	
	
	/**
	 * Logs in from a _USTK request parameter. If it parses to a user id, the session id is
	 * changed, the id is stored in the session and request context, a wrapped request replaces the
	 * thread's request, and a login event fires. Returns true only on success; a missing or
	 * unparsable token returns false and changes nothing.
	 */
	private boolean handUserTokenParamter(HttpServletRequest request, HttpServletResponse response){
		String umUserIdSecurityToken = request.getParameter("_USTK");
		if(umUserIdSecurityToken != null) {
			String umUserId = UmUserIdSecurityToken.parseUmUserIdSecurityToken(umUserIdSecurityToken);
			if(umUserId != null){
				HttpSession session = request.getSession(true);
				// changeSessionId keeps the same session object and its attributes but issues a
				// new id once the user is known.
				request.changeSessionId();
				session.setAttribute("_UM_USER_ID", umUserId);
				PlatformContext.putHttpRequestContext("_UM_USER_ID", umUserId);
				PlatformContext.putHttpRequestContext(HttpSession.class, session);
				HttpServletRequest wapperedRequest = new com.branevan.sdk.login.wapper.HttpServletRequest(request);
				request = wapperedRequest;
				PlatformContextInternal.getHttpReuestThreadContextData().put(HttpServletRequest.class, request);
				// initUserContext reads this timestamp to limit token refreshes to one every five
				// minutes.
				session.setAttribute("_USTK_UT", System.currentTimeMillis());
				
				PlatformContextInternal.getLoginEventMgrImpl().fireLogin(wapperedRequest, response);
				// The cookie token is stored only when cookie login tokens are supported.
				if(PlatformContextInternal.isSupportCookieLoginToken()){
					UmUserIdSecurityToken.storeUmUserIdSecurity();
				}
				return true;
			}
			
		}
		return false;
	}
	
	
	/**
	 * True only for X_RPC: JSON requests whose functionName starts with _CallTestSession.; a
	 * missing header or functionName gives false.
	 */
	private boolean isTestSession(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		String xrpc = request.getHeader("X_RPC");
		if ("JSON".equals(xrpc)) {
			String function = request.getParameter("functionName");
			if (function == null) {
				return false;
			}
			if (function.startsWith("_CallTestSession.")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same test as isTestSession with the _CookieBean. prefix; the match is case-sensitive and
	 * checks only the start of the name.
	 */
	private boolean isCookieBean(HttpServletRequest request, HttpServletResponse response) {

		String xrpc = request.getHeader("X_RPC");
		if ("JSON".equals(xrpc)) {
			String function = request.getParameter("functionName");
			if (function == null) {
				return false;
			}

			if (function.startsWith("_CookieBean.")) {
				return true;
			}

		}
		return false;

	}

	/**
	 * Same test with the platformConsoleService. prefix.
	 */
	private boolean isPlatformConsoleJsonRpc(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		String xrpc = request.getHeader("X_RPC");
		if ("JSON".equals(xrpc)) {
			String function = request.getParameter("functionName");
			if(function == null) return false;
			if (function.startsWith("platformConsoleService.")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 执行登录相关命令
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 * @throws ServletException
	 */
	private void executeLoginCommand(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// For example, _CMD=_LOGOUT_ACTION runs the Logout command; a missing or unknown value
		// does nothing and writes no response.
		String cmd = request.getParameter("_CMD");
		if (cmd != null) {
			Command cmdObject = commands.get(cmd);
			if (cmdObject != null) {
				cmdObject.execute(request, response);
			}
		}
	}

	/**
	 * 登录恢复相关请求参数
	 * 
	 * @param request
	 * @param response
	 */
	protected void recoverRequestParamter(HttpServletRequest request, HttpServletResponse response) {
		// With the referer flag on, a Referer without _CMD=_REVOCER_TOKEN_URL stops recovery, but
		// a request with no Referer still recovers.
		if (recoverTokenTestByReferer) {
			String referer = request.getHeader("Referer");
			if ((referer != null) && (referer.indexOf("_CMD=_REVOCER_TOKEN_URL") == -1)) {
				// Referer 不是恢复URL时不恢复参数
				return;
			}
		}
		String tokenId = request.getParameter("_RECOVER_TOKEN");
		if (tokenId != null) {
			// The token is removed after one use, so a second request with the same _RECOVER_TOKEN
			// finds nothing and restores no parameters.
			Token token = PlatformContext.getPlatformCacheManager().getTrackToken(tokenId);
			if (token != null) {
				// putAll overwrites, so a saved parameter replaces a same-named value sent with
				// this request.
				request.getParameterMap().putAll(token.getRequestParamters());
				PlatformContext.getPlatformCacheManager().removeTraceToken(token.getToken());
			}
		}

	}

	/**
	 * 初始化当前用户上下文
	 * 
	 * @param request
	 * @param response
	 */
	private void initUserContext(ServletRequest request, ServletResponse response) {
		// If the session already holds _UM_USER_ID, that id is published, an _AUTK token may
		// replace it, and the _USTK token is refreshed. Otherwise the first of _WXUSTK, _AUTK or
		// _USTK that yields a login wins, checked in that order. Each success stores the id in
		// PlatformContext and registers a wrapped request.
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		
		//分配session
		HttpSession session = ((HttpServletRequest) request).getSession(true);
		// A session is always created, so anonymous visitors also get one; the presence of the
		// user id attribute decides the branch.
		if ((session != null) && (session.getAttribute("_UM_USER_ID") != null)) {
			PlatformContext.putHttpRequestContext("_UM_USER_ID", session.getAttribute("_UM_USER_ID"));
			PlatformContext.putHttpRequestContext(HttpSession.class, session);
			HttpServletRequest wapperedRequest = new com.branevan.sdk.login.wapper.HttpServletRequest((HttpServletRequest) request);
			
			request = wapperedRequest;
			// Stored under HttpServletRequest.class in the thread's context data; doFilter
			// re-reads its request from PlatformContext after this call.
			PlatformContextInternal.getHttpReuestThreadContextData().put(HttpServletRequest.class, request);
			if(PlatformContextInternal.isSupportAppLoginToken()){
				// The header is checked before the parameter, so a header token wins when both are
				// sent.
				String umUserIdSecurityToken = httpRequest.getHeader("_AUTK");
				if (umUserIdSecurityToken == null) {
					umUserIdSecurityToken = httpRequest.getParameter("_AUTK");
				}
				if (umUserIdSecurityToken != null) {
					String umuserid = UmUserIdSecurityToken.fromSecurity(umUserIdSecurityToken);
					PlatformContext.putHttpRequestContext("_UM_USER_ID", umuserid);
					PlatformContext.putHttpRequestContext(HttpSession.class, session);
					
					// Only a token for a different user clears every string-named session
					// attribute, changes the session id and fires a login; a token for the same
					// user leaves the session as it is.
					if(!session.getAttribute("_UM_USER_ID").equals(umuserid)){
						//相同token 不触发
						Enumeration attributeNames =  session.getAttributeNames();
						// Names are copied to a list first so attributes are not removed while the
						// enumeration is still being walked.
						List<Object> list = new ArrayList<Object>();
						while(attributeNames.hasMoreElements()){
							list.add(attributeNames.nextElement());
						}
						for(int i=0; i<list.size(); i++){
							if(list.get(i) instanceof String ){
								session.removeAttribute((String)list.get(i));
							}
						}
						httpRequest.changeSessionId();
						session.setAttribute("_UM_USER_ID", umuserid);
						PlatformContextInternal.getLoginEventMgrImpl().fireLogin(wapperedRequest, (HttpServletResponse) response);
						
					}
					
					
				}
			}
			// For a logged-in session the _USTK token only triggers refreshes; its value is not
			// parsed here.
			if(PlatformContextInternal.isSupportCookieLoginToken()){
				String umUserIdSecurityToken = httpRequest.getHeader("_USTK");
				// Parameters are read only when the referer flag is off, and the cookie is the
				// last source tried.
				if ((umUserIdSecurityToken == null) && ! recoverTokenTestByReferer) {
					umUserIdSecurityToken = httpRequest.getParameter("_USTK");
					
				}
				// 从Cookie 中提前安全字符串
				if (umUserIdSecurityToken == null) {
					Cookie[] cks = httpRequest.getCookies();
					if (cks != null) {
						for (Cookie c : cks) {
							if (c.getName().equals("_USTK")) {
								umUserIdSecurityToken = c.getValue();
								break;
							}
						}
					}
				}
				// 更新用户相关信息
				if (umUserIdSecurityToken != null) {
					try {
						Long lastTokenTime = (Long) session.getAttribute("_USTK_UT");
						// Refreshes at most once per 5 * 60 * 1000 = 300000 ms. A stamp 200000 ms
						// old skips the store; a stamp 300001 ms old, or a missing one, triggers
						// it.
						if (lastTokenTime == null || (System.currentTimeMillis() - lastTokenTime) > 5 * 60 * 1000) {
							UmUserIdSecurityToken.storeUmUserIdSecurity();
							session.setAttribute("_USTK_UT", System.currentTimeMillis());
						}
					} catch (Throwable e) {
						// Refresh failures are logged and swallowed, so the request continues as
						// the session's user.
						logger.error(e.getMessage(), e);
					}
				} else {
					// 更新用户有效信息
					UmUserIdSecurityToken.storeUmUserIdSecurity();
					// The request carried no _USTK token at all, so the token is stored
					// unconditionally and the stamp is reset on every such request.
					session.setAttribute("_USTK_UT", System.currentTimeMillis());
				}
			}
		}else{
			// Records that a token has already logged the user in, so the later token kinds are
			// skipped.
			boolean inited = false;
			//WX
			if(PlatformContextInternal.isSupportCookieWXLoginToken()){
				
					String umUserIdSecurityToken = httpRequest.getHeader("_WXUSTK");
					if ((umUserIdSecurityToken == null) && !recoverTokenTestByReferer) {
						umUserIdSecurityToken = httpRequest.getParameter("_WXUSTK");
					}
					// 从Cookie 中提前安全码 
					if (umUserIdSecurityToken == null) {
						Cookie[] cks = httpRequest.getCookies();
						if (cks != null) {
							for (Cookie c : cks) {
								if (c.getName().equals("_WXUSTK")) {
									umUserIdSecurityToken = c.getValue();
									break;
								}
							}
						}
					}
					// 更新用户相关信息
					if (umUserIdSecurityToken != null) {
						// Only a parsable _WXUSTK logs in; an unparsable one falls through to the
						// _AUTK and _USTK checks.
						String umUserId = UmUserIdSecurityToken.parseUmWXUserIdSecurityToken(umUserIdSecurityToken);
						if (umUserId != null) {
							httpRequest.changeSessionId();
							httpRequest.getSession(true).setAttribute("_UM_USER_ID", umUserId);
							PlatformContext.putHttpRequestContext("_UM_USER_ID", umUserId);
							PlatformContext.putHttpRequestContext(HttpSession.class, session);
							HttpServletRequest wapperedRequest = new com.branevan.sdk.login.wapper.HttpServletRequest((HttpServletRequest) request);
							request = wapperedRequest;
							PlatformContextInternal.getHttpReuestThreadContextData().put(HttpServletRequest.class, request);
							PlatformContextInternal.getLoginEventMgrImpl().fireLogin(wapperedRequest, (HttpServletResponse) response);
							inited = true;
						}
					}
				}
			
			// Unlike _USTK, the _AUTK parameter is read whatever the referer flag says.
			if(!inited && PlatformContextInternal.isSupportAppLoginToken()){
				String umUserIdSecurityToken = httpRequest.getHeader("_AUTK");
				if (umUserIdSecurityToken == null) {
					umUserIdSecurityToken = httpRequest.getParameter("_AUTK");
				}
				if (umUserIdSecurityToken != null) {
					String umuserid = UmUserIdSecurityToken.fromSecurity(umUserIdSecurityToken);
					PlatformContext.putHttpRequestContext("_UM_USER_ID", umuserid);
					PlatformContext.putHttpRequestContext(HttpSession.class, session);
					httpRequest.changeSessionId();
					session.setAttribute("_UM_USER_ID", umuserid);
					HttpServletRequest wapperedRequest = new com.branevan.sdk.login.wapper.HttpServletRequest((HttpServletRequest) request);
					request = wapperedRequest;
					PlatformContextInternal.getHttpReuestThreadContextData().put(HttpServletRequest.class, request);
					PlatformContextInternal.getLoginEventMgrImpl().fireLogin(wapperedRequest, (HttpServletResponse) response);
					inited = true;
				}
			}
			
			if(!inited && PlatformContextInternal.isSupportCookieLoginToken()){
				String umUserIdSecurityToken = httpRequest.getHeader("_USTK");
				if ((umUserIdSecurityToken == null) && ! recoverTokenTestByReferer) {
					umUserIdSecurityToken = httpRequest.getParameter("_USTK");
				}
				// 从Cookie 中提前安全字符串
				if (umUserIdSecurityToken == null) {
					Cookie[] cks = httpRequest.getCookies();
					if (cks != null) {
						for (Cookie c : cks) {
							if (c.getName().equals("_USTK")) {
								umUserIdSecurityToken = c.getValue();
								break;
							}
						}
					}
				}
				// 更新用户相关信息
				if (umUserIdSecurityToken != null) {
					// Parsed the same way as in handUserTokenParamter, so both entry points accept
					// the same tokens.
					String umUserId = UmUserIdSecurityToken.parseUmUserIdSecurityToken(umUserIdSecurityToken);
					if (umUserId != null) {
						httpRequest.changeSessionId();
						httpRequest.getSession(true).setAttribute("_UM_USER_ID", umUserId);
						PlatformContext.putHttpRequestContext("_UM_USER_ID", umUserId);
						PlatformContext.putHttpRequestContext(HttpSession.class, session);
						HttpServletRequest wapperedRequest = new com.branevan.sdk.login.wapper.HttpServletRequest((HttpServletRequest) request);
						request = wapperedRequest;
						PlatformContextInternal.getHttpReuestThreadContextData().put(HttpServletRequest.class, request);
						
						// The stamp is set before storing, so the next request's five-minute
						// refresh check counts from this login.
						session.setAttribute("_USTK_UT", System.currentTimeMillis());
						PlatformContextInternal.getLoginEventMgrImpl().fireLogin(wapperedRequest, (HttpServletResponse) response);
						UmUserIdSecurityToken.storeUmUserIdSecurity();
						
					} else {
						// An unparsable token triggers removeUmUserIdSecurity, while a missing
						// token changes nothing.
						UmUserIdSecurityToken.removeUmUserIdSecurity();
					}
				}
			
			}
		}

	}

	/**
	 * Nothing is read from the filter configuration; all setup happens in the constructor.
	 */
	public void init(FilterConfig fConfig) throws ServletException {

	}

	/**
	 * No resources are held, so there is nothing to release.
	 */
	public void destroy() {

	}

}
