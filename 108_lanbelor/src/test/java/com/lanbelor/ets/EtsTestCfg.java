/*
 * Writes a susi configuration XML into the given directory and deploys it under the given name. It
 * wires the PKI's key store, a CRL file and the TSA URL into a CAdES-LTA creator and validator and
 * into the sign and verify handlers.
 */
package com.lanbelor.ets;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.security.COBClassModelSecurity;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The susi configuration of the tests: key store, CRL, TSA endpoint, audit handlers, the CAdES-LTA
 * creator and validator resources and the two ETS handlers.
 */
final class EtsTestCfg {

	static SusiCfgImpl deploy(String name, Path dir, EtsTestPki pki, String tsaUrl, Path crl, String verifyAttrs) throws Exception {
		// Both class models are initialised before deploy reads the configuration.
		COBClassModelSecurity.init();
		COBClassModelETS.init();
		// Values are concatenated without escaping, and verifyAttrs is inserted verbatim into the
		// verify handler's element, so it must be complete attribute text such as
		// removeResponseSlotList="true"; both audit keys name RecordingAudit.
		Path cfg = Files.writeString(dir.resolve(name + ".xml"), "<SusiCfg key=\"" + name + "\">"
				+ "<KeyStoreCfg key=\"keyStore\" file=\"" + pki.keyStore + "\" pwd=\"" + EtsTestPki.PWD + "\" alias=\"" + EtsTestPki.ALIAS + "\"/>"
				+ "<CRLCfg key=\"crl\" file=\"" + crl + "\"/>"
				+ "<WSEImpl key=\"tsa\" url=\"" + tsaUrl + "\"/>"
				+ "<Handler key=\"tsAudit\" executionClass=\"" + RecordingAudit.class.getName() + "\"/>"
				+ "<Handler key=\"sigAudit\" executionClass=\"" + RecordingAudit.class.getName() + "\"/>"
				+ "<CAdESCreator key=\"creator\" CAdESType=\"CAdES_LTA\" digestAlgorithm=\"SHA-256\" signatureAlgorithm=\"SHA256withRSA\""
				+ " tsaPolicyOID=\"" + EtsTestPki.TSA_POLICY + "\" TSClientAuditEventHandlerKey=\"tsAudit\" CadesCreateAuditEventHandlerKey=\"sigAudit\""
				+ " TsaHttpHeaderPropertyFrom=\"ets@localhost\" preferedCRLProtokoll=\"file:\"/>"
				+ "<CAdESValidator key=\"validator\" CAdESType=\"CAdES_LTA\"/>"
				+ "<Handler key=\"sign\" executionClass=\"com.lanbelor.ets.handler.XdsCAdESCreateRequestorHandler\"/>"
				+ "<Handler key=\"verify\" executionClass=\"com.lanbelor.ets.handler.XdsCAdESValidatorResponseHandler\" " + verifyAttrs + "/>"
				+ "</SusiCfg>");
		return (SusiCfgImpl) CSAccess.deploy(name, cfg.toFile(), null);
	}
}
