package com.branevan.stubs;

/**
 * Starts the stand-ins the README names, on 127.0.0.1: the UM server ("umintf") on port 18090,
 * which cfg.properties points umintf.hosts at, serving the data file stubs/um-data.xml; the SSO
 * login server on port 18092, which the data file's loginSrvURL names, checking its users.
 * Arguments, all optional: the data file, the UM port, the SSO port.
 * Also the Oracle stand-in of the DB invoke queue (OracleStandIn) on port 18093, which the data
 * file's C3P0DataSource "dbivk" points at.
 */
public class StandIns {
	public static void main(String[] args) throws Exception {
		String dataFile = args.length > 0 ? args[0] : "stubs/um-data.xml";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 18090;
		java.util.Map<String, Object> data = UmStandIn.readData(dataFile);
		UmStandIn um = new UmStandIn(data, port);
		um.start();
		System.out.println("UM stand-in serving " + dataFile + " at " + um.getUrl());
		OracleStandIn.serve(18093);
		System.out.println("Oracle stand-in (H2) at jdbc:h2:tcp://127.0.0.1:18093/mem:dbivk;MODE=Oracle");
		SsoStandIn sso = new SsoStandIn(data, args.length > 2 ? Integer.parseInt(args[2]) : 18092);
		sso.start();
		System.out.println("SSO stand-in at " + sso.getUrl() + "/SSO/");
	}
}
