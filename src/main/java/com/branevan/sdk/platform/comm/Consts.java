/*
 * Holds only public static final String constants and no behaviour: keys that mostly begin with an
 * underscore, action paths under /SSO, resource paths, and plain identifiers and flag values. Most
 * are compile-time constants, which the Java compiler copies into each class that reads them. An
 * edited value therefore takes effect only after those classes are recompiled. The resource paths
 * built from PubResource are instead computed once, when Consts is initialized.
 */
package com.branevan.sdk.platform.comm;

import com.branevan.sdk.resource.PubResource;

public class Consts {

    /**
     * Login-state key names; the values are separate from the constant names, so renaming a
     * constant does not change the stored key.
     */
    public static final String LOGIN_TIME = "_LOGIN_TIME";
    public static final String LOGIN_IP = "_LOGIN_IP";
    public static final String REMEMBER_USER = "_REMEMBER_USER";
    public static final String VALIDATE_TOKEN = "_VALIDATE_TOKEN"; // 验证码

    public static final String UM_USER_ID = "_UM_USER_ID";
    public static final String NICK_NAME = "_NICK_NAME";
	// 用户名
	public static final String AUTH_USER_NAME = "_AUTH_USER_NAME";

    // 放用户身份验证token,如果不存在于旧标准,现在需要给
    public static final String UM_USER_APP_SECURITY_TOKEN = "_AUTK";
    /**
     * Sits between the two commented token keys and follows the same short underscore form.
     */
    public static final String UM_WXUSER_SECURITY_TOKEN = "_WXUSTK";
    // 用户身份验证token
    public static final String UM_USER_SECURITY_TOKEN = "_USTK";
    /**
     * Formed by adding "_UT" to the UM_USER_SECURITY_TOKEN value; keep the two in step if either
     * changes.
     */
    public static final String UM_USER_SECURITY_TOKEN_UPDATE_TIME = "_USTK_UT";

    // 登录相关Props
    public static final String LOGIN_STORE_PATH = "SSO";
    // 浏览器 登录,登出 相关
    public static final String LOGIN_CMD = "LOGIN.CMD";
    // 当浏览器访问有以下参数时,就认为是登录登出动作
    public static final String LOGIN_CMD_PARAM = "_CMD";
    // 登出
    public static final String LOGIN_CMD_LOGOUT = "_LOGOUT";
    // 转到登出界面
    public static final String LOGIN_CMD_TO_LOGOUT_PAGE = "_TO_LOGOUT_HTML";
    // 取(偏安区域)Server 端信息
    public static final String LOGIN_CMD_GET_SRV_INFO = "_GET_SRV_INFO";
    // 设置登录信息
    public static final String LOGIN_CMD_SET_LOGIN_INFO = "_SET_LOGIN_INFO";

    // 当认证登录完成后, 根据该选项决定如何处理
    public static final String LINK_LOGIN_RETURN = "_LINK_LOGIN_RETURN";

    // 对于没有登录的用户 则可能已经有了Token(即旧Token)
    public static final String REVOCER_TOKEN_URL = "_REVOCER_TOKEN_URL";
    /**
     * Key names without comments; their values match the constant names with a leading underscore.
     */
    public static final String GET_AUTH_TOKEN = "_GET_AUTH_TOKEN";
    public static final String GET_AJAX_LINK_PARAM = "_GET_AJAX_LINK_PARAM";

    // 域登出动作
    public static final String LOGIN_OUT_ACTION = "_LOGIN_OUT_ACTION";
    // 表单参数 LOGOUT 登出
    public static final String LOGOUT_REQ_PARAM = "_LOGOUT_REQ_PARAM";

    // 表单参数 LINK 基本链接服务器
    public static final String LINK_LOGIN_REQ_PARAM = "_LINK_REQ_PARAM";
    /**
     * Same value as LINK_LOGIN_REQ_PARAM plus a "_JSON" suffix.
     */
    public static final String LINK_LOGIN_REQ_PARAM_JSON = "_LINK_REQ_PARAM_JSON";
    // 基本链接返回模式
    public static final String LINK_LOGIN_RETURN_PARAM = "_LINK_RETURN_PARAM";
    // 表单参数 AJAX_LINK 基本链接服务器
    public static final String AJAX_LINK_REQ_PARAM = "_AJAX_LINK_REQ_PARAM";

    // AUTH 认证
    public static final String AUTH_SUCESS_RETURN_PARAM = "_AUTH_SUCESS_RETURN_PARAM";

    // AJAX_LINK
    public static final String AJAX_LINK_SUCESS_RETURN_PARAM = "_AJAX_LINK_SUCESS_RETURN_PARAM";
    /**
     * Keys for server URLs and several token kinds, each with an underscore-prefixed value.
     */
    public static final String BIZ_SRV_URL = "_BIZ_SRV_URL";
    public static final String LINK_TOKEN = "_LINK_TOKEN";
    public static final String RECOVER_TOKEN = "_RECOVER_TOKEN";
    public static final String AUTH_TOKEN = "_AUTH_TOKEN";
    public static final String AJAX_LINK_TOKEN = "_AJAX_LINK_TOKEN";
    // AJAX 登录页面JS URL
    public static final String AJAX_LOGIN_PAGE_JS_URL = "_AJAX_LOGIN_PAGE_JS_URL";
    // 取认证令牌地址
    public static final String GET_AUTH_TOKEN_URL = "_GET_AUTH_TOKEN_URL";
    /**
     * The URL keys below each end in "_URL", paired with action or return keys that share their
     * stem.
     */
    public static final String GET_AJAX_LINK_PARAM_URL = "_GET_AJAX_LINK_PARAM_URL";
    public static final String AJAX_LINK_URL = "_AJAX_LINK_URL";
    public static final String CHANGE_PASSWORD_PAGE_URL = "_CHANGE_PASSWORD_PAGE_URL";
    public static final String AUTH_ACTION_URL = "_AUTH_ACTION_URL";
    public static final String AUTH_SUCESS_RETURN = "_AUTH_SUCESS_RETURN";
    public static final String AUTH_SUCESS_RETURN_URL = "_AUTH_SUCESS_RETURN_URL";
    public static final String AJAX_LINK_SUCESS_RETURN = "_AJAX_LINK_SUCESS_RETURN";
    public static final String AJAX_LINK_SUCESS_RETURN_URL = "_AJAX_LINK_SUCESS_RETURN_URL";
    // 浏览器登出域服务器,并删除本域服务器COOKIE,清空会话（非AJAX方式）
    public static final String LOGOUT_ACTION = "_LOGOUT_ACTION";
    /**
     * Value adds "_RELATIVE_URL" to the LOGOUT_ACTION value.
     */
    public static final String LOGOUT_ACTION_RELATIVE_URL = "_LOGOUT_ACTION_RELATIVE_URL";
    public static final String LOGOUT_SVR_URL = "_LOGOUT_SVR_URL";
    public static final String PASSWORD = "_PASSWORD";
    // 修改密码
    public static final String SSO_CHANGE_PWD_ACTION = "/SSO/ChangePasswordAction";
    // 认证登录
    public static final String SSO_AUTH_ACTION = "/SSO/AuthAction";
    // 基本链接
    public static final String SSO_LINK_ACTION = "/SSO/LinkAction";
    // AJAX 基本链接
    public static final String SSO_AJAX_LINK_ACTION = "/SSO/AjaxLinkAction";
    // 默认Logout Act,可以修改为在AppDefine文件的"loginOutAction",注意应该与login path 相同,否则如果在多个服务器上部署时
    // 当本地Logout时,如果不相同,则会出现B服务器Logout时不会回调A服务器
    public static final String SSO_LOGOUT_SVR_ACTION = "/SSO/LogoutSrvAction";
    // 默认登录页面 Action,可以修改为在AppDefine文件的"loginPageAction"
    public static final String SSO_LOGIN_PAGE_ACTION = "/SSO/LoginPageAction";
    // AJAX方式,获取登录页面信息(比如最新的Token)
    public static final String SSO_AJAX_LOGIN_PAGE_ACTION = "/SSO/AjaxLoginPageAction";

    // 默认登出页面 Action,可以修改为在AppDefine文件的"logoutPageAction"
    public static final String SSO_LOGOUT_PAGE_ACTION = "/SSO/LogoutPageAction";
    /**
     * Like the other SSO actions above, a path starting with "/SSO/", not a key name.
     */
    public static final String SSO_JUMP_PAGE = "/SSO/JumpPageAction";

    /**
     * Each value equals the constant name with a leading underscore.
     */
    public static final String BIZ_SRV_LOGIN_PAGE_CONTEXT_URL = "_BIZ_SRV_LOGIN_PAGE_CONTEXT_URL";
    public static final String BIZ_SRV_LOGOUT_PAGE_CONTEXT_URL = "_BIZ_SRV_LOGOUT_PAGE_CONTEXT_URL";

    // latest login sig
    public static final String LOGIN_SIG = "_LOGIN_SIG";

    // 单点登录加密包含以下数据:"登录时间(4:5),用户id(6:6+len),NGID(后32位),密钥(36:len)
    // TIME|UM_USER_ID|NGID|KEY
    public static final String SSO_LIFE = "_SSO_LIFE";

    /**
     * AJAX is a key name, while AJAX_TRUE below is the expected value, written in upper case.
     */
    public static final String AJAX = "_AJAX";

    // AJAX LINK请求时上送该参数告诉服务器是AJAX链入
    public static final String AJAX_TRUE = "TRUE";

    // 跟踪Logout 传回参数,Client--xxxxxxxxxxx
    public static final String REVOCER_TOKEN_CMD_URL = "_REVOCER_TOKEN_CMD_URL";

    // logout Call back 时 uid
    public static final String SESSION_INVALIDATE = "_SESSION_INVALIDATE";

    /**
     * Key names for fetching login and logout page context data.
     */
    public static final String GET_LOGIN_PAGE_CONTEXT = "_GET_LOGIN_PAGE_CONTEXT";
    public static final String GET_LOGOUT_PAGE_CONTEXT = "_GET_LOGOUT_PAGE_CONTEXT";

    /**
     * One of the few keys here whose value has no leading underscore.
     */
    public static final String JUMP_AJAX_RECOVER = "JUMP_AJAX_RECOVER";

    // 登录再登录服务器加密
    public static final String LOGIN_INFO_COOKIE = "_LIC";

    // 登录再Client加密
    // 取未受 域内Token影响部分
    public static final String LOGIN_SRV_COOKIE = "_LSC";

    // 登录Key Name
    public static final String LOGIN_KEY_NAME = "_LOGIN_KEY";

    // UMTK DES KEY in CLIENT
    public static final String UTK_DES_KEY_NAME = "_UTK_DES_KEY";

    /**
     * Value repeats the constant name with a leading underscore, unlike the shorter key names
     * above.
     */
    public static final String SECURITY_FIELD_DES_KEY_NAME = "_SECURITY_FIELD_DES_KEY_NAME";

    // 登录及登出相关操作
    public static final String FULL_WINDOW = "_FULL_WINDOW";

    /**
     * Request-related keys; each value is the constant name with a leading underscore, spelling
     * included.
     */
    public static final String LOGIN_SRV_URL = "_LOGIN_SRV_URL";
    public static final String ENCODE = "_ENCODE";
    public static final String HTTP_METHOD = "_HTTP_METHOD";
    public static final String REQ_URL = "_REQ_URL";
    public static final String REQ_PARAMTERS = "_REQ_PARAMTERS";
    public static final String RECOVER_FORM = "_RECOVER_FORM";
    public static final String RECOVER_FORM_HAS_PARAMTER = "_RECOVER_FORM_HAS_PARAMTER";

    /**
     * Page context data keys, paired with GET_LOGIN_PAGE_CONTEXT and GET_LOGOUT_PAGE_CONTEXT
     * above.
     */
    public static final String LOGIN_PAGE_CONTEXT_DATA = "_LOGIN_PAGE_CONTEXT_DATA";
    public static final String LOGOUT_PAGE_CONTEXT_DATA = "_LOGOUT_PAGE_CONTEXT_DATA";

    /**
     * The only path here with both a leading and a trailing slash.
     */
    public static final String MOBILE = "/MOBILE/";

    public static final String PUB_RES = "/_PUB_RES";
    /**
     * Extends PUB_RES with "/LIB"; keep both values in step.
     */
    public static final String PUB_RES_LIB = "/_PUB_RES/LIB";

    public static final String PLATFORM_CONSOLE = "/PlatformConsole";
    /**
     * A resource path of slash-separated package folders, unlike PLATFORM_CONSOLE above, which is
     * a request path.
     */
    public static final String PLATFORM_CONSOLE_HTML_PATH = "/com/branevan/sdk/resource/console/console.html";

    public static final String LOGIN_PAGE_SCRIPTS_RES = "_LOGIN_PAGE_SCRIPTS_RES";

    /**
     * Key names, one underscore-prefixed and one using a "CFG_" prefix instead.
     */
    public static final String REQUEST_TYPE = "_REQUEST_TYPE";
    public static final String TEMP_BASE_DIR = "CFG_TEMP_BASE_DIR";

    // System variable
    public static final String X_RPC = "X_RPC";
    /**
     * Stub and invocation type names; the values mix upper case and camel case, so they must be
     * matched exactly as written.
     */
    public static final String JSON_STUB = "JSON_STUB";
    public static final String JSON = "JSON";
    public static final String JSON_BEAN_STUB = "JsonBeanStub";
    public static final String JSON_FUNCTIOM_STUB = "JsonFunctionStub";
    public static final String JAVA = "JAVA";
    public static final String INVOKE_URL_DIRECT = "InvokeUrlDirect";
    /**
     * Single-letter flag values, upper case.
     */
    public static final String Y = "Y";
    public static final String N = "N";

    /**
     * Keys for server and client IP addresses, with no underscore prefix.
     */
    public static final String SERVER_IP = "SERVER_IP";
    public static final String CLIENT_IP = "CLIENT_IP";

    /**
     * Flag names whose values are camel case, spelling included.
     */
    public static final String HAS_FILE_PARAMTER = "HasFileParamter";

    public static final String HAS_FILE_RETURN = "HasFileReturn";

    /**
     * Built at class initialization: replaceAll takes a regex, so the dot is escaped; an unescaped
     * "." would replace every character. For a package "a.b" the value becomes
     * "/a/b/FontAwesome30".
     */
    public static final String FONTAWESOME_BASE_PATH = "/"+PubResource.getPackage().replaceAll("\\.", "/")+"/FontAwesome30";
    public static final String JQUERY_BASE_PATH = "/"+PubResource.getPackage().replaceAll("\\.", "/")+"/jquery200";
    public static final String EASY_BASE_PATH = "/"+PubResource.getPackage().replaceAll("\\.", "/")+"/easy133";
    public static final String BACK_BONE_PATH = "/"+PubResource.getPackage().replaceAll("\\.", "/")+"/backbone0910";
    public static final String MESSAGER_PATH =  "/"+PubResource.getPackage().replaceAll("\\.", "/")+"/messenger01";
    public static final String UNDERSCORE_PATH =  "/"+PubResource.getPackage().replaceAll("\\.", "/")+"/underscore144";
    public static final String LOGIN_BASE_PATH = "/"+PubResource.getPackage().replaceAll("\\.", "/")+"/login100";

    /**
     * Built the same way as the paths above, so they change together if PubResource's package
     * changes.
     */
    public static final String BOOTSTRAP_BASE_PATH = "/"+PubResource.getPackage().replaceAll("\\.", "/")+"/bootstrap231";
    public static final String JSON2_BASE_PATH = "/"+PubResource.getPackage().replaceAll("\\.", "/")+"/json201";

    // service id
    public static final String USER_BIND_SERVICE_ID = "com.branevan.login.bind";
    /**
     * Dot-separated service ids sharing the prefix "com.branevan.umintf", which matches
     * UMINTF_APP_ID below.
     */
    public static final String UMINTF_QUERY_SID = "com.branevan.umintf.query";
    public static final String UMINTF_ACCOUNT_BIND_SID = "com.branevan.umintf.account.bind";

    // app id
    public static final String UMINTF_APP_ID = "umintf";


    /**
     * Plain keys without an underscore prefix; note that APP_PWD holds "APP_PASSWORD" and
     * APP_INSTANCE holds "APP_INST".
     */
    public static final String APP_ID="APP_ID";
    public static final String APP_PWD="APP_PASSWORD";
    public static final String APP_PORT="APP_PORT";
    public static final String APP_CONTEXT="APP_CONTEXT";
    public static final String APP_INSTANCE="APP_INST";
    public static final String APP_NAME="APP_NAME";
    public static final String APP_EN_NAME="APP_EN_NAME";

    /**
     * Camel-case name with no prefix, unlike most keys here.
     */
    public static final String PLATFORM_INITED_LISTENER = "PlatformInitedListener";

    /**
     *
     * 应用指定域名定制情报 BEGIN
     *
     */

    // 是否需要使用特定域名下的配置信息
    public static final String APP_SECURITY_DOMAIN_HAS_HOME_URL = "_APP_SECURITY_DOMAIN_HAS_HOME_URL";

    // 返回首页时只能返回登入用户有权限的URL(不同的域名可能返回指定的URL),在修改App信息时,可能需要指定新的返回首页URL
    public static final String APP_SECURITY_DOMAIN_HOME_URL = "_APP_SECURITY_DOMAIN_HOME_URL";

    /**
     *
     * 应用指定域名定制情报 END
     *
     */
    public static final String TENCENT_WCHAT_OID_SUFIX = "@wchat";
    /**
     * Suffixes that each begin with "@" and are followed by a short lower-case tag.
     */
    public static final String TENCENT_QQ_OID_SUFIX = "@qq";
    public static final String SINA_WEIBO_OID_SUFIX = "@sina";
    public static final String ALI_OID_SUFIX = "@ali";

	// 优先取本地数据库标识
	public static final String UMINTF_IS_DEFAULT = "UMINTF_IS_DEFAULT";

	// Json Rpc 结果是否需要放到ServletContext
	public static final String JSON_RPC_RETURN_OBJ = "_JSON_RPC_RETURN_OBJ";
	/**
	 * Adds "_ENABLE" to the JSON_RPC_RETURN_OBJ value.
	 */
	public static final String JSON_RPC_RETURN_OBJ_ENABLE = "_JSON_RPC_RETURN_OBJ_ENABLE";

}
