package com.branevan.stubs;

/**
 * Starts the stand-ins the README names, on 127.0.0.1: the UM server ("umintf") on port 18090,
 * which cfg.properties points umintf.hosts at, serving the data file stubs/um-data.xml.
 * Arguments, both optional: the data file, the port.
 */
public class StandIns {
	public static void main(String[] args) throws Exception {
		String dataFile = args.length > 0 ? args[0] : "stubs/um-data.xml";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 18090;
		UmStandIn um = new UmStandIn(UmStandIn.readData(dataFile), port);
		um.start();
		System.out.println("UM stand-in serving " + dataFile + " at " + um.getUrl());
	}
}
