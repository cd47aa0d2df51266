/*
 * Holds the audit viewer plugin's configuration. Static descriptors declare each attribute with
 * its name, resolver, default and description, and afterInitCS copies their resolved values into
 * fields that the getters return. Loading the class runs the static block, which registers the
 * class model under "AuditViewerGwtModuleEBP".
 */
package com.lanbelor.ehr.base.plugin.auditviewergwtmodule;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.EndpointsCfg;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;

public class AuditViewerGwtModuleEBPCfg extends EhrConfigBaseCS
{
    private static final long serialVersionUID = -5219275656282303823L;

    /**
     * Runs once, when the class is initialized, so the class definition is registered before any
     * instance is configured.
     */
    static
    {
        COBClassModel.instance().addClassDef("AuditViewerGwtModuleEBP",
                                             AuditViewerGwtModuleEBPCfg.class,
                                             "TODO: Add description");
    }

    /**
     * The "UTF-8" argument is the value used when no urlEncoding is configured.
     */
    private static final AttrCfgStr COB_CFG_URL_ENCODING =
        new AttrCfgStr(
            "urlEncoding",
            AuditViewerGwtModuleEBPCfg.class,
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
            "UTF-8",
            false,
            "The encoding used to encode the url.");
    private static final AttrCfgBool COB_CFG_LOG_CONTENT =
        new AttrCfgBool(
            "logContent",
            AuditViewerGwtModuleEBPCfg.class,
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
            false,
            false,
            "Indicates if the content should be logged.");
    private static final AttrCfgBool COB_CFG_ENABLED =
        new AttrCfgBool(
            "enabled",
            AuditViewerGwtModuleEBPCfg.class,
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
            false,
            false,
            "Indicates if this EBP is available to use.");

    /**
     * The true default matches the field's initial value below, so IHE-SAML headers are on unless
     * configured otherwise.
     */
    private static final AttrCfgBool COB_CFG_ADD_IHE_SAML =
        new AttrCfgBool(
            "addIheSaml",
            AuditViewerGwtModuleEBPCfg.class,
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
            true,
            false,
            "If the IDA should be added as IHE-SAML to the HTTP-Header");

    /**
     * The endpoint descriptors use an indexed filter and the raw COBCfg type, which is why
     * afterInitCS needs unchecked casts to EndpointsCfg<WSE>.
     */
    private static final COBCfg<EndpointsCfg<WSE>> COB_CFG_ENDPOINTS_SYSLOG =
        new COBCfg(
            new COBIteratorFilterIndexed("endpointsSyslog"),
            AuditViewerGwtModuleEBPCfg.class,
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
            EndpointsCfg.class,
            null,
            false,
            "Available endpoints for the syslog ATNA query.");

    private static final COBCfg<EndpointsCfg<WSE>> COB_CFG_ENDPOINTS_RESTFUL =
        new COBCfg(
            new COBIteratorFilterIndexed("endpointsRestful"),
            AuditViewerGwtModuleEBPCfg.class,
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
            EndpointsCfg.class,
            null,
            false,
            "Available endpoints for the restful ATNA query.");

    /**
     * Empty on purpose: calling it forces class initialization, so the static registration and
     * attribute descriptors exist before configuration is read.
     */
    public static void init()
    {
    }

    /**
     * These initial values are what the getters return until afterInitCS has run.
     */
    protected String urlEncoding = null;
    protected boolean logContent = false;
    protected boolean enabled = false;
    protected EndpointsCfg<WSE> endpointsSyslog = null;
    protected EndpointsCfg<WSE> endpointsRestful = null;
    protected boolean addIheSaml = true;

    @Override
    public void afterInitCS() throws CodeSystemException {
        // The base class initializes first, so its state is ready before the attributes are read
        // against this object.
        super.afterInitCS();
        this.urlEncoding = (String) COB_CFG_URL_ENCODING.value(this);
        // Each Boolean is auto-unboxed, so a null resolved value would throw NullPointerException
        // here.
        this.logContent = (Boolean) COB_CFG_LOG_CONTENT.value(this);
        this.enabled = (Boolean) COB_CFG_ENABLED.value(this);
        // Unchecked cast; a value of another type only fails later, when a caller uses the
        // endpoints.
        this.endpointsSyslog = (EndpointsCfg<WSE>) COB_CFG_ENDPOINTS_SYSLOG.value(this);
        this.endpointsRestful = (EndpointsCfg<WSE>) COB_CFG_ENDPOINTS_RESTFUL.value(this);
        this.addIheSaml = (Boolean) COB_CFG_ADD_IHE_SAML.value(this);
    }

    public String getUrlEncoding() {
        return urlEncoding;
    }

    public boolean isLogContent() {
        return logContent;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public EndpointsCfg<WSE> getEndpointsSyslog() {
        return endpointsSyslog;
    }

    public EndpointsCfg<WSE> getEndpointsRestful() {
        return endpointsRestful;
    }

    public boolean isAddIheSaml() {
        return addIheSaml;
    }
}
