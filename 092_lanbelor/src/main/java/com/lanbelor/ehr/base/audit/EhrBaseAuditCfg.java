/*
 * Holds the EhrBase audit settings as a CI registered with COBClassModel under "EhrBaseAudit":
 * whether errors and not-found cases are ignored, whether audits are sent, and maximum request and
 * response lengths. The constructors set the fields directly, by default to true, true, false,
 * 1000 and 1000. afterInitCS then overwrites all five from configuration attributes, so the
 * getters return constructor values until it runs.
 */
package com.lanbelor.ehr.base.audit;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.atna.client.susi.AuditInstance;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

import java.util.Map;

/**
 * Configuration for EhrBaseAudit
 */
public class EhrBaseAuditCfg extends CI {
    private static final long serialVersionUID = -2479744969718285395L;

    static {
        // Runs once, when the JVM initialises this class, so registration happens before any
        // instance is created or init returns.
        COBClassModel.instance().addClassDef(
                "EhrBaseAudit", EhrBaseAuditCfg.class, "Configuration for Audits within the EhrBase");
    }

    /**
     * Invoking a static method forces class initialisation under Java rules, so calling this
     * guarantees the registration above has run.
     */
    public static void init() {
        // this method does nothing, it ensures that the static block was executed
    }

    ///////////////////////////////////////////////////////////////////////////

    private static boolean DEFAULT_VALUE_IGNORE_ERRORS = true;
    /**
     * These defaults feed both the no-argument constructor and the default argument of the
     * attribute definitions below, so both start from the same values.
     */
    private static boolean DEFAULT_VALUE_IGNORE_NOT_FOUND = true;
    private static boolean DEFAULT_VALUE_SEND_AUDITS = false;
    private static int DEFAULT_VALUE_RQ_MAX_LENGTH = 1000;
    private static int DEFAULT_VALUE_RSP_MAX_LENGTH = 1000;
    @GwtIncompatible
    private static final AttrCfgBool COB_CFG_IGNORE_ERRORS = new AttrCfgBool(
            "ignoreErrors", EhrBaseAuditCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
            DEFAULT_VALUE_IGNORE_ERRORS, false, "ignoreErrors");
    @GwtIncompatible
    private static final AttrCfgBool COB_CFG_IGNORE_NOT_FOUND = new AttrCfgBool(
            "ignoreNotFound", EhrBaseAuditCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
            DEFAULT_VALUE_IGNORE_NOT_FOUND, false, "ignoreNotFound");
    @GwtIncompatible
    private static final AttrCfgBool COB_CFG_SEND_AUDITS = new AttrCfgBool(
            "sendAudits", EhrBaseAuditCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
            DEFAULT_VALUE_SEND_AUDITS, false, "sendAudits");
    @GwtIncompatible
    private static final AttrCfgInt COB_CFG_RQ_MAX_LENGTH = new AttrCfgInt(
            "rqMaxLength", EhrBaseAuditCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
            DEFAULT_VALUE_RQ_MAX_LENGTH, false, "rqMaxLength");
    @GwtIncompatible
    private static final AttrCfgInt COB_CFG_RSP_MAX_LENGTH = new AttrCfgInt(
            "rspMaxLength", EhrBaseAuditCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
            DEFAULT_VALUE_RSP_MAX_LENGTH, false, "rspMaxLength");

    ///////////////////////////////////////////////////////////////////////////

    protected Map<String,AuditInstance> auditEvents;
    protected boolean ignoreErrors;
    protected boolean loadFromAuditsCs;
    protected boolean ignoreNotFound;
    protected boolean sendAudits;
    protected int rqMaxLength;
    protected int rspMaxLength;

    ///////////////////////////////////////////////////////////////////////////

    public EhrBaseAuditCfg() {
        this(DEFAULT_VALUE_IGNORE_ERRORS,
            DEFAULT_VALUE_IGNORE_NOT_FOUND,
            DEFAULT_VALUE_SEND_AUDITS,
            DEFAULT_VALUE_RQ_MAX_LENGTH,
            DEFAULT_VALUE_RSP_MAX_LENGTH);
    }

    /**
     * Stores the values as given with no range check, so a zero or negative length is kept
     * unchanged.
     */
    public EhrBaseAuditCfg(boolean ignoreErrors, boolean ignoreNotFound, boolean sendAudits, int rqMaxLength, int rspMaxLength) {
        this.ignoreErrors = ignoreErrors;
        this.ignoreNotFound = ignoreNotFound;
        this.sendAudits = sendAudits;
        this.rqMaxLength = rqMaxLength;
        this.rspMaxLength = rspMaxLength;
    }

    @GwtIncompatible
    @Override
    public void afterInitCS() throws CodeSystemException {
        // The base class step runs first; then every field is replaced by the attribute value for
        // this instance. An object built with rqMaxLength 500 ends with whatever the rqMaxLength
        // attribute resolves to.
        super.afterInitCS();
        ignoreErrors = (Boolean) COB_CFG_IGNORE_ERRORS.value(this);
        ignoreNotFound = (Boolean) COB_CFG_IGNORE_NOT_FOUND.value(this);
        sendAudits = (Boolean) COB_CFG_SEND_AUDITS.value(this);
        rqMaxLength = (Integer) COB_CFG_RQ_MAX_LENGTH.value(this);
        rspMaxLength = (Integer) COB_CFG_RSP_MAX_LENGTH.value(this);
    }

    public boolean isIgnoreErrors() {
        return ignoreErrors;
    }

    public boolean isIgnoreNotFound() {
        return ignoreNotFound;
    }

    public boolean isSendAudits() {
        return sendAudits;
    }

    /**
     * Only stored and returned here; this class never applies the limit itself.
     */
    public int getRqMaxLength() {
        return rqMaxLength;
    }

    public int getRspMaxLength() {
        return rspMaxLength;
    }



}
