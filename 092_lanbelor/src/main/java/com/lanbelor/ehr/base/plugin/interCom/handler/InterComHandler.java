/*
 * Does the work of storePat. It rejects a patient that has no ids and encodes each id with its
 * assigning domain. It then writes the encoded ids and four demographic fields as session
 * properties under the configured prefix, and returns the current session's id. The single
 * executor instance is created with the handler and handed out through getStorePatExec.
 */
package com.lanbelor.ehr.base.plugin.interCom.handler;

import com.lanbelor.ehr.base.config.SessionPropHolder;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.interCom.InterComEBPCfg;
import com.lanbelor.ehr.base.plugin.interCom.data.ICStorePatReq;
import com.lanbelor.ehr.base.plugin.interCom.data.ICStoreResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.sessionprop.SessionProperty;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.StringJoiner;

/**
 * Stores the patient in the session's properties (its ids as HL7 CX, repeated with ~, its names, birth date and sex,
 * each under the configured prefix), where the other application reads it, and answers the session's id.
 */
public class InterComHandler extends EhrBasePluginHandler<InterComEBPCfg> {

	public static final String HANDLER_NAME = "InterComHandler";

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	/**
	 * One executor per handler instance; the plugin reaches it through getStorePatExec and calls
	 * execBase on it.
	 */
	private final SHandlerExecRspRq<ICStoreResponse, ICStorePatReq> _storePat = new SHandlerExecRspRq<ICStoreResponse, ICStorePatReq>(this, "storePat") {
		@Override
		protected ICStoreResponse exec(ICStorePatReq rq, STLSoap t) throws Exception {
			EhrPatientClientDto patient = rq.getPatient();
			// A null patient, a null id list and an empty id list all end here, before any
			// property is written.
			if (patient == null || patient.getPid() == null || patient.getPid().isEmpty())
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "no patient (with an id) to hand on");
			StringJoiner ids = new StringJoiner("~");
			// Example: id "123" with namespace "A", universal id "1.2" and type "ISO" gives
			// "123^^^A&1.2&ISO". A second id with no domain gives "456^^^". Together they are
			// joined as "123^^^A&1.2&ISO~456^^^".
			for (EhrPIDClientDto pid : patient.getPid())
				ids.add(pid.getPatientID() + "^^^" + (pid.getDomain() == null ? "" : nn(pid.getDomain().getAuthNamespaceID()) + "&"
						+ nn(pid.getDomain().getAuthUniversalID()) + "&" + nn(pid.getDomain().getAuthUniversalIDType())));
			String prefix = getCfg().getPropertyPrefix();
			SessionPropHolder holder = getPropHolder();
			// Each of the five properties is written even when the patient field is null, with an
			// empty string from nn as its value.
			holder.setProperty(new SessionProperty(prefix + "id", ids.toString()));
			holder.setProperty(new SessionProperty(prefix + "familyName", nn(patient.getFamilyName())));
			holder.setProperty(new SessionProperty(prefix + "givenName", nn(patient.getGivenName())));
			holder.setProperty(new SessionProperty(prefix + "birthdate", nn(patient.getBirthdate())));
			holder.setProperty(new SessionProperty(prefix + "sex", nn(patient.getSex())));
			t.info("InterComHandler.storePat: patient " + ids + " stored for session " + getSession().getSessionId());
			// Returns the id of the session the properties were written to.
			return new ICStoreResponse(getSession().getSessionId());
		}
	};

	public SHandlerExecRspRq<ICStoreResponse, ICStorePatReq> getStorePatExec() {
		return _storePat;
	}

	/**
	 * Turns null into an empty string, so missing fields never become the text "null".
	 */
	private static String nn(String s) {
		return s == null ? "" : s;
	}
}
