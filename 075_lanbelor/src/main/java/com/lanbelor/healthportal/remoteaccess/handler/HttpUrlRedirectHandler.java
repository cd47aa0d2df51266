package com.lanbelor.healthportal.remoteaccess.handler;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.model.COBAttribute;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoEHB;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Sends a redirect to the configured "redirectTarget". It forwards only request parameters listed
 * in "allowedParameters" whose value matches that entry's regex, plus the parameters from
 * "appendParameters". The chain continues after the redirect.
 */
public class HttpUrlRedirectHandler extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {

	/**
	 * Same list as in HttpUrlParameterHandlerBase. This class does not extend that base, so it
	 * builds its own copy.
	 */
	protected static final List<String> ATTRIBUTES_TO_IGNORE = new ArrayList<String>(0);
	
	static {
		for(COBAttribute currentCobAttribute:COBAttribute.values()) {
			ATTRIBUTES_TO_IGNORE.add(currentCobAttribute.name());
		}
	}

	@Override
	public HandlerTerminationCondition execute(
			SusiHttpTransactionInstance trans) throws SException {
		
		trans.stl().debug("Start to create the redirect response");

		try {
			// get the URL
			String redirectTarget = this.getRedirectURL(trans);			
		
			// redirect to the destination
			HttpServletResponse response = trans.data().httpRsp();
			response.sendRedirect(redirectTarget);

		} catch (Exception e) {
			throw new SException(SExceptionInfoEHB.UnexpectedError, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}

		return HandlerTerminationCondition.CONTINUE;
	}

	private String getRedirectURL(SusiHttpTransactionInstance trans) throws Exception {

		
    	String redirectTarget = handler().getAttrVal("redirectTarget", null);
    	trans.stl().trace("redirectTarget from config is :" + redirectTarget);
    	
    	// A blank or whitespace-only target fails the redirect.
    	if ((redirectTarget == null) || (redirectTarget.trim().length() == 0)) {
			throw new Exception("No redirect target configured!");
   	    }

		HttpServletRequest request = trans.data().httpRq();

		//redirectTarget can be either the Fullpath or only App
		// if we have Fullpath we use it, else we prepend the base URL of the request
		if(!redirectTarget.startsWith("http")){
			String baseURL = request.getRequestURL().substring(0, request.getRequestURL().indexOf(request.getContextPath()));
			
			if (redirectTarget.startsWith("/")) {
				redirectTarget = baseURL+redirectTarget;
			}else{
				redirectTarget = baseURL+"/"+redirectTarget;
			}
    	}
		
		
		// the parameters that will be appended to the redirect target
		HashMap<String, String> finalParametersToAppend = new HashMap<>( 0 );
		
		// the allowedParameters CI holds the parameters allowed to forward, each with a regex its value has to match
		CodeItem allowedHeaders = handler().getCI("allowedParameters");
		
		
		if(allowedHeaders != null) {
			// getParameter returns only the first value of a multi-valued parameter, so only that
			// value is checked and forwarded.
			Enumeration<String> e = request.getParameterNames();
			while (e.hasMoreElements()) {
				String key = e.nextElement();
				String value = request.getParameter(key);

				trans.stl().info("parameterName: " + key);
				trans.stl().info("parameterValue: " + value);

					/* line breaks are not allowed in URL parameters */
		            if (value.indexOf("\n") != -1){
						throw new Exception("\\n is not allowed in parameter value");
					}
					if (value.indexOf("\r") != -1){
						throw new Exception("\\r is not allowed in parameter value");
					}
				
				
					String valueAttr = allowedHeaders.getAttrVal(key);		// regex configured for this parameter name, null if not allowed
					if(valueAttr!= null /*whitelisted?*/ ){
						// The regex must match the whole value. A value that does not match is
						// dropped and does not cause a failure.
						if (value.matches(valueAttr) /*regex matches*/ ){
							finalParametersToAppend.put(key, value);
						}else{
							trans.stl().notice("allowedHeader '"+key+"' - value :"+value+", does not match configured :"+valueAttr+", do not redirect :"+key);
						}
					} else {
						// not configured as allowed parameter
							trans.stl().notice(key+" is no allowedHeader attribute - do not redirect :"+key);
					}
			}
		}else{
			trans.stl().debug("allowedHeaders CI is null - do not forward parameters to redirect destination");
		}		
		
		
		
		
		
		
	// merge the configured append parameters into the parameters that will be forwarded
			
					// the parameters to append
					CodeItem appendParameters = handler().getCI("appendParameters");
					
					// should the parameters be overwritten if already exist
					boolean overwriteParameters = handler().getAttrValBool("overwriteParameters", false);
					
					if(appendParameters != null) {
						trans.stl().info("There are parameters configured to append");
						
						
						// we have parameters to append - get them as attributes of the cob
						HashMap<String, String> parametersToAppend = appendParameters.getAttributes();
						if((parametersToAppend != null) && !(parametersToAppend.isEmpty())) {
							
							// now loop through the attributes
							Iterator<Map.Entry<String, String>> parametersToAppendIterator = parametersToAppend.entrySet().iterator();
							while(parametersToAppendIterator.hasNext()) {
								Map.Entry<String, String> currentParameterToAppend = parametersToAppendIterator.next();
								
								String parameterNameToAppend = currentParameterToAppend.getKey();
								if(this.ignoreCodeItemAttribute(parameterNameToAppend)) {
									continue;
								} else {
									trans.stl().info("Configured parameter to append name '" + parameterNameToAppend + "'");
								}
								
														
								String parameterValueToAppend = currentParameterToAppend.getValue();
								trans.stl().info("Configured parameter to append value '" + parameterValueToAppend + "'");
								if((parameterValueToAppend == null) || parameterValueToAppend.isEmpty()) {
									//no value configured to append -> continue with next parameter
									trans.stl().info("Append value is invalid -> ignoring it");
									continue;
								}													
								
								
								// check if already exist -> then we need to consider the overwriteParameters-flag
								String existingUrlParameterValue = finalParametersToAppend.get( parameterNameToAppend );	
								if(existingUrlParameterValue != null) {
									
									trans.stl().info("URL parameter to append already exists in request '" + existingUrlParameterValue + "'");
									trans.stl().info("Should overwrite: " + overwriteParameters);
									
									if(overwriteParameters) {
										// overwrite the parameter value
										trans.stl().info("Overwrite it");
										finalParametersToAppend.put(parameterNameToAppend,parameterValueToAppend);								
									} else {								
										// do not overwrite the value and continue with the next parameter
										trans.stl().info("Do not overwrite it");
										continue;
									}							
								} else {
									trans.stl().info("Appending the URL parameter to the request");
									finalParametersToAppend.put(parameterNameToAppend,parameterValueToAppend);
								}						
								
							}
						}							
					} else {
						trans.stl().info("There are no parameters configured to append");
					}	
					
				
				// after we processed our parameters we can finally append them to our base URL
				if ((null != finalParametersToAppend) && !(finalParametersToAppend.isEmpty())) {
					boolean isFirstParameter = true;

					// now loop through the attributes
					Iterator<Map.Entry<String, String>> finalParametersToAppendIterator = finalParametersToAppend.entrySet().iterator();
					while(finalParametersToAppendIterator.hasNext()) {
						Map.Entry<String, String> currentFinalParameterToAppend = finalParametersToAppendIterator.next();
						
						String parameterNameToAppend = currentFinalParameterToAppend.getKey();
						trans.stl().info("Final parameter to append name '" + parameterNameToAppend + "'");					
						
						String parameterValueToAppend = currentFinalParameterToAppend.getValue();
						trans.stl().info("Final parameter to append value '" + parameterValueToAppend + "'");
												
						// The first parameter gets "?" and every later one gets "&".
						redirectTarget = this.appendParameter(redirectTarget,isFirstParameter,parameterNameToAppend,parameterValueToAppend);
						isFirstParameter = false;
					}					
				}	
		
		
		trans.stl().info("redirectTarget used is :"+ redirectTarget);
				
		return redirectTarget;
	}	
	
	
    /**
     * Returns true for a null or empty name or an exact COBAttribute name.
     */
    protected boolean ignoreCodeItemAttribute(String attributeName) {
        boolean ignore = false;

        if ((null == attributeName) || attributeName.isEmpty()) {
            ignore = true;
        } else {
            if (ATTRIBUTES_TO_IGNORE.contains(attributeName)) {
                ignore = true;
            }
        }

        return ignore;
    } // ignoreCodeItemAttribute
    
    
    
    // appends one parameter; the first one is separated by '?', all others by '&'
    protected String appendParameter(String url, boolean isFirstParameter, String parameterName, String parameterValue) {
    	String urlWithAppendedParameter = url;
  
    	String encodedName = URLEncoder.encode(parameterName, StandardCharsets.UTF_8);
    	String encodedValue = URLEncoder.encode(parameterValue, StandardCharsets.UTF_8);
    	if(isFirstParameter && url.indexOf('?') == -1) {
    		urlWithAppendedParameter = urlWithAppendedParameter + "?" + encodedName + "=" + encodedValue;
    	} else {
    		urlWithAppendedParameter = urlWithAppendedParameter + "&" + encodedName + "=" + encodedValue;
    	}
    	
    	
    	return urlWithAppendedParameter;    
    }
    
    
            
}
