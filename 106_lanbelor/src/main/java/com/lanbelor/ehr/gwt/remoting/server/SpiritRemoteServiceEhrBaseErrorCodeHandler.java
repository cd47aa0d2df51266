/*
 * Wraps a request handler so that a failure reporting a missing session produces an error response
 * instead of an exception. Subclasses implement _onAction, and callers go through onAction, which
 * delegates to it and checks the message of anything thrown. The response class passed to the
 * constructor is used to build that error response reflectively.
 */
package com.lanbelor.ehr.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.ehr.shared.util.UtilEhrResponseDetail;
import com.lanbelor.translog.soap.STLSoap;

import org.apache.log4j.Logger;

public abstract class SpiritRemoteServiceEhrBaseErrorCodeHandler <A extends EhrResponseBase, B extends EhrRequestBase > {


	private static final Logger logger = Logger.getLogger(SpiritRemoteServiceEhrBaseErrorCodeHandler.class.getName());


	/**
	 * Kept so a response of the subclass's type can be built when _onAction throws; if it is null,
	 * the no-session path logs an error and returns null.
	 */
	protected Class<A> responseClass = null;



	public SpiritRemoteServiceEhrBaseErrorCodeHandler(Class<A> responseClass) {
		this.responseClass = responseClass;
	}
	
	
	/**
	 * The response class needs a public no-argument constructor. On any failure the exception is
	 * logged and the response as built so far is returned, which is null if construction itself
	 * failed.
	 */
	protected static <A extends EhrResponseBase>A createEhrResponseBaseNoSession(Class<A>responseClass) {


		A createdResponse = null;

		try {
	
			
			
			createdResponse =  responseClass.getConstructor().newInstance();
			
	
			UtilEhrResponseDetail.addError(createdResponse , "0001.004");  

			
	
		} catch (Exception e) {
			logger.error("There was a problem creating the response", e);
		}
		
		return createdResponse;

		
	}


	public A onAction(final B rq, final EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {

		try  {
			return _onAction(rq, connectionContext, t);	

		} catch (Exception e) { 
			// a missing session is answered with an error response instead of an exception
			if (e.getMessage() != null && e.getMessage().startsWith("Session for id '") && e.getMessage().endsWith("' does not exist")) {
				return createEhrResponseBaseNoSession(responseClass);
			} else {
				throw e;
			}
		}


	}


	protected abstract A _onAction(final B rq, final EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;


}
