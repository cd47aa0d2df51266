package com.lanbelor.uk.pds;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.COBClassModelSusi;
import com.lanbelor.susi.http.hapi.SusiHapiHttpServer;
import com.lanbelor.susi.http.hapi.SusiHapiHttpService;
import com.lanbelor.uk.pds.fhir.dstu3.service.FHIRResponderService;

/**
 * The configuration element "FHIRResponderService": the susi service running the PDS FHIR server
 * (FHIRResponderService); its child resources are the JWT configuration
 * (Constants.SUSI_CONFIG.JWTCFG) and the clients (Constants.SUSI_CONFIG.CLIENTSCFG).
 */
public class FHIRResponderServiceCfg extends SusiHapiHttpService {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModelSusi.init();
		COBClassModel.instance().addClassDef("FHIRResponderService", FHIRResponderServiceCfg.class, "the PDS FHIR DSTU3 server (Patient searches getpatient, getnhs, verify)");
	}

	@Override
	protected SusiHapiHttpServer createServer() {
		return new FHIRResponderService();
	}
}
