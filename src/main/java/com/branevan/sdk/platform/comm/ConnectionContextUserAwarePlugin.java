/*
 * Tags a database session with the current user by calling the stored procedure set_context_user
 * on a caller's connection. The value comes from the platform's signed-in user and is chosen by a
 * RemoteUserValue type code. If no user is signed in or the chosen profile part is absent, the
 * application id is sent, or an empty string when that is null too. On any failure both the
 * statement and the connection are closed and a RuntimeException is thrown. On success only the
 * statement is closed, and the connection stays open for the caller.
 */
package com.branevan.sdk.platform.comm;

import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.RemoteUserValue;
import com.branevan.sdk.um.domain.Agent;
import com.branevan.sdk.um.domain.Customer;
import com.branevan.sdk.um.domain.Employee;
import com.branevan.sdk.um.domain.UserEntity;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionContextUserAwarePlugin {

	private static Logger logger = LoggerFactory.getLogger(ConnectionContextUserAwarePlugin.class);

	public void awareWebUser(Connection c, int awareUserType) {
		// Set in the catch block so that finally does not close the statement a second time.
		boolean isException = false;
		CallableStatement cs = null;
		try {
			cs = c.prepareCall("{ call set_context_user( ? ) }");
			String user = null;
			String umUserId = PlatformContext.getUmUserId();
			if (umUserId != null) {
				// Example: with type AGENT_NUM and a profile holding no Agent, user stays null and
				// falls through to the application id below.
				switch (awareUserType) {
				case RemoteUserValue.UM_USER_ID:
					user = umUserId;
					break;
				case RemoteUserValue.CUSTEMER_NUM:
					Customer customer = PlatformContext.getUserProfile().getCustomer();
					if (customer != null) {
						user = customer.getCustomerId();
					}
					break;
				case RemoteUserValue.ENTITY_ID:
					UserEntity entity = PlatformContext.getUserProfile().getUserEntity();
					if (entity != null) {
						user = entity.getEntityId();
					}
					break;
				case RemoteUserValue.AGENT_NUM:
					Agent agent = PlatformContext.getUserProfile().getAgent();
					if (agent != null) {
						user = agent.getAgentNum();
					}
					break;
				case RemoteUserValue.EMPLOYEE_NUM:
					Employee emp = PlatformContext.getUserProfile().getEmployee();
					if (emp != null) {
						user = emp.getEmpNum();
					}
					break;
				// Unknown type codes fall back to the UM user id.
				default:
					user = umUserId;
					break;
				}
			}
			if (user == null) {
				user = PlatformContextInternal.getAppIdIfExist();
				if (user == null) user = "";
			}
			cs.setString(1, user);
			cs.execute();
		} catch (Throwable e) {
			isException = true;
			try {
				if (cs != null) cs.close();
				cs = null;
			} catch (Throwable e1) {
				logger.error("Close CallableStatement Error When Call  { call set_user( ? ) }  Exception ", e1);
			}
			try {
				// The caller's connection is closed on failure, so it must not be reused after
				// this method throws.
				if (c != null) c.close();
			} catch (Throwable e1) {
				logger.error("Close Connection Error When Call  { call set_user( ? ) }  Exception ", e1);
			}
			throw new RuntimeException(e);
		} finally {
			if (!isException) if (cs != null) {
				try {
					cs.close();
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

}
