/*
 * Serves the audit viewer's remote interface on the server by forwarding each call to a plugin
 * access object looked up through the current session. Each public method fetches that access
 * object again, builds a new connection context, and passes the request through unchanged with
 * null as the third argument, so responses and EhrExceptions come straight from the plugin.
 */
package com.lanbelor.ehr.base.plugin.auditviewergwtmodule.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.AuditViewerGwtModuleEBPAccess;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.LoadSharedConfigRq;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.LoadSharedConfigRsp;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.QueryAuditsRq;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.QueryAuditsRsp;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.gwt.remoting.client.EhrRS_AuditViewerGwtModule;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * This implements the shared remote service by delegating all requests to the EBP.
 *
 */
public class EhrRS_AuditViewerGwtModuleImpl extends SpiritRemoteServiceServlet implements EhrRS_AuditViewerGwtModule
{
	/**
	 * The serial version id.
	 */
	private static final long serialVersionUID = 5950197290579022730L;

	/**
     * Gets the connection back to our resident EBP.
     *
     *@throws EhrException
     *         On failure.
     */
    private AuditViewerGwtModuleEBPAccess getAuditViewerGwtModuleEBP() throws EhrException
    {
        // The lookup is repeated on every call instead of being kept in a field; if the object
        // registered under this name is not an AuditViewerGwtModuleEBPAccess, the cast throws
        // ClassCastException.
        return (AuditViewerGwtModuleEBPAccess)getEhrSession().getPluginAccess("AuditViewerGwtModuleEBP");
    }

	/* (non-Javadoc)
	 * @see com.lanbelor.ehr.base.plugin.auditviewergwtmodule.gwt.remoting.client.EhrRS_AuditViewerGwtModule#loadSharedConfig(com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.LoadSharedConfigRq)
	 */
	@Override
	public LoadSharedConfigRsp loadSharedConfig(LoadSharedConfigRq request) throws EhrException 
	{
		// A connection context is created per request from the servlet's current session, so it is
		// never shared between calls.
		return getAuditViewerGwtModuleEBP().loadSharedConfig(request, createEhrBasePluginConnectionContext(), null);
	}

	/* (non-Javadoc)
	 * @see com.lanbelor.ehr.base.plugin.auditviewergwtmodule.gwt.remoting.client.EhrRS_AuditViewerGwtModule#queryAtnaSyslog(com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.QueryAuditsRq)
	 */
	@Override
	public QueryAuditsRsp queryAtnaSyslog(QueryAuditsRq request) throws EhrException 
	{
		// Syslog queries go through the same lookup and fresh-context steps as loading the
		// configuration.
		return getAuditViewerGwtModuleEBP().queryAtnaSyslog(request, createEhrBasePluginConnectionContext(), null);
	}
    
	/* (non-Javadoc)
	 * @see com.lanbelor.ehr.base.plugin.auditviewergwtmodule.gwt.remoting.client.EhrRS_AuditViewerGwtModule#queryAtnaRestful(com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.QueryAuditsRq)
	 */
	@Override
	public QueryAuditsRsp queryAtnaRestful(QueryAuditsRq request) throws EhrException 
	{
		// Restful queries differ from syslog queries only in the plugin method called.
		return getAuditViewerGwtModuleEBP().queryAtnaRestful(request, createEhrBasePluginConnectionContext(), null);
	}
}
