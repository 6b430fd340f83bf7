/*
 * Two tests build small Spring contexts with monitor advisors behind a class-proxying creator. The
 * first makes counted calls on a controller, a DAO and a JSON bean, and drives a wrapped c3p0 pool
 * through get, commit, rollback and a double close. An H2 source that refuses a wrong password
 * supplies a failed getConnection. Each test closes the window with onClock and reads the counts
 * from getTaskData through figures. A second onClock must then publish empty method lists and
 * zeroed data-source counts. The second test checks where an inherited repository method is
 * reported.
 */
package com.branevan.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branevan.sdk.console.PlatformConsoleService;
import com.branevan.sdk.monitor.comm.ReqRspMonitorData;
import com.branevan.sdk.monitor.controller.ControllerMonitorSupport;
import com.branevan.sdk.monitor.datasoruce.DataSourceMonitorData;
import com.branevan.sdk.monitor.datasoruce.OneDataSourceMonitorData;
import com.branevan.sdk.monitor.jvm.JVMMonitorData;
import com.branevan.sdk.monitor.repository.RepositoryMonitorSupport;
import com.branevan.sdk.platform.comm.DataSourceWapper;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.rpc.json.JsBean;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;
import org.springframework.aop.framework.autoproxy.DefaultAdvisorAutoProxyCreator;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.stereotype.Controller;
import org.springframework.stereotype.Repository;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * The figures an app feeds (advised controller and repository beans in its Spring context, a data
 * source wrapped by DataSourceWapper) come out of the console's getTaskData for the window the
 * clock closes, and the next window starts from zero. Outside com.branevan.sdk, which the
 * advisors' class filters exclude.
 */
public class MonitorJoinTest {
	@Controller
	public static class DemoController {
		@RequestMapping("/hello")
		public String hello(String name) {
			if (name == null) {
				throw new IllegalArgumentException("no name");
			}
			return "hello " + name;
		}
	}

	/** A page's JSON bean: counted with the controllers, under its class name. */
	@JsBean("demoJsBean")
	public static class DemoJsBean {
		public String ping() {
			return "pong";
		}
	}

	@Repository
	public static class DemoDao {
		public int count() {
			return 1;
		}
	}

	/** A DAO's method inherited from a base class without @Repository. */
	public static class BaseDao {
		public int total() {
			return 2;
		}
	}

	@Repository
	public static class DemoChildDao extends BaseDao {
	}

	@Test
	public void appFiguresReachTheConsoleForOneWindow() throws Exception {
		// The advisors act only because a proxy creator is registered before refresh, which
		// proxyingContext provides.
		GenericApplicationContext spring = proxyingContext();
		spring.registerBean(ControllerMonitorSupport.class);
		spring.registerBean(RepositoryMonitorSupport.class);
		spring.registerBean(DemoController.class);
		spring.registerBean(DemoDao.class);
		spring.registerBean(DemoJsBean.class);
		spring.refresh();
		ComboPooledDataSource pool = new ComboPooledDataSource();
		pool.setJdbcUrl("jdbc:h2:mem:monitor");
		try {
			spring.getBean(DemoController.class).hello("a");
			try {
				// The exception still reaches the caller through the proxy, and the call is
				// counted once as a request and once as a failure.
				spring.getBean(DemoController.class).hello(null);
				fail();
			} catch (IllegalArgumentException expected) {
			}
			spring.getBean(DemoDao.class).count();
			assertEquals("pong", spring.getBean(DemoJsBean.class).ping());

			// demoDs is both the registered name and the wrapper's name, and the figures are read
			// back under that key.
			PlatformContextInternal.getDataSourceRegister().addSpringDataSource("demoDs", pool);
			DataSource ds = new DataSourceWapper().wapper(pool, "demoDs");
			Connection c = ds.getConnection();
			// Autocommit is off so commit and rollback are real transaction calls, each expected
			// exactly once below.
			c.setAutoCommit(false);
			c.commit();
			c.rollback();
			c.close();
			// The second close is deliberate: the close count asserted below is 1.
			c.close();
			// A refused connection reaches the app as the driver's own exception, and counts as failed.
			JdbcDataSource locked = new JdbcDataSource();
			locked.setURL("jdbc:h2:mem:locked;DB_CLOSE_DELAY=-1");
			// The first connection creates the in-memory H2 database with password "right".
			// DB_CLOSE_DELAY=-1 keeps it alive after close, so the later attempt with "wrong" is
			// refused.
			locked.getConnection("sa", "right").close();
			assertThrows(SQLException.class, () -> new DataSourceWapper().wapper(locked, "locked").getConnection("sa", "wrong"));

			// The counts read below are those this onClock published for the window it closed.
			PlatformContextInternal.getMonitorContext().onClock();
			Map<String, Object> data = new PlatformConsoleService().getTaskData();
			ReqRspMonitorData hello = figures(data, "controllers", "MonitorJoinTest$DemoController.hello(String)");
			// Two calls to hello give a request count of 2, split into 1 success and 1 failure.
			assertEquals(2, hello.getRequestCount());
			assertEquals(1, hello.getResponseSucessCount());
			assertEquals(1, hello.getResponseFailCount());
			assertEquals(1, figures(data, "daos", "MonitorJoinTest$DemoDao.count()").getResponseSucessCount());
			assertEquals(1, figures(data, "controllers", "MonitorJoinTest$DemoJsBean.ping()").getResponseSucessCount());
			OneDataSourceMonitorData one = ((DataSourceMonitorData) data.get("dataSourceMonitorData")).getOneDataSourceMonitorData().get("demoDs");
			assertEquals(1, one.getGetConnectionMonitorData().getResponseSucessCount());
			assertEquals(1, one.getCommitConnectionCount());
			assertEquals(1, one.getRollbackCount());
			assertEquals(1, one.getCloseConnectionCount());
			assertNotNull(((JVMMonitorData) data.get("jvmMonitorData")).getHeapUsed());
			// Besides the counters, the pool's own connection count must be above zero for the
			// registered source.
			assertTrue(one.getNumConnections() > 0);
			assertEquals(1, ((DataSourceMonitorData) data.get("dataSourceMonitorData")).getOneDataSourceMonitorData().get("locked")
					.getGetConnectionMonitorData().getResponseFailCount());

			// The next window starts empty: what was counted belongs to the one just published.
			PlatformContextInternal.getMonitorContext().onClock();
			data = new PlatformConsoleService().getTaskData();
			// The lists are present but empty once a window without calls is published.
			assertTrue(((List<?>) data.get("controllers")).isEmpty());
			assertTrue(((List<?>) data.get("daos")).isEmpty());
			one = ((DataSourceMonitorData) data.get("dataSourceMonitorData")).getOneDataSourceMonitorData().get("demoDs");
			// The demoDs entry stays present with its counts back at zero.
			assertEquals(0, one.getCommitConnectionCount());
			assertEquals(0, one.getGetConnectionMonitorData().getRequestCount());
		} finally {
			pool.close();
			spring.close();
		}
	}

	/** A context whose monitor advisors proxy the beans' classes. */
	private static GenericApplicationContext proxyingContext() {
		GenericApplicationContext spring = new GenericApplicationContext();
		spring.registerBean(DefaultAdvisorAutoProxyCreator.class, () -> {
			DefaultAdvisorAutoProxyCreator creator = new DefaultAdvisorAutoProxyCreator();
			// Proxies subclass the bean classes, so getBean by concrete class returns the advised
			// bean.
			creator.setProxyTargetClass(true);
			return creator;
		});
		return spring;
	}

	/**
	 * Returns the reqRspMonitorData of the row whose beanNameAndMethod equals the key. A missing
	 * row fails with the whole list printed instead of returning null.
	 */
	private static ReqRspMonitorData figures(Map<String, Object> data, String list, String beanNameAndMethod) {
		for (Map<?, ?> row : (List<Map<?, ?>>) data.get(list)) {
			if (beanNameAndMethod.equals(row.get("beanNameAndMethod"))) {
				return (ReqRspMonitorData) row.get("reqRspMonitorData");
			}
		}
		throw new AssertionError(beanNameAndMethod + " not in " + data.get(list));
	}

	@Test
	public void inheritedRepositoryMethodIsCounted() throws Exception {
		GenericApplicationContext spring = proxyingContext();
		spring.registerBean(RepositoryMonitorSupport.class);
		spring.registerBean(DemoChildDao.class);
		spring.refresh();
		try {
			assertEquals(2, spring.getBean(DemoChildDao.class).total());
			PlatformContextInternal.getMonitorContext().onClock();
			Map<String, Object> data = new PlatformConsoleService().getTaskData();
			// The row is named after BaseDao, the declaring class, not DemoChildDao, the class the
			// call was made on.
			assertEquals(1, figures(data, "daos", BaseDao.class.getName() + ".total()").getResponseSucessCount());
		} finally {
			spring.close();
		}
	}
}
