/*
 * Answers permission questions for the current user by matching the group numbers from the
 * platform user profile against the application's permission rule table. A resource can be granted
 * to a group directly or through a resource group the group holds.
 */
package com.branevan.sdk.permission;

import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.AppPermissionRuleTable;
import com.branevan.sdk.platform.app.DataResoruce;
import com.branevan.sdk.platform.comm.UserProfile;

import java.util.HashSet;

public class PermissionContext {

	/**
	 * Defaults to false; PermissionContextImpl supplies the setter.
	 */
	protected boolean permissionSupport = false;
	
	/**
	 * Collects, across all the user's groups, the data resources whose resource number equals the
	 * argument; returns an empty set when the user has no groups.
	 */
	public HashSet<DataResoruce> getDataResourcePermisionItems(String resourceNumber) {
		AppPermissionRuleTable table = PlatformContext.getAppDefination().getAppPermissionRuleTable();
		
		HashSet<String> ugns = PlatformContext.getUserProfile().getUserGroupNumbers();
		HashSet set = new HashSet();
		
		if(ugns!=null) {
			HashSet<DataResoruce> ds;
			for(String s : ugns) {
				ds = table.getUserGroupNumber2DataResource().get(s);
				
				if(ds == null)
					continue;
				
				for(DataResoruce d : ds) {
					if(d.getResourceNumber().equals(resourceNumber)) {
						set.add(d);
					}
				}
			}
			
			return set;
		} else {
			return set;
		}
	}
	
	/**
	 * Checks direct grants first, then resources reached through each group's resource groups, and
	 * returns at the first match.
	 */
	public boolean hasResourcePermission(String resourceNumber) {
		AppPermissionRuleTable table = PlatformContext.getAppDefination().getAppPermissionRuleTable();
		
		HashSet<String> ugns = PlatformContext.getUserProfile().getUserGroupNumbers();
		
		if(ugns!=null) {
			for(String ugn:ugns) {
				HashSet dataResSet = table.getUserGroupNumber2DataResourceNumber().get(ugn);
				
				if(dataResSet!=null) {
					if(dataResSet.contains(resourceNumber))
						return true;
				}
				
				HashSet<String> rgSet = table.getUserGroupNumber2ResoureGroupNumber().get(ugn);
				
				if(rgSet!=null) {
					for(String rg:rgSet) {
						HashSet resSet = table.getResourceGroupNumber2ResourceNumber().get(rg);
						
						if(resSet!=null) {
							if(resSet.contains(resourceNumber))
								return true;
						}
					}
				}
			}
		}
		
		// resources without a permission rule are open to everyone
		if(table.getResourceNumber2ResourceMap().get(resourceNumber)==null)
			return true;
		else
			return false;
	}
	
	/**
	 * Unlike hasResourcePermission there is no open default: if none of the user's groups holds
	 * the resource group, the answer is false.
	 */
	public boolean hasResourceGroupPermission(String resourceGroupNumber) {
		AppPermissionRuleTable table = PlatformContext.getAppDefination().getAppPermissionRuleTable();
		
		HashSet<String> ugns = PlatformContext.getUserProfile().getUserGroupNumbers();
		
		if(ugns!=null) {
			for(String ugn:ugns) {
				HashSet<String> rgSet = table.getUserGroupNumber2ResoureGroupNumber().get(ugn);
				
				if(rgSet!=null) {
					if(rgSet.contains(resourceGroupNumber))
						return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns false when there is no profile or no group set.
	 */
	public boolean isMemberOfUserGroup(String userGroupNumber) {
		UserProfile profile = PlatformContext.getUserProfile();
		
		if(profile==null)
			return false;
		
		HashSet set = profile.getUserGroupNumbers();
		
		if(set==null)
			return false;
		
		return set.contains(userGroupNumber);
	}

	public boolean isPermissionSupport() {
		return permissionSupport;
	}
}
