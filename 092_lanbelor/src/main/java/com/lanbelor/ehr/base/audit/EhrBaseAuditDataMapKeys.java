/*
 * Collects the string keys of an audit data map, so writers and readers share one spelling per
 * key. The first group copies the names of AuditBase.AuditDataMap enum constants; the rest are
 * literals. Several groups have a _PREFIX constant that every key in the group begins with, so a
 * group can be tested with startsWith; for example, "ADM_STL_DURATION".startsWith("ADM_STL_") is
 * true.
 */
package com.lanbelor.ehr.base.audit;

import com.lanbelor.audit.client.AuditBase;

/**
 * Holds only static final String constants, with no state or behaviour.
 */
public class EhrBaseAuditDataMapKeys {

    // AuditBase
    public static final String ADM_ERROR_CODE = AuditBase.AuditDataMap.ADM_ERROR_CODE.name();
    /**
     * name() returns the enum constant's declared identifier, so renaming a constant in
     * AuditDataMap changes these key strings too.
     */
    public static final String ADM_ERROR_MSG = AuditBase.AuditDataMap.ADM_ERROR_MSG.name();
    public static final String ADM_ERROR_MSG_FULL = AuditBase.AuditDataMap.ADM_ERROR_MSG_FULL.name();
    public static final String ADM_ERROR_CODE_MSG = AuditBase.AuditDataMap.ADM_ERROR_CODE_MSG.name();
    public static final String ADM_ERROR_CODE_MSG_B64 = AuditBase.AuditDataMap.ADM_ERROR_CODE_MSG_B64.name();
    public static final String ADM_EVENT_OUTCOME = AuditBase.AuditDataMap.ADM_EVENT_OUTCOME.name();
    public static final String ADM_AUDIT_SOURCE_ID = AuditBase.AuditDataMap.ADM_AUDIT_SOURCE_ID.name();
    public static final String ADM_AUDIT_SOURCE_TYPE = AuditBase.AuditDataMap.ADM_AUDIT_SOURCE_TYPE.name();
    public static final String ADM_AUDIT_SOURCE_TYPE_DISPLAY = AuditBase.AuditDataMap.ADM_AUDIT_SOURCE_TYPE_DISPLAY.name();
    public static final String ADM_USER_ID = AuditBase.AuditDataMap.ADM_USER_ID.name();
    public static final String ADM_USER_NAME = AuditBase.AuditDataMap.ADM_USER_NAME.name();

    // User role and organization
    public static final String ADM_USER_ROLE = "ADM_USER_ROLE";
    /**
     * The role and organisation keys have no prefix constant and can only be matched by exact
     * name.
     */
    public static final String ADM_ORG_ID = "ADM_ORG_ID";

    public static final String ADM_ORG_NAME = "ADM_ORG_NAME";
    // HTTP Request Parameter
    public static final String ADM_HTTP_RQ_PREFIX = "ADM_HTTP_RQ_";
    /**
     * ADM_HTTP_RQ_URL_PARAMS also begins with ADM_HTTP_RQ_URL, so a startsWith test on the URL key
     * would match both.
     */
    public static final String ADM_HTTP_RQ_URI = "ADM_HTTP_RQ_URI";
    public static final String ADM_HTTP_RQ_URL = "ADM_HTTP_RQ_URL";
    public static final String ADM_HTTP_RQ_PARAMS = "ADM_HTTP_RQ_PARAMS";
    public static final String ADM_HTTP_RQ_URL_PARAMS = "ADM_HTTP_RQ_URL_PARAMS";
    public static final String ADM_HTTP_RQ_SERVLET_PATH = "ADM_HTTP_RQ_SERVLET_PATH";
    public static final String ADM_HTTP_RQ_REMOTE_ADDRESS = "ADM_HTTP_RQ_REMOTE_ADDRESS";
    public static final String ADM_HTTP_RQ_LOCAL_ADDRESS = "ADM_HTTP_RQ_LOCAL_ADDRESS";
    public static final String ADM_HTTP_RQ_REMOTE_HOST = "ADM_HTTP_RQ_REMOTE_HOST";
    public static final String ADM_HTTP_RQ_REMOTE_USER = "ADM_HTTP_RQ_REMOTE_USER";
    public static final String ADM_HTTP_RQ_SERVER_NAME = "ADM_HTTP_RQ_SERVER_NAME";
    public static final String ADM_HTTP_RQ_PROTOCOL = "ADM_HTTP_RQ_PROTOCOL";

    // STL
    public static final String ADM_STL_PREFIX = "ADM_STL_";
    /**
     * The _B64 variants of the thread, context and message ids are distinct keys, so storing one
     * does not set the other.
     */
    public static final String ADM_STL_DEVICE = "ADM_STL_DEVICE";
    public static final String ADM_STL_ACTOR = "ADM_STL_ACTOR";
    public static final String ADM_STL_ACTION = "ADM_STL_ACTION";
    public static final String ADM_STL_ACTOR_INSTANCE = "ADM_STL_ACTOR_INSTANCE";
    public static final String ADM_STL_DURATION = "ADM_STL_DURATION";
    public static final String ADM_STL_RQSIZE = "ADM_STL_RQSIZE";
    public static final String ADM_STL_THREAD_ID = "ADM_STL_THREAD_ID";
    public static final String ADM_STL_THREAD_ID_B64 = "ADM_STL_THREAD_ID_B64";
    public static final String ADM_STL_CONTEXT_ID = "ADM_STL_CONTEXT_ID";
    public static final String ADM_STL_CONTEXT_ID_B64 = "ADM_STL_CONTEXT_ID_B64";
    public static final String ADM_STL_MESSAGE_ID = "ADM_STL_MESSAGE_ID";
    public static final String ADM_STL_MESSAGE_ID_B64 = "ADM_STL_MESSAGE_ID_B64";
    public static final String ADM_STL_CONTEXT_REF_ID = "ADM_STL_CONTEXT_REF_ID";
    public static final String ADM_STL_RSP_HOSTS = "ADM_STL_RSP_HOSTS";
    public static final String ADM_STL_INIT_HOSTS = "ADM_STL_INIT_HOSTS";

    // EBP
    public static final String ADM_EBP_PREFIX = "ADM_EBP_";
    /**
     * ADM_EBP_RQ is a prefix of ADM_EBP_RQ_B64 and ADM_EBP_RQ_B64_SHORT, and the same holds for
     * RSP, so picking one of them needs an exact comparison rather than startsWith.
     */
    public static final String ADM_EBP_HANDLER_NAME = "ADM_EBP_HANDLER_NAME";
    public static final String ADM_EBP_METHOD_NAME = "ADM_EBP_METHOD_NAME";
    public static final String ADM_EBP_RQ = "ADM_EBP_RQ";
    public static final String ADM_EBP_RQ_B64 = "ADM_EBP_RQ_B64";
    public static final String ADM_EBP_RQ_B64_SHORT = "ADM_EBP_RQ_B64_SHORT";
    public static final String ADM_EBP_RSP = "ADM_EBP_RSP";
    public static final String ADM_EBP_RSP_B64 = "ADM_EBP_RSP_B64";
    public static final String ADM_EBP_RSP_B64_SHORT = "ADM_EBP_RSP_B64_SHORT";

    /**
     * These values are mixed case, for example "ADM_Application", unlike the upper-case keys
     * elsewhere. String comparison is case-sensitive, so this exact spelling must be kept.
     */
    public static final String ADM_APPLICATION = "ADM_Application";
    public static final String ADM_LOCALHOST = "ADM_Localhost";
    public static final String ADM_LOCALHOST_TYPE = "ADM_LocalhostType";
    public static final String ADM_THREAD_ID = "ADM_ThreadID";
    /**
     * The HPDA user keys have no prefix constant and are matched by full name only.
     */
    public static final String ADM_HPDA_USER_NAME = "ADM_HPDA_USER_NAME";
    public static final String ADM_HPDA_USER_ID = "ADM_HPDA_USER_ID";
    public static final String ADM_HPDA_USER_ROLE_CODE = "ADM_HPDA_USER_ROLE_CODE";
    public static final String ADM_HPDA_USER_ROLE_SYSTEM = "ADM_HPDA_USER_ROLE_SYSTEM";
    public static final String ADM_HPDA_USER_ROLE_SYSTEM_NAME = "ADM_HPDA_USER_ROLE_SYSTEM_NAME";
    public static final String ADM_HPDA_USER_ROLE_DISPLAY = "ADM_HPDA_USER_ROLE_DISPLAY";

    // SAL EBP
    public static final String ADM_SAL_EBP_PREFIX = "ADM_SAL_EBP_";
    /**
     * These keys do not begin with ADM_EBP_PREFIX, so a startsWith check for the EBP group leaves
     * them out, and the TL EBP key below as well.
     */
    public static final String ADM_SAL_EBP_LOGIN = "ADM_SAL_EBP_LOGIN";
    public static final String ADM_SAL_EBP_LOGOUT = "ADM_SAL_EBP_LOGOUT";
    // TL EBP
    public static final String ADM_TL_EBP_PREFIX = "ADM_TL_EBP_";
    public static final String ADM_TL_EBP_QUERY_OVERVIEW_RQ_B64 = "ADM_TL_EBP_QUERY_OVERVIEW_RQ_B64";

}
