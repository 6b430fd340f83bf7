/*
 * Sets up and starts one database-backed invoke processor. It builds Oracle SQL from the
 * configured table names and processor type, then starts a queue, a lock heartbeat and a queue
 * loader. Those three are given this instance and read the SQL and data source through its
 * package-private getters. Call setProcessorType, setDBInvokeRequestTable,
 * setClusterInstanceSyncTable and setDataSourceName before start(), because buildSQL reads those
 * values when start() runs. Every instance shares the static clusterInstanceId, which is built
 * once per class load, and adds its own sequence number to it.
 */
package com.branevan.sdk.dbivk;

import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.dbivk.spi.ProcessorType;
import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.AppDataSource;
import com.branevan.sdk.platform.app.C3P0DataSource;
import com.branevan.sdk.platform.comm.DataSourceWapper;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBInvokeProcessor{
	
	private static Logger logger = LoggerFactory.getLogger(DBInvokeProcessor.class);
	
	/**
	 * Identifies this JVM, built once in the static block as "<first local IP>-<yyyy/MM/dd
	 * HH:mm:ss SSS>-[<0..9999>]". If no local IP is found, the value starts with "-".
	 */
	private static String clusterInstanceId = "";
	
	static{
		// 获取本机IP
		List<String> ips = Util.getLocalIp();
		if(null!=ips&&ips.size()>0){
			clusterInstanceId += ips.get(0);
		}
		// 获取当前时间
		Date date = new Date();
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss SSS");
		clusterInstanceId +="-"+ dateformat.format(date);
		// 生成0-9999的随机数
		Random random = new Random();
		// The random suffix makes a clash less likely when two JVMs on one host load the class in
		// the same millisecond.
		int r = random.nextInt(10000);
		clusterInstanceId += "-["+r+"]";
	}
	
	
	private String processorInstanceId;
	
	/**
	 * Shared by all instances and read and changed only inside the class lock. It starts at 0, so
	 * the first processor gets 1.
	 */
	private static int processorSequence = 0;
	
	private static int nextProcessorSequence(){
		synchronized(DBInvokeProcessor.class){
			processorSequence++;
			return processorSequence;
		}
	}
	
	public DBInvokeProcessor(){
		// For example, the second processor built in this JVM gets clusterInstanceId + "(2)",
		// which tells processors in one JVM apart.
		processorInstanceId = clusterInstanceId+"("+ nextProcessorSequence() +")";
	}
	
	public String getProcessorInstanceId(){
		return processorInstanceId;
	}
	
	public ProcessorType getProcessorType() {
		return processorType;
	}

	public void setProcessorType(ProcessorType processorType) {
		this.processorType = processorType;
	}

	private String processorId;
	
	/**
	 * Must be set before start(); buildSQL calls processorType.equals, which throws
	 * NullPointerException if this is still null.
	 */
	private ProcessorType processorType;
	
	public String getProcessorId() {
		return processorId;
	}

	public void setProcessorId(String processorId) {
		this.processorId = processorId;
	}
	
	/**
	 * Set only by setDataSourceName. It holds either the wrapped new pool or the pool already
	 * registered under the same name.
	 */
	private DataSource dataSource;
	
	private DataSourceWapper dataSourceWapper = new DataSourceWapper();
	
	private String dataSourceName;
	
	private String dbInvokeRequestTable;
	
	private String clusterInstanceSyncTable;

	private String lockHeartBeetSQL;
	
	private String selectClusterSyncForUpdateSQL;
	
	private String insertNewClusterSyncSQL;
	
	private String deleteInvalidateClusterSyncSQL;
	
	private String updateClusterInstanceLockQueueSQL;
	
	private String updateClusterInstanceLockSQL;
	
	private String selectDBInvokeSQL;
	
	private String lockDBInvokeSQL;
	
	private String updateDBInvokeExecuteFlagSQL;
	
	private String removeDBInvokeLockSQL;
	
	private String releaseDBInvokeLockSQL;
	
	private String updateClusterSyncAssignGrpSQL;
	
	/**
	 * These three components get this during field initialization, which runs before the
	 * constructor body. If their own constructors called getProcessorInstanceId, it would still
	 * return null.
	 */
	private DBInvokeLockHeartBeet dbInvokeLockHeartBeet = new DBInvokeLockHeartBeet(this);

	private DBInvokeQueue dbInvokeQueue = new DBInvokeQueue(this);
	
	private DBInvokeQueueLoader dbInvokeQueueLoader = new DBInvokeQueueLoader(this);
	
	
	private int threadPoolCorePoolSize = 5;
	
	private int threadPoolMaxNumPoolSize = 100;
	
	private int threadPoolKeepLiveTime = 5;
	
	private int threadPoolCommandQueueSize = 2400; 
	
	private int loadMaxDBInvokeCountPreQuery = 200;
	
	private int needLoadDBInvokeQueueCount = 1000;
	
	private int maxTryCount = 100;
	
	private int maxGrp = 100;
	
	
	
	
	
	public int getLoadMaxDBInvokeCountPreQuery() {
		return loadMaxDBInvokeCountPreQuery;
	}

	public void setLoadMaxDBInvokeCountPreQuery(int loadMaxDBInvokeCountPreQuery) {
		this.loadMaxDBInvokeCountPreQuery = loadMaxDBInvokeCountPreQuery;
	}

	public int getNeedLoadDBInvokeQueueCount() {
		return needLoadDBInvokeQueueCount;
	}

	public void setNeedLoadDBInvokeQueueCount(int needLoadDBInvokeQueueCount) {
		this.needLoadDBInvokeQueueCount = needLoadDBInvokeQueueCount;
	}

	public int getThreadPoolCommandQueueSize() {
		return threadPoolCommandQueueSize;
	}

	public void setThreadPoolCommandQueueSize(int threadPoolCommandQueueSize) {
		this.threadPoolCommandQueueSize = threadPoolCommandQueueSize;
	}
	
	

	public int getMaxGrp() {
		return maxGrp;
	}

	public void setMaxGrp(int maxGrp) {
		this.maxGrp = maxGrp;
	}

	public int getMaxTryCount() {
		return maxTryCount;
	}

	public void setMaxTryCount(int maxTryCount) {
		this.maxTryCount = maxTryCount;
	}

	DBInvokeQueue getDBInvokeQueue(){
		return dbInvokeQueue;
	}

	public int getThreadPoolCorePoolSize() {
		return threadPoolCorePoolSize;
	}

	public void setThreadPoolCorePoolSize(int threadPoolCorePoolSize) {
		this.threadPoolCorePoolSize = threadPoolCorePoolSize;
	}

	public int getThreadPoolMaxNumPoolSize() {
		return threadPoolMaxNumPoolSize;
	}

	public void setThreadPoolMaxNumPoolSize(int threadPoolMaxNumPoolSize) {
		this.threadPoolMaxNumPoolSize = threadPoolMaxNumPoolSize;
	}

	public int getThreadPoolKeepLiveTime() {
		return threadPoolKeepLiveTime;
	}

	public void setThreadPoolKeepLiveTime(int threadPoolKeepLiveTime) {
		this.threadPoolKeepLiveTime = threadPoolKeepLiveTime;
	}

	DBInvokeLockHeartBeet getDBInvokeLockHeartBeet(){
		return dbInvokeLockHeartBeet;
	}

	/**
	 * Resolves the named data source from the application definition. Only C3P0DataSource is
	 * accepted; any other type throws RuntimeException. A pool that is already registered under
	 * the name is reused. Otherwise a new ComboPooledDataSource is built from the string settings,
	 * wrapped and registered, so later processors with the same name share it.
	 */
	public void setDataSourceName(String dataSourceName) throws PropertyVetoException{
		this.dataSourceName = dataSourceName;
		AppDataSource appDataSource = PlatformContext.getAppDefination().getAppDataSource(dataSourceName);
		if(appDataSource == null){
			logger.error("应用不存在名为["+dataSourceName+"]的数据源配置,虚拟机退出!");
			// System.exit does not return normally, so the code below never runs with a null
			// appDataSource.
			System.exit(2);
		}
		if(appDataSource instanceof C3P0DataSource){
			
			// The register is checked by name first, so configuring a second processor with the
			// same name reuses the pool instead of opening another.
			if(PlatformContextInternal.getDataSourceRegister().getByAppDataSourceName(dataSourceName)==null){
				C3P0DataSource c3p0Cfg = (C3P0DataSource)appDataSource;
				
				// The test connection uses DriverManager, not the pool. A failure there stops the
				// JVM before any pool is created.
				if(c3p0Cfg.isTestOnAppStart()){
					testConnectionValidate(c3p0Cfg.getName(),c3p0Cfg.getDriverClass(),c3p0Cfg.getJdbcUrl(),
							c3p0Cfg.getUser(),c3p0Cfg.getPassword());
				}
				
				ComboPooledDataSource ds = new ComboPooledDataSource();
							
				ds.setUser(c3p0Cfg.getUser());
				ds.setPassword(c3p0Cfg.getPassword());
				ds.setJdbcUrl(c3p0Cfg.getJdbcUrl());
				ds.setDriverClass(c3p0Cfg.getDriverClass());
				
				// Each numeric setting is read with Integer.parseInt, which throws
				// NumberFormatException on null or non-numeric text and aborts setup.
				ds.setMaxPoolSize(Integer.parseInt(c3p0Cfg.getMaxPoolSize()));
				ds.setMinPoolSize(Integer.parseInt(c3p0Cfg.getMinPoolSize()));
				ds.setInitialPoolSize(Integer.parseInt(c3p0Cfg.getInitialPoolSize()));
				ds.setMaxConnectionAge(Integer.parseInt(c3p0Cfg.getMaxConnectionAge()));
				ds.setCheckoutTimeout(Integer.parseInt(c3p0Cfg.getCheckoutTimeout()));
				
				// Boolean.parseBoolean gives false for null or for any text other than "true" in
				// any letter case.
				ds.setTestConnectionOnCheckout(Boolean.parseBoolean(c3p0Cfg.getTestConnectionOnCheckout()));
				ds.setPreferredTestQuery(c3p0Cfg.getPreferredTestQuery());
				
				ds.setMaxIdleTime(Integer.parseInt(c3p0Cfg.getMaxIdleTime()));
				ds.setMaxAdministrativeTaskTime(Integer.parseInt(c3p0Cfg.getMaxAdministrativeTaskTime()));
				ds.setNumHelperThreads(Integer.parseInt(c3p0Cfg.getNumHelperThreads()));
				ds.setAcquireRetryAttempts(Integer.parseInt(c3p0Cfg.getAcquireRetryAttempts()));
				
				// dataSource holds the wrapper, while the register below receives the raw pool
				// under the same name.
				dataSource = dataSourceWapper.wapper(ds,dataSourceName);
				
				PlatformContextInternal.getDataSourceRegister().bindAppDataSourceName2SpringBean(appDataSource.getName(), ds);
				// The monitor reads the pool's state under the name the wrapper records it by.
				PlatformContextInternal.getDataSourceRegister().addSpringDataSource(dataSourceName, ds);
			}else{
				dataSource = PlatformContextInternal.getDataSourceRegister().getByAppDataSourceName(dataSourceName);
			}
			
			// Only the C3P0 branch reaches here; the else throws.
			return;
		}else{
			throw new RuntimeException("不支持的数据源类型");
		}
	}
	
	DataSource getDataSource(){
		return dataSource;
	}
	
	public void setClusterInstanceSyncTable(String tableName) {
		this.clusterInstanceSyncTable = tableName;
	}
	
	String getUpdateClusterInstanceLockSQL(){
		return updateClusterInstanceLockSQL;
	}
	
	String getUpdateClusterInstanceLockQueueSQL(){
		return updateClusterInstanceLockQueueSQL;
	}
	
	String getUpdateClusterSyncAssignGrpSQL(){
		return updateClusterSyncAssignGrpSQL;
	}
	
	String getDeleteInvalidateClusterSyncSQL(){
		return deleteInvalidateClusterSyncSQL;
	}
	
	String getInsertNewClusterSyncSQL(){
		return insertNewClusterSyncSQL;
	}

	public void setDBInvokeRequestTable(String tableName) {
		this.dbInvokeRequestTable = tableName;
	}
	
	/**
	 * Fills every SQL field from the two table names and processorType. REQUEST processors use the
	 * REQUEST_* count and message columns, and all other types use the RETURN_* columns. The SQL
	 * uses Oracle syntax (sysdate, numtodsinterval, rownum).
	 */
	private void buildSQL(){
		// Binds: lock minutes, then lock instance. It pushes LOCK_END_TIME forward on every row
		// held by that instance.
		lockHeartBeetSQL = "update "+dbInvokeRequestTable+" t set LOCK_END_TIME = sysdate + numtodsinterval(?, 'minute') " +
				" where t.LOCK_INSTANCE = ?  ";
		if(processorType.equals(ProcessorType.REQUEST)){
			// Binds: seconds, then invoke_id. The seconds value takes effect only for DELAY_FLAG
			// '4', but JDBC still needs every placeholder bound. DELAY_FLAG is tested before
			// EXECUTE_FLAG. A row with DELAY_FLAG '2' keeps LOCK_END_TIME, its DELAY_FLAG becomes
			// '1' and its count stays the same. A row with null DELAY_FLAG and EXECUTE_FLAG '2'
			// gets sysdate+10 minutes and count+1. A row with EXECUTE_FLAG '3' falls to else, so
			// LOCK_END_TIME becomes null and the count still goes up by one.
			removeDBInvokeLockSQL = "update ".concat(" ").concat(dbInvokeRequestTable)
					.concat(" t set LOCK_INSTANCE=null ,LOCK_END_TIME=(case when DELAY_FLAG='2' then LOCK_END_TIME ")
						.concat("when DELAY_FLAG='3' then LOCK_END_TIME ")
						.concat("when DELAY_FLAG='4' then sysdate + numtodsinterval(?, 'second')   ")
						.concat("when EXECUTE_FLAG='1' then sysdate + numtodsinterval(10, 'minute')  ")
						.concat("when EXECUTE_FLAG='2' then sysdate + numtodsinterval(10, 'minute') ")
						.concat("when EXECUTE_FLAG='4' then  sysdate + numtodsinterval(10, 'minute')  ")
						.concat("when EXECUTE_FLAG='5' then sysdate + numtodsinterval(10, 'minute')  ")
						.concat("else null end) ")
						.concat(" ,DELAY_FLAG=(case when DELAY_FLAG='2' then '1' else DELAY_FLAG end)")
						.concat(" , REQUEST_EXE_COUNT=(case when DELAY_FLAG='2' then REQUEST_EXE_COUNT ")
						.concat("when DELAY_FLAG='3' then REQUEST_EXE_COUNT   ")  
						.concat("when DELAY_FLAG='4' then REQUEST_EXE_COUNT   ") 
						.concat("else REQUEST_EXE_COUNT+1 end  ")
						.concat(" ) ")
						.concat("  where invoke_id= ? ");
			// Binds: lock minutes, failure message, invoke_id. Unlike the statement above, it
			// always adds one to the count and blocks the row until the given minutes pass.
			releaseDBInvokeLockSQL = "update ".concat(" ").concat(dbInvokeRequestTable)
					.concat(" t set LOCK_INSTANCE=null ,LOCK_END_TIME = sysdate + numtodsinterval(?, 'minute')")
					.concat(" , REQUEST_EXE_COUNT=REQUEST_EXE_COUNT+1,REQUEST_FAIL_MSG=? ")
					.concat("where invoke_id= ? ");
		}else{
			// Same CASE logic as the REQUEST variant, but it counts in RETURN_EXE_COUNT.
			removeDBInvokeLockSQL = "update ".concat(" ").concat(dbInvokeRequestTable)
					.concat(" t set LOCK_INSTANCE=null ,LOCK_END_TIME=(case when DELAY_FLAG='2' then LOCK_END_TIME ")
						.concat("when DELAY_FLAG='3' then LOCK_END_TIME ")
						.concat("when DELAY_FLAG='4' then sysdate + numtodsinterval(?, 'second')   ")
						.concat("when EXECUTE_FLAG='1' then sysdate + numtodsinterval(10, 'minute')  ")
						.concat("when EXECUTE_FLAG='2' then sysdate + numtodsinterval(10, 'minute') ")
						.concat("when EXECUTE_FLAG='4' then  sysdate + numtodsinterval(10, 'minute')  ")
						.concat("when EXECUTE_FLAG='5' then sysdate + numtodsinterval(10, 'minute')  ")
						.concat("else null end)")
						.concat(",DELAY_FLAG=(case when DELAY_FLAG='2' then '1' else DELAY_FLAG end) ,")
						.concat("RETURN_EXE_COUNT=(case when DELAY_FLAG='2' then RETURN_EXE_COUNT ")
						.concat(" when DELAY_FLAG='3' then RETURN_EXE_COUNT")  
						.concat(" when DELAY_FLAG='4' then RETURN_EXE_COUNT") 
						.concat(" else  RETURN_EXE_COUNT+1 end )")
						.concat(" where invoke_id= ? ");
			// Binds: lock minutes, RETURN_FAIL_MSG, invoke_id. It always adds one to
			// RETURN_EXE_COUNT.
			releaseDBInvokeLockSQL = "update ".concat(" ").concat(dbInvokeRequestTable)
					.concat(" t set LOCK_INSTANCE=null ,LOCK_END_TIME = sysdate + numtodsinterval(?, 'minute')  ")
					.concat(", RETURN_EXE_COUNT=RETURN_EXE_COUNT+1,RETURN_FAIL_MSG=? ")
					.concat(" where invoke_id= ? ");
		}
		
		if(processorType.equals(ProcessorType.REQUEST)){
			// Bind order: processor_id, attempt ceiling, lowest grp, highest grp, row limit. Both
			// grp bounds are inclusive. Only execute_flag 1 and 2 rows with no lock or an expired
			// lock qualify. Rows are numbered after the sort, so the limit keeps the oldest.
			selectDBInvokeSQL = "select * from ( select  rownum as rn, s.* from ( select t.INVOKE_ID,t.GRP,t.SYNC,t.METHOD from "
					.concat(dbInvokeRequestTable)
					// 筛选指定处理器的请求
					.concat(" t ")
					.concat(" where t.processor_id=? and")
					// 仅筛选不需要同步调用
					.concat("(t.sync_invoke is null or t.sync_invoke='0') and ")
					// 筛选执行状态
					.concat("( t.execute_flag='1' or t.execute_flag='2' ) ").concat(" and ")
					// 筛选没有锁或锁已经过期
					.concat(" ( t.LOCK_END_TIME is null or ").concat(" t.LOCK_END_TIME < sysdate ")
					.concat(") and t.REQUEST_EXE_COUNT< ? and t.grp >= ? and t.grp<=? ").concat(" ")  
					.concat(" order by t.invoke_seq ")
					.concat(" asc")
					.concat(" ) s ) ")
					// 限制单次加载条数
					.concat("where rn < ?");
			// Marks a loaded request row EXECUTE_FLAG '2', which the REQUEST select above still
			// matches once its lock expires.
			updateDBInvokeExecuteFlagSQL = "update ".concat(dbInvokeRequestTable).concat(" set EXECUTE_FLAG='2' ").concat(" where INVOKE_ID=?");
		}else{
			// Return-side twin of the query above, with the same five binds in the same order. It
			// matches execute_flag 3, 4 or 5 and caps on RETURN_EXE_COUNT. Because the limit is a
			// strict "rn < ?", binding 201 returns at most 200 rows.
			selectDBInvokeSQL = "select * from ( select  rownum as rn, s.* from ( select t.INVOKE_ID,t.GRP,t.SYNC,t.METHOD from "
					.concat(dbInvokeRequestTable)
					// 筛选指定处理器的请求
					.concat(" t ")
					.concat(" where t.processor_id=? and")
					// 仅筛选不需要同步调用
					.concat("(t.sync_invoke is null or t.sync_invoke='0') and ")
					// 筛选执行状态
					.concat("( t.execute_flag='3' or t.execute_flag='4' ").concat(" ").concat(" or t.execute_flag='5' ) ").concat(" and ")
					// 筛选没有锁或锁已经过期
					.concat(" ( t.LOCK_END_TIME is null or ").concat(" t.LOCK_END_TIME < sysdate ")
					.concat(") and t.RETURN_EXE_COUNT< ? and t.grp >= ? and t.grp<=? ").concat(" ")  
					.concat(" order by t.invoke_seq")
					.concat(" asc")
					.concat(" ) s ) ")
					// 限制单次加载条数
					.concat("where rn < ?");
			// Marks a loaded return-side row EXECUTE_FLAG '5', which stays inside the 3/4/5 set
			// the return select matches.
			updateDBInvokeExecuteFlagSQL = "update ".concat(dbInvokeRequestTable).concat(" set EXECUTE_FLAG='5' ").concat(" where INVOKE_ID=?");
		}
		
		
		
		// Binds: lock instance, lock minutes, invoke_id. The where clause matches on invoke_id
		// alone, so the update sets the lock whatever LOCK_INSTANCE or LOCK_END_TIME the row
		// holds.
		lockDBInvokeSQL = "update ".concat(dbInvokeRequestTable).concat(" set LOCK_INSTANCE=?")
				.concat(" ,LOCK_END_TIME = sysdate + numtodsinterval(?, 'minute') ")
				.concat(" where invoke_id=?");
		
		// Binds: processor_id, processor type. FOR UPDATE locks the matched rows until the
		// caller's transaction ends. IS_VALIDATE is '0' only when VALIDATE_END_TIME has passed; a
		// null end time makes the comparison unknown, so it yields '1'.
		selectClusterSyncForUpdateSQL = "select PROCESSOR_ID,PROCESSOR_TYPE,INSTANCE_ID,LOCK_GRP_FROM,LOCK_GRP_TO,ASS_GRP_FROM,ASS_GRP_TO"
				.concat(" ,  CASE ")
				.concat(" WHEN VALIDATE_END_TIME < sysdate then  '0' ")
				.concat(" ELSE  '1'  ").concat(" END IS_VALIDATE ").concat(" from ")
				.concat(clusterInstanceSyncTable).concat(" where processor_id=? and PROCESSOR_TYPE=? for update");
		
		// Eight binds in column order, with the sixth being the minutes added to sysdate for
		// VALIDATE_END_TIME.
		insertNewClusterSyncSQL = "insert into ".concat(clusterInstanceSyncTable)
				.concat(" (INSTANCE_ID,LOCK_GRP_FROM,LOCK_GRP_TO,ASS_GRP_FROM,ASS_GRP_TO,VALIDATE_END_TIME,PROCESSOR_ID,PROCESSOR_TYPE)")
				.concat(" values(?,?,?,?,?, sysdate + numtodsinterval(?, 'minute'),?,?)");
		
		// Binds: instance id, processor id, processor type.
		deleteInvalidateClusterSyncSQL = "delete from ".concat(clusterInstanceSyncTable)
				.concat(" where  INSTANCE_ID=? and PROCESSOR_ID=? and PROCESSOR_TYPE=?");
		
		// Binds: assigned grp from, assigned grp to, instance id, processor id, processor type.
		updateClusterSyncAssignGrpSQL = "update ".concat(clusterInstanceSyncTable)
				.concat(" set ASS_GRP_FROM=? ,ASS_GRP_TO=? where INSTANCE_ID=?  and PROCESSOR_ID=? and PROCESSOR_TYPE=?");
		
		// Binds: locked grp from, locked grp to, then the same three keys as the statement above.
		updateClusterInstanceLockQueueSQL = "update ".concat(clusterInstanceSyncTable)
				.concat(" set LOCK_GRP_FROM=? ,LOCK_GRP_TO=? where INSTANCE_ID=?  and PROCESSOR_ID=? and PROCESSOR_TYPE=?");
		
		// Binds: validity minutes, instance id, processor id, processor type. It renews this
		// instance's validity window in the sync table.
		updateClusterInstanceLockSQL = "update ".concat(clusterInstanceSyncTable)
				.concat(" set VALIDATE_END_TIME=sysdate + numtodsinterval(?, 'minute') where INSTANCE_ID=?  and PROCESSOR_ID=? and PROCESSOR_TYPE=?");
	}

	String getUpdateDBInvokeExecuteFlagSQL(){
		return updateDBInvokeExecuteFlagSQL;
	}
	String getLockDBInvokeSQL(){
		return lockDBInvokeSQL;
	}
	
	String getSelectDBInvokeSQL(){
		return selectDBInvokeSQL;
	}
	
	String getRemoveDBInvokeLockSQL(){
		return removeDBInvokeLockSQL;
	}
	
	String getReleaseDBInvokeLockSQL(){
		return releaseDBInvokeLockSQL;
	}
	
	String getSelectClusterSyncForUpdateSQL(){
		return selectClusterSyncForUpdateSQL;
	}

	String getLockHeartBeetSQL(){
		return lockHeartBeetSQL;
	}
	
	private void init(){
	}
	
	/**
	 * buildSQL must run first. Every SQL getter returns null until it does, and it needs
	 * processorType and both table names already set.
	 */
	public void start(){
		buildSQL();
		
		dbInvokeQueue.start();
		dbInvokeLockHeartBeet.start();
		
		dbInvokeQueueLoader.start();
		
	}
	
	/**
	 * Opens one plain connection only to prove the settings work, and closes it in finally. Any
	 * Throwable, including a missing driver class, is logged and ends the JVM with status 2. The
	 * log lines include driver, URL and user but not the password.
	 */
	private void testConnectionValidate(String name,String driver,String url,String user,String password){
		Connection conn = null; 
		try{
			Class.forName(driver);
			conn = DriverManager.getConnection(url,user,password);
			logger.info("测试数据库["+name+"]连接成功[driver:"+driver+",url:"+url+",user:"+user+"]");
		}catch(Throwable e){
			logger.error("测试数据库["+name+"]连接失败[driver:"+driver+",url:"+url+",user:"+user+"],退出虚拟机！",e);
			System.exit(2);
		}finally{
			if(conn!=null){
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error("Close Test Connection Error",e);
				}
			}
		}
	}
	


}
