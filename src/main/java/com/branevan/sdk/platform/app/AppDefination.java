/*
 * Holds one application's configuration: identity and signature, login and server URLs, cache
 * sizes and lifetimes, data sources, services, resources and user groups. This class only reads
 * these protected fields, and AppDefinationImpl fills them through its setters. Two checks use the
 * maps: isAppSecuritySignatureRight matches a caller's signature, and
 * isAppHasServiceAccessPermission decides whether an app may call a service. The permission rule
 * table is built once, from the resource, resource group and user group lists, on the first
 * getAppPermissionRuleTable call, so those lists must be set before that call.
 */
package com.branevan.sdk.platform.app;

import com.branevan.sdk.platform.PlatformContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AppDefination implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String serverURL;

	protected AppMenu appMenu = new AppMenu();

	protected HashMap<String, AppAttribute> attributes = new HashMap<String, AppAttribute>();

	protected String appEncode = "UTF-8";

	protected String appId = "";

	protected String appName = "";
	
	protected String appEnglishName = "";

	protected boolean isFullWindow = false;

	protected String loginSrvURL;

	protected boolean enableNotRegisterInstance = true;

	/**
	 * Defaults to RemoteUserValue.UM_USER_ID unless a subclass sets it.
	 */
	protected int remoteUserValue = RemoteUserValue.UM_USER_ID;

	/**
	 * Maps a service id to the set of app ids allowed to call it. It is consulted only when the
	 * service is unknown or has permission checking turned on.
	 */
	protected HashMap<String, HashSet<String>> serviceId2AppIdPermission = new HashMap<String, HashSet<String>>();

	/**
	 * Expected signature for each other caller app id, used after the app's own id and signature
	 * fail to match.
	 */
	protected HashMap<String, String> appId2AppSecuritySignature = new HashMap<String, String>();

	protected String appSecuritySignature;

	protected List<String> rpcSupportInstances = new ArrayList<String>();

	protected List<String> rpcNotSupportInstances = new ArrayList<String>();

	protected HashMap<String, AppDataSource> appDataSource = new HashMap<String, AppDataSource>();

	protected HashMap<String, AppService> appServices = new HashMap<String, AppService>();

	protected List<ResourceDefination> resourceSet = new ArrayList<ResourceDefination>();

	protected List<ResourceGroupDefination> resourceGroupSet = new ArrayList<ResourceGroupDefination>();

	protected List<AppUserGroup> appUserGroup = new ArrayList<AppUserGroup>();

	/**
	 * Stays null until getAppPermissionRuleTable first runs; replacing the three source lists
	 * afterwards does not rebuild it.
	 */
	protected AppPermissionRuleTable appPermissionRuleTable = null;

	protected boolean supportAppUser;

	protected boolean jsCssLibGzipMode;

	/**
	 * Cache defaults: user profiles hold 1024 entries for at most 1800 s (30 min), or 600 s idle.
	 */
	protected int userProfileCacheMaxSize = 1024;

	protected int userProfileCacheMaxLifeInSeconds = 1800;

	protected int userProfileCacheIdelLifeInSeconds = 600;

	protected int linkTokenCacheMaxSize = 2048;

	protected int linkTokenCacheMaxLifeInSeconds = 300;

	protected int linkTokenCacheIdelLifeInSeconds = 180;

	protected int authTokenCacheMaxSize = 2048;

	protected int authTokenCacheMaxLifeInSeconds = 300;

	protected int authTokenCacheIdelLifeInSeconds = 180;

	/**
	 * @return the serverURL
	 */
	public String getServerURL() {
		return serverURL;
	}

	public boolean isEnableNotRegisterInstance() {
		return enableNotRegisterInstance;
	}

	public List<ResourceGroupDefination> getResourceGroupSet() {
		return resourceGroupSet;

	}

	public List<AppUserGroup> getAppUserGroup() {
		return appUserGroup;
	}

	public List<ResourceDefination> getResourceSet() {

		return resourceSet;
	}

	public String getAppEnglishName() {
		return appEnglishName;
	}

	public AppPermissionRuleTable getAppPermissionRuleTable() {
		// The outer check skips the lock once the table exists; the inner check stops a second
		// thread that waited on the lock from building it again.
		if (this.appPermissionRuleTable == null) {
			synchronized (this) {
				if (this.appPermissionRuleTable == null) {
					this.appPermissionRuleTable = new AppPermissionRuleTable(
							this.resourceSet, this.resourceGroupSet,
							this.appUserGroup);
				}
			}
		}
		return this.appPermissionRuleTable;
	}

	public AppMenu getAppMenu() {
		return appMenu;
	}

	/**
	 * @return the supportAppUser
	 */
	public boolean isSupportAppUser() {
		return supportAppUser;
	}

	/**
	 * @return the authTokenCacheMaxSize
	 */
	public int getAuthTokenCacheMaxSize() {
		return authTokenCacheMaxSize;
	}

	/**
	 * @return the authTokenCacheMaxLifeInSeconds
	 */
	public int getAuthTokenCacheMaxLifeInSeconds() {
		return authTokenCacheMaxLifeInSeconds;
	}

	/**
	 * @return the authTokenCacheIdelLifeInSeconds
	 */
	public int getAuthTokenCacheIdelLifeInSeconds() {
		return authTokenCacheIdelLifeInSeconds;
	}

	/**
	 * @return the linkTokenCacheMaxSize
	 */
	public int getLinkTokenCacheMaxSize() {
		return linkTokenCacheMaxSize;
	}

	/**
	 * @return the linkTokenCacheMaxLifeInSeconds
	 */
	public int getLinkTokenCacheMaxLifeInSeconds() {
		return linkTokenCacheMaxLifeInSeconds;
	}

	/**
	 * @return the linkTokenCacheIdelLifeInSeconds
	 */
	public int getLinkTokenCacheIdelLifeInSeconds() {
		return linkTokenCacheIdelLifeInSeconds;
	}

	/**
	 * @return the userProfileCacheMaxSize
	 */
	public int getUserProfileCacheMaxSize() {
		return userProfileCacheMaxSize;
	}

	/**
	 * @return the userProfileCacheMaxLifeInSeconds
	 */
	public int getUserProfileCacheMaxLifeInSeconds() {
		return userProfileCacheMaxLifeInSeconds;

	}

	/**
	 * @return the userProfileCacheIdelLifeInSeconds
	 */
	public int getUserProfileCacheIdelLifeInSeconds() {
		return userProfileCacheIdelLifeInSeconds;
	}

	public boolean isJsCssLibGzipMode() {
		return this.jsCssLibGzipMode;
	}

	/**
	 * Returns null when no service is registered under sid.
	 */
	public AppService getAppService(String sid) {
		return appServices.get(sid);
	}

	public AppDataSource getAppDataSource(String name) {
		return appDataSource.get(name);
	}

	public List<String> getRpcSupportInstances() {
		return rpcSupportInstances;
	}

	public List<String> getRpcNotSupportInstances() {
		return rpcNotSupportInstances;
	}

	public String getAppSecuritySignature() {
		return appSecuritySignature;
	}

	public boolean isAppSecuritySignatureRight(String callerAppId,
			String callAppSecuritySignature) {
		// The app's own id is matched first; appId defaults to "", so a null callerAppId fails
		// here and falls through to the map.
		if (this.appId.equals(callerAppId) && this.appSecuritySignature != null
				&& this.appSecuritySignature.equals(callAppSecuritySignature)) {
			return true;

		}
		// With the map {"A"->"x"}, ("A","x") gives true, ("A","y") gives false and ("B", anything)
		// gives false.
		String s = this.appId2AppSecuritySignature.get(callerAppId);
		if (s == null) {
			return false;
		}
		return s.equals(callAppSecuritySignature);
	}

	public boolean isAppHasServiceAccessPermission(String appId,
			String serviceId) {
		AppService appService = this.getAppService(serviceId);
		// A known service with permission checking off is open to every app; an unknown service
		// falls through to the whitelist.
		if (appService != null && !appService.isEnablePermmission()) {
			return true;
		}
		HashSet<String> set = this.serviceId2AppIdPermission.get(serviceId);
		// A service with no whitelist entry denies every app.
		if (set == null) {
			return false;
		}
		if (set.contains(appId)) {
			return true;
		}
		return false;
	}

	public AppAttribute getAttribute(String name) {
		return attributes.get(name);
	}

	/**
	 * Returns the map's live values view, so changes to the attributes map show through it.
	 */
	public Collection<AppAttribute> getAttributes() {
		return attributes.values();
	}

	public String getAppEncode() {
		return appEncode;
	}

	public String getLoginSrvURL() {
		// A platform-wide "Login.url" setting overrides the per-app value; the AppDefinationImpl
		// override returns the field directly and skips this lookup.
		if (PlatformContext.getConfigItem("Login.url") != null) {
			return PlatformContext.getConfigItem("Login.url");
		}
		return this.loginSrvURL;
	}

	public String getAppId() {
		return appId;
	}

	public boolean isFullWindow() {
		return this.isFullWindow;
	}

	public String getAppName() {
		return appName;
	}

	public int getRemoteUserValue() {
		return remoteUserValue;
	}
	
	

}
