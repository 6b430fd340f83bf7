/*
 * Gives read-only snapshots of platform state through a bean annotated as
 * "platformConsoleService". Each method builds a new map from what PlatformContextInternal
 * exposes, either the app definition or the monitor context. getAppInfo works on the object
 * returned by Util.serCopy and blanks the signatures and data source passwords before returning
 * it. getTaskData flattens the current MonitorData into sorted lists of controller, repository,
 * RPC stub and RPC skeleton entries with shortened names, and passes kernel task units through
 * unchanged. The other methods stamp a time or hand off to one monitor unit.
 */
package com.branevan.sdk.console;

import com.branevan.sdk.comm.json.JsonUtil;
import com.branevan.sdk.comm.util.Util;
import com.branevan.sdk.monitor.MonitorData;
import com.branevan.sdk.monitor.comm.BeanMethodReqRspMonitorElement;
import com.branevan.sdk.monitor.jvm.JVMMonitorUnit;
import com.branevan.sdk.monitor.jvm.JvmStack;
import com.branevan.sdk.monitor.rpc.RpcSkeletonReqRspMonitorData;
import com.branevan.sdk.monitor.rpc.RpcStubReqRspMonitorData;
import com.branevan.sdk.monitor.task.KernalTaskMontorUnit;
import com.branevan.sdk.monitor.user.OnlineUserRecord;
import com.branevan.sdk.monitor.util.ShortNameCache;
import com.branevan.sdk.platform.app.AppDataSource;
import com.branevan.sdk.platform.app.AppDefinationImpl;
import com.branevan.sdk.platform.app.C3P0DataSource;
import com.branevan.sdk.platform.comm.PlatformContextInternal;
import com.branevan.sdk.rpc.json.JsBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsBean("platformConsoleService")
public class PlatformConsoleService {

    /**
     * Pattern year/month/day hour:minute:second millisecond; getAppInfo and getOnelineUserList use
     * this one instance for their "dataTime" values.
     */
    public SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss SSS");

    /**
     * The masking below is applied to the object returned by Util.serCopy, not to the definition
     * held by PlatformContextInternal.
     */
    public Map<String, Object> getAppInfo() {
        AppDefinationImpl cloneAppImpl = (AppDefinationImpl) Util.serCopy(PlatformContextInternal.getAppDefination());
        Map<String, Object> resultMap = new HashMap<String, Object>();
        String dataTime = formatter.format(new Date());
        resultMap.put("dataTime", dataTime);
        // The app signature and the per-app signature map are set to null before the definition
        // goes into the result.
        cloneAppImpl.setAppSecuritySignature(null);
        cloneAppImpl.setAppId2AppSecuritySignature(null);
        HashMap<String, AppDataSource> appDataSources = cloneAppImpl.getAppDataSource();
        if (appDataSources != null) {
            for (String appDataSource : appDataSources.keySet()) {
                // Every data source is cast to C3P0DataSource, so any other AppDataSource
                // implementation would throw ClassCastException here.
                C3P0DataSource c3P0DataSource = (C3P0DataSource) appDataSources.get(appDataSource);
                // Each password is replaced by six asterisks, so the map keys stay visible but no
                // credential does.
                c3P0DataSource.setPassword("******");
            }
        }
        resultMap.put("appDefination", cloneAppImpl);
        JsonUtil.toJson(resultMap, true);
        return resultMap;
    }

    /**
     * Returns the record list exactly as the online user unit provides it, together with the
     * current time.
     */
    public Map<String, Object> getOnelineUserList() {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        String dataTime = formatter.format(new Date());
        resultMap.put("dataTime", dataTime);
        List<OnlineUserRecord> list = PlatformContextInternal.getMonitorContext().getOnlineUserUnit().getOnlineUserRecords();
        resultMap.put("list", list);
        return resultMap;
    }

    /**
     * Hands off to the JVM monitor unit, which produces the stack dump.
     */
    public JvmStack getJvmStackDump() {
        JVMMonitorUnit unit = PlatformContextInternal.getMonitorContext().getJVMMonitorUnit();
        return unit.dumpJvmStack();
    }

    /**
     * Map keys: time, timeText, jvm and data source data, controllers, daos,
     * kernalTaskMontorUnitList, rpcStubList and rpcSkeletonList.
     */
    public Map<String, Object> getTaskData() {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        MonitorData monitorData = PlatformContextInternal.getMonitorContext().getMonitorData();
        // Before any monitor data exists, callers get an empty map rather than null.
        if (monitorData == null) {
            return resultMap;
        }
        resultMap.put("time", monitorData.getTime());
        resultMap.put("timeText", monitorData.getTimeText());
        resultMap.put("jvmMonitorData", monitorData.getJvmMonitorData());
        resultMap.put("dataSourceMonitorData", monitorData.getDataSourceMonitorData());

        List<BeanMethodReqRspMonitorElement> controllerList = monitorData.getControllerMonitorData().getMonitorDatas();
        // Sorts by the full "beanName.methodId" string using String order, so "a.b" comes before
        // "a.c".
        Collections.sort(controllerList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                BeanMethodReqRspMonitorElement beanMethodReqRspMonitorElement1 = (BeanMethodReqRspMonitorElement) o1;
                BeanMethodReqRspMonitorElement beanMethodReqRspMonitorElement2 = (BeanMethodReqRspMonitorElement) o2;
                String key1 = beanMethodReqRspMonitorElement1.getBeanName() + "." + beanMethodReqRspMonitorElement1.getMethodId();
                String key2 = beanMethodReqRspMonitorElement2.getBeanName() + "." + beanMethodReqRspMonitorElement2.getMethodId();
                return key1.compareTo(key2);
            }
        });
        List<Map> controllers = new ArrayList<Map>();
        for (BeanMethodReqRspMonitorElement beanMethodReqRspMonitorElement : controllerList) {
            Map<String, Object> controller = new HashMap<String, Object>();
            // Display names come from ShortNameCache, but the order follows the full names the
            // sort above used.
            String beanNameAndMethod = ShortNameCache.getBeanNameShortName(beanMethodReqRspMonitorElement.getBeanName()) + "." + ShortNameCache.getMethodIdShortName(beanMethodReqRspMonitorElement.getMethodId());
            controller.put("beanNameAndMethod", beanNameAndMethod);
            controller.put("reqRspMonitorData", beanMethodReqRspMonitorElement.getMonitorData());
            controllers.add(controller);
        }
        resultMap.put("controllers", controllers);


        // Repository data is sorted and shortened the same way as controllers, and the result goes
        // under "daos".
        List<BeanMethodReqRspMonitorElement> daoList = monitorData.getRepositoryMonitorData().getMonitorDatas();
        Collections.sort(daoList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                BeanMethodReqRspMonitorElement beanMethodReqRspMonitorElement1 = (BeanMethodReqRspMonitorElement) o1;
                BeanMethodReqRspMonitorElement beanMethodReqRspMonitorElement2 = (BeanMethodReqRspMonitorElement) o2;
                String key1 = beanMethodReqRspMonitorElement1.getBeanName() + "." + beanMethodReqRspMonitorElement1.getMethodId();
                String key2 = beanMethodReqRspMonitorElement2.getBeanName() + "." + beanMethodReqRspMonitorElement2.getMethodId();
                return key1.compareTo(key2);
            }
        });
        List<Map> daos = new ArrayList<Map>();
        for (BeanMethodReqRspMonitorElement beanMethodReqRspMonitorElement : daoList) {
            Map<String, Object> dao = new HashMap<String, Object>();
            String beanNameAndMethod = ShortNameCache.getBeanNameShortName(beanMethodReqRspMonitorElement.getBeanName()) + "." + ShortNameCache.getMethodIdShortName(beanMethodReqRspMonitorElement.getMethodId());
            dao.put("beanNameAndMethod", beanNameAndMethod);
            dao.put("reqRspMonitorData", beanMethodReqRspMonitorElement.getMonitorData());
            daos.add(dao);
        }
        resultMap.put("daos", daos);


        // Kernel task units are returned unsorted, as the monitor context lists them.
        List<KernalTaskMontorUnit> kernalTaskMontorUnitList = PlatformContextInternal.getMonitorContext().getKernalTaskMontorUnitList();
        resultMap.put("kernalTaskMontorUnitList", kernalTaskMontorUnitList);


        // Stubs are ordered by targetAppId.serviceId.methodId.targetIp, so all calls to one target
        // app are grouped together.
        List<RpcStubReqRspMonitorData> rpcStubs = PlatformContextInternal.getMonitorContext().getMonitorData().getRpcMonitorData().getRpcStubReqRspMonitorDatas();
        Collections.sort(rpcStubs, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                RpcStubReqRspMonitorData rpcStubReqRspMonitorData = (RpcStubReqRspMonitorData) o1;
                RpcStubReqRspMonitorData rpcStubReqRspMonitorData1 = (RpcStubReqRspMonitorData) o2;
                String key1 = rpcStubReqRspMonitorData.getTargetAppId() + "." + rpcStubReqRspMonitorData.getServiceId() + "." + rpcStubReqRspMonitorData.getMethodId() + "." + rpcStubReqRspMonitorData.getTargetIp();
                String key2 = rpcStubReqRspMonitorData1.getTargetAppId() + "." + rpcStubReqRspMonitorData1.getServiceId() + "." + rpcStubReqRspMonitorData1.getMethodId() + "." + rpcStubReqRspMonitorData1.getTargetIp();
                return key1.compareTo(key2);
            }
        });
        List<Map> rpcStubList = new ArrayList<Map>();
        for (RpcStubReqRspMonitorData rpcStubReqRspMonitorData : rpcStubs) {
            // The identifying fields are put into the map that getValueMap returns, replacing any
            // entries already there under the same keys.
            Map<String, Object> rpcStub = rpcStubReqRspMonitorData.getValueMap();
            rpcStub.put("targetAppId", rpcStubReqRspMonitorData.getTargetAppId());
            rpcStub.put("targetIp", rpcStubReqRspMonitorData.getTargetIp());
            rpcStub.put("serviceId", rpcStubReqRspMonitorData.getServiceId());
            // Only methodId is shortened; serviceId and the target fields keep their full values.
            rpcStub.put("methodId", ShortNameCache.getMethodIdShortName(rpcStubReqRspMonitorData.getMethodId()));
            rpcStubList.add(rpcStub);
        }
        resultMap.put("rpcStubList", rpcStubList);


        // Skeletons are ordered by serviceId.methodId.callerAppId.callerIp, which groups them by
        // service first, where stubs are grouped by target app first.
        List<RpcSkeletonReqRspMonitorData> rpcSkeletons = PlatformContextInternal.getMonitorContext().getMonitorData().getRpcMonitorData().getRpcSkeletonReqRspMonitorDatas();
        Collections.sort(rpcSkeletons, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                RpcSkeletonReqRspMonitorData rpcSkeletonReqRspMonitorData = (RpcSkeletonReqRspMonitorData) o1;
                RpcSkeletonReqRspMonitorData rpcSkeletonReqRspMonitorData1 = (RpcSkeletonReqRspMonitorData) o2;
                String key1 = rpcSkeletonReqRspMonitorData.getServiceId() + "." + rpcSkeletonReqRspMonitorData.getMethodId() + "." + rpcSkeletonReqRspMonitorData.getCallerAppId() + "." + rpcSkeletonReqRspMonitorData.getCallerIp();
                String key2 = rpcSkeletonReqRspMonitorData1.getServiceId() + "." + rpcSkeletonReqRspMonitorData1.getMethodId() + "." + rpcSkeletonReqRspMonitorData1.getCallerAppId() + "." + rpcSkeletonReqRspMonitorData1.getCallerIp();
                return key1.compareTo(key2);
            }
        });
        List<Map> rpcSkeletonList = new ArrayList<Map>();
        for (RpcSkeletonReqRspMonitorData rpcSkeletonReqRspMonitorData : rpcSkeletons) {
            // As with stubs, the caller and service fields go into the map from getValueMap, and
            // only methodId is shortened.
            Map<String, Object> rpcSkeleton = rpcSkeletonReqRspMonitorData.getValueMap();
            rpcSkeleton.put("callerAppId", rpcSkeletonReqRspMonitorData.getCallerAppId());
            rpcSkeleton.put("callerIp", rpcSkeletonReqRspMonitorData.getCallerIp());
            rpcSkeleton.put("serviceId", rpcSkeletonReqRspMonitorData.getServiceId());
            rpcSkeleton.put("methodId", ShortNameCache.getMethodIdShortName(rpcSkeletonReqRspMonitorData.getMethodId()));
            rpcSkeletonList.add(rpcSkeleton);
        }
        resultMap.put("rpcSkeletonList", rpcSkeletonList);
        JsonUtil.toJson(resultMap, true);
        return resultMap;
    }

}
