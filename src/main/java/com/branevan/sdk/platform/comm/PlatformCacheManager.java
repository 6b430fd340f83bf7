/*
 * Holds three Ehcache caches: user profiles keyed by UM user id, and link tokens and auth tokens
 * keyed by token string. Each is created on first use, with size and lifetimes taken from the app
 * definition, and added to the singleton `CacheManager`. The lazy getters use double-checked
 * locking on volatile fields, so each cache is built and registered once per instance.
 * `getUserProfile` creates a profile on a miss while `peekUserProfile` does not; tokens stored by
 * the `createNew*` methods are looked up by `getTrackToken`, which tries link tokens before auth
 * tokens.
 */
package com.branevan.sdk.platform.comm;

import com.branevan.sdk.login.token.Token;
import com.branevan.sdk.platform.PlatformContext;

import javax.servlet.http.HttpServletRequest;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

public class PlatformCacheManager {
	private volatile Cache appUserProfile;
	private volatile Cache linkToken;
	private volatile Cache authToken;
	

	/**
	 * The second null check inside the lock stops a thread that waited on the lock from building
	 * and adding another cache of the same name.
	 */
	private Cache getAuthToken(){
		if(authToken==null){
			synchronized(this){
				if(authToken==null){
					// Arguments in order: name, maximum in-memory elements, no disk overflow, not
					// eternal, time-to-live seconds, time-to-idle seconds, so entries expire by
					// age or by idleness.
					Cache c=new Cache("authToken", PlatformContext.getAppDefination().getAuthTokenCacheMaxSize(), false, false, PlatformContext.getAppDefination().getAuthTokenCacheMaxLifeInSeconds(), PlatformContext.getAppDefination().getAuthTokenCacheIdelLifeInSeconds());
					CacheManager.getInstance().addCache(c);
					// Published only once the manager has started it.
					authToken=c;
				}
			}
		}
		return authToken;
	}
	
	private Cache getLinkToken(){
		if(linkToken==null){
			synchronized(this){
				if(linkToken==null){
					Cache c=new Cache("linkToken", PlatformContext.getAppDefination().getLinkTokenCacheMaxSize(), false, false, PlatformContext.getAppDefination().getLinkTokenCacheMaxLifeInSeconds(), PlatformContext.getAppDefination().getLinkTokenCacheIdelLifeInSeconds());
					CacheManager.getInstance().addCache(c);
					linkToken=c;
				}
			}
		}
		return linkToken;
	}
	
	private Cache getAppUserProfile(){
		if(appUserProfile==null){
			synchronized(this){
				if(appUserProfile==null){
					Cache c=new Cache("appUserProfile", PlatformContext.getAppDefination().getUserProfileCacheMaxSize(), false, false,PlatformContext.getAppDefination().getUserProfileCacheMaxLifeInSeconds() ,PlatformContext.getAppDefination().getUserProfileCacheIdelLifeInSeconds());
					CacheManager.getInstance().addCache(c);
					appUserProfile=c;
				}
			}
		}
		return appUserProfile;
	}
	
	/**
	 * Get-or-create: the repeated lookup under the lock makes two concurrent misses for the same
	 * id share one `UserProfile` instead of each storing its own.
	 */
	public UserProfile getUserProfile(String umUserId){
		Element element=getAppUserProfile().get(umUserId);
		if(element==null){
			synchronized(this){
				element=getAppUserProfile().get(umUserId);
				if(element==null){
					element=new Element(umUserId,new UserProfile(umUserId));
					getAppUserProfile().put(element);
				}
			}
		}
		return (UserProfile)element.getObjectValue();
	}
	
	public void removeUserProfile(String umUserId){
		getAppUserProfile().remove(umUserId);
	}
	
	/**
	 * Never creates anything, so it returns null for an unknown, removed or expired user id.
	 */
	public UserProfile peekUserProfile(String umUserId){
		Element element=getAppUserProfile().get(umUserId);
		if(element==null)
			return null;
		return (UserProfile)element.getObjectValue();
	}
	
	/**
	 * The element key is the token's own string; storing a token whose string already exists
	 * replaces the earlier element.
	 */
	public Token createNewLinkToken(HttpServletRequest request){
		Token token=new Token(request);
		Element element=new Element(token.getToken(),token);
		getLinkToken().put(element);
		return token;
	}
	
	public Token createNewForAuthToken(HttpServletRequest request){
		Token token=new Token(request);
		Element element=new Element(token.getToken(),token);
		getAuthToken().put(element);
		return token;
	}
	
	
	/**
	 * Link tokens are checked first, so a string present in both caches resolves to the link
	 * token.
	 */
	public Token getTrackToken(String token){
		if(token==null)
			return null;
		
		Token t=getTrackToLoginToken(token);
		if(t==null)
			t=getTrackForLoginToken(token);
		
		return t;
	}
	
	private Token getTrackToLoginToken(String token){
		if(token==null)
			return null;
		Element element=getLinkToken().get(token);
		if(element==null)
			return null;
		return (Token)element.getObjectValue();
	}
	
	private Token getTrackForLoginToken(String token){
		if(token==null)
			return null;
		Element element=getAuthToken().get(token);
		if(element==null)
			return null;
		return (Token)element.getObjectValue();
	}
	
	
	/**
	 * Removes the string from both caches, so the caller need not know which kind of token it was.
	 */
	public void removeTraceToken(String token){
		if(token==null)
			return;
		getLinkToken().remove(token);
		getAuthToken().remove(token);
	}

}
