/*
 * Holds one user group's definition: its key number, name, owning app id, the resource group
 * numbers it grants and its data resources. AppPermissionRuleTable reads the number, the group
 * numbers and the data resources to build its user-group maps.
 */
package com.branevan.sdk.platform.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户组定义
 *
 */
public class AppUserGroup implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String appDbId;
    private String number; //user group unique key
    private String name;
    /**
     * Both lists start empty. A setter can still store null, which AppPermissionRuleTable treats
     * as an empty set.
     */
    private List<String> resoruceGroupNumbers = new ArrayList<String>();
    private List<DataResoruce> dataResource = new ArrayList<DataResoruce>();

    public String getAppDbId()
    {
        return appDbId;
    }

    public void setAppDbId(String appDbId)
    {
        this.appDbId = appDbId;
    }

    public void setResoruceGroupNumbers(List<String> resoruceGroupNumbers)
    {
        this.resoruceGroupNumbers = resoruceGroupNumbers;
    }

    public List<String> getResoruceGroupNumbers()
    {
        return resoruceGroupNumbers;
    }

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * 用户组定义的元数据权限，给所有用户组使用的权限
     *
     * @return
     */
    public List<DataResoruce> getDataResource()
    {
        return dataResource;
    }

    public void setDataResource(List<DataResoruce> dataResource)
    {
        this.dataResource = dataResource;
    }
}
