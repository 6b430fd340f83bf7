/*
 * Marker subtype of BindAccountEmployeeAttrReq, used as the parameter type of
 * bindWeiXinEmployeeAccountReq.
 */
package com.branevan.sdk.login.bind;

public class BindWeiXinEmployeeAccountReq extends BindAccountEmployeeAttrReq{

}
