/*
 * Serves the ADT source remote service on the server by forwarding each call to the ADT source
 * plug-in of the caller's session. Each forwarded call looks the plug-in up again, builds a new
 * connection context from this servlet and passes null as the last argument. No exception is
 * caught here, so any EhrException from the lookup or the plug-in goes straight back to the
 * caller. Report creation is the one call that is not forwarded.
 */
package com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrAdtInfoRsp;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrAdtPidRq;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrAdtReportRq;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.client.EhrRS_AdtSource;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

public class EhrRs_AdtSourceImpl extends SpiritRemoteServiceServlet implements EhrRS_AdtSource {
	private static final long serialVersionUID = -7319251401391285822L;

	/**
	 * Looks the plug-in up by its registered name in the current session's plug-in access. The
	 * cast expects that name to map to an AdtSourceEBPAccess.
	 */
	private AdtSourceEBPAccess  _adtSourcePlugin() throws EhrException
	{
		return (AdtSourceEBPAccess) this.getEhrSession().getPluginAccess(AdtSourceEBPCreator.PLUGIN_NAME);
	}
	
	@Override
	public EhrPatientRsp insertPatient(EhrPatientRq ehrClientReq) throws EhrException {
		return _adtSourcePlugin().insertPatient(ehrClientReq, this.createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public EhrPatientRsp updatePatient(EhrPatientRq ehrClientReq) throws EhrException {
		return _adtSourcePlugin().updatePatient(ehrClientReq, this.createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public EhrPatientRsp mergePatient(EhrMergePatientRq ehrClientReq) throws EhrException {
		return _adtSourcePlugin().mergePatient(ehrClientReq, this.createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public EhrPatientRsp deletePatient(EhrPatientRq ehrClientReq) throws EhrException {
		return _adtSourcePlugin().deletePatient(ehrClientReq, this.createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public EhrPatIdRsp createPID(EhrAdtPidRq ehrClientReq) throws EhrException {
		// The service method is createPID but the plug-in method is createPIDs; the request is
		// passed through unchanged.
		return _adtSourcePlugin().createPIDs(ehrClientReq, this.createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public EhrPatIdRsp createLocalPID() throws EhrException {
		// The local identifier calls have no request, so only the context and null reach the
		// plug-in.
		return _adtSourcePlugin().createLocalPID(this.createEhrBasePluginConnectionContext(), null);
	}
	
	@Override
	public EhrPatIdRsp createLocalXDSPID() throws EhrException {
		return _adtSourcePlugin().createLocalXDSPID(this.createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public EhrAdtInfoRsp getAdtInfo() throws EhrException {
		return _adtSourcePlugin().getAdtInfo(this.createEhrBasePluginConnectionContext(), null);
	}

	/**
	 * No reporting plug-in (label and report templates) is configured, so no report can be made.
	 */
	@Override
	public ReportRsp createReport(EhrAdtReportRq ehrClientReq) throws EhrException {
		// Fails with the plug-in configuration code on every call, whatever the request holds.
		throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "no reporting plug-in configured");
	}
}
