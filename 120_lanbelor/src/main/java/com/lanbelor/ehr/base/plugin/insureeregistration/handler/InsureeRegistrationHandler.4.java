package com.lanbelor.ehr.base.plugin.insureeregistration.handler;

import com.lanbelor.ehr.base.UtilEhrBaseVideoIdent;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.InsureeRegistrationEBPCfg;
import com.lanbelor.ehr.base.plugin.insureeregistration.config.VideoIdentConfig;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQueryVideoIdentStatusRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQueryVideoIdentStatusRsp;
import com.lanbelor.ehr.base.plugin.user.KeycloakManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.videoident.status.VideoIdentStatus;
import com.lanbelor.videoident.util.UtilIdentificationEntryVideoIdent;
import java.util.List;

public class InsureeRegistrationHandler extends EhrBasePluginHandler<InsureeRegistrationEBPCfg> {

	/**
	 * Looks up the logged-in user's latest VideoIdent status and, for a still-valid started or
	 * incomplete case, builds its start url.
	 */
	private InsureeRegistrationQueryVideoIdentStatusRsp _queryVideoIdentStatus(
			final InsureeRegistrationQueryVideoIdentStatusRq rq, final STLSoap soap) throws EhrException {

		soap.info("InsureeRegistrationHandler -> ############ queryVideoIdentStatus ############ rq :" + rq);

		final InsureeRegistrationEBPCfg cfg = getCfg();
		InsureeRegistrationQueryVideoIdentStatusRsp rsp = null;

		VideoIdentStatus videoIdentStatusToReturn = VideoIdentStatus.unknown;
		String startUrl = null;
		// Every exception in this block, including the PLUGIN_CFG ones thrown below, is logged to
		// the soap and rethrown as PLUGIN_EXECUTE with a generic message, so callers never see the
		// original code or text.
		try {
			final boolean useMock = cfg.isUseMock();

			soap.info("useMock: " + useMock);

			KeycloakUserResponse foundLdapUser = null;

			if (useMock) {
				// valueOf needs the configured string to match a VideoIdentStatus constant name
				// exactly; anything else throws and ends in PLUGIN_EXECUTE.
				videoIdentStatusToReturn = VideoIdentStatus.valueOf(cfg.getVideoIdentStatusReturn());

				// The mock path returns here without touching the session or Keycloak, and its
				// start url is always null.
				return new InsureeRegistrationQueryVideoIdentStatusRsp(videoIdentStatusToReturn, startUrl);

			} else {

				// get current logged in user
				soap.startPart(getClass(), "Get LDAP-User");
				try {
					final String loggedInUserUid = getSession().getUsr().getUserID();

					soap.info("loggedInUserUid: " + loggedInUserUid);

					final KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession()
							.getPluginAccess("KeycloakManagementEBP");

					final KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
					rqKeycloakUser.setUniqueIdentifier(loggedInUserUid);

					final KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp
							.getUserForUniqueIdentifier(rqKeycloakUser, soap);

					// A user counts as found only with a non-blank uid; otherwise foundLdapUser
					// stays null.
					if (rspKeycloakUser != null && rspKeycloakUser.getUid() != null
							&& !rspKeycloakUser.getUid().trim().isEmpty()) {
						foundLdapUser = rspKeycloakUser;
					}
				} finally {
					// Closes the log part even when the session or Keycloak lookup throws.
					soap.stopActPart();
				}

				soap.addContent(STLLevel.INFO, new STLContentObjToString(foundLdapUser, "Found LDAP-User"));

				String latestIdentifciationStatus = null;

				final List<String> identifciationStatus = foundLdapUser.getIdentification();

				if (identifciationStatus != null && !identifciationStatus.isEmpty()) {
					// Only the first entry of the list is treated as the latest status.
					latestIdentifciationStatus = identifciationStatus.get(0);
				}
				soap.info("latestIdentifciationStatus: " + latestIdentifciationStatus);

				videoIdentStatusToReturn = UtilIdentificationEntryVideoIdent
						.getLatestVideoIdentStatus(latestIdentifciationStatus);
				soap.info("videoIdentStatusToReturn: " + videoIdentStatusToReturn);

				// Only started and incomplete get the age check; every other status is returned as
				// is, with a null start url.
				if (VideoIdentStatus.started == videoIdentStatusToReturn
						|| VideoIdentStatus.incomplete == videoIdentStatusToReturn) { // check the age
					final boolean isVideoIdentStatusValid = UtilIdentificationEntryVideoIdent
							.isIdentificationStatusDateValid(latestIdentifciationStatus);

					soap.info("isVideoIdentStatusValid: " + isVideoIdentStatusValid);

					if (isVideoIdentStatusValid) { // videoident status is valid
						// get start-url
						final VideoIdentConfig configVideoIdent = cfg.getVideoIdentConfig();
						if (configVideoIdent == null) {
							throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No VideoIdent configuration available!");
						}
						final String startUrlFromConfig = configVideoIdent.getStartUrl();
						soap.info("startUrlFromConfig: " + startUrlFromConfig);
						if (startUrlFromConfig == null || startUrlFromConfig.isEmpty()) {
							throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No VideoIdent start url configured!");
						}

						final String caseId = UtilIdentificationEntryVideoIdent
								.getCaseIdFromEntry(latestIdentifciationStatus);
						soap.info("caseId: " + caseId);

						// Plain concatenation with no separator: prefix "P/" and caseId "42" give
						// "P/42".
						startUrl = startUrlFromConfig + caseId;
						soap.info("startUrl: " + startUrl);
					} else { // status is no longer valid => try to remove it
						final KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession()
								.getPluginAccess("KeycloakManagementEBP");

						UtilEhrBaseVideoIdent.removeLdapUserIdentificationEntry(keycloakManagementEbp, foundLdapUser,
								soap);

						videoIdentStatusToReturn = VideoIdentStatus.unknown;
					}
				}

				rsp = new InsureeRegistrationQueryVideoIdentStatusRsp(videoIdentStatusToReturn, startUrl);
			}
		} catch (final Exception e) {
			soap.addException(STLLevel.ERROR, new STLException(e));

			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
		}

		return rsp;
	}

	/**
	 * Runs through the "checkInsuree" plan without request validation; rq is only logged.
	 */
	private SHandlerExecRspRq<InsureeRegistrationQueryVideoIdentStatusRsp, InsureeRegistrationQueryVideoIdentStatusRq> _queryVideoIdentStatusExec = new SHandlerExecRspRq<InsureeRegistrationQueryVideoIdentStatusRsp, InsureeRegistrationQueryVideoIdentStatusRq>(
			new SExecPlanSessionNoRqValidation(this, "checkInsuree")) {
		@Override
		protected InsureeRegistrationQueryVideoIdentStatusRsp exec(InsureeRegistrationQueryVideoIdentStatusRq rq,
				STLSoap soap) throws Exception {
			return _queryVideoIdentStatus(rq, soap);
		}
	};
	public static final String HANDLE_PREPARE_VIDEO_IDENT = "prepareVideoIdent";

	public SHandlerExecRspRq<InsureeRegistrationQueryVideoIdentStatusRsp, InsureeRegistrationQueryVideoIdentStatusRq> getQueryVideoIdentStatusExec() {
		return _queryVideoIdentStatusExec;
	}

}
