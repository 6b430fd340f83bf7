/*
 * Checks two refusals of an app definition. In the first, the definition is fetched over RPC from
 * UmStandIn while its data holds another password for demo. In the second, an AppDefinationImpl
 * with no signature set is asked to check a signature for its own id.
 */
package com.branevan.sdk.platform;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branevan.sdk.TestServers;
import com.branevan.sdk.platform.app.AppDefinationImpl;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.um.UMQuery;
import com.branevan.stubs.UmStandIn;

import java.util.Map;

import org.junit.Test;

/**
 * With another password in the stand-in's data, the definition is refused on the SDK's own error
 * path, which PlatformFilter.init answers by stopping the JVM.
 */
public class AppDefinationRefusalTest {
	@Test
	public void wrongPasswordIsRefused() throws Exception {
		Map<String, Object> data = TestServers.umData();
		// The entry is changed before startUm receives the data.
		data.put("password.demo", "another-password");
		UmStandIn um = TestServers.startUm(data);
		try {
			PlatformContext.getRpcContext().getAppEndPointRegistry().initAppEndPoint("umintf");
			// The umintf endpoint and the UMQuery remote service are registered by hand, since no
			// web app is started in this test.
			PlatformContextInternal.putGoalbel(UMQuery.class, PlatformContext.getRpcContext().getRemoteService(UMQuery.class));
			PlatformContext.getAppDefination();
			fail("definition served for a wrong password");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Reload App Defination Error"));
			assertTrue(e.getMessage(), e.getMessage().contains("password is wrong"));
		} finally {
			// Runs on pass and on failure alike, so the server never outlives the test.
			um.stop();
		}
	}

	@Test
	public void ownIdWithoutSignatureIsRefused() {
		AppDefinationImpl app = new AppDefinationImpl();
		app.setAppId("demo");
		assertFalse(app.isAppSecuritySignatureRight("demo", "any"));
	}
}
