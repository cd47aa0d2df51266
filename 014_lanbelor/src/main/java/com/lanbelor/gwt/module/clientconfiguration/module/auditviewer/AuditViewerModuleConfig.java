/*
 * Holds the audit viewer module's client settings in two layers: static descriptors, each tying an
 * attribute name such as endpointUrl or viaServer to this class, and plain protected fields that
 * the getters return. The descriptors are marked GwtIncompatible, so they exist only on the JVM
 * side, where afterInitCS copies each descriptor's value for this instance into its field. Until
 * afterInitCS has run, the getters return the field initializers. Those use the same values passed
 * to the descriptors (1 day, viaServer false, addIheSaml true) or null.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.auditviewer;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.EndpointsCfg;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

public class AuditViewerModuleConfig extends SpiritGwtApplicationModuleConfig {

	/**
	 * Has no body, but calling it forces class initialization, so the static registration below
	 * runs before anything looks the class up by module name.
	 */
	static public void init() {}

	private static final long serialVersionUID = -2315895988459247164L;

	static {
		// Registers this class with the shared class model under the audit viewer module resource
		// name; this happens once, when the class is initialized.
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_AUDIT_VIEWER.getName(), AuditViewerModuleConfig.class,
				"The client-side configuration of the SpiritGwtApplicationModule");
	}

	/**
	 * GwtIncompatible leaves this and every descriptor below out of the GWT-compiled client code,
	 * so client code can read these settings only through the fields filled in afterInitCS.
	 */
	@GwtIncompatible
	static private final AttrCfgStr COB_CFG_ENDPOINT_URL = new AttrCfgStr(
			"endpointUrl", AuditViewerModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false,
			"The endpoint for the AuditViewer."
	);

	/**
	 * The indexed filter selects the syslogAuditViewerEndpoint entry and WSE.class gives the type
	 * the value is read as; the null argument sits where the int and boolean descriptors pass
	 * their default values.
	 */
	@GwtIncompatible
	static private final COBCfg<WSE> COB_CFG_SYSLOG_AUDIT_VIEWER_ENDPOINT = new COBCfg<>(
			new COBIteratorFilterIndexed("syslogAuditViewerEndpoint"), AuditViewerModuleConfig.class, COBCfgValueResolver.COB_ONLY, WSE.class, null, false,
			"The default endpoint of the syslog audit viewer (First Audit Viewer Tab [Syslog ATNA])."
	);

	@GwtIncompatible
	static private final COBCfg<WSE> COB_CFG_FHIR_AUDIT_VIEWER_ENDPOINT = new COBCfg<>(
			new COBIteratorFilterIndexed("fhirAuditViewerEndpoint"), AuditViewerModuleConfig.class, COBCfgValueResolver.COB_ONLY, WSE.class, null, false,
			"The default endpoint of the fhir audit viewer (Second Audit Viewer Tab [Syslog ATNA])."
	);

	@GwtIncompatible
	static private final AttrCfgInt COB_CFG_DATE_FROM_PAST_IN_DAYS = new AttrCfgInt(
			"dateFromPastInDays", AuditViewerModuleConfig.class, COBCfgValueResolver.COB_ONLY, 1, false,
			"The default DateFrom past in days"
	);

	@GwtIncompatible
	static private final AttrCfgBool COB_CFG_VIA_SERVER = new AttrCfgBool(
			"viaServer", AuditViewerModuleConfig.class, COBCfgValueResolver.COB_ONLY, false, false,
			"Indicates if the audit queries should be performed on the server instead of directly in the browser " +
			"(to avoid CORS issues)."
	);

	/**
	 * Unlike the single WSE entries above, this and endpointsRestful read an EndpointsCfg of WSE
	 * endpoints rather than one WSE.
	 */
	@GwtIncompatible
	static private final COBCfg<EndpointsCfg<WSE>> COB_CFG_ENDPOINTS_SYSLOG = new COBCfg<>(
			new COBIteratorFilterIndexed("endpointsSyslog"), AuditViewerModuleConfig.class, COBCfgValueResolver.COB_ONLY, EndpointsCfg.class, null, false,
			"Available endpoints for the syslog ATNA query."
	);

	@GwtIncompatible
	static private final COBCfg<EndpointsCfg<WSE>> COB_CFG_ENDPOINTS_RESTFUL = new COBCfg<>(
			new COBIteratorFilterIndexed("endpointsRestful"), AuditViewerModuleConfig.class, COBCfgValueResolver.COB_ONLY, EndpointsCfg.class, null, false,
			"Available endpoints for the restful ATNA query."
	);

	@GwtIncompatible
	static private final AttrCfgBool COB_CFG_ADD_IHE_SAML = new AttrCfgBool(
			"addIheSaml", AuditViewerModuleConfig.class, COBCfgValueResolver.COB_ONLY, true, false,
			"Indicates if the IDA should be added as IHE-SAML to the HTTP-Header."
	);

	@GwtIncompatible
	@Override
	public void afterInitCS() throws CodeSystemException {
		// Runs the base class's step first, then reads this module's attributes in order. Each
		// value(this) call resolves the attribute for this instance and can throw
		// CodeSystemException, which skips the remaining assignments and leaves those fields at
		// their initializers.
		super.afterInitCS();
		this.endpointUrl = COB_CFG_ENDPOINT_URL.value(this);
		this.syslogAuditViewerEndpoint = COB_CFG_SYSLOG_AUDIT_VIEWER_ENDPOINT.value(this);
		this.fhirAuditViewerEndpoint = COB_CFG_FHIR_AUDIT_VIEWER_ENDPOINT.value(this);
		this.dateFromPastInDays = COB_CFG_DATE_FROM_PAST_IN_DAYS.value(this);
		this.viaServer = COB_CFG_VIA_SERVER.value(this);
		this.endpointsSyslog = COB_CFG_ENDPOINTS_SYSLOG.value(this);
		this.endpointsRestful = COB_CFG_ENDPOINTS_RESTFUL.value(this);
		this.addIheSaml = COB_CFG_ADD_IHE_SAML.value(this);
	}

	protected String endpointUrl = null;
	protected WSE syslogAuditViewerEndpoint = null;
	protected WSE fhirAuditViewerEndpoint = null;
	protected int dateFromPastInDays = 1;
	protected boolean viaServer = false;
	protected EndpointsCfg<WSE> endpointsSyslog = null;
	protected EndpointsCfg<WSE> endpointsRestful = null;
	protected boolean addIheSaml = true;

	public String getEndpointUrl() {
		return endpointUrl;
	}

	public WSE getSyslogAuditViewerEndpoint() {
		return syslogAuditViewerEndpoint;
	}

	public WSE getFhirAuditViewerEndpoint() {
		return fhirAuditViewerEndpoint;
	}

	public int getDateFromPastInDays() {
		return dateFromPastInDays;
	}

	public boolean isViaServer() {
		return viaServer;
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
