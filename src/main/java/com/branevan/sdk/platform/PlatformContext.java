/*
 * Holds the platform's process-wide state in static fields and exposes it through static methods:
 * configuration read once from the classpath, a global object map, per-thread maps for the current
 * HTTP request and the log buffer, named single-thread schedulers, and shared service objects.
 * Static fields are set up in the order they are written, which is why the logger comes before the
 * configuration load and the maps come before the objects that may use them. Request data lives in
 * thread locals, so it is visible only on the thread that stored it.
 */
package com.branevan.sdk.platform;

import com.branevan.sdk.comm.pool.ThreadFactory;
import com.branevan.sdk.comm.schedule.SchduleTask;
import com.branevan.sdk.comm.schedule.ScheduleCommand;
import com.branevan.sdk.comm.schedule.SchedulePolicy;
import com.branevan.sdk.comm.token.TokenKeyStore;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.dbivk.DBInvokeContext;
import com.branevan.sdk.login.ProtectDecisionSpi;
import com.branevan.sdk.login.apps.AppSetMgr;
import com.branevan.sdk.login.domain.AppSecurityDomainMgr;
import com.branevan.sdk.login.listener.LoginEventMgrImpl;
import com.branevan.sdk.monitor.MonitorContext;
import com.branevan.sdk.monitor.MonitorContextImpl;
import com.branevan.sdk.permission.PermissionContext;
import com.branevan.sdk.permission.PermissionContextImpl;
import com.branevan.sdk.platform.app.AppAttribute;
import com.branevan.sdk.platform.app.AppDefination;
import com.branevan.sdk.platform.comm.DataSourceRegister;
import com.branevan.sdk.platform.comm.PlatformCacheManager;
import com.branevan.sdk.platform.comm.PlatformKeyStore;
import com.branevan.sdk.platform.comm.TaskMonitorLogger;
import com.branevan.sdk.platform.comm.ThreadLogBuffer;
import com.branevan.sdk.platform.comm.UserProfile;
import com.branevan.sdk.resource.PubResource;
import com.branevan.sdk.rpc.RpcContext;
import com.branevan.sdk.rpc.RpcContextImpl;
import com.branevan.sdk.rpc.ws.WebServiceProxy;
import com.branevan.sdk.um.ReloadableAppDefination;

import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static facade of the platform: config from cfg.properties, the app definition, the request and
 * global context maps, the scheduler and the platform's singletons. The fields are built in
 * order: config, scheduler, monitor, then the RPC context, whose constructor reads config and
 * adds scheduled tasks.
 */
public class PlatformContext {
	/**
	 * Must stay above config: loadConfig logs through it during static setup, and a logger
	 * declared later would still be null at that point.
	 */
	protected static Logger logger = LoggerFactory.getLogger(PlatformContext.class);

	/** Config item names whose value the cfg.properties file holds under another key. */
	private static final String[][] CONFIG_FILE_KEYS = { { "APP_PASSWORD", "platform.appPassword" } };
	/**
	 * Loaded once; a missing or unreadable file leaves an empty Properties, so every getConfigItem
	 * then returns null or the given default.
	 */
	private static final Properties config = loadConfig();

	/**
	 * Shared by all threads; keys can be any object, and ReloadableAppDefination.class is one of
	 * them.
	 */
	protected static ConcurrentHashMap<Object, Object> goalbelContext = new ConcurrentHashMap<Object, Object>();
	protected static ThreadLocal<ThreadLogBuffer> threadLoggerBuffer = new ThreadLocal<ThreadLogBuffer>();
	protected static ThreadLocal taskMonitorStatus = new ThreadLocal();
	/**
	 * One map per thread, created lazily by putHttpRequestContext, so a thread that never stored
	 * anything reads null for every key.
	 */
	protected static ThreadLocal<ConcurrentHashMap> httpThreadContextData = new ThreadLocal<ConcurrentHashMap>();
	protected static ServletContext servletContext;

	/**
	 * Keyed by pool name; static fields initialize in order, so this map exists before any later
	 * field's constructor can call addSchduleTask.
	 */
	private static final ConcurrentHashMap<String, ScheduledExecutorService> schedulers = new ConcurrentHashMap<String, ScheduledExecutorService>();
	protected static MonitorContext monitorContext = new MonitorContextImpl();
	protected static AtomicBoolean appDefinationInited = new AtomicBoolean(false);
	protected static AtomicBoolean isUMINTF = new AtomicBoolean(false);
	protected static DataSourceRegister dataSourceRegister = new DataSourceRegister();
	protected static AppSecurityDomainMgr appSecurityDomainMgr = new AppSecurityDomainMgr();
	protected static AppSetMgr appSetMgr = new AppSetMgr();
	protected static LoginEventMgrImpl loginEventMgr = new LoginEventMgrImpl();
	private static final PlatformCacheManager platformCacheManager = new PlatformCacheManager();
	private static final PermissionContextImpl permissionContext = new PermissionContextImpl();
	private static final DBInvokeContext dbInvokeContext = new DBInvokeContext();
	private static final TokenKeyStore tokenKeyStore = new TokenKeyStore();
	private static final TaskMonitorLogger taskMonitorLogger = new TaskMonitorLogger();
	private static ProtectDecisionSpi protectDecision;
	/**
	 * Checked by class name without initializing the class, so these flags only tell whether the
	 * classes are on the classpath.
	 */
	protected static boolean springSupport = isClassPresent("org.springframework.context.ApplicationContext");
	protected static boolean supportWebService = isClassPresent("org.apache.cxf.transport.servlet.CXFNonSpringServlet");
	/**
	 * Built only when the CXF servlet class was found and left null otherwise, so callers have to
	 * handle null.
	 */
	protected static Object webServiceProxy = supportWebService ? new WebServiceProxy() : null;
	protected static RpcContextImpl rpcContext = new RpcContextImpl();
	protected static PubResource pubRessouce = new PubResource();

	private static Properties loadConfig() {
		Properties prop = new Properties();
		InputStream in = PlatformContext.class.getClassLoader().getResourceAsStream("cfg.properties");
		try {
			if (in != null) {
				try {
					prop.load(in);
				} finally {
					in.close();
				}
			} else {
				logger.error("cfg.properties not found on the classpath");
			}
		} catch (Exception e) {
			logger.error("load cfg.properties error", e);
		}
		return prop;
	}

	/**
	 * Passing false skips the class's static setup; catching Throwable also covers linkage errors
	 * such as NoClassDefFoundError, and all of them count as absent.
	 */
	private static boolean isClassPresent(String name) {
		try {
			Class.forName(name, false, PlatformContext.class.getClassLoader());
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Maps a logical item name to its key in the file, so APP_PASSWORD becomes
	 * platform.appPassword; any other name is used as is.
	 */
	private static String configFileKey(String key) {
		for (String[] k : CONFIG_FILE_KEYS) {
			if (k[0].equals(key)) {
				return k[1];
			}
		}
		return key;
	}

	public static String getConfigItem(String key) {
		return config.getProperty(configFileKey(key));
	}

	/**
	 * A key present with an empty value returns the empty string, not the default; only an absent
	 * key gets the default.
	 */
	public static String getConfigItem(String key, String defaultValue) {
		String v = getConfigItem(key);
		return v == null ? defaultValue : v;
	}

	public static boolean containsConfigItem(String key) {
		return config.containsKey(configFileKey(key));
	}

	/**
	 * Loads the definition from UM on first use and keeps reloading it every 10 seconds; the first
	 * load throws on failure.
	 */
	public static AppDefination getAppDefination() {
		// Double-checked: the fast path reads the concurrent map without locking, and the lock
		// lets only one caller at a time create the first instance.
		ReloadableAppDefination r = getReloadableAppDefinationIfExist();
		if (r == null) {
			synchronized (ReloadableAppDefination.class) {
				r = getReloadableAppDefinationIfExist();
				if (r == null) {
					r = new ReloadableAppDefination();
					// The task is scheduled before the first load, and the entry is stored only
					// after that load; if getResource throws, no entry is kept and the next caller
					// creates and schedules a new instance.
					addSchduleTask(r);
					r.getResource();
					putGoalbalContext(ReloadableAppDefination.class, r);
				}
			}
		}
		return r.getResource();
	}

	public static ReloadableAppDefination getReloadableAppDefinationIfExist() {
		return (ReloadableAppDefination) goalbelContext.get(ReloadableAppDefination.class);
	}

	public static RpcContext getRpcContext() {
		return rpcContext;
	}

	/**
	 * Runs the task through a ScheduleCommand on a single daemon thread named after its policy's
	 * thread pool name, or else the task name, after the policy's delay.
	 */
	public static void addSchduleTask(SchduleTask task) {
		SchedulePolicy policy = task.getSchedulePolicy();
		// Tasks naming the same thread pool share one thread and so never run at the same time; a
		// task with no pool name is keyed by its task name instead.
		String name = policy.getThreadPoolName() != null ? policy.getThreadPoolName() : task.getTaskName();
		ScheduledExecutorService executor = schedulers.get(name);
		if (executor == null) {
			ScheduledExecutorService created = Executors.newSingleThreadScheduledExecutor(new ThreadFactory(name));
			// putIfAbsent settles a race between two callers creating the same pool: the loser
			// shuts down its unused executor and schedules on the winner's.
			executor = schedulers.putIfAbsent(name, created);
			if (executor == null) {
				executor = created;
			} else {
				created.shutdown();
			}
		}
		// Schedules one run after the policy's delay, so a delay of 10 with TimeUnit.SECONDS runs
		// it 10 seconds from now; ScheduleCommand also receives the executor.
		executor.schedule(new ScheduleCommand(task, executor), policy.getDelay(), policy.getTimeUnit());
	}

	public static void addShutdownHook(Runnable r) {
		Runtime.getRuntime().addShutdownHook(new Thread(r));
	}

	@SuppressWarnings("unchecked")
	public static <T> T getGoalbalContext(Object key) {
		// Unchecked cast: a wrong T fails only where the caller uses the result, with a
		// ClassCastException.
		return (T) goalbelContext.get(key);
	}

	public static void putGoalbalContext(Object key, Object v) {
		goalbelContext.put(key, v);
	}

	/**
	 * Creates the thread's map when absent; a null value removes the key.
	 */
	public static void putHttpRequestContext(Object key, Object v) {
		ConcurrentHashMap data = httpThreadContextData.get();
		if (data == null) {
			data = new ConcurrentHashMap();
			httpThreadContextData.set(data);
		}
		// ConcurrentHashMap rejects null values, so a null is turned into a removal instead.
		if (v == null) {
			data.remove(key);
		} else {
			data.put(key, v);
		}
	}

	public static Object getHttpRequestContext(Object key) {
		ConcurrentHashMap data = httpThreadContextData.get();
		return data == null ? null : data.get(key);
	}

	public static <T> T getHttpRequestContext(Object key, Class<T> cls) {
		// Class.cast passes null through and throws ClassCastException when the stored value has
		// another type.
		return cls.cast(getHttpRequestContext(key));
	}

	public static HttpServletRequest getHttpServletRequest() {
		return (HttpServletRequest) getHttpRequestContext(HttpServletRequest.class);
	}

	public static HttpServletResponse getHttpServletResponse() {
		return (HttpServletResponse) getHttpRequestContext(HttpServletResponse.class);
	}

	public static ServletContext getServletContext() {
		return servletContext;
	}

	public static String getUmUserId() {
		// Null when no user id was stored for this thread under that key.
		return (String) getHttpRequestContext("_UM_USER_ID");
	}

	public static UserProfile getUserProfile() {
		String umUserId = getUmUserId();
		// No profile lookup happens without a user id; otherwise the cache manager decides the
		// result.
		return umUserId == null ? null : getPlatformCacheManager().getUserProfile(umUserId);
	}

	public static PlatformCacheManager getPlatformCacheManager() {
		return platformCacheManager;
	}

	public static PermissionContext getPermissionContext() {
		return permissionContext;
	}

	public static ProtectDecisionSpi getProtectDecision() {
		return protectDecision;
	}

	public static DBInvokeContext getDBInvokeContext() {
		return dbInvokeContext;
	}

	public static TokenKeyStore getTokenKeyStore() {
		return tokenKeyStore;
	}

	public static TaskMonitorLogger getTaskMonitorLogger() {
		return taskMonitorLogger;
	}

	/**
	 * Config item CFG_TEMP_BASE_DIR, else the app attribute of that name, else a relative default.
	 */
	public static String getTempBaseDir() {
		String baseDir = getConfigItem("CFG_TEMP_BASE_DIR");
		if (baseDir == null) {
			// Reached only when the config item is absent, and it may trigger the first, possibly
			// failing, app definition load. Example: with no config item and no attribute, the
			// result is the literal relative path CFG_TEMP_BASE_DIR.
			AppAttribute attr = getAppDefination().getAttribute("CFG_TEMP_BASE_DIR");
			baseDir = attr != null && attr.getValue() != null ? attr.getValue() : "CFG_TEMP_BASE_DIR";
		}
		return baseDir;
	}

	public static void markHttpResponseNoCache() {
		// Outside a request thread, or before the response is stored, this does nothing.
		HttpServletResponse response = getHttpServletResponse();
		if (response != null) {
			response.setHeader("Cache-Control", "no-cache, no-store");
			response.setHeader("Pragma", "no-cache");
			response.setDateHeader("Expires", 0);
		}
	}

	/**
	 * Deterministic signature with the platform's login key, in hex.
	 */
	public static String sign(String data) {
		// getBytes uses the JVM's default charset, so non-ASCII data can produce different bytes
		// on JVMs with different defaults; the key is the _LOGIN_KEY.private entry of
		// PlatformKeyStore.
		return Util.sign(data.getBytes(), PlatformKeyStore.getPrivateKey("_LOGIN_KEY"));
	}

	public static void writerThreadLogBuffer(String msg) {
		ThreadLogBuffer buffer = threadLoggerBuffer.get();
		if (buffer != null) {
			// Each message ends with CRLF; when this thread has no buffer, the message goes to the
			// info log instead and is not kept.
			buffer.getNotNullBuf().append(msg).append("\r\n");
		} else {
			logger.info(msg);
		}
	}

	public static String getThreadLogBuffer() {
		ThreadLogBuffer buffer = threadLoggerBuffer.get();
		// Null when this thread has no buffer or its buf is still null.
		if (buffer == null || buffer.getBuf() == null) {
			return null;
		}
		return buffer.getBuf().toString();
	}
}
