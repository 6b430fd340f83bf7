/*
 * Describes one data resource, made of a resource number, an ouNum value and an includeSub flag.
 * AppPermissionRuleTable collects it per user group.
 */
package com.branevan.sdk.platform.app;

import java.io.Serializable;

/**
 * 数据资源
 *
 */
public class DataResoruce implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String appDbId;
    private String resourceNumber;
    private String ouNum;
    /**
     * Defaults to false until it is set. The class has no equals or hashCode, so sets compare its
     * instances by identity.
     */
    private boolean includeSub;

    public String getAppDbId()
    {
        return appDbId;
    }

    public void setAppDbId(String appDbId)
    {
        this.appDbId = appDbId;
    }

    public String getOuNum()
    {
        return ouNum;
    }

    public void setOuNum(String ouNum)
    {
        this.ouNum = ouNum;
    }

    public boolean isIncludeSub()
    {
        return includeSub;
    }

    public void setIncludeSub(boolean includeSub)
    {
        this.includeSub = includeSub;
    }

    public String getResourceNumber()
    {
        return resourceNumber;
    }

    public void setResourceNumber(String resourceNumber)
    {
        this.resourceNumber = resourceNumber;
    }
}
