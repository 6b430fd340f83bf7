package com.branevan.stubs;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;

import org.h2.tools.Server;

/**
 * Stands in for the Oracle database of the DB invoke queue (dbivk): H2 in Oracle mode, created with
 * the queue's DDL (com/branevan/sdk/dbivk/dbivk-oracle.sql), plus Oracle's NUMTODSINTERVAL, which H2
 * lacks, through CREATE ALIAS. serve() opens the in-memory database "dbivk" to JDBC clients over
 * H2's TCP server on 127.0.0.1 (jdbc:h2:tcp://127.0.0.1:port/mem:dbivk;MODE=Oracle, user sa).
 */
public class OracleStandIn {
	public static final String USER = "sa";

	/**
	 * NUMTODSINTERVAL(n, unit) for the units the queue's SQL uses, 'minute' and 'second'.
	 */
	public static Duration numtodsinterval(double n, String unit) {
		// Oracle also accepts 'day' and 'hour'; here any unit but 'minute' or 'second' throws.
		if ("minute".equalsIgnoreCase(unit)) {
			n = n * 60;
		} else if (!"second".equalsIgnoreCase(unit)) {
			throw new IllegalArgumentException("unit " + unit);
		}
		// Rounds to whole milliseconds; Oracle's interval keeps finer fractions of a second.
		return Duration.ofMillis(Math.round(n * 1000));
	}

	/**
	 * Creates the tables and the function in the database at url, an H2 URL with MODE=Oracle.
	 */
	public static void create(String url) throws SQLException {
		Connection c = DriverManager.getConnection(url, USER, "");
		try {
			Statement s = c.createStatement();
			s.execute("RUNSCRIPT FROM 'classpath:/com/branevan/sdk/dbivk/dbivk-oracle.sql'");
			s.execute("CREATE ALIAS NUMTODSINTERVAL FOR \"" + OracleStandIn.class.getName() + ".numtodsinterval\"");
		} finally {
			c.close();
		}
	}

	public static Server serve(int port) throws SQLException {
		System.setProperty("h2.bindAddress", "127.0.0.1");
		create("jdbc:h2:mem:dbivk;MODE=Oracle;DB_CLOSE_DELAY=-1");
		return Server.createTcpServer("-tcpPort", String.valueOf(port)).start();
	}
}
