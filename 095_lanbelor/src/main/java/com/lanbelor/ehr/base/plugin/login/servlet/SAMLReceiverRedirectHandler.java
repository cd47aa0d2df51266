package com.lanbelor.ehr.base.plugin.login.servlet;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBAttribute;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoEHB;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.soap.STLSoap;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This Handler redirects the user to the given redirectTarget Url with the
 * same parameters the request came in with (except 'SAMLResponse' and 'theme').
 *
 * Config: redirectTarget: An optional parameter the redirection target (e.g. <a href="http://www.google.com">http://www.google.com</a>
 *                                                                             OR the context root of the URL on the same host e.g. /frontend).
 *                         If not configured, the default SAML redirect URL of the application is used.
 * Config: encodeUrlParameter: A boolean specifying if the URL parameter should be encoded
 * Config: urlParameterEncoding: The encoding which should be used to encode the URL parameter
 * Config: forceHttps: A boolean specifying if https should be forced
 * Config: appendParameters: An optional CodeItem whose attributes are appended as parameters to the redirect URL.
 * Config: overwriteParameters: An optional boolean parameter specifying if the parameters defined in appendParameters
 * should overwrite the ones which are already added from other sources (e.g. URL parameter).
 * Config: allowedParameters: An optional CodeItem specifying which parameters are allow to be added or not
 * Config: sessionCookie:
 *              - An optional CodeItem specifying if and how the redirect response should set a session cookie.<br>
 *                If this child CodeItem is not configured, the original EHR-behaviour of setting the default name and value
 *                of the session cookie is performed.
 *              - The following Attributes can be configured: name (if not configured the default name is used, "DoNotSet" sets no cookie),
 *                attributes (if not configured nothing is appended)
 */
public class SAMLReceiverRedirectHandler extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {
    
    /**
     * Name of the cookie written when no sessionCookie CodeItem is configured, and the default
     * name when that CodeItem sets none.
     */
    protected static final String SESSION_COOKIE_NAME = "JSESSIONID";
    /**
     * Names of all COBAttribute constants. Attributes of appendParameters with these names are
     * never sent as URL parameters.
     */
    protected static final List<String> ATTRIBUTES_TO_IGNORE;
    
    
    static {
        ATTRIBUTES_TO_IGNORE = new ArrayList<String>( 0 );
        for ( COBAttribute currentCobAttribute : COBAttribute.values() ) {
            ATTRIBUTES_TO_IGNORE.add( currentCobAttribute.name() );
        }
    }
    
    
    @Override
    public HandlerTerminationCondition execute( SusiHttpTransactionInstance trans ) throws SException {
        // getSession() creates a session if none exists, so an id is always available for the log
        // and the cookie.
        String sessionId = trans.data().httpRq().getSession().getId();
        trans.stl().debug("Start to create the redirect response for the SAML receiver with JSESSIONID '" + sessionId + "'");
        try {
            // get redirectTarget Url from configuration and we need the jsessionid from session attribute.
            String redirectTarget = getRedirectURL(trans);
            HttpServletResponse response = trans.data().httpRsp();
            // The cookie must be set before sendRedirect. Once the redirect commits the response,
            // headers added afterwards are lost.
            setSessionCookie(trans);

            response.sendRedirect(redirectTarget);
        } catch ( Exception e ) {
            // Any failure is wrapped as UnexpectedError. This includes a rejected CR/LF value and
            // an unknown urlParameterEncoding.
            throw new SException(SExceptionInfoEHB.UnexpectedError, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
        }
        return HandlerTerminationCondition.CONTINUE;
    }
    
    /**
     * This method builds the URL from all the parameters (appends the URL or does a new construct it).
     * @param trans needed for the STL logging and HttpRequest.
     * @return The created and transformed redirectURL Url.
     * @throws Exception If something goes wrong.
     */
    private String getRedirectURL( SusiHttpTransactionInstance trans ) throws Exception {
        String redirectTarget = handler().getAttrVal("redirectTarget", null);
        // A blank value counts as unset and falls back to the application default.
        if ( redirectTarget == null || redirectTarget.trim().length() == 0 ) {
            // if we have a standard configuration in the system, always like to use it if nothing is set here.
            redirectTarget = EhrApplication.getDefaultSAMLRedirectUrl();
        }

        if(trans.stl().shouldLogDebug()){
            trans.stl().debug("redirectTarget from config is :" + redirectTarget);
        }

        boolean encodeUrlParameter = handler().getAttrValBool("encodeUrlParameter", false);
        if(trans.stl().shouldLogDebug()){
            trans.stl().debug("Configured encodeUrlParameter: " + encodeUrlParameter);
        }

        // Defaults to "UTF-8" when not configured.
        String urlParameterEncoding = handler().getAttrVal("urlParameterEncoding", StandardCharsets.UTF_8.displayName());
        if(trans.stl().shouldLogDebug()){
            trans.stl().debug("Configured urlParameterEncoding: " + urlParameterEncoding);
        }

        boolean forceHttps = handler().getAttrValBool("forceHttps", false);
        if(trans.stl().shouldLogDebug()){
            trans.stl().debug("Configured forceHttps: " + forceHttps);
        }
        
        HttpServletRequest request = trans.data().httpRq();
        if(trans.stl().shouldLogDebug()){
            trans.stl().debug("ContextPath: " + request.getContextPath());
        }
        if(trans.stl().shouldLogDebug()){
            trans.stl().debug("RequestURL: " + request.getRequestURL());
        }
        // if it do not starts with http we assume that it is only a path
        if (!redirectTarget.startsWith("http")) {

            String baseURL = request.getRequestURL().substring(0, request.getRequestURL().indexOf(request.getContextPath()));
            if (redirectTarget.startsWith("/")) {
                redirectTarget = baseURL + redirectTarget;
            } else {
                redirectTarget = baseURL + "/" +  redirectTarget;
            }
        }

        if(trans.stl().shouldLogDebug()){
            trans.stl().debug("Created baseUrl: "+ redirectTarget);
        }

        CodeItem appendParameters = handler().getCI("appendParameters");
        boolean overwriteParameters = handler().getAttrValBool("overwriteParameters", false);

        // The target is assumed to carry no query of its own. The first appended parameter always
        // starts with "?", every later one with "&".
        boolean firstParameter = true;
        CodeItem allowedParameters = handler().getCI("allowedParameters");
        Enumeration<String> e = request.getParameterNames();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            // Only the first value of a multi-valued parameter is forwarded. The names include
            // form POST fields as well as query parameters.
            String value = request.getParameter(key);

            if(trans.stl().shouldLogInfo()) {
                trans.stl().info("parameterName: " + key);
            }
            if(trans.stl().shouldLogInfo()) {
                trans.stl().info("parameterValue length: " + value.length());
            }

            // never add the SAMLResponse to the forwarding URL even if we found it in the request
            if (key.equals("SAMLResponse")) {
                if(trans.stl().shouldLogInfo()) {
                    trans.stl().info("do not add parameter 'SAMLResponse' -> skip");
                }
                continue;
            }

            // never add the theme to the forwarding URL even if we found it in the request
            if (key.equals("theme")) {
                if(trans.stl().shouldLogInfo()) {
                    trans.stl().info("do not add parameter 'theme' -> skip");
                }
                continue;
            }
	    
	        // check if the value contains invalid characters
            if (value.indexOf("\n") != -1) {
                throw new Exception("\\n is not allowed in parameter value");
            }

            if (value.indexOf("\r") != -1) {
                throw new Exception("\\r is not allowed in parameter value");
            }

            // a configured append value replaces the request value when overwriteParameters is set
            if (overwriteParameters && appendParameters != null && !ignoreCodeItemAttribute(key)) {
                String configuredValue = appendParameters.getAttrVal(key);
                if (configuredValue != null && !configuredValue.isEmpty()) {
                    continue;
                }
            }

            // With allowedParameters configured, only the parameters named by its attributes pass.
            // Each attribute value is a regex that must match the whole value. Example:
            // lang="[a-z]{2}" passes lang=de but drops lang=deu. Without the CodeItem, every
            // parameter passes.
            boolean allowed = false;
            if ( allowedParameters != null ) {
                if (trans.stl().shouldLogInfo()) {
                    trans.stl().info("AllowedParameters-Configuration available -> check if allowed");
                }
                    String valueAttr = allowedParameters.getAttrVal(key);
                    if ( valueAttr == null ) {
                        trans.stl().notice(key + " is no allowedParameters attribute - do not redirect :" + key );
                    } else {
                        // regex => true allowed ; otherwise not allowed
                        if (value.matches(valueAttr)) {
                            allowed = true;
                        } else {
                            trans.stl().notice("allowedParameters '" + key +"' - value :" + value +", does not match configured :" + valueAttr + ", do not redirect :" + key );
                        }
                    }
            } else {
                allowed = true;
            }
            
            if ( allowed ) {
                redirectTarget = appendParameter(redirectTarget, firstParameter, key, value, urlParameterEncoding, encodeUrlParameter, trans);
                firstParameter = false;
            }
        }
        
        // Configured parameters are appended after the request parameters. HashMap iteration gives
        // them no fixed order.

        if(appendParameters != null)
        {
            if (trans.stl().shouldLogInfo()) {
                trans.stl().info("There are parameters configured to append");
            }
            HashMap<String, String> parametersToAppend = appendParameters.getAttributes();
            if (parametersToAppend != null && !parametersToAppend.isEmpty()) {
                for (Map.Entry<String, String> currentParameterToAppend : parametersToAppend.entrySet() ) {
                    String parameterNameToAppend = currentParameterToAppend.getKey();
                    if (ignoreCodeItemAttribute(parameterNameToAppend)) {
                        continue;
                    }

                    if (trans.stl().shouldLogInfo()) {
                        trans.stl().info("Configured parameter to append name '" + parameterNameToAppend+"'");
                    }

                    String parameterValueToAppend = currentParameterToAppend.getValue();
                    if (trans.stl().shouldLogInfo()) {
                        trans.stl().info("Configured parameter to append value '" + parameterValueToAppend+"'");
                    }
                    // Null or empty configured values are never appended.
                    if (parameterValueToAppend != null && !parameterValueToAppend.isEmpty()) {
                        String urlParameterValue = request.getParameter(parameterNameToAppend);
                        if (urlParameterValue != null) {
                            if (trans.stl().shouldLogInfo()) {
                                trans.stl().info("URL parameter to append already exists in request");
                            }
                            if (trans.stl().shouldLogInfo()) {
                                trans.stl().info("Should overwrite: " + overwriteParameters);
                            }
                            if (overwriteParameters) {
                                if (trans.stl().shouldLogInfo()) {
                                    trans.stl().info("Overwrite it");
                                }
                                redirectTarget = appendParameter(redirectTarget, firstParameter, parameterNameToAppend, parameterValueToAppend, urlParameterEncoding, encodeUrlParameter, trans);
                                firstParameter = false;
                            } else {
                                if (trans.stl().shouldLogInfo()) {
                                    trans.stl().info("Do not overwrite it");
                                }
                            }
                        } else {
                            if (trans.stl().shouldLogInfo()) {
                                trans.stl().info("Appending the URL parameter to the request");
                            }

                            redirectTarget = appendParameter(redirectTarget, firstParameter, parameterNameToAppend, parameterValueToAppend, urlParameterEncoding, encodeUrlParameter, trans);
                            firstParameter = false;
                        }
                    } else {
                        if (trans.stl().shouldLogInfo()) {
                            trans.stl().info("Append value is invalid -> ignoring it");
                        }
                    }
                }
            }
        } else {
            if (trans.stl().shouldLogInfo()) {
                trans.stl().info("There are no parameters configured to append");
            }
        }
        
        // Applied last, so it also covers the application default URL and the base taken from the
        // request. The startsWith check ensures replaceFirst only rewrites the scheme.
        if ( forceHttps && redirectTarget.startsWith("http:")) {
            if (trans.stl().shouldLogInfo()) {
                trans.stl().info("Replacing 'http:' with 'https:'");
            }

            redirectTarget = redirectTarget.replaceFirst("http:", "https:");
        }

        if(trans.stl().shouldLogInfo()) {
            trans.stl().info("redirectTarget used is :" + redirectTarget);
        }
        
        return redirectTarget;
    }
    
    /**
     * Returns true for null or empty names and for COBAttribute names. These are not treated as
     * URL parameters.
     */
    protected boolean ignoreCodeItemAttribute( String attributeName ) {
        
        boolean ignore = false;
        if ( attributeName == null || attributeName.isEmpty() ) {
            ignore = true;
        } else if ( ATTRIBUTES_TO_IGNORE.contains( attributeName ) ) {
            ignore = true;
        }
        
        return ignore;
    }
    
    /**
     * Appends "?name=value" or "&name=value". The name is never encoded. The value is only
     * URL-encoded when encodeUrlParameter is true. A null encoding falls back to URLEncoder's
     * platform-default variant.
     */
    protected String appendParameter( String url, boolean firstParameter, String parameterName, String parameterValue,
                                      String encoding, boolean encodeUrlParameter, SusiHttpTransactionInstance trans )
            throws UnsupportedEncodingException {
        String urlWithAppendedParameter = url;
        String parameterValueToAppend = parameterValue;
        if(encodeUrlParameter)
        {
            if (trans.stl().shouldLogInfo()) {
                trans.stl().info("Encoding parameter value");
            }

            // URLEncoder converts all " " to "+" instead of "%20"
            if (encoding != null) {
                // A literal "+" in the value is already encoded as %2B, so the replace only turns
                // spaces into %20. Example in UTF-8: "a b+c" gives "a%20b%2Bc".
                parameterValueToAppend = (URLEncoder.encode(parameterValue, encoding)).replaceAll("\\+", "%20");
            } else {
                parameterValueToAppend = (URLEncoder.encode(parameterValue)).replaceAll("\\+", "%20");
            }
        }

        if (trans.stl().shouldLogInfo()) {
            trans.stl().info("Parameter value to append: " + parameterValueToAppend);
        }

        if (firstParameter) {
            urlWithAppendedParameter += "?" + parameterName + "=" + parameterValueToAppend;
        } else {
            urlWithAppendedParameter += "&" + parameterName + "=" + parameterValueToAppend;
        }
        
        return urlWithAppendedParameter;
    }
    
    /**
     * There are three outcomes. Without a sessionCookie CodeItem, a plain JSESSIONID cookie is
     * added. With it, a raw Set-Cookie header uses the configured name and attributes. With the
     * name "DoNotSet", no cookie is written.
     */
    protected void setSessionCookie( SusiHttpTransactionInstance trans ) throws CodeSystemException {
        
        STLSoap log = (STLSoap) trans.stl();
        log.startPart( this.getClass(), "setSessionCookie" );
        try {
            String sessionId = trans.data().httpRq().getSession().getId();
            if ( log.shouldLogInfo() ) {
                log.info("Set SessionCookie for SessionId '" + sessionId + "'");
            }

            CodeItem ciSessionCookie = handler().getCI("sessionCookie");

            HttpServletResponse response = trans.data().httpRsp();
            if ( ciSessionCookie != null ) {
                if ( log.shouldLogInfo() ) {
                    log.info("SessionCookie-Cfg available");
                }

                // SESSION_COOKIE_NAME as default if no cookie name is configured
                String sessionCookieName =  SESSION_COOKIE_NAME;
                String sessionCookieAttributes = "";

                String cfgSessionCookieName = ciSessionCookie.getAttrVal("name");
                if ( log.shouldLogInfo() ) {
                    log.info("SessionCookieName from config: '" + cfgSessionCookieName +"'");
                }
                if (cfgSessionCookieName != null && ! cfgSessionCookieName.trim().isEmpty()) {
                    // The DoNotSet check ignores case. A blank name keeps the default.
                    if ( "DoNotSet".equalsIgnoreCase(cfgSessionCookieName) ) {
                        sessionCookieName = null;
                    } else {
                        sessionCookieName =  cfgSessionCookieName;
                    }
                }

                String cfgSessionCookieAttributes = ciSessionCookie.getAttrVal("attributes");
                if ( log.shouldLogInfo() ) {
                    log.info("SessionCookieAttributes from config: '" + cfgSessionCookieAttributes + "'");
                }
                if (cfgSessionCookieAttributes != null && ! cfgSessionCookieAttributes.trim().isEmpty()) {
                   sessionCookieAttributes = cfgSessionCookieAttributes;
                }

                // The raw header passes the configured attributes through unchanged. Example: name
                // SESSION with attributes "Path=/; Secure" gives "SESSION=<id>; Path=/; Secure".
                // setHeader replaces any Set-Cookie header already on the response.
                if (sessionCookieName != null && ! sessionCookieName.trim().isEmpty()) {
                    if (sessionCookieAttributes != null && ! sessionCookieAttributes.trim().isEmpty()) {
                       sessionCookieAttributes = "; " + sessionCookieAttributes;
                    }
                    // the cookie is set via header so that the configured attributes are passed through unchanged
                    response.setHeader("Set-Cookie", sessionCookieName + "=" + sessionId + sessionCookieAttributes);
                } else {

                    if ( log.shouldLogInfo() ) {
                        log.info("Do not set SessionCookie");
                    }
                }
            } else {
                if ( log.shouldLogInfo() ) {
                    log.info("SessionCookie-Cfg not available -> original behaviour");
                }
                // Only name and value are set here. Path, Secure and HttpOnly are left to the
                // servlet container.
                Cookie sessionCookie = new Cookie( SESSION_COOKIE_NAME, sessionId);
                response.addCookie(sessionCookie);
            }
        } finally {
            // In finally so every startPart is closed even when reading the configuration throws.
            log.stopActPart();
        }
        
    } // setSessionCookie
}
