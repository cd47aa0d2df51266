/*
 * Adds configured parameters to the incoming HTTP request so that later handlers read them as if
 * they had come from the URL. execute wraps the request in AddableParameterHttpServletRequest and
 * puts the wrapper back into the transaction data. It then copies each usable attribute of the
 * appendParameters code item onto the wrapper, honouring overwriteParameters for names that
 * already exist. Afterwards every parameter of the current request is logged.
 */
package com.lanbelor.healthportal.remoteaccess.handler;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoEHB;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpUrlParameterAppendHandler extends HttpUrlParameterHandlerBase<SusiHttpTransactionInstance> {
	
	@Override
	public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {
		
		trans.stl().debug("Start to append URL parameters");
		
		// Only CodeSystemException from the configuration lookups is caught here, and it is
		// rethrown as an unexpected error with the cause kept.
		try {
			// the parameters to append
			CodeItem appendParameters = handler().getCI("appendParameters");
			
			// should the parameters be overwritten if already exist
			boolean overwriteParameters = handler().getAttrValBool("overwriteParameters", false);
			
			if(appendParameters != null) {
				trans.stl().info("There are parameters configured to append");
				
				// create and store the request wrapper that can add parameters
				AddableParameterHttpServletRequest request = new AddableParameterHttpServletRequest(trans.data().httpRq());			
				// The transaction's request is replaced before any parameter is set, so additions
				// are visible to every later httpRq() call; with no appendParameters item the
				// original request stays in place.
				trans.data().httpRq(request);
				
				// we have parameters to append - get them as attributes of the cob
				HashMap<String, String> parametersToAppend = appendParameters.getAttributes();
				if((parametersToAppend != null) && !(parametersToAppend.isEmpty())) {
					
					// now loop through the attributes
					Iterator<Map.Entry<String, String>> parametersToAppendIterator = parametersToAppend.entrySet().iterator();
					while(parametersToAppendIterator.hasNext()) {
						Map.Entry<String, String> currentParameterToAppend = parametersToAppendIterator.next();
						
						String parameterNameToAppend = currentParameterToAppend.getKey();
						// Names of the code item's own COBAttribute attributes are skipped, so
						// only the remaining attributes count as parameters.
						if(this.ignoreCodeItemAttribute(parameterNameToAppend)) {
							trans.stl().info("Ignore");
							continue;
						} else {
							trans.stl().info("Configured parameter to append name '" + parameterNameToAppend + "'");
						}
						
												
						String parameterValueToAppend = currentParameterToAppend.getValue();
						trans.stl().info("Configured parameter to append value '" + parameterValueToAppend + "'");
						// An empty configured value never blanks or removes a parameter; the entry
						// is simply skipped.
						if((parameterValueToAppend == null) || parameterValueToAppend.isEmpty()) {
							//no value configured to append -> continue with next parameter
							trans.stl().info("Append value is invalid -> ignoring it");
							continue;
						}													
						
						
						// check if already exist -> then we need to consider the overwriteParameters-flag
						String urlParameterValue = request.getParameter(parameterNameToAppend);																		
						// Example: the request has lang=de and the config has lang=en; with
						// overwriteParameters false lang stays de, and with true it becomes en. A
						// name absent from the request is always added.
						if(urlParameterValue != null) {
							trans.stl().info("URL parameter to append already exists in request '" + urlParameterValue + "'");
							trans.stl().info("Should overwrite: " + overwriteParameters);
							
							if(overwriteParameters) {
								// overwrite the parameter value
								trans.stl().info("Overwrite it");
								request.setParameter(parameterNameToAppend,parameterValueToAppend);								
							} else {								
								// do not overwrite the value and continue with the next parameter
								trans.stl().info("Do not overwrite it");
								continue;
							}							
						} else {
							trans.stl().info("Appending the URL parameter to the request");							
							request.setParameter(parameterNameToAppend,parameterValueToAppend);
						}						
						
					}
				}							
			} else {
				trans.stl().info("There are no parameters configured to append");
			}	
			
		} catch (CodeSystemException cse) {
			throw new SException(SExceptionInfoEHB.UnexpectedError, cse.getMessage(), handler().buildCfgHierarchyInfo(), cse);
		}
		
		// This runs after the try on every call and logs whatever request is now stored, wrapper
		// or original; getParameter logs only the first value of a repeated parameter.
		trans.stl().info("getParameterNames");
		Enumeration<String> e = trans.data().httpRq().getParameterNames();
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			String value = trans.data().httpRq().getParameter(key);
			trans.stl().info("parameterName: " + key);
			trans.stl().info("parameterValue: " + value);
		}
				

		return HandlerTerminationCondition.CONTINUE;
	}	
}
