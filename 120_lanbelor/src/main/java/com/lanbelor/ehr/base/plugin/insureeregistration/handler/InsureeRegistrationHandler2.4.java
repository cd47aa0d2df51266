package com.lanbelor.ehr.base.plugin.insureeregistration.handler;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanBase;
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

public class InsureeRegistrationHandler2 extends EhrBasePluginHandler<InsureeRegistrationEBPCfg>
{
	public final static String HANDLE_PREPARE_VIDEO_IDENT = "prepareVideoIdent";
	
	/**
	 * Queries the VideoIdent status of the logged-in user.
	 * 
	 * workflow: In mock mode the configured status is returned. Otherwise the latest identification
	 * entry of the user is read from Keycloak; if the VideoIdent is started or incomplete, the
	 * configured start url is combined with the case id of that entry and returned as well.
	 */
	private InsureeRegistrationQueryVideoIdentStatusRsp _queryVideoIdentStatus(InsureeRegistrationQueryVideoIdentStatusRq rq, STLSoap soap)
		throws EhrException
	{
		soap.info("InsureeRegistrationHandler -> ############ queryVideoIdentStatus ############ rq :"+rq);
		
		InsureeRegistrationEBPCfg config = getCfg();
		InsureeRegistrationQueryVideoIdentStatusRsp rsp = null;
		
		VideoIdentStatus videoIdentStatusToReturn = VideoIdentStatus.unknown;
		String startUrl = null;
		
		try
		{
			boolean useMock = config.isUseMock();
			soap.info("useMock: "+useMock);
			
			KeycloakUserResponse foundLdapUser = null;
			if (useMock)
			{
				// valueOf needs the exact constant name; the mock path never reads Keycloak and
				// always returns a null start url.
				videoIdentStatusToReturn = VideoIdentStatus.valueOf(config.getVideoIdentStatusReturn());
				return new InsureeRegistrationQueryVideoIdentStatusRsp(videoIdentStatusToReturn, startUrl);
			}
			
			soap.startPart(getClass(), "Get LDAP-User");
			try
			{
				String loggedInUserUid = getSession().getUsr().getUserID();
				soap.info("loggedInUserUid: "+loggedInUserUid);
				
				KeycloakManagementEBPAccess keycloakManagementEbp = (KeycloakManagementEBPAccess) getSession().getPluginAccess("KeycloakManagementEBP");
				KeycloakUserRequest rqKeycloakUser = new KeycloakUserRequest();
				rqKeycloakUser.setUniqueIdentifier(loggedInUserUid);
				KeycloakUserResponse rspKeycloakUser = keycloakManagementEbp.getUserForUniqueIdentifier(rqKeycloakUser, soap);
				// A response with a null or blank uid counts as no user found.
				if (rspKeycloakUser != null && (rspKeycloakUser.getUid() != null && !rspKeycloakUser.getUid().trim().isEmpty()))
				{
					foundLdapUser = rspKeycloakUser;
				}
			}
			finally
			{
				// Closing the part in finally keeps the log parts balanced even when the Keycloak
				// lookup throws.
				soap.stopActPart();
			}
			
			soap.addContent(STLLevel.INFO, new STLContentObjToString(foundLdapUser, "Found LDAP-User"));
			
			String latestIdentifciationStatus = null;
			List<String> identifciationStatus = foundLdapUser.getIdentification();
			if (identifciationStatus != null && !identifciationStatus.isEmpty())
				latestIdentifciationStatus = identifciationStatus.get(0);
			
			soap.info("latestIdentifciationStatus: "+latestIdentifciationStatus);
			
			videoIdentStatusToReturn = UtilIdentificationEntryVideoIdent.getLatestVideoIdentStatus(latestIdentifciationStatus);
			soap.info("videoIdentStatusToReturn: "+videoIdentStatusToReturn);
			
			// Only started or incomplete identifications get a start url; every other status is
			// returned with a null url.
			if (   (VideoIdentStatus.started == videoIdentStatusToReturn)
				|| (VideoIdentStatus.incomplete == videoIdentStatusToReturn) )
			{
				VideoIdentConfig configVideoIdent = config.getVideoIdentConfig();
				// Configuration is checked only when a start url is needed, so other statuses work
				// without it.
				if (configVideoIdent == null)
					throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No VideoIdent configuration available!");
				
				String startUrlFromConfig = configVideoIdent.getStartUrl();
				soap.info("startUrlFromConfig: "+startUrlFromConfig);
				
				if (startUrlFromConfig == null || startUrlFromConfig.isEmpty())
					throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No VideoIdent start url configured!");
				
				String caseId = UtilIdentificationEntryVideoIdent.getCaseIdFromEntry(latestIdentifciationStatus);
				soap.info("caseId: "+caseId);
				
				// Plain concatenation with no separator, so the configured url must end exactly
				// where the case id belongs, e.g. "prefix/" and case id "A1" give "prefix/A1".
				startUrl = startUrlFromConfig+caseId;
				soap.info("startUrl: "+startUrl);
			}
			
			rsp = new InsureeRegistrationQueryVideoIdentStatusRsp(videoIdentStatusToReturn, startUrl);
			
			return rsp;
		}
		catch(Exception e)
		{
			soap.addException(STLLevel.ERROR, new STLException(e));
			// Every failure, including the PLUGIN_CFG exceptions thrown above and a mock status
			// that is not a constant name, leaves as PLUGIN_EXECUTE with a generic message; the
			// cause is only in the soap log.
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
		}
	}
	
	/**
	 * get the status of a video identification
	 */
	private SHandlerExecRspRq<InsureeRegistrationQueryVideoIdentStatusRsp, InsureeRegistrationQueryVideoIdentStatusRq> _queryVideoIdentStatusExec =
		new SHandlerExecRspRq<InsureeRegistrationQueryVideoIdentStatusRsp, InsureeRegistrationQueryVideoIdentStatusRq>
		((SExecPlanBase) new SExecPlanSessionNoRqValidation(this, "checkInsuree")) {
		@Override protected InsureeRegistrationQueryVideoIdentStatusRsp exec (InsureeRegistrationQueryVideoIdentStatusRq rq,
																			 STLSoap soap)
			throws Exception {
			
			return _queryVideoIdentStatus(rq, soap);
		}
	};
	public SHandlerExecRspRq<InsureeRegistrationQueryVideoIdentStatusRsp, InsureeRegistrationQueryVideoIdentStatusRq> getQueryVideoIdentStatusExec ()
	{
		return _queryVideoIdentStatusExec;
	}
}
