/*
 * Empty subtype of BindAccountEmployeeAttrReq, used as the parameter type of
 * bindQQEmployeeAccountReq.
 */
package com.branevan.sdk.login.bind;

public class BindQQEmployeeAccountReq extends BindAccountEmployeeAttrReq {

}
