package com.branevan.sdk.platform.app;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Mutable form of AppDefination, filled in field by field. The setters store the given objects
 * themselves, so later changes by the caller show through.
 */
public class AppDefinationImpl extends AppDefination {

	private static final long serialVersionUID = 1L;

	private String dbId;

	/**
	 * @return the serverURL
	 */
	@Override
	public String getServerURL() {
		return serverURL;
	}

	/**
	 * @param serverURL
	 *            the serverURL to set
	 */
	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	@Override
	public AppMenu getAppMenu() {
		return appMenu;

	}

	public void setAppMenu(AppMenu appMenu) {
		this.appMenu = appMenu;
	}

	@Override
	public String getAppEnglishName() {
		return appEnglishName;
	}

	/**
	 * @param appEnglishName
	 *            the appEnglishName to set
	 */
	public void setAppEnglishName(String appEnglishName) {
		this.appEnglishName = appEnglishName;
	}

	@Override
	public boolean isEnableNotRegisterInstance() {
		return enableNotRegisterInstance;
	}

	/**
	 * @param enableNotRegisterInstance
	 *            the enableNotRegisterInstance to set
	 */
	public void setEnableNotRegisterInstance(boolean enableNotRegisterInstance) {
		this.enableNotRegisterInstance = enableNotRegisterInstance;
	}

	/**
	 * @return the dbId
	 */
	public String getDbId() {
		return dbId;
	}

	/**
	 * @param dbId
	 *            the dbId to set
	 */
	public void setDbId(String dbId) {
		this.dbId = dbId;
	}

	/**
	 * @param attributes
	 *            the attributes to set
	 */
	public void setAttributes(HashMap<String, AppAttribute> attributes) {
		// Must not be null, since getAttribute and getAttributes dereference the map.
		this.attributes = attributes;
	}

	/**
	 * @return the appEncode
	 */
	@Override
	public String getAppEncode() {
		return appEncode;
	}

	/**
	 * @param appEncode
	 *            the appEncode to set
	 */
	public void setAppEncode(String appEncode) {
		this.appEncode = appEncode;
	}

	/**
	 * @return the appId
	 */
	@Override
	public String getAppId() {
		return appId;
	}

	/**
	 * @param appId
	 *            the appId to set
	 */
	public void setAppId(String appId) {
		// Keep non-null, because the signature check calls equals on this id.
		this.appId = appId;
	}

	/**
	 * @return the appName
	 */
	@Override
	public String getAppName() {
		return appName;
	}

	/**
	 * @param appName
	 *            the appName to set
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * @return the isFullWindow
	 */
	@Override
	public boolean isFullWindow() {
		return isFullWindow;
	}

	/**
	 * @param isFullWindow
	 *            the isFullWindow to set
	 */
	public void setFullWindow(boolean isFullWindow) {
		this.isFullWindow = isFullWindow;
	}

	/**
	 * @return the loginSrvURL
	 */
	@Override
	public String getLoginSrvURL() {
		// Unlike the base method, this ignores the Login.url platform setting.
		return loginSrvURL;
	}

	/**
	 * @param loginSrvURL
	 *            the loginSrvURL to set
	 */
	public void setLoginSrvURL(String loginSrvURL) {
		this.loginSrvURL = loginSrvURL;
	}

	/**
	 * @return the remoteUserValue
	 */
	@Override
	public int getRemoteUserValue() {
		return remoteUserValue;
	}

	/**
	 * @param remoteUserValue
	 *            the remoteUserValue to set
	 */
	public void setRemoteUserValue(int remoteUserValue) {
		this.remoteUserValue = remoteUserValue;
	}

	/**
	 * @return the serviceId2AppIdPermission
	 */
	public HashMap<String, HashSet<String>> getServiceId2AppIdPermission() {
		return serviceId2AppIdPermission;
	}

	/**
	 * @param serviceId2AppIdPermission
	 *            the serviceId2AppIdPermission to set
	 */
	public void setServiceId2AppIdPermission(
			HashMap<String, HashSet<String>> serviceId2AppIdPermission) {
		// Must not be null, since the access check reads it. Changes to the map apply to the next
		// check.
		this.serviceId2AppIdPermission = serviceId2AppIdPermission;
	}

	/**
	 * @return the appId2AppSecuritySignature
	 */
	public HashMap<String, String> getAppId2AppSecuritySignature() {
		return appId2AppSecuritySignature;
	}

	/**
	 * @param appId2AppSecuritySignature
	 *            the appId2AppSecuritySignature to set
	 */
	public void setAppId2AppSecuritySignature(
			HashMap<String, String> appId2AppSecuritySignature) {
		// Must not be null, since the signature check reads it for every caller other than this
		// app.
		this.appId2AppSecuritySignature = appId2AppSecuritySignature;
	}

	/**
	 * @return the appSecuritySignature
	 */
	@Override
	public String getAppSecuritySignature() {
		return appSecuritySignature;
	}

	/**
	 * @param appSecuritySignature
	 *            the appSecuritySignature to set
	 */
	public void setAppSecuritySignature(String appSecuritySignature) {
		// Needed before a caller using this app's own id is checked, since equals is called on it.
		this.appSecuritySignature = appSecuritySignature;
	}

	/**
	 * @return the rpcSupportInstances
	 */
	@Override
	public List<String> getRpcSupportInstances() {
		return rpcSupportInstances;
	}

	/**
	 * @param rpcSupportInstances
	 *            the rpcSupportInstances to set
	 */
	public void setRpcSupportInstances(List<String> rpcSupportInstances) {
		this.rpcSupportInstances = rpcSupportInstances;
	}

	/**
	 * @return the rpcNotSupportInstances
	 */
	@Override
	public List<String> getRpcNotSupportInstances() {
		return rpcNotSupportInstances;
	}

	/**
	 * @param rpcNotSupportInstances
	 *            the rpcNotSupportInstances to set
	 */
	public void setRpcNotSupportInstances(List<String> rpcNotSupportInstances) {
		this.rpcNotSupportInstances = rpcNotSupportInstances;
	}

	/**
	 * @return the appDataSource
	 */
	public HashMap<String, AppDataSource> getAppDataSource() {
		// Returns the whole map, unlike the inherited lookup by name.
		return appDataSource;
	}

	/**
	 * @param appDataSource
	 *            the appDataSource to set
	 */
	public void setAppDataSource(HashMap<String, AppDataSource> appDataSource) {
		this.appDataSource = appDataSource;
	}

	/**
	 * @return the appServices
	 */
	public HashMap<String, AppService> getAppServices() {
		return appServices;
	}

	/**
	 * @param appServices
	 *            the appServices to set
	 */
	public void setAppServices(HashMap<String, AppService> appServices) {
		// Must not be null, since the access check looks services up here.
		this.appServices = appServices;
	}

	/**
	 * @return the resourceSet
	 */
	@Override
	public List<ResourceDefination> getResourceSet() {
		return resourceSet;
	}

	/**
	 * @param resourceSet
	 *            the resourceSet to set
	 */
	public void setResourceSet(List<ResourceDefination> resourceSet) {
		// Does not rebuild a permission table already built. Reset it with
		// setAppPermissionRuleTable(null).
		this.resourceSet = resourceSet;
	}

	/**
	 * @return the resourceGroupSet
	 */
	@Override
	public List<ResourceGroupDefination> getResourceGroupSet() {
		return resourceGroupSet;
	}

	/**
	 * @param resourceGroupSet
	 *            the resourceGroupSet to set
	 */
	public void setResourceGroupSet(
			List<ResourceGroupDefination> resourceGroupSet) {
		// Like setResourceSet, this leaves an already built permission table unchanged.
		this.resourceGroupSet = resourceGroupSet;
	}

	/**
	 * @return the appUserGroup
	 */
	@Override
	public List<AppUserGroup> getAppUserGroup() {
		return appUserGroup;
	}

	/**
	 * @param appUserGroup
	 *            the appUserGroup to set
	 */
	public void setAppUserGroup(List<AppUserGroup> appUserGroup) {
		// Like setResourceSet, this leaves an already built permission table unchanged.
		this.appUserGroup = appUserGroup;
	}

	/**
	 * Replaces the lazily built table. Passing null makes the next getAppPermissionRuleTable
	 * rebuild it from the current lists.
	 */
	public void setAppPermissionRuleTable(
			AppPermissionRuleTable appPermissionRuleTable) {
		this.appPermissionRuleTable = appPermissionRuleTable;
	}

	/**
	 * @return the supportAppUser
	 */
	@Override
	public boolean isSupportAppUser() {
		return supportAppUser;
	}

	/**
	 * @param supportAppUser
	 *            the supportAppUser to set
	 */
	public void setSupportAppUser(boolean supportAppUser) {
		this.supportAppUser = supportAppUser;
	}

	/**
	 * @return the jsCssLibGzipMode
	 */
	@Override
	public boolean isJsCssLibGzipMode() {
		return jsCssLibGzipMode;
	}

	/**
	 * @param jsCssLibGzipMode
	 *            the jsCssLibGzipMode to set
	 */
	public void setJsCssLibGzipMode(boolean jsCssLibGzipMode) {
		this.jsCssLibGzipMode = jsCssLibGzipMode;
	}

	/**
	 * @return the userProfileCacheMaxSize
	 */
	@Override
	public int getUserProfileCacheMaxSize() {
		return userProfileCacheMaxSize;
	}

	/**
	 * @param userProfileCacheMaxSize
	 *            the userProfileCacheMaxSize to set
	 */
	public void setUserProfileCacheMaxSize(int userProfileCacheMaxSize) {
		// No range check. The value is passed on as given.
		this.userProfileCacheMaxSize = userProfileCacheMaxSize;
	}

	/**
	 * @return the userProfileCacheMaxLifeInSeconds
	 */
	@Override
	public int getUserProfileCacheMaxLifeInSeconds() {
		return userProfileCacheMaxLifeInSeconds;
	}

	/**
	 * @param userProfileCacheMaxLifeInSeconds
	 *            the userProfileCacheMaxLifeInSeconds to set
	 */
	public void setUserProfileCacheMaxLifeInSeconds(
			int userProfileCacheMaxLifeInSeconds) {
		// Seconds. For example, 3600 keeps an entry at most one hour.
		this.userProfileCacheMaxLifeInSeconds = userProfileCacheMaxLifeInSeconds;
	}

	/**
	 * @return the userProfileCacheIdelLifeInSeconds
	 */
	@Override
	public int getUserProfileCacheIdelLifeInSeconds() {
		return userProfileCacheIdelLifeInSeconds;
	}

	/**
	 * @param userProfileCacheIdelLifeInSeconds
	 *            the userProfileCacheIdelLifeInSeconds to set
	 */
	public void setUserProfileCacheIdelLifeInSeconds(
			int userProfileCacheIdelLifeInSeconds) {
		// Seconds without use before an entry is dropped. Normally no more than the maximum life.
		this.userProfileCacheIdelLifeInSeconds = userProfileCacheIdelLifeInSeconds;
	}

	/**
	 * @return the linkTokenCacheMaxSize
	 */
	@Override
	public int getLinkTokenCacheMaxSize() {
		return linkTokenCacheMaxSize;
	}

	/**
	 * @param linkTokenCacheMaxSize
	 *            the linkTokenCacheMaxSize to set
	 */
	public void setLinkTokenCacheMaxSize(int linkTokenCacheMaxSize) {
		this.linkTokenCacheMaxSize = linkTokenCacheMaxSize;
	}

	/**
	 * @return the linkTokenCacheMaxLifeInSeconds
	 */
	@Override
	public int getLinkTokenCacheMaxLifeInSeconds() {
		return linkTokenCacheMaxLifeInSeconds;
	}

	/**
	 * @param linkTokenCacheMaxLifeInSeconds
	 *            the linkTokenCacheMaxLifeInSeconds to set
	 */
	public void setLinkTokenCacheMaxLifeInSeconds(
			int linkTokenCacheMaxLifeInSeconds) {
		// Seconds. The default 300 is five minutes.
		this.linkTokenCacheMaxLifeInSeconds = linkTokenCacheMaxLifeInSeconds;
	}

	/**
	 * @return the linkTokenCacheIdelLifeInSeconds
	 */
	@Override
	public int getLinkTokenCacheIdelLifeInSeconds() {
		return linkTokenCacheIdelLifeInSeconds;
	}

	/**
	 * @param linkTokenCacheIdelLifeInSeconds
	 *            the linkTokenCacheIdelLifeInSeconds to set
	 */
	public void setLinkTokenCacheIdelLifeInSeconds(
			int linkTokenCacheIdelLifeInSeconds) {
		this.linkTokenCacheIdelLifeInSeconds = linkTokenCacheIdelLifeInSeconds;
	}

	/**
	 * @return the authTokenCacheMaxSize
	 */
	@Override
	public int getAuthTokenCacheMaxSize() {
		return authTokenCacheMaxSize;
	}

	/**
	 * @param authTokenCacheMaxSize
	 *            the authTokenCacheMaxSize to set
	 */
	public void setAuthTokenCacheMaxSize(int authTokenCacheMaxSize) {
		this.authTokenCacheMaxSize = authTokenCacheMaxSize;
	}

	/**
	 * @return the authTokenCacheMaxLifeInSeconds
	 */
	@Override
	public int getAuthTokenCacheMaxLifeInSeconds() {
		return authTokenCacheMaxLifeInSeconds;
	}

	/**
	 * @param authTokenCacheMaxLifeInSeconds
	 *            the authTokenCacheMaxLifeInSeconds to set
	 */
	public void setAuthTokenCacheMaxLifeInSeconds(
			int authTokenCacheMaxLifeInSeconds) {
		// Seconds. The default 300 is five minutes.
		this.authTokenCacheMaxLifeInSeconds = authTokenCacheMaxLifeInSeconds;
	}

	/**
	 * @return the authTokenCacheIdelLifeInSeconds
	 */
	@Override
	public int getAuthTokenCacheIdelLifeInSeconds() {
		return authTokenCacheIdelLifeInSeconds;
	}

	/**
	 * @param authTokenCacheIdelLifeInSeconds
	 *            the authTokenCacheIdelLifeInSeconds to set
	 */
	public void setAuthTokenCacheIdelLifeInSeconds(
			int authTokenCacheIdelLifeInSeconds) {
		this.authTokenCacheIdelLifeInSeconds = authTokenCacheIdelLifeInSeconds;
	}

}
