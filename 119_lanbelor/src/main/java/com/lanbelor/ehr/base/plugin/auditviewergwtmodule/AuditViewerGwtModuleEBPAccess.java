/*
 * Declares the three operations other code uses to reach the audit viewer plugin. Each takes a
 * request object, the caller's connection context and a transaction log, and reports failures as
 * EhrException.
 */
package com.lanbelor.ehr.base.plugin.auditviewergwtmodule;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.LoadSharedConfigRq;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.LoadSharedConfigRsp;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.QueryAuditsRq;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.QueryAuditsRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

public interface AuditViewerGwtModuleEBPAccess extends EhrBasePluginAccess
{
    /**
     * Both query operations share QueryAuditsRq and QueryAuditsRsp and differ only in the channel
     * the audit records are queried through.
     */
    QueryAuditsRsp queryAtnaSyslog(final QueryAuditsRq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException;
    QueryAuditsRsp queryAtnaRestful(final QueryAuditsRq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException;
    LoadSharedConfigRsp loadSharedConfig(final LoadSharedConfigRq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException;
}
