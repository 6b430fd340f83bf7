/*
 * Adds nothing to BindAccountAgentAttrReq; it serves as the request type of bindQQAgentAccountReq.
 */
package com.branevan.sdk.login.bind;

public class BindQQAgentAccountReq extends BindAccountAgentAttrReq{

}
