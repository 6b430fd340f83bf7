package com.branevan.sdk.platform.app;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * app扩展
 * 权限规则表
 *
 */
public class AppPermissionRuleTable implements Serializable
{
    /**
     * Turns the resource, resource-group and user-group definition lists passed to the constructor
     * into five lookup maps keyed by number, so permission checks can go from a user group to its
     * resource groups, from there to resource numbers and definitions, and from the user group to
     * its data resources. All the work happens once, in the constructor; the getters then return
     * the same map objects, with no copying.
     */
    private static final long serialVersionUID = 1L;
    // 资源定义, resource number 2 ResourceDefination
    private HashMap<String, ResourceDefination> resourceNumbe2ResourcerMap = new HashMap<String, ResourceDefination>();
    // 资源组定义列表 rgnumber map
    private HashMap<String, HashSet<String>> resourceGroupNumber2ResourceNumber = new HashMap<String, HashSet<String>>();
    // 用户组定义列表
    private HashMap<String, HashSet<String>> userGroupNumber2ResoureGroupNumber = new HashMap<String, HashSet<String>>();
    // 用户组定义的元数据权限，给所有用户组使用的权限
    private HashMap<String, HashSet<DataResoruce>> userGroupNumber2DataResource = new HashMap<String, HashSet<DataResoruce>>();
    // 用户组－>数据资源的id映射
    private HashMap<String, HashSet<String>> userGroupNumber2DataResourceNumbers = new HashMap<String, HashSet<String>>();

    /**
     *
     * @param resourceSet
     *            此应用涉及的所有资源
     * @param resourceGroupSet
     *            此应用定义的所有资源组
     * @param appUserGroup
     *            此应用定义的所有用户组
     */
    public AppPermissionRuleTable(List<ResourceDefination> resourceSet, List<ResourceGroupDefination> resourceGroupSet, List<AppUserGroup> appUserGroup)
    {
        super();
        // 资源定义map
        if (resourceSet != null)
        {
            // When two definitions share a resource number, the later one in the list replaces the
            // earlier, since put overwrites. A null list simply leaves the map empty.
            for (ResourceDefination r : resourceSet)
            {
                resourceNumbe2ResourcerMap.put(r.getResourceNumber(), r);
            }
        }
        // 资源组定义map
        if (resourceGroupSet != null)
        {
            for (ResourceGroupDefination rg : resourceGroupSet)
            {
                // A set is made for every group, even one with no resource numbers, so each group
                // number becomes a key. Copying into a HashSet drops order and duplicates:
                // ["R1","R1","R2"] is stored as {R1,R2}.
                HashSet<String> rs = new HashSet<String>();
                List<String> rnl = rg.getResourceNumbers(); //resource numbers
                if (rnl != null)
                {
                    rs.addAll(rnl);
                }
                resourceGroupNumber2ResourceNumber.put(rg.getResourceGroupNumber(), rs);
            }
        }
        // 用户组定义map
        if (appUserGroup != null)
        {
            for (AppUserGroup aug : appUserGroup)
            {
                // Every user group gets a key in all three user-group maps, even an empty one, and
                // a group with a repeated number overwrites the earlier group's entries in each
                // map.
                HashSet<String> set = new HashSet<String>();
                List<String> rnl = aug.getResoruceGroupNumbers();  //resource group numbers
                if (rnl != null)
                {
                    set.addAll(rnl);
                }
                userGroupNumber2ResoureGroupNumber.put(aug.getNumber(), set);

                // DataResoruce does not override equals or hashCode, so this set removes only
                // repeats of the same object. Two separate entries with equal fields are both
                // kept.
                HashSet<DataResoruce> set1 = new HashSet<DataResoruce>();
                List<DataResoruce> rnl1 = aug.getDataResource();
                if (rnl1 != null)
                {
                    set1.addAll(rnl1);
                }
                userGroupNumber2DataResource.put(aug.getNumber(), set1);

                // This second view keeps only resource numbers, so entries collapse by number. For
                // example, two data resources for "R1" with different ouNum give a set of two
                // objects above but only {R1} here.
                HashSet<String> set2 = new HashSet<String>();
                List<DataResoruce> rnl2 = aug.getDataResource();
                if (rnl2 != null)
                {
                    for (DataResoruce dr : rnl2)
                    {
                        set2.add(dr.getResourceNumber());
                    }
                }
                userGroupNumber2DataResourceNumbers.put(aug.getNumber(), set2);

            }
        }
    }

    /**
     * Each getter returns the internal map itself, so any change a caller makes alters this table.
     */
    public HashMap<String, ResourceDefination> getResourceNumber2ResourceMap()
    {
        return resourceNumbe2ResourcerMap;
    }

    public HashMap<String, HashSet<String>> getResourceGroupNumber2ResourceNumber()
    {
        return resourceGroupNumber2ResourceNumber;
    }

    public HashMap<String, HashSet<String>> getUserGroupNumber2ResoureGroupNumber()
    {
        return userGroupNumber2ResoureGroupNumber;
    }

    public HashMap<String, HashSet<DataResoruce>> getUserGroupNumber2DataResource()
    {
        return userGroupNumber2DataResource;
    }

    public HashMap<String, HashSet<String>> getUserGroupNumber2DataResourceNumber()
    {
        return userGroupNumber2DataResourceNumbers;
    }

}
