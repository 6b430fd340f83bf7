/*
 * Drives the database-backed invoke queue end to end. start() builds an Oracle-mode H2 schema,
 * points the app's "dbivk" data source at it, starts the UM and the web app, exports Handlers,
 * registers definitions and then starts the queue. Each test inserts rows into DBIVK_INVOKE with a
 * processor id, method, group and EXECUTE_FLAG, and the queue calls the matching annotated handler
 * on its own threads. Handlers record every run in the shared static maps and usually finish a row
 * by writing EXECUTE_FLAG. Tests poll the table and those maps through await() until the queue has
 * settled. All tests share one database and one running queue, so each uses its own row ids and,
 * where it matters, its own processor id.
 */
package com.branevan.sdk.dbivk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branevan.sdk.TestServers;
import com.branevan.sdk.dbivk.spi.DBInvokeMethod;
import com.branevan.sdk.dbivk.spi.DBInvokeProcessorDefination;
import com.branevan.sdk.dbivk.spi.ProcessorType;
import com.branevan.sdk.dbivk.util.GrpUtil;
import com.branevan.sdk.monitor.MonitorContext;
import com.branevan.sdk.monitor.datasoruce.OneDataSourceMonitorData;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.AppDefinationImpl;
import com.branevan.sdk.platform.app.C3P0DataSource;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.stubs.OracleStandIn;
import com.branevan.stubs.UmStandIn;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;

/**
 * The queue as an app starts it, in the running web app: handlers and definitions exported or registered through
 * PlatformContext.getDBInvokeContext(), the data source "dbivk" from the UM stand-in's app
 * definition, pointed here at an in-memory Oracle stand-in.
 */
public class DBInvokeQueueTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes.
	 * query() opens and closes a connection for every statement, so without it the schema would
	 * vanish between calls.
	 */
	static final String URL = "jdbc:h2:mem:dbivk;MODE=Oracle;DB_CLOSE_DELAY=-1";
	static UmStandIn um;
	/**
	 * Started once in start() and stopped in stop().
	 */
	static Tomcat tomcat;
	/** What ran -> the times it ran. */
	static final Map<String, List<Long>> runs = new ConcurrentHashMap<String, List<Long>>();
	/**
	 * running counts the sync handlers currently inside their sleep, per key. maxRunning keeps the
	 * highest count seen. Keys are a SYNC value or "all".
	 */
	static final Map<String, AtomicInteger> running = new ConcurrentHashMap<String, AtomicInteger>();
	static final Map<String, Integer> maxRunning = new ConcurrentHashMap<String, Integer>();
	/** The rows of processor "order" in the order they ran. */
	static final List<String> ordered = new CopyOnWriteArrayList<String>();

	/**
	 * Exported once in start(). The queue calls each annotated method for rows whose PROCESSOR_ID
	 * and METHOD match its annotation, in the request or the return phase.
	 */
	public static class Handlers {
		@DBInvokeProcessorDefination
		public Defination request() {
			// Only the demo REQUEST definition comes from here; the demo RETURN definition is
			// registered separately in start().
			return defination("demo", ProcessorType.REQUEST);
		}

		@DBInvokeMethod(processorId = "demo", method = "ok", processorType = ProcessorType.REQUEST)
		public void ok(String invokeId) throws Exception {
			ran(invokeId);
			// In these tests flag '3' moves the row on to its return phase:
			// requestThenReturnRunOnceEach waits for the '9' that only okReturn writes.
			query("update DBIVK_INVOKE set EXECUTE_FLAG='3' where INVOKE_ID=?", invokeId);
		}

		@DBInvokeMethod(processorId = "demo", method = "ok", processorType = ProcessorType.RETURN)
		public void okReturn(String invokeId) throws Exception {
			ran(invokeId + "/return");
			// Flag '9' finishes the row. awaitRow waits for it together with a cleared
			// LOCK_INSTANCE.
			query("update DBIVK_INVOKE set EXECUTE_FLAG='9' where INVOKE_ID=?", invokeId);
		}

		@DBInvokeMethod(processorId = "demo", method = "fail", processorType = ProcessorType.REQUEST)
		public void fail(String invokeId) {
			ran(invokeId);
			// The tests later find this exception text at the start of REQUEST_FAIL_MSG or
			// RETURN_FAIL_MSG.
			throw new IllegalStateException("broken " + invokeId);
		}

		@DBInvokeMethod(processorId = "demo", method = "fail", processorType = ProcessorType.RETURN)
		public void failReturn(String invokeId) {
			// Delegating records the run under the bare id, so the failure test reads
			// runs.get("f2"), and the message also starts with "broken f2".
			fail(invokeId);
		}

		/** Ids s-KEY-n: counts the runs of one SYNC key at a time, and of all keys. */
		@DBInvokeMethod(processorId = "demo", method = "sync", processorType = ProcessorType.REQUEST)
		public void sync(String invokeId) throws Exception {
			// For "s-b-2" the keys are "b" and "all", so one run counts toward its own SYNC key
			// and toward the total.
			String[] keys = { invokeId.split("-")[1], "all" };
			for (String k : keys) {
				running.putIfAbsent(k, new AtomicInteger());
				// The count is raised before the sleep, so overlapping runs see each other. merge
				// with Integer::max keeps the peak.
				maxRunning.merge(k, running.get(k).incrementAndGet(), Integer::max);
			}
			// The sleep makes runs that could overlap actually overlap, so a missing SYNC lock
			// would push a key's maxRunning above 1.
			Thread.sleep(100);
			for (String k : keys) {
				running.get(k).decrementAndGet();
			}
			ran(invokeId);
		}

		/** Ids dN: the first run sets DELAY_FLAG N (4 with a 2 s gap), the next one ends the row. */
		@DBInvokeMethod(processorId = "demo", method = "delay", processorType = ProcessorType.REQUEST)
		public void delay(String invokeId) throws Exception {
			// ran() counts this run too. The first call returns 1, so only a second run ends the
			// row.
			if (ran(invokeId) > 1) {
				query("update DBIVK_INVOKE set EXECUTE_FLAG='9' where INVOKE_ID=?", invokeId);
			} else {
				DBInvokeContext.setDelay4FlagTimeGap(2000);
				// For "d4", substring(1) gives "4", the flag value delayFlags later expects to
				// find still on the row.
				query("update DBIVK_INVOKE set DELAY_FLAG=? where INVOKE_ID=?", invokeId.substring(1), invokeId);
			}
		}

		@DBInvokeMethod(processorId = "split", method = "ok", processorType = ProcessorType.REQUEST)
		public void split(String invokeId) throws Exception {
			// The update waits for the loader's commit of the row's lock, which is read next.
			query("update DBIVK_INVOKE set EXECUTE_FLAG='9' where INVOKE_ID=?", invokeId);
			// Putting the lock instance in the key lets twoProcessorsSplitTheGroups tell which of
			// the two split processors ran the row.
			ran(invokeId + "@" + row(invokeId, "LOCK_INSTANCE").get(0));
		}

		@DBInvokeMethod(processorId = "order", method = "ok", processorType = ProcessorType.REQUEST)
		public void order(String invokeId) throws Exception {
			// Collected without ran(); only oldestRowsLoadFirst reads this order.
			ordered.add(invokeId);
			query("update DBIVK_INVOKE set EXECUTE_FLAG='9' where INVOKE_ID=?", invokeId);
		}

		@DBInvokeMethod(processorId = "inner", method = "ok", processorType = ProcessorType.REQUEST)
		public void inner(String invokeId) throws Exception {
			ran(invokeId);
			query("update DBIVK_INVOKE set EXECUTE_FLAG='9' where INVOKE_ID=?", invokeId);
		}
	}

	/** Exported behind an interface proxy, whose interface lacks the handler. */
	public static class ProxiedHandlers implements Runnable {
		/**
		 * Runnable gives the class an interface, so Spring's ProxyFactory builds a JDK interface
		 * proxy whose class exposes run() but not proxied().
		 */
		public void run() {
		}

		@DBInvokeMethod(processorId = "demo", method = "proxied", processorType = ProcessorType.REQUEST)
		public void proxied(String invokeId) throws Exception {
			ran(invokeId);
			query("update DBIVK_INVOKE set EXECUTE_FLAG='9' where INVOKE_ID=?", invokeId);
		}
	}

	/**
	 * Every processor in these tests uses data source "dbivk", keeps its rows in DBIVK_INVOKE and
	 * its group locks in DBIVK_SYNC. A new Defination is returned on each call, so a test may
	 * change its copy before starting it.
	 */
	static Defination defination(String processorId, ProcessorType type) {
		Defination d = new Defination();
		d.setDataSource("dbivk");
		d.setProcessorId(processorId);
		d.setProcessorType(type);
		d.setInvokeTable("DBIVK_INVOKE");
		d.setSyncTable("DBIVK_SYNC");
		return d;
	}

	@BeforeClass
	public static void start() throws Exception {
		// Creates the schema at URL before anything connects to it.
		OracleStandIn.create(URL);
		Map<String, Object> data = TestServers.umData();
		((C3P0DataSource) ((AppDefinationImpl) data.get("app.demo")).getAppDataSource("dbivk")).setJdbcUrl(URL);
		um = TestServers.startUm(data);
		tomcat = TestServers.startWebApp("/sdk");

		// The queue is reached through the running platform, the same way an app reaches it.
		DBInvokeContext ctx = PlatformContext.getDBInvokeContext();
		ctx.export(new Handlers());
		ctx.register(defination("demo", ProcessorType.RETURN));
		ctx.register(defination("split", ProcessorType.REQUEST));
		// Registering the split definition twice gives two processors with one processor id.
		// twoProcessorsSplitTheGroups expects them to divide groups 0 to 99 between them.
		ctx.register(defination("split", ProcessorType.REQUEST));
		// Starts everything exported and registered so far. Tests that call start(d) later each
		// add one more processor.
		ctx.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		um.stop();
	}

	@Test
	public void requestThenReturnRunOnceEach() throws Exception {
		insert("ok1", "demo", "ok", 7, null, "1");
		// GRP of a business key as the README has it; this key's hash is Integer.MIN_VALUE
		insert("ok2", "demo", "ok", PlatformContext.getDBInvokeContext().getGrp("polygenelubricants"), null, "1");
		for (String id : new String[] { "ok1", "ok2" }) {
			awaitRow(id, "9");
			assertEquals(1, runs.get(id).size());
			assertEquals(1, runs.get(id + "/return").size());
			// query() turns the counters into ints, so they compare equal to List.of(1, 1).
			assertEquals(List.of(1, 1), row(id, "REQUEST_EXE_COUNT", "RETURN_EXE_COUNT"));
		}
	}

	@Test
	public void failureIsRecordedAndWaitsForItsLockTime() throws Exception {
		// f1 starts at flag '1' and so fails in the request phase. f2 starts at '3' and fails in
		// the return phase, which leaves its request count at 0.
		insert("f1", "demo", "fail", 1, null, "1");
		insert("f2", "demo", "fail", 2, null, "3");
		await(() -> row("f1", "REQUEST_EXE_COUNT").equals(List.of(1)) && row("f2", "RETURN_EXE_COUNT").equals(List.of(1)));
		// One more second with no second run shows the retry waits for LOCK_END_TIME, which
		// lockTime expects about ten minutes ahead.
		Thread.sleep(1000);
		assertEquals(1, runs.get("f1").size());
		assertEquals(1, runs.get("f2").size());
		String lockTime = "LOCK_END_TIME between sysdate + numtodsinterval(9, 'minute') and sysdate + numtodsinterval(11, 'minute')";
		// The LIKE and BETWEEN expressions come back as booleans, hence the true entries in the
		// expected list.
		assertEquals(Arrays.asList(null, 1, 0, true, true), row("f1", "LOCK_INSTANCE", "REQUEST_EXE_COUNT", "RETURN_EXE_COUNT",
				"REQUEST_FAIL_MSG like 'broken f1%'", lockTime));
		assertEquals(Arrays.asList(null, 0, 1, true, true), row("f2", "LOCK_INSTANCE", "REQUEST_EXE_COUNT", "RETURN_EXE_COUNT",
				"RETURN_FAIL_MSG like 'broken f2%'", lockTime));
	}

	@Test
	public void rowsSharingSyncRunOneAtATime() throws Exception {
		for (int i = 0; i < 3; i++) {
			insert("s-a-" + i, "demo", "sync", i, "a", "1");
			insert("s-b-" + i, "demo", "sync", i, "b", "1");
		}
		// Waits until all six ids have run at least once, counted as distinct keys in runs.
		await(() -> runs.keySet().stream().filter(k -> k.startsWith("s-")).count() == 6);
		assertEquals(1, (int) maxRunning.get("a"));
		assertEquals(1, (int) maxRunning.get("b"));
		// "all" reaching 2 shows that the a and b rows did overlap. So the per-key maximum of 1
		// comes from the SYNC keys, not from a single thread.
		assertEquals(2, (int) maxRunning.get("all"));
	}

	@Test
	public void delayFlags() throws Exception {
		insert("d2", "demo", "delay", 3, null, "1");
		insert("d3", "demo", "delay", 4, null, "1");
		insert("d4", "demo", "delay", 5, null, "1");
		// d4 finishes last because of its 2 s gap; d2 and d3 are checked as they stand at that
		// point.
		awaitRow("d4", "9");
		// 2 and 3 keep the lock time and count no attempt; 2 then goes back to 1.
		String locked = "LOCK_END_TIME > sysdate + numtodsinterval(9, 'minute')";
		assertEquals(Arrays.asList(null, "1", 0, true), row("d2", "LOCK_INSTANCE", "DELAY_FLAG", "REQUEST_EXE_COUNT", locked));
		assertEquals(Arrays.asList(null, "3", 0, true), row("d3", "LOCK_INSTANCE", "DELAY_FLAG", "REQUEST_EXE_COUNT", locked));
		// 4 comes back after the gap (2 s on a DATE column: more than 1 s), still with no attempt counted.
		assertTrue(runs.get("d4").get(1) - runs.get("d4").get(0) > 1000);
		// DELAY_FLAG still reads "4" because the second run writes only EXECUTE_FLAG.
		assertEquals(List.of("4", 0), row("d4", "DELAY_FLAG", "REQUEST_EXE_COUNT"));
	}

	@Test
	public void twoProcessorsSplitTheGroups() throws Exception {
		String select = "select INSTANCE_ID, ASS_GRP_FROM, ASS_GRP_TO from DBIVK_SYNC where PROCESSOR_ID='split'"
				+ " and LOCK_GRP_FROM=ASS_GRP_FROM and LOCK_GRP_TO=ASS_GRP_TO order by ASS_GRP_FROM";
		// Two rows of three values means both split processors hold the lock on their whole
		// assigned range.
		await(() -> query(select).size() == 6);
		List<Object> sync = query(select);
		// Ordered by ASS_GRP_FROM, sync reads [instance, 0, 49, instance, 50, 99], so indexes 0
		// and 3 are the two instance ids.
		assertEquals(List.of(0, 49, 50, 99), List.of(sync.get(1), sync.get(2), sync.get(4), sync.get(5)));
		for (int g = 0; g < 100; g += 5) {
			// Inserts rows p0, p5 up to p95: ten rows in each half of the groups.
			insert("p" + g, "split", "ok", g, null, "1");
		}
		for (int g = 0; g < 100; g += 5) {
			awaitRow("p" + g, "9");
			String id = "p" + g + "@";
			// The "@" ends the prefix, so "p5@" cannot match p55's key. Exactly one key must
			// exist, that of the owning instance: p45 goes with sync.get(0) and p50 with
			// sync.get(3).
			assertEquals(List.of(id + sync.get(g < 50 ? 0 : 3)), runs.keySet().stream().filter(k -> k.startsWith(id)).collect(Collectors.toList()));
			assertEquals(1, runs.get(id + sync.get(g < 50 ? 0 : 3)).size());
		}
	}

	@Test
	public void handlerOfAProxiedBeanRuns() throws Exception {
		// Exported while the queue is already running.
		PlatformContext.getDBInvokeContext().export(new ProxyFactory(new ProxiedHandlers()).getProxy());
		insert("x1", "demo", "proxied", 8, null, "1");
		awaitRow("x1", "9");
		assertEquals(1, runs.get("x1").size());
	}

	@Test
	public void oldestRowsLoadFirst() throws Exception {
		// four rows numbered in one order and written in the other, more than one load takes
		List<Object> seq = new ArrayList<Object>();
		for (int i = 0; i < 4; i++) {
			// The sequence values are drawn first, so o0 holds the lowest.
			seq.addAll(query("select DBIVK_INVOKE_SEQ.nextval from dual"));
		}
		for (int i = 3; i >= 0; i--) {
			// Rows are written from o3 down to o0, so insert order is the reverse of INVOKE_SEQ
			// order.
			query("insert into DBIVK_INVOKE (INVOKE_ID, INVOKE_SEQ, PROCESSOR_ID, METHOD, GRP, EXECUTE_FLAG)"
					+ " values (?, ?, 'order', 'ok', 6, '1')", "o" + i, seq.get(i));
		}
		Defination d = defination("order", ProcessorType.REQUEST);
		// At most 3 rows per load means the four rows need two loads. The single thread keeps run
		// order equal to load order.
		d.setLoadMaxDBInvokeCountPreQuery(3);
		d.setThreadPoolCorePoolSize(1);
		d.setThreadPoolMaxNumPoolSize(1);
		// Starts just this processor on the context that is already running.
		PlatformContext.getDBInvokeContext().start(d);
		for (int i = 0; i < 4; i++) {
			awaitRow("o" + i, "9");
		}
		// one thread runs them in the order they load
		assertEquals(List.of("o0", "o1", "o2", "o3"), ordered);
	}

	@Test
	public void rangeHoldingAnotherLockInsideWaits() throws Exception {
		// another instance, which holds every group until this one has its share
		query("insert into DBIVK_SYNC (PROCESSOR_ID, PROCESSOR_TYPE, INSTANCE_ID, LOCK_GRP_FROM, LOCK_GRP_TO, ASS_GRP_FROM,"
				+ " ASS_GRP_TO, VALIDATE_END_TIME) values ('inner', '1', 'other', 0, 99, 0, 99, sysdate + numtodsinterval(10, 'minute'))");
		PlatformContext.getDBInvokeContext().start(defination("inner", ProcessorType.REQUEST));
		String mine = "select ASS_GRP_FROM, LOCK_GRP_FROM from DBIVK_SYNC where PROCESSOR_ID='inner' and INSTANCE_ID<>'other'";
		// mine returns two values per row, so a size of 2 means this instance has its sync row.
		await(() -> query(mine).size() == 2);
		// The first value is ASS_GRP_FROM, the start of this instance's share.
		int from = (Integer) query(mine).get(0);
		// the other instance now holds groups inside this one's share, with a row in them
		query("update DBIVK_SYNC set LOCK_GRP_FROM=?, LOCK_GRP_TO=? where INSTANCE_ID='other'", from + 5, from + 10);
		// Group from + 7 falls inside the other instance's locked range, from + 5 to from + 10.
		insert("i1", "inner", "ok", from + 7, null, "1");
		Thread.sleep(1000);
		// While the overlap lasts, LOCK_GRP_FROM stays -1 and the row does not run.
		assertEquals(Arrays.asList(from, -1), query(mine));
		assertEquals(null, runs.get("i1"));
		// Setting the other instance's lock to -1 releases it. This instance then locks from its
		// assigned start, as the last assertion checks.
		query("update DBIVK_SYNC set LOCK_GRP_FROM=-1, LOCK_GRP_TO=-1 where INSTANCE_ID='other'");
		awaitRow("i1", "9");
		assertEquals(Arrays.asList(from, from), query(mine));
	}

	@Test
	public void queuePoolShowsInTheMonitor() throws Exception {
		MonitorContext monitor = PlatformContextInternal.getMonitorContext();
		await(() -> {
			// onClock() is called on every poll, so the monitor data is refreshed before it is
			// read.
			monitor.onClock();
			OneDataSourceMonitorData ds = monitor.getMonitorData().getDataSourceMonitorData().getOneDataSourceMonitorData().get("dbivk");
			return ds != null && ds.getCommitConnectionCount() > 0;
		});
		OneDataSourceMonitorData ds = monitor.getMonitorData().getDataSourceMonitorData().getOneDataSourceMonitorData().get("dbivk");
		assertTrue(ds.getGetConnectionMonitorData().getRequestCount() > 0);
		assertTrue(ds.getCloseConnectionCount() > 0);
		assertEquals(20, ds.getMaxPoolSize());
	}

	@Test
	public void groupSlices() {
		assertEquals("[0-99]", GrpUtil.calcGrpList(100, 1).toString());
		// 100 groups in 3 slices gives sizes 33, 33 and 34: the last slice takes the remainder,
		// just as 10 in 3 gives 3, 3 and 4.
		assertEquals("[0-32, 33-65, 66-99]", GrpUtil.calcGrpList(100, 3).toString());
		assertEquals("[0-2, 3-5, 6-9]", GrpUtil.calcGrpList(10, 3).toString());
		// toMap keys each slice as "from-to".
		assertTrue(GrpUtil.toMap(GrpUtil.calcGrpList(100, 2)).keySet().containsAll(List.of("0-49", "50-99")));
	}

	/** Records a run; returns how often this ran. */
	static int ran(String what) {
		// putIfAbsent keeps one list per key when handler threads race. The returned size includes
		// this run, so it is 1 on the first.
		runs.putIfAbsent(what, new CopyOnWriteArrayList<Long>());
		runs.get(what).add(System.currentTimeMillis());
		return runs.get(what).size();
	}

	static void insert(String id, String processorId, String method, int grp, String sync, String flag) throws SQLException {
		// INVOKE_SEQ comes from the sequence at insert time, so later inserts get higher numbers.
		// sync may be null for rows without a SYNC key.
		query("insert into DBIVK_INVOKE (INVOKE_ID, INVOKE_SEQ, PROCESSOR_ID, METHOD, GRP, SYNC, EXECUTE_FLAG)"
				+ " values (?, DBIVK_INVOKE_SEQ.nextval, ?, ?, ?, ?, ?)", id, processorId, method, grp, sync, flag);
	}

	/** Waits until the row is unlocked with that EXECUTE_FLAG. */
	static void awaitRow(String id, String flag) throws Exception {
		// Also requiring LOCK_INSTANCE to be null means the queue has released the row, not just
		// that a handler wrote the flag.
		await(() -> row(id, "LOCK_INSTANCE", "EXECUTE_FLAG").equals(Arrays.asList(null, flag)));
	}

	static void await(Callable<Boolean> done) throws Exception {
		// Polls every 50 ms for up to 20 s. A timeout fails through assertTrue, and an exception
		// from done ends the wait.
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	static List<Object> row(String id, String... columns) throws SQLException {
		// Columns may be SQL expressions. Values come back in the order given, or as an empty list
		// if no row has the id.
		return query("select " + String.join(", ", columns) + " from DBIVK_INVOKE where INVOKE_ID=?", id);
	}

	/** Runs the statement; for a query, returns the values of all rows, row after row. */
	static List<Object> query(String sql, Object... args) throws SQLException {
		// Each call gets its own connection in JDBC's default auto-commit, so every write is
		// committed before the method returns and is visible to the queue.
		Connection c = DriverManager.getConnection(URL, OracleStandIn.USER, "");
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			List<Object> l = new ArrayList<Object>();
			// execute() returns false for inserts and updates, which then give an empty list.
			if (ps.execute()) {
				ResultSet rs = ps.getResultSet();
				while (rs.next()) {
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						Object v = rs.getObject(i);
						// Numbers become int so they compare with Integer literals in assertions.
						// Other values, booleans and strings included, pass through unchanged.
						l.add(v instanceof Number ? (Object) ((Number) v).intValue() : v);
					}
				}
			}
			return l;
		} finally {
			// Closing the connection also closes its statement and result set.
			c.close();
		}
	}
}
