package com.lanbelor.ehr.ws.util;

import com.lanbelor.ehr.base.session.EhrActInst;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrAsyncSession;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.lanbelor.generalpurpose.utils.id.IDGenerator;
import com.lanbelor.translog.soap.STLSoap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EhrWsUtil {
	private static final Logger logger = LogManager.getLogger(EhrWsUtil.class.getName());

	public static EhrSessionBase getSessionForStateID(EhrRequestBase rq) throws EhrException {
		return getSessionForStateID(rq, false);
	}
	
	/** returns the session for a StateID in the EhrRequest. Also capable of generating/adding a new one when isLogin == true!
	 * 
	 * @param rq the request carrying the StateID
	 * @param isLogin whether a new session is to be created and registered
	 * @return the session registered for the StateID
	 * @throws EhrException if the request or StateID is missing, the session does not exist or is an EhrAsyncSession
	 */
	public static EhrSessionBase getSessionForStateID(EhrRequestBase rq, boolean isLogin) throws EhrException {
		if (rq != null) {
			logger.trace("getSessionForStateID: request= \n" + rq.toString());
		} else {
			logger.trace("getSessionForStateID: request= null");
			throw new EhrException(EhrExceptionCode.WS_REMOTING, "Request is null! Check arg0 should have no namespace!");
		}

		String sessUID = rq.getStateID();
		logger.trace("getSessionForStateID: stateId= " + sessUID);
		logger.trace("getSessionForStateID: isLogin= " + isLogin);
		
		if (isLogin) {
			//we have to create a new session
			STLSoap t = EhrApplication.newSTL(EhrActInst.EhrWsRemoting, "WS_usrLogin");
			try {
				if (rq.getStateID() == null) {
					sessUID = IDGenerator.generateGUID(rq); //if the rq passed has no StateId we generate one
					t.trace("Generated a StateId/SessionId: " + sessUID);
					logger.trace("getSessionForStateID: generated a stateId/sessionId: " + sessUID);
				}
				
				//we add the session so that we can retrieve it later
				EhrApplication.getInstance().addEhrSession(new EhrPlainSession(sessUID));
			} catch (Exception e) {
				throw new EhrException(EhrExceptionCode.WS_REMOTING, e);
			} finally {
				t.commitCatched();
			}
		} else {			
			//just retrieve it!
			sessUID=rq.getStateID(); 
			if (sessUID == null) {
				logger.trace("getSessionForStateID: no login and no stateId in request -> this may not be !!!!!!!!!!!!!");
				throw new EhrException(EhrExceptionCode.WS_REMOTING, "MISSING_STATEID_IN_REQUEST");
			}
		}
		
		//look up the session, whether its id came with the request or was generated above
		EhrSessionBase session = EhrApplication.getInstance().getEhrSession(sessUID);

		if (session == null) {
			throw new EhrException(EhrExceptionCode.WS_REMOTING, "Session for id '" + sessUID + "' does not exist");
		}
		if (session instanceof EhrAsyncSession) {
			throw new EhrException(EhrExceptionCode.SECURITY, "EhrAsyncSession may not be used during usr-calls");		
		}
		return session;
	}
}
