/*
 * Caches, per user id, data fetched from the user management query service: the app user, user
 * entity, customer, employee, agent and group numbers. Each is loaded on first access using the
 * current app id from PlatformContext and then reused. Every getter follows the same
 * double-checked pattern on a volatile flag under the profile's own lock, so each query runs at
 * most once per profile even with concurrent callers. A missing result is cached as null too, so
 * it is not queried again. A separate concurrent map holds ad-hoc attributes set by callers.
 */
package com.branevan.sdk.platform.comm;

import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.um.domain.Agent;
import com.branevan.sdk.um.domain.AppUser;
import com.branevan.sdk.um.domain.Customer;
import com.branevan.sdk.um.domain.Employee;
import com.branevan.sdk.um.domain.UserEntity;
import com.branevan.sdk.um.query.AgentQuery;
import com.branevan.sdk.um.query.AgentQueryResult;
import com.branevan.sdk.um.query.AppUserQuery;
import com.branevan.sdk.um.query.AppUserQueryResult;
import com.branevan.sdk.um.query.CustomerQuery;
import com.branevan.sdk.um.query.CustomerQueryResult;
import com.branevan.sdk.um.query.EmployeeQuery;
import com.branevan.sdk.um.query.EmployeeQueryResult;
import com.branevan.sdk.um.query.UserEntityQuery;
import com.branevan.sdk.um.query.UserEntityQueryResult;
import com.branevan.sdk.um.query.UserGroupNumbersQuery;
import com.branevan.sdk.um.query.UserGroupNumbersQueryResult;

import java.io.Serializable;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个系统用户的权益对象<br>
 * 用户相关的信息在首次访问时通过用户管理查询加载,之后缓存在对象中<br>
 * 
 */

public class UserProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Milliseconds since the epoch at construction; there is no setter, so it stays fixed.
     */
    private long createTime;

    private String umUserId;

    private AppUser appUser; // 用户对象
    /**
     * Each *Inited flag is kept apart from its field so that "loaded but none found" (field null,
     * flag true) is not mistaken for "not loaded yet".
     */
    private volatile boolean appUserInited = false;

    private UserEntity userEntity; // 用户实体信息
    private volatile boolean userEntityInited = false;

    private Customer customer; // 客户信息
    private volatile boolean customerInited = false;

    private Employee employee; // 雇员信息
    private volatile boolean employeeInited = false;

    private Agent agent; // 渠道信息
    private volatile boolean agentInited = false;

    private HashSet<String> userGroupNumbers; // 用户组信息
    private volatile boolean userGroupNumbersInited = false;

    /**
     * Created lazily by setAttribute; volatile so that a map built under the lock is fully visible
     * to threads reading it without the lock.
     */
    private volatile ConcurrentHashMap attributes = null;// 临时属性

    /**
     * @return the createTime
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * 利用用户标识创建一个权益对象
     * 
     * @param userId
     */
    public UserProfile(String userId) {
        this.umUserId = userId;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * 返回该权益对应的用户标识
     * 
     * @return
     */
    public String getUmUserId() {
        return umUserId;
    }

    /**
     * 设置用户的标识
     * 
     * @param value
     */
    public void setUmUserId(String value) {
        // Changing the id does not reset any loaded data, so values cached for the previous id
        // keep being returned.
        this.umUserId = value;
    }

    /**
     * 获取临时属性
     */
    public Object getAttribute(Object key) {
        // Before any setAttribute call every key reads as null; afterwards a null key throws,
        // since ConcurrentHashMap rejects null keys.
        if (attributes == null) {
            return attributes;
        }
        return attributes.get(key);
    }

    /**
     * 设置临时属性
     * 
     * @param key
     * @param v
     */
    public void setAttribute(Object key, Object v) {
        if (attributes == null) {
            synchronized (this) {
                if (attributes == null) {
                    attributes = new ConcurrentHashMap();
                }
            }
        }
        // ConcurrentHashMap rejects null keys and values, so putting either throws
        // NullPointerException.
        attributes.put(key, v);
    }

    /*************************************************************************************
     * 同步操作
     */
    /**
     * 获得属于用户的用户组信息
     */
    public HashSet<String> getUserGroupNumbers() {

        // The unlocked check is the fast path, and the second check inside the lock stops a thread
        // that waited on the lock from querying again.
        if (!userGroupNumbersInited) {
            synchronized (this) {
                if (!userGroupNumbersInited) {
                    UserGroupNumbersQuery query = new UserGroupNumbersQuery();
                    query.setAppId(PlatformContext.getAppDefination().getAppId());
                    query.setUmUserId(this.umUserId);

                    UserGroupNumbersQueryResult result = (UserGroupNumbersQueryResult) (PlatformContextInternal.getUMQuery().query(query));
                    if (result != null) {
                        userGroupNumbers = result.getUserGroupNumbers();
                    }
                    // The flag is set only after the field is assigned, so a reader that sees it
                    // true also sees the field. If the query throws, the flag stays false and the
                    // next call retries.
                    userGroupNumbersInited = true;
                }
            }
        }
        return userGroupNumbers;
    }

    /**
     * 获得应用用户信息
     */
    public AppUser getAppUser() {

        if (!appUserInited) {
            synchronized (this) {
                if (!appUserInited) {
                    AppUserQuery query = new AppUserQuery();
                    query.setAppId(PlatformContext.getAppDefination().getAppId());
                    query.setUmUserId(this.umUserId);

                    AppUserQueryResult result = (AppUserQueryResult) (PlatformContextInternal.getUMQuery().query(query));
                    if (result != null) {
                        this.appUser = result.getAppUser();
                    }
                    if (appUser != null) {
                        // The returned app user is stamped with this profile's id, replacing
                        // whatever id the query result carried.
                        appUser.setUmUserId(umUserId);
                    }
                    appUserInited = true;
                }
            }
        }
        return appUser;
    }

    /**
     * 获得用户实体信息
     */
    public UserEntity getUserEntity() {

        if (!userEntityInited) {
            synchronized (this) {
                if (!userEntityInited) {
                    UserEntityQuery query = new UserEntityQuery();
                    query.setAppId(PlatformContext.getAppDefination().getAppId());
                    query.setUmUserId(this.umUserId);

                    UserEntityQueryResult result = (UserEntityQueryResult) (PlatformContextInternal.getUMQuery().query(query));
                    if (result != null) {
                        this.userEntity = result.getUserEntity();
                    }
                    // A null result leaves the field null and still marks it loaded, as in the
                    // group lookup.
                    userEntityInited = true;
                }
            }
        }
        return userEntity;
    }

    /**
     * 获得用户相关联的客户信息
     */
    public Customer getCustomer() {

        if (!customerInited) {
            synchronized (this) {
                if (!customerInited) {
                    CustomerQuery query = new CustomerQuery();
                    query.setAppId(PlatformContext.getAppDefination().getAppId());
                    query.setUmUserId(this.umUserId);

                    CustomerQueryResult result = (CustomerQueryResult) (PlatformContextInternal.getUMQuery().query(query));
                    if (result != null) {
                        this.customer = result.getCustomer();
                    }
                    // Marked loaded whether or not a customer was found.
                    customerInited = true;
                }

            }
        }
        return customer;
    }

    /**
     * 获得用户相关联的雇员信息
     */
    public Employee getEmployee() {

        if (!employeeInited) {
            synchronized (this) {
                if (!employeeInited) {
                    EmployeeQuery query = new EmployeeQuery();
                    query.setAppId(PlatformContext.getAppDefination().getAppId());
                    query.setUmUserId(this.umUserId);

                    EmployeeQueryResult result = (EmployeeQueryResult) (PlatformContextInternal.getUMQuery().query(query));
                    if (result != null) {
                        this.employee = result.getEmployee();
                    }
                    // An empty result is cached as a null employee, as in the other lookups.
                    employeeInited = true;
                }
            }
        }
        return employee;
    }

    /**
     * 获得用户相关联的渠道信息
     */
    public Agent getAgent() {

        if (!agentInited) {
            synchronized (this) {
                if (!agentInited) {
                    AgentQuery query = new AgentQuery();
                    query.setAppId(PlatformContext.getAppDefination().getAppId());
                    query.setUmUserId(this.umUserId);

                    AgentQueryResult result = (AgentQueryResult) (PlatformContextInternal.getUMQuery().query(query));
                    if (result != null) {
                        this.agent = result.getAgent();
                    }
                    // A null agent is cached here and returned on every later call.
                    agentInited = true;
                }
            }
        }
        return agent;
    }


}
