/*
 * Empty subtype of BindAccountCustomerAttrReq, taken as the request of bindQQCustomerAccountReq.
 */
package com.branevan.sdk.login.bind;

public class BindQQCustomerAccountReq extends BindAccountCustomerAttrReq {

}
