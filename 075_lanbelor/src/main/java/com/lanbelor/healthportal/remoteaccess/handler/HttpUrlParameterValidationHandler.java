/*
 * Checks URL parameters of the incoming request against regular expressions configured as
 * attributes of the validateParameters code item, and fails the transaction as a malformed URL on
 * a mismatch. Each attribute name is a parameter name, and its value is the pattern that the whole
 * parameter value must match. Values containing a line feed or carriage return are rejected before
 * matching. allParametersRequired decides whether an absent parameter is an error or is skipped.
 * The request is only read, and the chain continues when all checks pass.
 */
package com.lanbelor.healthportal.remoteaccess.handler;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoEHB;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;

public class HttpUrlParameterValidationHandler extends HttpUrlParameterHandlerBase<SusiHttpTransactionInstance> {
	
	@Override
	public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {
		
		trans.stl().debug("Start to validate URL parameters");

		// The request is fetched once, so whatever request object the transaction holds at this
		// point is validated, including one replaced by an earlier handler.
		HttpServletRequest request = trans.data().httpRq();
		
		try {
			// the parameters to validate
			CodeItem validateParameters = handler().getCI("validateParameters");
			
			
			// This is read before the null check and defaults to false, so absent parameters are
			// tolerated unless the flag is set.
			boolean allParametersRequired = handler().getAttrValBool("allParametersRequired", false);
			
			
			if(validateParameters != null) {
				trans.stl().info("There are parameters configured to validate");
				
				
				// we have parameters to validate - get them as attributes of the cob
				HashMap<String, String> parametersToValidate = validateParameters.getAttributes();
				if((parametersToValidate != null) && !(parametersToValidate.isEmpty())) {
					
					// now loop through the attributes
					Iterator<Map.Entry<String, String>> parametersToValidateIterator = parametersToValidate.entrySet().iterator();
					// Entries are checked in HashMap order, which is unspecified, so when several
					// values mismatch, the one reported first can vary.
					while(parametersToValidateIterator.hasNext()) {
						Map.Entry<String, String> currentParameterToValidate = parametersToValidateIterator.next();
						
						String parameterNameToValidate = currentParameterToValidate.getKey();
						// The code item's own COBAttribute names are skipped and never treated as
						// patterns.
						if(this.ignoreCodeItemAttribute(parameterNameToValidate)) {
							trans.stl().info("Ignore");
							continue;
						} else {
							trans.stl().info("Configured parameter to validate name '" + parameterNameToValidate + "'");
						}
						
												
						String parameterValueToValidate = currentParameterToValidate.getValue();
						trans.stl().info("Configured parameter to validate value '" + parameterValueToValidate + "'");
						// An entry with an empty pattern is skipped entirely, so it neither checks
						// the value nor requires the parameter.
						if((parameterValueToValidate == null) || parameterValueToValidate.isEmpty()) {
							//no value configured to validate -> continue with next parameter
							trans.stl().info("Validation value is invalid -> ignoring it");
							continue;
						}													
						
						
						// check if it exists
						String urlParameterValue = request.getParameter(parameterNameToValidate);
						// getParameter returns only the first value, so further values of a
						// repeated parameter are not validated.
						trans.stl().info("Found URL parameter value from request '" + urlParameterValue + "'");
						// Line breaks are rejected before the pattern test, whatever the pattern
						// would allow.
						if(urlParameterValue != null) {
							/* line breaks are not allowed in URL parameters */
							if (urlParameterValue.indexOf("\n") != -1){
								trans.stl().error("\\n is not allowed in parameter value");
								throw new SException(SExceptionInfo.MalformatedURLFormat, trans.actHandlerExecuted().buildCfgHierarchyInfo());
							}
							if (urlParameterValue.indexOf("\r") != -1){
								trans.stl().error("\\r is not allowed in parameter value");
								throw new SException(SExceptionInfo.MalformatedURLFormat, trans.actHandlerExecuted().buildCfgHierarchyInfo());
							}
							
							// we have found an URL parameter to validate
							trans.stl().info("Configured validation value to match '" + parameterValueToValidate + "'");
							// matches tests the whole value: with the pattern [0-9]{10},
							// 1234567890 passes but 12345678901 and A1234567890 fail; an invalid
							// pattern throws PatternSyntaxException, which the catch below does
							// not wrap.
							if(urlParameterValue.matches(parameterValueToValidate)) {
								// the parameter does match the given value
								trans.stl().info("URL parameter does match");
								continue;
							} else {
								// the parameter value does not match - stop processing
								trans.stl().error("URL parameter does not match");
								throw new SException(SExceptionInfo.MalformatedURLFormat, trans.actHandlerExecuted().buildCfgHierarchyInfo());
							}
						} else {
							// the parameter to validate was not found in the request
							if(allParametersRequired) {
								// A missing parameter fails only when allParametersRequired is
								// set; otherwise the loop moves on to the next entry.
								throw new SException(SExceptionInfo.MalformatedURLFormat, trans.actHandlerExecuted().buildCfgHierarchyInfo());
							}
						}						
					}
				}							
			} else {
				trans.stl().info("There are no parameters configured to validate");
			}	
			
		} catch (CodeSystemException cse) {
			// Failures while reading the configuration become an unexpected error, with the
			// original exception kept as the cause.
			throw new SException(SExceptionInfoEHB.UnexpectedError, cse.getMessage(), handler().buildCfgHierarchyInfo(), cse);
		}

		return HandlerTerminationCondition.CONTINUE;
	}	
}
