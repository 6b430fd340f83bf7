/*
 * Runs one background thread per processor that repeatedly pulls pending invokes from the database
 * into the processor's in-memory queue, while sharing a range of group numbers among cluster
 * instances through a sync table. Each pass opens one transaction. It reloads the instance rows,
 * drops those flagged invalid and recomputes the assignments. It then claims, keeps or releases
 * this instance's locked range, refreshes its heartbeat, and, if the locked range equals the
 * assigned one, selects and marks invokes in that range and adds them to the queue. Callers must
 * use start(), because the thread is only built there.
 */
package com.branevan.sdk.dbivk;

import com.branevan.sdk.dbivk.spi.DBInvoke;
import com.branevan.sdk.dbivk.spi.ProcessorType;
import com.branevan.sdk.dbivk.util.ClusterInstanceSyncInfo;
import com.branevan.sdk.dbivk.util.Grp;
import com.branevan.sdk.dbivk.util.GrpUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBInvokeQueueLoader {
	private static Logger logger = LoggerFactory
			.getLogger(DBInvokeQueueLoader.class);
	private Thread thread;
	private DBInvokeProcessor dbInvokeProcessor;

	/**
	 * Package-private; every setting, SQL string and the target queue are read through the
	 * processor on each use.
	 */
	DBInvokeQueueLoader(DBInvokeProcessor dbInvokeProcessor) {
		this.dbInvokeProcessor = dbInvokeProcessor;
	}

	/**
	 * Builds the thread but does not start it. The loop has no exit and sleeps 50 ms after each
	 * pass, whether it succeeded or threw, so a database that keeps failing is retried at that
	 * pace rather than in a tight spin.
	 */
	private void init() {
		thread = new Thread(new Runnable() {
			public void run() {
				logger.info(dbInvokeProcessor.getProcessorId() + "QueueLoader Started!");
				while (true) {
					try {
						loadQueue();
						try {
							Thread.sleep(50);
						} catch (Throwable e) {
						}
					} catch (Throwable ex) {
						logger.error("", ex);
						try {
							Thread.sleep(50);
						} catch (Throwable e) {
						}
					}
				}
			}
		});
		thread.setName(dbInvokeProcessor.getProcessorId() + "QueueLoader");
		
	}

	/**
	 * One pass, in one transaction that is committed, rolled back, or left without an explicit
	 * commit before the connection is closed.
	 */
	private void loadQueue() throws SQLException {
		Connection c = null;
		try {
			try {
				c = dbInvokeProcessor.getDataSource().getConnection();
				// With auto-commit off, the instance sync, the range updates, the heartbeat and
				// the invoke locking are committed or rolled back together.
				c.setAutoCommit(false);
				HashMap<String, ClusterInstanceSyncInfo> clusterInstanceInfoMap = syncClusterInstance(c);
				// Never null, because syncClusterInstance always puts this instance's id into the
				// map before returning it.
				ClusterInstanceSyncInfo ci = clusterInstanceInfoMap
						.get(dbInvokeProcessor.getProcessorInstanceId());
				if (dbInvokeProcessor.getDBInvokeQueue().getCurrentLockGrp() == null) {
					// A lock start of -1 means this instance holds no range, and only then may it
					// try to claim its assigned range.
					if (ci.getLockGrp().getFrom() == -1) {
						boolean isAssignedQueueFromToIsFree = true;
						// The assigned range counts as taken when either of its ends falls inside
						// another instance's locked range, or that range lies inside it. For example,
						// assigned 0..49 against another lock of 40..99 is taken because 49 lies in
						// 40..99, and against another lock of 10..20 because 10..20 lies in 0..49.
						for (ClusterInstanceSyncInfo v : clusterInstanceInfoMap.values()) {
							if (v.getInstanceId().equals(ci.getInstanceId())) {
								continue;
							}
							Grp otherLockGrp = v.getLockGrp();
							Grp currentAssignGrp = ci.getAssignGrp();
							if (otherLockGrp.getFrom() <= currentAssignGrp
									.getFrom()
									&& otherLockGrp.getTo() >= currentAssignGrp
											.getFrom()) {
								isAssignedQueueFromToIsFree = false;
							} else if (otherLockGrp.getFrom() <= currentAssignGrp
									.getTo()
									&& otherLockGrp.getTo() >= currentAssignGrp
											.getTo()) {
								isAssignedQueueFromToIsFree = false;
							} else if (otherLockGrp.getFrom() >= currentAssignGrp
									.getFrom()
									&& otherLockGrp.getTo() <= currentAssignGrp
											.getTo()) {
								isAssignedQueueFromToIsFree = false;
							}
						}
						// The claim is recorded both in the local queue and in this instance's
						// row, so other instances see it on their next pass.
						if (isAssignedQueueFromToIsFree) {
							dbInvokeProcessor.getDBInvokeQueue()
									.setCurrentLockGrp(ci.getAssignGrp());
							ci.setLockGrp(ci.getAssignGrp());
							updateClusterInstanceQueueLockFromTo(c, ci);
						}
					}else {
						// The row already records a lock, for example one written before a
						// restart, so the local queue adopts it as is.
						dbInvokeProcessor.getDBInvokeQueue()
						.setCurrentLockGrp(ci.getLockGrp());
					}
				} else {
					// The bounds are copied into the queue's existing Grp object instead of
					// swapping in ci's object.
					if (dbInvokeProcessor.getDBInvokeQueue()
							.getCurrentLockGrp().getFrom() != ci.getLockGrp()
							.getFrom()
							|| dbInvokeProcessor
									.getDBInvokeQueue()
									.getCurrentLockGrp()
									.getTo() != ci
									.getLockGrp().getTo()) {
						dbInvokeProcessor
								.getDBInvokeQueue()
								.getCurrentLockGrp()
								.setFrom(ci
										.getLockGrp()
										.getFrom());
						dbInvokeProcessor
								.getDBInvokeQueue()
								.getCurrentLockGrp()
								.setTo(ci
										.getLockGrp().getTo());
					}

					// A stale lock is released only once the local queue is empty, so invokes
					// already cached from the old range drain first. Example: lock 0..99 and
					// assignment 0..49 after a second instance joins; when the queue empties, the
					// lock becomes -1..-1, and a later pass claims 0..49 once no other lock
					// overlaps it.
					if ((ci.getLockGrp().getFrom() != ci.getAssignGrp()
							.getFrom() || ci.getLockGrp().getTo() != ci
							.getAssignGrp().getTo())
							&& dbInvokeProcessor
									.getDBInvokeQueue()
									.getTotalQueueSize() == 0) {
						dbInvokeProcessor
								.getDBInvokeQueue()
								.setCurrentLockGrp(null);
						ci.getLockGrp().setFrom(-1);
						ci.getLockGrp().setTo(-1);
						updateClusterInstanceQueueLockFromTo(
								c, ci);
					}
				}
				// The heartbeat is refreshed on every pass, even when nothing is loaded.
				updateClusterInstanceLock(c, ci.getInstanceId());
				if (dbInvokeProcessor.getDBInvokeQueue()
						.getCurrentLockGrp() != null) {
					// Invokes are loaded only when the locked range equals the assigned range.
					if (ci.getLockGrp().getFrom() == ci.getAssignGrp()
							.getFrom()
							&& ci.getLockGrp().getTo() == ci
									.getAssignGrp().getTo()) {
						loadDBInvokeQueue(c);
					} else {
						// locked group differs from the assigned one: leave without an explicit commit
						return;
					}
				}
				c.commit();
			} catch (Throwable ex) {
				// Errors are logged and rolled back rather than rethrown, so the thread loop just
				// tries again on its next pass.
				logger.error("", ex);
				if (c != null) {
					try {
						c.rollback();
					} catch (Throwable e) {
						logger.error("", e);
					}
				}
			}
		} finally {
			// Auto-commit is restored before close, so the connection is not handed back still in
			// manual-commit mode.
			if (c != null) {
				try {
					c.setAutoCommit(true);
				} catch (Throwable e) {
					logger.error("", e);
				}
				try {
					c.close();
				} catch (Throwable e) {
					logger.error("", e);
				}
			}
		}

	}

	/**
	 * Runs only when the queue reports that it needs a load. The select is bound to the processor
	 * id, the maximum try count, the locked range's from and to, and the per-query row cap. The
	 * rows found are then marked with this instance id and the lock lifetime in one batch, in the
	 * same transaction.
	 */
	private void loadDBInvokeQueue(Connection c) throws SQLException {
		if (dbInvokeProcessor.getDBInvokeQueue().isNeedLoad()) {
			List<DBInvoke> invokes = new ArrayList<DBInvoke>();
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				ps = c.prepareStatement(dbInvokeProcessor.getSelectDBInvokeSQL());
				ps.setString(1, dbInvokeProcessor.getProcessorId());
				ps.setInt(2, dbInvokeProcessor.getMaxTryCount());
				ps.setInt(3, dbInvokeProcessor.getDBInvokeQueue()
						.getCurrentLockGrp().getFrom());
				ps.setInt(4, dbInvokeProcessor.getDBInvokeQueue()
						.getCurrentLockGrp().getTo());
				ps.setInt(5,  dbInvokeProcessor.getLoadMaxDBInvokeCountPreQuery());
				rs = ps.executeQuery();
				while (rs.next()) {
					DBInvoke invoke = new DBInvoke();
					invokes.add(invoke);
					invoke.setInvokeId(rs.getString("INVOKE_ID"));
					invoke.setSync(rs.getString("SYNC"));
					invoke.setGrp(rs.getInt("GRP"));
					invoke.setMethod(rs.getString("METHOD"));
				}
				// Closing here and nulling the variables lets ps be reused for the batch, and it
				// stops the finally block from closing them twice.
				close(rs);
				rs = null;
				close(ps);
				ps = null;

				if (invokes.size() > 0) {
					ps = c.prepareStatement(dbInvokeProcessor.getLockDBInvokeSQL());

					for (DBInvoke invoke : invokes) {
						ps.setString(1, dbInvokeProcessor.getProcessorInstanceId());
						ps.setInt(2,  dbInvokeProcessor.getDBInvokeLockHeartBeet()
								.getLockLifeTime());
						ps.setString(3, invoke.getInvokeId());
						ps.addBatch();
					}
					ps.executeBatch();
					close(ps);
					ps = null;
					// Invokes reach the cache only after the batch has run. If the batch throws,
					// nothing is cached and loadQueue rolls the marks back.
					dbInvokeProcessor.getDBInvokeQueue()
							.addCacheQueue(invokes);
				}
			} finally {
				if (rs != null) {
					close(rs);
				}
				if (ps != null) {
					close(ps);
				}
			}
		}
	}

	/**
	 * Writes the heartbeat for this instance's row. As in every statement here, the last parameter
	 * is the processor type code: "1" for REQUEST and "2" for any other type.
	 */
	private void updateClusterInstanceLock(Connection c, String instanceId)
			throws SQLException {
		PreparedStatement ps = null;
		try {
			ps = c.prepareStatement(dbInvokeProcessor.getUpdateClusterInstanceLockSQL());
			ps.setInt(1,  dbInvokeProcessor.getDBInvokeLockHeartBeet().getLockLifeTime());
			ps.setString(2, instanceId);

			ps.setString(3, dbInvokeProcessor.getProcessorId());
			if(dbInvokeProcessor.getProcessorType().equals(ProcessorType.REQUEST))ps.setString(4,"1");else ps.setString(4,"2");
			ps.executeUpdate();
		} finally {
			if (ps != null) {
				close(ps);
			}
		}
	}

	/**
	 * Persists ci's current lock range, which may be -1..-1 when a lock is released.
	 */
	private void updateClusterInstanceQueueLockFromTo(Connection c,
			ClusterInstanceSyncInfo ci) throws SQLException {
		PreparedStatement ps = null;
		try {
			ps = c.prepareStatement(dbInvokeProcessor.getUpdateClusterInstanceLockQueueSQL());
			ps.setInt(1, ci.getLockGrp().getFrom());
			ps.setInt(2, ci.getLockGrp().getTo());
			ps.setString(3, ci.getInstanceId());

			ps.setString(4, dbInvokeProcessor.getProcessorId());
			if(dbInvokeProcessor.getProcessorType().equals(ProcessorType.REQUEST))ps.setString(5,"1");else ps.setString(5,"2");
			ps.executeUpdate();
		} finally {
			if (ps != null) {
				close(ps);
			}
		}
	}

	/**
	 * Returns every valid instance row for this processor and type, keyed by instance id, and
	 * always includes this instance. Rows with IS_VALIDATE "0" are deleted. With no rows left,
	 * this instance is inserted owning the whole range as both its assignment and its lock.
	 * Otherwise it is added with -1 ranges if absent, and the ranges are reassigned when the
	 * current assignments do not match what GrpUtil computes for the instance count.
	 */
	private HashMap<String, ClusterInstanceSyncInfo> syncClusterInstance(
			Connection c) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			HashMap<String, ClusterInstanceSyncInfo> clusterInstanceMap = new HashMap<String, ClusterInstanceSyncInfo>();

			ps = c.prepareStatement(dbInvokeProcessor.getSelectClusterSyncForUpdateSQL());
			ps.setString(1, dbInvokeProcessor.getProcessorId());
			if(dbInvokeProcessor.getProcessorType().equals(ProcessorType.REQUEST))ps.setString(2,"1");else ps.setString(2,"2");
			rs = ps.executeQuery();
			while (rs.next()) {
				ClusterInstanceSyncInfo ci = new ClusterInstanceSyncInfo();
				ci.setIsValidate(rs.getString("IS_VALIDATE"));
				ci.setInstanceId(rs.getString("INSTANCE_ID"));
				ci.setProcessorId(rs.getString("PROCESSOR_ID"));
				ci.setAssignGrp(new Grp());
				ci.setLockGrp(new Grp());
				ci.getAssignGrp().setFrom(rs.getInt("ASS_GRP_FROM"));
				ci.getAssignGrp().setTo(rs.getInt("ASS_GRP_TO"));
				ci.getLockGrp().setFrom(rs.getInt("LOCK_GRP_FROM"));
				ci.getLockGrp().setTo(rs.getInt("LOCK_GRP_TO"));
				clusterInstanceMap.put(ci.getInstanceId(), ci);
			}
			close(rs);
			rs = null;
			close(ps);
			ps = null;
			if (clusterInstanceMap.keySet().size() > 0) {
				// Iterates over a copy because entries are removed from the map inside the loop.
				ArrayList<ClusterInstanceSyncInfo> instList = new ArrayList<ClusterInstanceSyncInfo>();
				instList.addAll(clusterInstanceMap.values());
				for (ClusterInstanceSyncInfo ci : instList) {
					if ("0".equals(ci.getIsValidate())) {
						ps = c.prepareStatement(dbInvokeProcessor.getDeleteInvalidateClusterSyncSQL());
						ps.setString(1, ci.getInstanceId());
						ps.setString(2, ci.getProcessorId());
						if(dbInvokeProcessor.getProcessorType().equals(ProcessorType.REQUEST))ps.setString(3,"1");else ps.setString(3,"2");
						ps.execute();
						close(ps);
						ps = null;
						clusterInstanceMap.remove(ci.getInstanceId());
					}
				}
			}

			// Example: with maxGrp 100 and no surviving rows, this instance is written with 0..99
			// as both its assignment and its lock.
			if (clusterInstanceMap.keySet().size() == 0) {
				ClusterInstanceSyncInfo ci = new ClusterInstanceSyncInfo();
				ci.setIsValidate("1");
				ci.setInstanceId(dbInvokeProcessor.getProcessorInstanceId());
				ci.setAssignGrp(new Grp());
				ci.setLockGrp(new Grp());
				ci.setProcessorId(dbInvokeProcessor.getProcessorId());
				ci.getAssignGrp().setFrom(0);
				ci.getAssignGrp().setTo(dbInvokeProcessor.getMaxGrp() - 1);
				ci.getLockGrp().setFrom(0);
				ci.getLockGrp().setTo(dbInvokeProcessor.getMaxGrp() - 1);
				

				ps = c.prepareStatement(dbInvokeProcessor.getInsertNewClusterSyncSQL());
				ps.setString(1, ci.getInstanceId());
				ps.setInt(2, ci.getLockGrp().getFrom());
				ps.setInt(3, ci.getLockGrp().getTo());
				ps.setInt(4, ci.getAssignGrp().getFrom());
				ps.setInt(5, ci.getAssignGrp().getTo());
				ps.setInt(6, dbInvokeProcessor.getDBInvokeLockHeartBeet().getLockLifeTime());
				ps.setString(7, ci.getProcessorId());
				if(dbInvokeProcessor.getProcessorType().equals(ProcessorType.REQUEST))ps.setString(8,"1");else ps.setString(8,"2");
				ps.execute();
				close(ps);
				ps = null;
				clusterInstanceMap.put(ci.getInstanceId(), ci);

			} else {
				// This instance's row is not inserted here. It is flagged as new and written in
				// the reassign loop below.
				if (clusterInstanceMap.get(dbInvokeProcessor.getProcessorInstanceId()) == null) {
					ClusterInstanceSyncInfo ci = new ClusterInstanceSyncInfo();
					ci.setIsValidate("1");
					ci.setInstanceId(dbInvokeProcessor.getProcessorInstanceId());
					ci.setAssignGrp(new Grp());
					ci.setLockGrp(new Grp());
					ci.setProcessorId(dbInvokeProcessor.getProcessorId());
					ci.getAssignGrp().setFrom(-1);
					ci.getAssignGrp().setTo(-1);
					ci.getLockGrp().setFrom(-1);
					ci.getLockGrp().setTo(-1);
					
					ci.setNewCreated(true);
					clusterInstanceMap.put(ci.getInstanceId(), ci);
				}
				
				List<Grp> grpList = GrpUtil.calcGrpList(dbInvokeProcessor.getMaxGrp(),
						clusterInstanceMap.size());
				Map<String, Grp> grpMap = GrpUtil.toMap(grpList);
				// Ranges are matched by their toString keys. A reassign is needed when an
				// instance's assignment is not among the computed ranges, or when a computed range
				// is left unused.
				boolean needReAssign = false;
				for (ClusterInstanceSyncInfo ci : clusterInstanceMap.values()) {
					if (!grpMap.containsKey(ci.getAssignGrp().toString())) {
						needReAssign = true;
						break;
					}
					grpMap.remove(ci.getAssignGrp().toString());
				}
				if (grpMap.size() > 0) {
					needReAssign = true;
				}

				if (needReAssign) {
					List<ClusterInstanceSyncInfo> ciList = new ArrayList<ClusterInstanceSyncInfo>();
					ciList.addAll(clusterInstanceMap.values());
					// Ranges go out in the HashMap's value order, which is unspecified. Only the
					// assignments change here; the lock ranges move later, through loadQueue.
					for (int i = 0; i < ciList.size(); i++) {
						ClusterInstanceSyncInfo ci = ciList.get(i);
						ci.setAssignGrp(grpList.get(i));
						ci.setDirty(true);
					}

					for (ClusterInstanceSyncInfo ci : ciList) {
						if (ci.isNewCreated()) {

							ps = c.prepareStatement(dbInvokeProcessor.getInsertNewClusterSyncSQL());
							ps.setString(1, ci.getInstanceId());
							ps.setInt(2, ci.getLockGrp().getFrom());
							ps.setInt(3, ci.getLockGrp().getTo());
							ps.setInt(4, ci.getAssignGrp().getFrom());
							ps.setInt(5, ci.getAssignGrp().getTo());
							ps.setInt(6,dbInvokeProcessor.getDBInvokeLockHeartBeet()
									.getLockLifeTime());
							ps.setString(7, ci.getProcessorId());
							if(dbInvokeProcessor.getProcessorType().equals(ProcessorType.REQUEST))ps.setString(8,"1");else ps.setString(8,"2");
							ps.execute();
							close(ps);
							ps = null;
							ci.setDirty(false);
							ci.setNewCreated(false);
						} else if (ci.isDirty()) {

							ps = c.prepareStatement(dbInvokeProcessor.getUpdateClusterSyncAssignGrpSQL());
							ps.setInt(1, ci.getAssignGrp().getFrom());
							ps.setInt(2, ci.getAssignGrp().getTo());
							ps.setString(3, ci.getInstanceId());
							ps.setString(4, ci.getProcessorId());
							if(dbInvokeProcessor.getProcessorType().equals(ProcessorType.REQUEST))ps.setString(5,"1");else ps.setString(5,"2");
							ps.execute();
							close(ps);
							ps = null;

							ci.setDirty(false);
						}
					}
				}
			}
			return clusterInstanceMap;
		} finally {
			if (rs != null) {
				close(rs);
			}
			if (ps != null) {
				close(ps);
			}
		}
	}

	/**
	 * Close errors are logged and swallowed, so cleanup in finally blocks cannot hide an earlier
	 * exception; callers check rs for null.
	 */
	private void close(ResultSet rs) {
		try {
			rs.close();
		} catch (Throwable e) {
			logger.error("", e);
		}
	}

	private void close(PreparedStatement ps) {
		if (ps != null) {
			try {
				ps.close();
			} catch (Throwable e) {
				logger.error("", e);
			}
		}

	}

	/**
	 * Each call builds and starts a new thread.
	 */
	public void start() {
		init();
		thread.start();
	}

}
