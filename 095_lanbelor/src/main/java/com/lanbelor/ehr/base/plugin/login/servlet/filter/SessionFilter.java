/*
 * Servlet filter that makes sure each request's HTTP session has an EHR session before the request
 * goes down the chain, looking it up by the HTTP session id and creating and registering one when
 * none is found. It also sets the session's idle timeout to the configured value, which is read
 * once and cached in a field. If the EHR session has no user identity assertion yet but the HTTP
 * session holds an "IdentityAssertion" attribute, it logs in through the SAML assertion login
 * plugin. It then collects every Base64-encoded "assertionType:" attribute into a SAML assertion
 * container on the user. Any failure sends an HTTP error and stops the chain.
 */
package com.lanbelor.ehr.base.plugin.login.servlet.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContextCreator;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrMultiServletSession;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xml.reader.XmlReader;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;

public class SessionFilter implements Filter {
	
    private static final Logger logger = LogManager.getLogger(SessionFilter.class.getName());
	
	/**
	 * -1 means "not loaded yet"; getSessionTimeoutSeconds replaces it with the configured value on
	 * its first call and returns the cached value after that.
	 */
	private int sessionTimeoutSeconds = -1;

   public void init(FilterConfig filterConfig) throws ServletException {
	   
   }

    /**
     * Filter method
     * @param request  - request
     * @param response - response
     * @param chain    - filter chain
     * @throws IOException - io exception
     * @throws ServletException - servlet exception
     */
    public void doFilter(ServletRequest request, ServletResponse response,
                         final FilterChain chain) throws IOException, ServletException {  
    
    	// Passing true makes the container create an HTTP session when the request has none, so an
    	// EHR session can be attached on the very first request.
    	HttpSession httpSession = ((HttpServletRequest)request).getSession(true);
    	if(httpSession!=null) {
	    	logger.debug("SessionFilter httpSessionId: "+httpSession.getId());
	    	logger.debug("httpSession.isNew "+httpSession.isNew());
	    	
	    	System.out.println("SessionFilter httpSessionId: "+httpSession.getId());
	    	System.out.println("httpSession.isNew "+httpSession.isNew());
	
	        EhrSessionBase baseSession = EhrApplication.getInstance().getEhrSession(httpSession.getId());
	                
			// The interval is written only when it differs. For example, a configured 20 minutes
			// gives 1200 seconds: the first request resets a session left at the container
			// default, and later requests see a match and take the else branch, which only logs
			// timing details.
			if(httpSession.getMaxInactiveInterval()!=getSessionTimeoutSeconds()) {
				httpSession.setMaxInactiveInterval(getSessionTimeoutSeconds());	
			}
			else {
		    	logger.debug("httpSession.getCreationTime "+new Date(httpSession.getCreationTime()));
		    	logger.debug("httpSession.getMaxInactiveInterval "+httpSession.getMaxInactiveInterval());
		    	logger.debug("httpSession.getLastAccessedTime "+new Date(httpSession.getLastAccessedTime()));
		    	
				System.out.println("httpSession.getCreationTime "+new Date(httpSession.getCreationTime()));
		    	System.out.println("httpSession.getMaxInactiveInterval "+httpSession.getMaxInactiveInterval());
		    	System.out.println("httpSession.getLastAccessedTime "+new Date(httpSession.getLastAccessedTime()));
			}
			
			logger.debug("SessionFilter ehrBaseSession exist: "+(baseSession!=null));
			
			System.out.println("SessionFilter ehrBaseSession exist: "+(baseSession!=null));
		    
		    if(baseSession!=null) {
		    	logger.debug("SessionFilter ehrBaseSession has user: "+((baseSession.getUsr()!=null) && baseSession.getUsr().getIdentityAssertion()!=null));
		    }
			else {
				
		    	logger.debug("SessionFilter create ehrBaseSession");
		    	
				try {
					
					// The new EHR session wraps this HTTP session and is handed to the
					// application, which is also what the lookup above reads.
					baseSession = new EhrMultiServletSession(httpSession);
					
					EhrApplication.getInstance().addEhrSession(baseSession);
		
				} catch (EhrException e) {
					
					// On EhrException the HTTP session is kept and the client gets 503, with the
					// action text of the exception code as the message.
					e.printStackTrace();
		            logger.error("Session creation failed!",e);
					((HttpServletResponse) response).sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, e.getExceptionCode().getAction());
					return;
				} catch (CodeSystemException e) {
					
					// On CodeSystemException the HTTP session is discarded before the 500 is sent,
					// so the next request starts with a fresh session.
					httpSession.invalidate();
					
					e.printStackTrace();
		            logger.error("Session creation failed!",e);
		            ((HttpServletResponse) response).sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		            return;
				}
				
			}
			
			try {
				// The plugin access is fetched by name and cast; if the object has another type,
				// the ClassCastException lands in the generic catch below and yields a 500.
				@SuppressWarnings("resource")
				SamlAssertionLoginEBPAccess ebpAccess = (SamlAssertionLoginEBPAccess)baseSession.getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME);
				
				// Login runs only while the user or its identity assertion is missing, so it
				// happens once per session and later requests skip this block.
				if(baseSession.getUsr()==null || baseSession.getUsr().getIdentityAssertion()==null) {
				
					logger.debug("SessionFilter IdentityAssertion exist for httpSession: "+((httpSession.getAttribute("IdentityAssertion"))!=null));
					
					if(httpSession.getAttribute("IdentityAssertion")!=null) {
						
						// The attribute must hold a String; any other type fails the cast and ends
						// in the generic catch.
						IdentityAssertionLoginRequest loginRq = new IdentityAssertionLoginRequest((String)httpSession.getAttribute("IdentityAssertion"));
							
						logger.debug("SessionFilter call SamlAssertionLoginEBPAccess loginIdentityAssertion");
						
						ebpAccess.loginIdentityAssertion(loginRq,
								EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext((HttpServletRequest) request), new STLSoapSysOut());
						
						// A new container is built on each login and replaces whatever the user
						// held before, rather than adding to it.
						SAMLAssertionContainer sAMLAssertionContainer = new SAMLAssertionContainer();
						
						if(httpSession.getAttributeNames()!=null) {
							Enumeration en = httpSession.getAttributeNames();
							
						    while(en.hasMoreElements()) {
						    	String name = (String)en.nextElement();
						    	// The value is cast only after the prefix check, so other session
						    	// attributes may hold any type.
						    	Object value = httpSession.getAttribute(name);
						    	
						    		// Only names with this prefix count; for example,
						    		// "assertionType:X" is logged as "X" and its value is parsed.
						    		if(name.startsWith("assertionType:")) {
						    			
								    	logger.debug("SessionFilter add additional Assertion: "+name.replace("assertionType:", ""));
								    	
										// The value is Base64-decoded into XML bytes, parsed, and
										// its root element is wrapped as a SAML assertion.
										Element assertion = new XmlReader().read(Base64.decodeBase64((String)value)).getDocumentElement();
								    	WrappedSAMLAssertion samlAssertion = new WrappedSAMLAssertion(assertion, new STLSoapSysOut());

										sAMLAssertionContainer.add(samlAssertion);
						    		}		    		
						    }
						}
						
						// This relies on the login call having set a user; if it has not, the
						// exception falls to the catch below.
						baseSession.getUsr().setSAMLAssertionContainer(sAMLAssertionContainer);
					}
				}
				
			} catch (Exception e) {
				
				// Any failure during login or assertion parsing answers a bare 500 and skips the
				// rest of the chain.
				e.printStackTrace();
	            logger.error("Session creation failed!",e);
				((HttpServletResponse) response).sendError(HttpServletResponse
		                .SC_INTERNAL_SERVER_ERROR);
				return;
			}
    	}
		// Reached only when session setup and login either succeeded or were not needed.
		chain.doFilter(request, response);
    }

    public void destroy() {
    }
    
    /**
     * Lazily reads the timeout in minutes and converts it to seconds, for example 15 minutes gives
     * 900. If reading the configuration throws, it falls back to 10 × 60 = 600 seconds. Either
     * result is cached in sessionTimeoutSeconds.
     */
    private int getSessionTimeoutSeconds() {
    	if(sessionTimeoutSeconds==-1) {
    		int seconds=10*60;
    		try {
				seconds = EhrApplication.getInstance().getEhrApplicationCfg().getSessionTimeoutMin()*60;

			} catch (CodeSystemException e) {

				e.printStackTrace();
				logger.fatal("",e);
			}
    		sessionTimeoutSeconds = seconds;
    		logger.info("session timeout seconds "+sessionTimeoutSeconds);
    	}
    	return sessionTimeoutSeconds;
    }
}
