package com.lanbelor.ehr.base.audit;

import com.lanbelor.KeyValuesResolver;
import com.lanbelor.atna.client.AuditFac;
import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.atna.client.susi.AuditInstance;
import com.lanbelor.audit.client.AuditEventOutcomeIndicator;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLUser;
import com.lanbelor.translog.soap.STLSoap;

import jakarta.servlet.http.HttpServletRequest;

import java.net.Inet6Address;
import java.net.UnknownHostException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class EhrBaseAuditSender {
	
	/**
	 * A key ending with this suffix is resolved to the Base64 of the value stored under the key
	 * without the suffix. For example, "ADM_USER_NAME(B64)" encodes the value of "ADM_USER_NAME".
	 */
	public static final String INDICATOR_ENCODE_BASE_64 = "(B64)";
	
	/**
	 * The method create a new AuditParameters map and populate it.
	 * 
	 * @param connectionContext
	 * @param session
	 * @param exception
	 * @param log
	 * @return the populated AuditParameters map
	 */
	public static Map<String, String> createAndPopulateAuditParameters(EhrBasePluginConnectionContext connectionContext, EhrSessionBase session, Exception exception, STLSoap log) {
		
		// log must not be null, because it is dereferenced before any check.
		if (log.shouldLogTrace()) log.trace("createAndPopulateAuditParameters");
		
		Map<String, String> auditParameters = new HashMap<String, String>();
		populateAuditParameters(auditParameters, connectionContext, session, exception, log);
		
		return auditParameters;
		
	}

	/**
	 * The method populate the AuditParameters map.
	 * 
	 * @param auditParameters
	 * @param connectionContext
	 * @param session
	 * @param exception
	 * @param log
	 * @return the given AuditParameters map
	 */
	public static Map<String, String> populateAuditParameters(Map<String, String> auditParameters, EhrBasePluginConnectionContext connectionContext, EhrSessionBase session, Exception exception, STLSoap log) {

		if (log.shouldLogTrace()) log.trace("populateAuditParameters");
		
		// The order of these steps matters. The session step runs after the STL step and puts the
		// same ADM_USER_ID, ADM_USER_NAME and ADM_USER_ROLE keys, so session user values overwrite
		// the STL user values. Every step overwrites keys that already exist in the map. A null
		// map is returned unchanged.
		if (auditParameters != null) {

			// **********************************************************************************************************
			// * EHR-Plugin/Connection-Context
			// **********************************************************************************************************

			populateAuditParametersConnectionContext(auditParameters, connectionContext, log);

			// **********************************************************************************************************
			// * STL-Parameters
			// **********************************************************************************************************

			populateAuditParametersStl(auditParameters, log);

			// **********************************************************************************************************
			// * Authentication Parameters
			// **********************************************************************************************************

			populateAuditParametersAuthentication(auditParameters, session, log);

			// **********************************************************************************************************
			// * Session Parameters
			// **********************************************************************************************************

			populateAuditParametersSession(auditParameters, session, log);

			// **********************************************************************************************************
			// * Exception Parameters
			// **********************************************************************************************************

			populateAuditParametersException(auditParameters, exception, log);
			
		} // if
		
		return auditParameters;
	
	}
	
	/**
	 * The method populate Session Parameters for the given AuditParameters map.
	 * 
	 * @param auditParameters
	 * @param session
	 * @param log
	 */
	public static void populateAuditParametersSession(Map<String, String> auditParameters, EhrSessionBase session, STLSoap log) {

		if (log.shouldLogTrace()) log.trace("populateAuditParametersSession");
		
		// With a null session or user, no user or organisation keys are added.
		if (auditParameters != null && session != null) {
			
			EhrBaseUser user = session.getUsr();
			if (user != null) {
				
				// Get Values form User
				String userId = user.getUserID();
				String userCommonName = user.getUserCommonName();
				String userRole = user.getLoginRole();
				
				// Store Values in Audit Parameters Map
				auditParameters.put(EhrBaseAuditDataMapKeys.ADM_USER_ID, userId);
				auditParameters.put(EhrBaseAuditDataMapKeys.ADM_USER_NAME, userCommonName);
				// "ADM_USER_ROLE" is also written in populateAuditParametersStl, so keep both
				// literals the same.
				auditParameters.put("ADM_USER_ROLE", userRole);
				
				// Get Values form Organization
				String organisationId = user.getLoginOrganisationOID();
				String organisationName = user.getLoginOrganisationName();
				
				// Store Values in Audit Parameters Map
				auditParameters.put("ADM_ORG_ID", organisationId);
				auditParameters.put("ADM_ORG_NAME", organisationName);
				
			} // if
			
		} // if
	
	}
	
	/**
	 * The method populate Authentication Parameters for the given AuditParameters map.
	 * 
	 * @param auditParameters
	 * @param session
	 * @param log
	 */
	public static void populateAuditParametersAuthentication(Map<String, String> auditParameters, EhrSessionBase session, STLSoap log) {
		
		if (log.shouldLogTrace()) log.trace("populateAuditParametersAuthentication");
		
		// localhost is never null here, because getLocalhost falls back to "localhost".
		if (auditParameters != null) {
		
			// Get Localhost name
			String localhost = getLocalhost(log);
			
			// Store in Authentication Parameters -> Localhost
			auditParameters.put("ADM_Localhost", localhost);
	
			// Find Localhost Type ("1" = Computer Name, "2" = IP)
			String localhostType = "1";
			// An IPv4 or IPv6 address gives "2", any host name, dotted or not, gives "1".
			if (localhost.matches("[0-9.]+") || localhost.contains(":")) {
				localhostType = "2";
			} // if
			
			// Store in Authentication Parameters -> Localhost Type
			auditParameters.put("ADM_LocalhostType", localhostType);
			
			if (session != null) {
				
				// Extract User from Session
				EhrBaseUser user = session.getUsr();
				if (user != null) {
					
					// Store in Authentication Parameters -> Application
					auditParameters.put("ADM_Application", user.getApplicationName());
					
					// If getUserAuditName throws, ADM_HPDA_USER_ID is not put either. The role
					// entries below are still added.
					try {
						// Store in Authentication Parameters -> HealthProfessional/DocumentActor-User-Name
						auditParameters.put("ADM_HPDA_USER_NAME", user.getUserAuditName());
						
						// Store in Authentication Parameters -> HealthProfessional/DocumentActor-User-ID
						auditParameters.put("ADM_HPDA_USER_ID", user.getUserAuditID());
						
					} catch (EhrException e) {
						e.printStackTrace();
					} // catch
					
					// Store in Authentication Parameters -> HealthProfessional/DocumentActor-User-Role-Code
					auditParameters.put("ADM_HPDA_USER_ROLE_CODE", user.getLoginRole());
					
					// Store in Authentication Parameters -> HealthProfessional/DocumentActor-User-Role-System
					auditParameters.put("ADM_HPDA_USER_ROLE_SYSTEM", user.getLoginRoleSystem());
					
					// Store in Authentication Parameters -> HealthProfessional/DocumentActor-User-Role-System-Name
					auditParameters.put("ADM_HPDA_USER_ROLE_SYSTEM_NAME", user.getLoginRoleSystemName());
					
					// Store in Authentication Parameters -> HealthProfessional/DocumentActor-User-Role-Display
					auditParameters.put("ADM_HPDA_USER_ROLE_DISPLAY", user.getLoginRoleDisplay());
					
				} else { // if
					
					if (log.shouldLogWarn()) log.warn("Warning no User available");
					
				} // else
				
			} else { // if
				
				if (log.shouldLogWarn()) log.warn("Warning no EhrSession available");
				
			} // else
			
		} // if
		
	}
	
	/**
	 * The method populate the HTTP-Request Parameters of the given ConnectionContext for the given AuditParameters map.
	 * 
	 * @param auditParameters
	 * @param connectionContext
	 * @param log
	 */
	public static void populateAuditParametersConnectionContext(Map<String, String> auditParameters, EhrBasePluginConnectionContext connectionContext, STLSoap log) {
	
		if (log.shouldLogTrace()) log.trace("populateAuditParametersConnectionContext");
		
		if (auditParameters != null) {
		
			if (connectionContext != null) {
	
				HttpServletRequest httpRq = connectionContext.getHttpRequest();
				if (httpRq != null) {
		
					auditParameters.put("ADM_HTTP_RQ_URI", httpRq.getRequestURI());
					// getQueryString, getRemoteUser and the other getters may return null, which
					// is stored as a null value.
					auditParameters.put("ADM_HTTP_RQ_URL", httpRq.getRequestURL().toString());
					auditParameters.put("ADM_HTTP_RQ_PARAMS", httpRq.getQueryString());
					auditParameters.put("ADM_HTTP_RQ_SERVLET_PATH", httpRq.getServletPath());
					
					auditParameters.put("ADM_HTTP_RQ_REMOTE_ADDRESS", httpRq.getRemoteAddr());
					auditParameters.put("ADM_HTTP_RQ_LOCAL_ADDRESS", httpRq.getLocalAddr());
					
					auditParameters.put("ADM_HTTP_RQ_REMOTE_HOST", httpRq.getRemoteHost());
					auditParameters.put("ADM_HTTP_RQ_REMOTE_USER", httpRq.getRemoteUser());
					auditParameters.put("ADM_HTTP_RQ_SERVER_NAME", httpRq.getServerName());
					auditParameters.put("ADM_HTTP_RQ_PROTOCOL", httpRq.getProtocol());
		
				} else { // if
					
					if (log.shouldLogWarn()) log.warn("Warning no HTTP-Request available");
					
				} // else
				
			} else { // if
				
				if (log.shouldLogWarn()) log.warn("Warning no ConnectionContext available");
				
			} // else
			
		} // if
		
	}
	
	/**
	 * The method populate the STL Parameters for the given AuditParameters map.
	 * 
	 * @param auditParameters
	 * @param log
	 */
	public static void populateAuditParametersStl(Map<String, String> auditParameters, STLSoap log) {
		
		if (log.shouldLogTrace()) log.trace("populateAuditParametersStl");
		
		if (auditParameters != null && log != null) {
			
			// First Index to start cutting of the tag name,
			// because the keys are with "ADM_STL_"-Tag and 
			// so the index must be the length of "ADM_STL_".
			int indexStart = "ADM_STL_".length();
			
			// Context Parameters
			addAuditParameterStlEntry(auditParameters, "ADM_STL_DEVICE", indexStart, log);
			addAuditParameterStlEntry(auditParameters, "ADM_STL_ACTOR", indexStart, log);
			addAuditParameterStlEntry(auditParameters, "ADM_STL_ACTION", indexStart, log);
			addAuditParameterStlEntry(auditParameters, "ADM_STL_ACTOR_INSTANCE", indexStart, log);
		
			// Response / Request Parameters
			addAuditParameterStlEntry(auditParameters, "ADM_STL_DURATION", indexStart, log);
			addAuditParameterStlEntry(auditParameters, "ADM_STL_RQSIZE", indexStart, log);

			// Transaction/Thread/Correlation Parameters
			addAuditParameterStlEntry(auditParameters, "ADM_STL_THREAD_ID", indexStart, log);
			addAuditParameterStlEntry(auditParameters, "ADM_STL_THREAD_ID_B64", indexStart, log);
			addAuditParameterStlEntry(auditParameters, "ADM_STL_CONTEXT_ID", indexStart, log);
			addAuditParameterStlEntry(auditParameters, "ADM_STL_CONTEXT_ID_B64", indexStart, log);
			addAuditParameterStlEntry(auditParameters, "ADM_STL_MESSAGE_ID", indexStart, log);
			addAuditParameterStlEntry(auditParameters, "ADM_STL_MESSAGE_ID_B64", indexStart, log);
			addAuditParameterStlEntry(auditParameters, "ADM_STL_CONTEXT_REF_ID", indexStart, log);

			// Log-Info-Paramters
			addAuditParameterStlEntry(auditParameters, "ADM_STL_RSP_HOSTS", indexStart, log);
			addAuditParameterStlEntry(auditParameters, "ADM_STL_INIT_HOSTS", indexStart, log);
			
			// User Parameters
			STLUser user = log.getUser();
			// These values are overwritten later by populateAuditParametersSession when a session
			// user exists.
			if (user != null) {
				auditParameters.put(EhrBaseAuditDataMapKeys.ADM_USER_ID, user.id());
				auditParameters.put(EhrBaseAuditDataMapKeys.ADM_USER_NAME, user.name());
				auditParameters.put("ADM_USER_ROLE", user.role());
			} // if
			
		} // if
		
	} // populateAuditParametersStl
	
	/**
	 * The method adds the value of the given STL key to the audit parameter map.
	 * 
	 * @param auditParameters
	 * @param key - with the complete key, including index beginn-tag
	 * @param indexStartTag
	 * @param log
	 */
	protected static void addAuditParameterStlEntry(Map<String, String> auditParameters, String key, int indexStartTag, STLSoap log) {
		// indexStartTag must not exceed the key length, or substring throws. A null result from
		// the log is stored as a null value.
		if (auditParameters != null && log != null && key != null && !key.trim().isEmpty() && indexStartTag >= 0) {
			auditParameters.put(key, log.stringValueForKey(key.substring(indexStartTag)));
		} // if
	} // addAuditParameterStlEntry

	/**
	 * The method populate the Event-Outcome and Error Parameters for the given AuditParameters map.
	 * 
	 * @param auditParameters
	 * @param exception
	 * @param log
	 */
	public static void populateAuditParametersException(Map<String, String> auditParameters, Exception exception, STLSoap log) {
		
		if (log.shouldLogTrace()) log.trace("populateAuditParametersException");
		
		if (auditParameters != null) {
		
			// Init Properties
			String outcome = AuditEventOutcomeIndicator.SUCCESS.code();
			// On success the code is "0". On failure both outcome and code take the MINORFAILURE
			// code.
			String code = "0";
			String msg = "success";
			String msg_full = "success";
			
			// If Problem exists
			if (exception != null) {
				// change properties
				outcome = AuditEventOutcomeIndicator.MINORFAILURE.code();
				code = AuditEventOutcomeIndicator.MINORFAILURE.code();
				msg = exception.getMessage();
				if (msg == null || msg.trim().isEmpty()) msg = "no error message";
				// msg and msg_full both come from getMessage, so they are always equal.
				msg_full = exception.getMessage();
				if (msg_full == null || msg_full.trim().isEmpty()) msg_full = "no error message";
			} // if
			
			// Store Properties in Audit Parameters Map
			auditParameters.put(EhrBaseAuditDataMapKeys.ADM_EVENT_OUTCOME, outcome);
			auditParameters.put(EhrBaseAuditDataMapKeys.ADM_ERROR_MSG, msg);
			auditParameters.put(EhrBaseAuditDataMapKeys.ADM_ERROR_MSG_FULL, msg_full);
			
			// Create Code-Message and Code-Message-Base-64
			String codeMsg = "[" + code + "] " + msg;
			auditParameters.put(EhrBaseAuditDataMapKeys.ADM_ERROR_CODE_MSG, codeMsg);
			// getBytes() uses the platform default charset, whereas the request content is encoded
			// as UTF-8.
			String codeMsgBase64 = Base64.getEncoder().encodeToString(codeMsg.getBytes());
			auditParameters.put(EhrBaseAuditDataMapKeys.ADM_ERROR_CODE_MSG_B64, codeMsgBase64);
			
		} // if
		
	}

	/**
	 * The method populate the Base64 encoded Request content (full and shortened) for the given AuditParameters map.
	 * 
	 * @param auditParameters
	 * @param request
	 * @param log
	 * @throws Exception 
	 */
	public static void populateAuditParametersRequest(Map<String, String> auditParameters, Object request, STLSoap log) throws Exception {
		
		if (log.shouldLogTrace()) log.trace("populateAuditParametersRequest");
		
		if (auditParameters != null && request != null) {
			
			// Create Request Content in String and add to STL
		    String requestString = request.toString();
		    // The full request is logged before the blank check, so whitespace-only content is
		    // still logged but not stored in the map.
		    log.addContent(STLLevel.DEBUG, new STLContentString(requestString, "Request-Content"));
		    
		    // if there is request content
			if (requestString != null && !requestString.trim().isEmpty()) {
				
				// Create Encoded Request-String Version and add to STL
			    String requestStringBase64 = Base64.getEncoder().encodeToString(requestString.getBytes("UTF-8"));
			    log.addContent(STLLevel.DEBUG, new STLContentString(requestStringBase64, "Request-Content-B64"));
	
			    // Store Request-String-Base64 in Audit-Parameters-Map
			    auditParameters.put("ADM_EBP_RQ_B64", requestStringBase64);
	
				// Create modified RQ String-Short
				int maxLength = 1000;
				try {
					EhrBaseAuditCfg ehrBaseAuditCfg = EhrApplication.getInstance().getEhrApplicationCfg().getEhrBaseAuditCfg();
					if (ehrBaseAuditCfg != null) {
						maxLength = ehrBaseAuditCfg.getRqMaxLength();
					} // if
				} catch (CodeSystemException e1) {
					e1.printStackTrace();
				} // catch
				
				log.info("Request max length '" + maxLength + "'");
				String requestStringShort = requestString;
				// Length counts UTF-16 chars. For example, with a maximum of 1000, a 1500-char
				// request becomes 1000 chars plus "...[CUT OFF]", 1012 in all. A negative maximum
				// makes substring throw.
				if (requestStringShort.length() > maxLength) { // if
					
					log.info("Request exceeds max length -> cut off the rest"); 
					requestStringShort = requestStringShort.substring(0, maxLength);
					requestStringShort = requestStringShort + "...[CUT OFF]"; 
					
				} // if
				
				// Add STL short Request-String
				log.addContent(STLLevel.DEBUG, new STLContentString(requestStringShort, "Request-Content-Short"));
				
				// Create short Encoded Request-String Version and add to STL
			    String requestStringShortBase64 = Base64.getEncoder().encodeToString(requestStringShort.getBytes("UTF-8"));
			    log.addContent(STLLevel.DEBUG, new STLContentString(requestStringShortBase64, "Request-Content-B64-Short"));
	
			    // Store Request-String-Base64 in Audit-Parameters-Map
			    auditParameters.put("ADM_EBP_RQ_B64_SHORT", requestStringShortBase64);
				
			} // if
			
		} // if

	} // populateAuditParametersRequest

	/**
	 * The method determines the local host name, falling back to its IP and finally to "localhost".
	 * 
	 * @param log
	 * @return the determined local host
	 */
	public static String getLocalhost(STLSoap log) {
		
		if (log.shouldLogTrace()) log.trace("getLocalhost");
		
		// Init local host
		String localhost = null;
		
		// Try to get computer name
		try {
			// This uses InetAddress.getLocalHost, which may return either address family. If it
			// throws here, the IP attempt below calls it again.
			localhost = Inet6Address.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} // catch
		
		// If computer name == NULL ...
		if (localhost == null) {
			
			// Try to get localhost - IP
			try {
				localhost = Inet6Address.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} // catch
			
		} // if
		
		// If computer name OR IP -> NULL ...
		if (localhost == null) {
			
			// Use general "localhost"
			localhost = "localhost";
			
		} // if
		
		// Return determined local host
		return localhost;
		
	} // getLocalhost

	/**
	 * The method creates and initializes the Audit for the given key.
	 * 
	 * @param key
	 * @param log
	 * @return the Audit or NULL
	 * @throws SException 
	 */
	public static Audit createAndInitAudit(String key, STLSoap log) throws SException {
		
		// The result is null when AuditFac has no AuditInstance for the key or its create returns
		// null.
		if (log.shouldLogTrace()) log.trace("createAndInitAudit");
		
		// init Audit
		AuditInstance auditEvent = createAudit(key, log);
		Audit audit = initAudit(auditEvent, log);
		
		// return Audit
		return audit;
		
	}
	
	/**
	 * The method loads the AuditInstance for the given key from the Audits-CodeSystem.
	 * 
	 * @param key
	 * @param log
	 * @return the AuditInstance
	 * @throws SException 
	 */
	public static AuditInstance createAudit(String key, STLSoap log) throws SException {
		
		AuditInstance auditEvent = null;
		// startPart is paired with stopActPart in finally, so the part is closed even if
		// AuditFac.audit throws.
		log.startPart(EhrBaseAuditSender.class, "createAudit");
		
		try {

			if (log.shouldLogInfo()) log.info("Key: '" + key + "'");
			
			if (log.shouldLogDebug()) log.debug("Load from Audits-CodeSystem");
			auditEvent = AuditFac.audit(key);
			
		} finally {

			// Stop Act-part
			log.stopActPart();
			
		} // finally
		
		return auditEvent;
	}

	/**
	 * The method creates the Audit from the given AuditInstance.
	 * 
	 * @param auditEvent
	 * @param log
	 * @return the Audit or NULL
	 */
	public static Audit initAudit(AuditInstance auditEvent, STLSoap log) throws SException {

		if (log.shouldLogTrace()) log.trace("initAudit");
		
		Audit audit = null;
		
		if (auditEvent != null) {
			audit = auditEvent.create(log);
		} // if
		
		return audit;
		
	} // initAudit

	/**
	 * The method populate the given AuditParameters to the given Audit.
	 * 
	 * @param audit
	 * @param auditParameters
	 * @param log
	 */
	public static void populateAudit(Audit audit, Map<String, String> auditParameters, STLSoap log) {
		
		if (log.shouldLogTrace()) log.trace("populateAudit");
		
		// A null or empty map adds nothing. Null values are passed on as they are.
		if (audit != null && auditParameters != null && !auditParameters.isEmpty()) {
			
			// add audit parameters
			for (Map.Entry<String, String> currentAuditParameter : auditParameters.entrySet()) {
				String key = currentAuditParameter.getKey();
				String value = currentAuditParameter.getValue();
				audit.addToDataMap(key, value);
			} // for
			
		} // if
		
	} // populateAudit

	/**
	 * This resolver only answers keys ending in INDICATOR_ENCODE_BASE_64 and returns null for
	 * every other key. It reads the audit's data map at resolve time, so it sees the parameters
	 * added later by populateAudit.
	 */
	protected static class AuditBase64KeyValuesResolver implements KeyValuesResolver {
		
		protected Audit audit;
		
		public AuditBase64KeyValuesResolver(Audit audit) {
			this.audit = audit;
		}

		@Override
		public String resolveKey(String key) throws Exception {
			
			String value = null;
			
			// get audit data map of audit
			Map<String, Object> auditDataMap = audit.dataMap();
			
			// if all available
			if (auditDataMap != null && !auditDataMap.isEmpty() && key != null && !key.trim().isEmpty()) {
				
				if (key.endsWith(INDICATOR_ENCODE_BASE_64)) {
					
					// replace removes every occurrence of the suffix, not only the trailing one.
					String keyToGetValue = key.replace(INDICATOR_ENCODE_BASE_64, "");
					// Data map values are cast to String, so a non-String value under this key
					// throws ClassCastException. A blank or missing value resolves to null.
					String foundValue = (String)auditDataMap.get(keyToGetValue);
					if (foundValue != null && !foundValue.trim().isEmpty()) {
						// getBytes() uses the platform default charset.
						value = Base64.getEncoder().encodeToString(foundValue.getBytes());
					} // if
					
					
				} else { // if 
					
					value = null;
					
				} // else
				
			} // if
			
			return value;
		}
		
	} // class AuditBase64KeyValuesResolver
	
	/**
	 * The method print the AuditParameters into the StL.
	 * 
	 * @param audit
	 * @param log
	 */
	public static void logAuditParameters(Audit audit, STLSoap log) {
		
		if (log.shouldLogTrace()) log.trace("logAuditParameters");
		
		// Data map values are cast to String, so a non-String value throws ClassCastException.
		// sendAudit catches that.
		if (log.shouldLogDebug() && audit != null) {

			Map<String, Object> auditDataMap = audit.dataMap();
			if (auditDataMap != null && !auditDataMap.isEmpty()) {
			
				StringBuilder sb = new StringBuilder();
				
				for (Map.Entry<String, Object> currentEntry : auditDataMap.entrySet()) {
					
					String key = currentEntry.getKey();
					String value = (String)currentEntry.getValue();
					sb.append(key + " || " + value);
					sb.append("\n");
					
				} // for
				
				if (log.shouldLogDebug()) log.addContent(STLLevel.DEBUG, new STLContentString(sb.toString(), "AuditParameters"));
			} // if
			
		} // if
		
	}

	/**
	 * The method create an Audit with the given parameters.
	 * If there is no Audit defined in the Code-System, null will return.
	 * 
	 * If there is already an AuditParameter Map in the Connection-Context available, this will be used.
	 * Otherwise a new AuditParameter Map will be created and stored in the Connection-Context.
	 * 
	 * If the SendAudit-Indicator is <strong>true</strong>, 
	 * general Audit-Parameters for a EHR-Base-Plugin call will added to the AuditParameter Map.
	 * 
	 * @param connectionContext
	 * @param handlerName
	 * @param methodName
	 * @param request
	 * @param log
	 * @return the created Audit or NULL
	 * @throws Exception
	 */
	public static Audit createAudit(EhrBasePluginConnectionContext connectionContext, String handlerName, String methodName, Object request, STLSoap log) throws Exception {
		
		if (log.shouldLogTrace()) log.trace("createAudit");
		
		log.startPart(EhrBaseAuditSender.class, "createAudit");
		
		Audit audit = null;
		// The default is false, so a missing config or a CodeSystemException means no audit is
		// created.
		boolean sendAudits = false;
		
		try {

			// Try to get Audit-Config
			try {
				EhrBaseAuditCfg ehrBaseAuditCfg = EhrApplication.getInstance().getEhrApplicationCfg().getEhrBaseAuditCfg();
				if (ehrBaseAuditCfg != null) {
					sendAudits = ehrBaseAuditCfg.isSendAudits();
				} // if
			} catch (CodeSystemException e1) {
				e1.printStackTrace();
				log.error("Audit-Config could not be read -> no Audit will be created", e1);
			}
			
			// With a connection context, the map is created and stored even when audits are
			// disabled.
			Map<String, String> auditParameters = null;
			
			// If Connection Context
			if (connectionContext != null) {
				
				if (log.shouldLogDebug()) log.debug("ConnectionContext available -> ensure exsting AuditParametersMap");
				
				// Try to get existing Audit Parameters
				auditParameters = connectionContext.getAuditParameters();
				
				// If there is no existing Audit Parameter
				if (auditParameters == null) {
					
					if (log.shouldLogDebug()) log.debug("AuditParametersMap of ConnectionContext is NULL -> create empty Map now");
					
					// Create new Audit Parameters Map
					auditParameters = new HashMap<String, String>(0);
					
					// store to ConnectionContext
					connectionContext.setAuditParameters(auditParameters);			
					
				} else { // if 
					
					if (log.shouldLogDebug()) log.debug("AuditParametersMap of ConnectionContext not NULL -> nothing to do");
					
				} // else
				
			} // if
			
			if (log.shouldLogInfo()) log.info("SendAudits: '" + sendAudits + "'");
			
			// if Audits should be sent
			if (sendAudits) {
				
				if (log.shouldLogInfo()) log.info("Do create Audit");
				
				// if there is a EHR-Base-Plugin Connection Context
				if (connectionContext != null) {
					
					if (log.shouldLogDebug()) log.debug("ConnectionContext available to create Audit");
					
					if (log.shouldLogDebug()) log.debug("Check if there is already a foreign AuditParameters available");

					// If there are no Audit Parameters available yet
					if (auditParameters.isEmpty()) {
					
						// Begin to create an audit
						if (log.shouldLogDebug()) log.debug("No AuditParameters already available -> create Audit");
						
						if (log.shouldLogInfo()) log.info("Create Audit for handler='" + handlerName + "' and method='" + methodName + "'");
						
						// Build Audit Key
						String auditKey = handlerName + "-" + methodName;
						if (log.shouldLogInfo()) log.info("Looking for Audit-Cfg with key '" + auditKey + "'");
						audit = createAndInitAudit(auditKey, log);
						
						// If we had an Audit
						if (audit != null) {
							
							// init Audit
							audit.addValuesResolver(new AuditBase64KeyValuesResolver(audit));
				
							if (log.shouldLogDebug()) log.debug("Add EBP-Base AuditParameters");
							
							// These entries make the map non-empty, which makes nested calls on
							// the same context skip audit creation. If no audit was found for the
							// key, the map stays empty, and a later call may still create one.
							auditParameters.put("ADM_EBP_HANDLER_NAME", handlerName);
							auditParameters.put("ADM_EBP_METHOD_NAME", methodName);
							
							// This may throw. The exception propagates to the caller after
							// stopActPart runs.
							populateAuditParametersRequest(auditParameters, request, log);			
							
						} else { // if 
							
							if (log.shouldLogWarn()) log.warn("No Audit-Cfg found for key '" + auditKey + "'");
							
						} // else
						
					} else { // if
						
						if (log.shouldLogInfo()) log.info("AuditParameters from another EBP-Call available -> do nothing to not override them");
						
					} // else
					
				} else { // if 
					
					if (log.shouldLogWarn()) log.warn("No ConnectionContext available to create Audit");
					
				} // else
				
			} else { // if
				
				if (log.shouldLogInfo()) log.info("Do not create Audit");
				
			} // else
			
		} finally { 
			
			// Stop Act-part
			log.stopActPart();
			
		} // finally
		
		// Return the created or NULL - audit
		return audit;
		
	} // createAudit
	
	/**
	 * The method sendAudit the given Audit.
	 * To fill the AuditParameters there are the given infos available - ...
	 * @param audit
	 * @param connectionContext
	 * @param session
	 * @param exception
	 * @param log
	 */
	public static void sendAudit(Audit audit, EhrBasePluginConnectionContext connectionContext, EhrSessionBase session, Exception exception, STLSoap log) {
	
		// With a null log nothing happens, not even sending.
		if (log != null) {
			if (log.shouldLogTrace()) log.trace("sendAudit");
			
			log.startPart(EhrBaseAuditSender.class, "sendAudit");
			
			try {

				if (audit != null) {
					
					if (log.shouldLogInfo()) log.info("Audit available to send");
					
					if (connectionContext != null) {
						
						if (log.shouldLogDebug()) log.debug("ConnectionContext available to send Audit");
						
						// This is null if the context never went through createAudit. In that case
						// nothing is populated, populateAudit adds nothing, and the audit is still
						// sent.
						Map<String, String> auditParameters = connectionContext.getAuditParameters();
						// Parameters are filled at send time, so the outcome, exception and
						// session reflect the end of the call. They are added to the map created
						// in createAudit, which already holds the handler, method and request
						// entries.
						populateAuditParameters(auditParameters, connectionContext, session, exception, log);
						
						// Populate audit with audit parameters from Connection context
						populateAudit(audit, auditParameters, log);
						
						// log Audit Parameters in case of logging level IS debug
						logAuditParameters(audit, log);
						
						if (log.shouldLogInfo()) log.info("Sending Audit now");
						audit.send(log);
									
					} else { // if 
						
						if (log.shouldLogWarn()) log.warn("No ConnectionContext available to send Audit");
						
					} // else
					
				} else { // if 
					
					if (log.shouldLogInfo()) log.info("No Audit available to send");
					
				} // else
				
			} catch (Exception e) {
				e.printStackTrace();
	
				// do not throw an exception
				log.error("There was a problem sending the Audit", e);
				
			} finally {
				
				// Stop Act-part
				log.stopActPart();
				
			} // finally
		} // if
		
	} // sendAudit

} // class EhrBaseAuditSender
