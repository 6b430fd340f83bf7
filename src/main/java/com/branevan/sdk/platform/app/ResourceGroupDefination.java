/*
 * Defines a resource group: a key number, a name, a description, database ids and the list of
 * resource numbers it contains. AppPermissionRuleTable maps each group's number to a set copied
 * from that list, so a group's resources are resolved by number there, not through this object.
 */
package com.branevan.sdk.platform.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 资源组定义
 *
 */
public class ResourceGroupDefination implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String appDbId;
    private String dbId;
    /**
     * Serves as the map key in AppPermissionRuleTable, so two groups with the same number leave
     * only the later one.
     */
    private String resourceGroupNumber;
    private String resourceGroupName;
    private String resourceGroupDescription;

    public String getDbId()
    {
        return dbId;
    }

    public void setDbId(String dbId)
    {
        this.dbId = dbId;
    }

    public String getAppDbId()
    {
        return appDbId;
    }

    public void setAppDbId(String appDbId)
    {
        this.appDbId = appDbId;
    }

    /**
     * Starts as an empty list. The table copies it into a HashSet, which loses order and repeated
     * numbers.
     */
    private List<String> resourceNumbers = new ArrayList<String>();


    /**
     * 里面包含的资源类型，各资源之间独立
     * @return
     */
    public List<String> getResourceNumbers()
    {
        return resourceNumbers;
    }

    /**
     * Passing null is tolerated downstream, because the table then stores an empty set for this
     * group.
     */
    public void setResourceNumbers(List<String> resourceNumbers)
    {
        this.resourceNumbers = resourceNumbers;
    }

    public String getResourceGroupNumber()
    {
        return resourceGroupNumber;
    }

    public void setResourceGroupNumber(String resourceGroupNumber)
    {
        this.resourceGroupNumber = resourceGroupNumber;
    }

    public String getResourceGroupName()
    {
        return resourceGroupName;
    }

    public void setResourceGroupName(String resourceGroupName)
    {
        this.resourceGroupName = resourceGroupName;
    }

    public String getResourceGroupDescription()
    {
        return resourceGroupDescription;
    }

    public void setResourceGroupDescription(String resourceGroupDescription)
    {
        this.resourceGroupDescription = resourceGroupDescription;
    }
}
