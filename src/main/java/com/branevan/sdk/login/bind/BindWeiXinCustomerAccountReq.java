/*
 * Marker subtype of BindAccountCustomerAttrReq, used as the parameter type of
 * bindWeiXinCustomerAccountReq.
 */
package com.branevan.sdk.login.bind;

public class BindWeiXinCustomerAccountReq extends BindAccountCustomerAttrReq{

}
