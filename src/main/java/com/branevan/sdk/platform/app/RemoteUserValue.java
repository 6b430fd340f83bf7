package com.branevan.sdk.platform.app;

/**
 * 应用－远程用户属性
 *
 */
public interface RemoteUserValue
{
    /**
     * Integer codes 1 through 6 that name kinds of remote user attribute. Each constant has a
     * distinct value.
     */
    public static final int UM_USER_ID = 1;//用户ID  1
    public static final int CUSTEMER_NUM = 2;//客户类型 2
    public static final int ENTITY_ID = 3;//客户ID  3
    public static final int AGENT_NUM = 4;//渠道类型  4
    public static final int EMPLOYEE_NUM = 5;//员工类型  5
    public static final int APP_USER_ID = 6;
}
