/*
 * Receives a browser request that carries parameters and an optional JWT, stores the parameters in
 * the HTTP session and then redirects the browser. doPost clears the session's attributes, stores
 * each non-empty parameter as "qp:<name>" and the servlet path as "qp:target", and takes the JWT
 * from the jwt parameter or from a Bearer Authorization header, with the header taking precedence.
 * When a JWT is present, the SAML assertion login plugin exchanges it for an assertion, which
 * either travels to the SamlReceiver path in a GET redirect or is posted there server-side with
 * the browser's headers and session cookie before the browser is redirected to the base URL.
 * Without a JWT the browser is redirected straight to the base URL; any exception tears down the
 * session and answers 500. Subclasses shape the assertion request by overriding
 * createJwtAssertionRequest.
 */
package com.lanbelor.ehr.base.plugin.login.servlet;

import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCfg;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.base.plugin.login.data.AssertionResponse;
import com.lanbelor.ehr.base.plugin.login.data.JWTAssertionRequest;
import com.lanbelor.ehr.base.servlet.EhrBaseHttpServlet;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ParameterReceiverService extends EhrBaseHttpServlet
{
    protected static final Logger LOGGER = LogManager.getLogger(ParameterReceiverService.class.getName());


    //*************************************************************
    // constants
    //*************************************************************

    public static final String HEADER_NAME_COOKIE = "COOKIE";
    public static final String HEADER_NAME_AUTHORIZATION = "Authorization";

    public static final String HEADER_VALUE_SESSION_ID = "JSESSIONID";
    public static final String HEADER_VALUE_BEARER = "Bearer";

    /**
     * Prefix for the names of session attributes; a parameter organization=X is stored as
     * "qp:organization".
     */
    public static final String PREFIX_QUERY_PARAMETER = "qp";

    public static final String PARAMETER_NAME_SAML_RESPONSE = "SAMLResponse";
    public static final String PARAMETER_NAME_JWT = "jwt";
    public static final String PARAMETER_NAME_TARGET = "target";

    /**
     * Path segment appended to the base URL to reach the receiver of the assertion.
     */
    public static final String PATH_SAML_RECEIVER = "SamlReceiver";

    public static final String HTTP_METHOD_POST = "POST";

    /**
     * Both modes are compared case-insensitively with the configured jwtLoginRedirectMethod.
     */
    public static final String REDIRECT_MODE_GET = "GET";
    public static final String REDIRECT_MODE_POST = "POST";


    //*************************************************************
    // members
    //*************************************************************

    protected static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifierTrustAll();
    protected static final TrustManager[] TRUST_MANAGERS = new TrustManager[]{new TrustManagerTrustAll()};


    //*************************************************************
    // callbacks
    //*************************************************************

    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        // GET and POST are handled identically, so the parameters may arrive in the query string
        // or in a form body.
        doPost(req, res);
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // Initialize STL
        final STLSoap log = startStl(getActionFromRequest(request));

        // Declared outside the try so that the catch can tear down whichever session was reached.
        HttpSession httpSession = null;
        EhrSessionBase baseSession = null;

        try
        {
            String base64JWT = null;

            //We need a session to store the parameters for later
            httpSession = request.getSession(true);

            String httpSessionId = httpSession.getId();

            if (log.shouldLogInfo())
            {
                log.info("HttpSessionId: " + httpSessionId);
            }

            //Remove potentially old and outdated Parameters from Session
            if (log.shouldLogInfo())
            {
                log.info("Removing potentially old and outdated Parameters from Session");
            }
            log.startPart(getClass(), "RemoveOldParametersFromSession");
            try
            {
                // Every attribute of the session is removed, not only the "qp:" ones, so anything
                // stored earlier on this HTTP session is dropped on each call.
                Enumeration<String> en = httpSession.getAttributeNames();

                if (en != null && en.hasMoreElements())
                {
                    while (en.hasMoreElements())
                    {
                        String key = en.nextElement();

                        if (log.shouldLogDebug())
                        {
                            log.debug("Removing Attribute fom Session: " + key);
                        }

                        httpSession.removeAttribute(key);
                    }
                }
                else
                {
                    if (log.shouldLogDebug())
                    {
                        log.debug("No Attributes to remove");
                    }
                }
            }
            finally
            {
                log.stopActPart();
            }

            //Add new Parameters from Request to Session
            if (log.shouldLogInfo())
            {
                log.info("Add new Parameters from Request to Session");
            }
            log.startPart(getClass(), "AddNewParametersToSession");
            try
            {
                if (httpSession != null)
                {
                    Enumeration<String> e = request.getParameterNames();

                    if (e != null && e.hasMoreElements())
                    {
                        while (e.hasMoreElements())
                        {
                            String attribute = e.nextElement();
                            // getParameter returns only the first value of a parameter that is
                            // repeated.
                            String value = request.getParameter(attribute);

                            if (log.shouldLogDebug())
                            {
                                log.debug("QueryParameterName: " + attribute);
                                // The JWT value is masked in the debug log; other values are
                                // logged as given.
                                log.debug("QueryParameterValue: " + (PARAMETER_NAME_JWT.equals(attribute) ? "***" : value));
                            }

                            // The jwt parameter is never stored in the session; it only becomes
                            // the candidate JWT, which a Bearer header further down replaces.
                            if (attribute.equals(PARAMETER_NAME_JWT))
                            {
                                if (log.shouldLogInfo())
                                {
                                    log.info("Found JWT as QueryParameter");
                                }

                                base64JWT = value;
                            }
                            else
                            {
                                // Null and empty values are skipped, so a query a=&b=1 stores only
                                // qp:b.
                                if (value != null && !value.isEmpty())
                                {
                                    String attributeNameToAdd = PREFIX_QUERY_PARAMETER + ":" + attribute;

                                    if (log.shouldLogDebug())
                                    {
                                        log.debug("Adding Attribute to Session: " + attributeNameToAdd + " || " + value);
                                    }

                                    httpSession.setAttribute(attributeNameToAdd, value);
                                }
                            }
                        }
                    }
                    else
                    {
                        if (log.shouldLogDebug())
                        {
                            log.debug("No Attributes to add");
                        }
                    }
                }
            }
            finally
            {
                log.stopActPart();
            }

            log.startPart(getClass(), "AddTargetParameterToSession");
            try
            {
                String servletPath = request.getServletPath();

                if (log.shouldLogInfo())
                {
                    log.info("Servlet-Path: " + servletPath);
                }

                // Slashes are stripped from the servlet path, so "/Nurse" becomes "Nurse"; because
                // this runs after the loop, it overwrites any qp:target that came from a target
                // parameter.
                String context = request.getServletPath().replace("/", "");
                String attributeName = PREFIX_QUERY_PARAMETER + ":" + PARAMETER_NAME_TARGET;

                if (log.shouldLogDebug())
                {
                    log.debug("Adding Attribute to Session: " + attributeName + " || " + context);
                }

                httpSession.setAttribute(attributeName, context);
            }
            finally
            {
                log.stopActPart();
            }

            if (log.shouldLogInfo())
            {
                log.info("Extract and use JWT from Authorization-Header if available");
            }
            log.startPart(getClass(), "ExtractJWTFromAuthorizationHeader");
            try
            {
                String authorization = request.getHeader(HEADER_NAME_AUTHORIZATION);

                // The prefix check is case-sensitive, and the header must be exactly "Bearer
                // <token>" with a single space: "Bearer" alone splits into 1 part and "Bearer  x"
                // into 3, both of which throw and lead to a 500.
                if (authorization != null && authorization.startsWith(HEADER_VALUE_BEARER))
                {
                    log.addRequestContent(new STLContentString(HEADER_VALUE_BEARER + " ***", "Authorization-Header"));

                    String[] auth = authorization.split(" ");

                    if (auth.length != 2)
                    {
                        throw new RuntimeException("No token provided!");
                    }

                    if (log.shouldLogInfo())
                    {
                        log.info("Found JWT in Authorization-Header -> use it");
                    }

                    base64JWT = auth[1];
                }
                else
                {
                    if (log.shouldLogInfo())
                    {
                        log.info("No Authorization-Header available");
                    }
                }
            }
            finally
            {
                log.stopActPart();
            }

            // Only whether a JWT is present is logged, never the token itself.
            log.addRequestContent(new STLContentString(base64JWT != null ? "***" : "null", "JWT"));

            // getBaseUrl is inherited; the final redirect goes to this URL whenever there is no
            // JWT or the POST mode is used.
            String baseUrl = getBaseUrl(request);

            if (log.shouldLogInfo())
            {
                log.info("BaseUrl: " + baseUrl);
            }

            String redirectUrlToUse = baseUrl;

            if (base64JWT != null)
            {
                if (log.shouldLogInfo())
                {
                    log.info("JWT available -> continue login process");
                }
                log.startPart(getClass(), "LoginProcess");
                try
                {
                    // The EHR session is only looked up here, never created, so it must already
                    // exist for this HTTP session id or the plugin access below fails and the
                    // catch answers 500.
                    baseSession = EhrApplication.getInstance().getEhrSession(httpSessionId);

                    if (log.shouldLogInfo())
                    {
                        log.info("Create JwtAssertionRequest");
                    }

                    // Hook for subclasses; the default request carries only the JWT.
                    JWTAssertionRequest jwtAssertionRequest = createJwtAssertionRequest(request, response, baseSession, httpSession, base64JWT, log);

                    SamlAssertionLoginEBPAccess login = (SamlAssertionLoginEBPAccess) baseSession.getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME, log);

                    if (log.shouldLogInfo())
                    {
                        log.info("Request JwtAssertion");
                    }

                    AssertionResponse assertionResponse = login.requestJWTAssertion(jwtAssertionRequest, createEhrBasePluginConnectionContext(request, response), log);

                    String base64Assertion = assertionResponse.getAssertionBase64();

                    log.addRequestContent(new STLContentString(base64Assertion != null ? "***" : "null", "Base64Assertion"));

                    // For a base URL B this gives B/SamlReceiver.
                    String redirectUrlSamlReceiver = baseUrl + "/" + PATH_SAML_RECEIVER;

                    if (log.shouldLogInfo())
                    {
                        log.info("RedirectUrlSamlReceiver: " + redirectUrlSamlReceiver);
                    }

                    String redirectUrlApplication = baseUrl;

                    if (log.shouldLogInfo())
                    {
                        log.info("RedirectUrlApplication: " + redirectUrlApplication);
                    }

                    // GET applies only when there is no configuration; a configuration whose
                    // method is null or any other value matches neither branch and throws.
                    String redirectMode = REDIRECT_MODE_GET; //default

                    SamlAssertionLoginEBPCfg config = login.getConfiguration();

                    if (config != null)
                    {
                        redirectMode = config.getJwtLoginRedirectMethod();
                    }

                    if (log.shouldLogInfo())
                    {
                        log.info("RedirectMode: " + redirectMode);
                    }

                    if (REDIRECT_MODE_GET.equalsIgnoreCase(redirectMode))
                    {
                        if (log.shouldLogInfo())
                        {
                            log.info("Do GET-Redirect to Browser");
                        }
                        // URL-encoding is needed because Base64 text can contain +, / and =, which
                        // would be altered inside a query string.
                        String base64AssertionURLEncoded = URLEncoder.encode(base64Assertion, "UTF-8");
                        redirectUrlToUse = redirectUrlSamlReceiver + "?" + PARAMETER_NAME_SAML_RESPONSE + "=" + base64AssertionURLEncoded;
                    }
                    else if (REDIRECT_MODE_POST.equalsIgnoreCase(redirectMode))
                    {
                        if (log.shouldLogInfo())
                        {
                            log.info("Do internal POST to SamlReceiver and redirect to Application");
                        }

                        // The server posts the assertion itself under this browser's session id,
                        // so the redirect the browser then receives does not carry the assertion.
                        sendPostToSamlReceiver(request, response, httpSession, redirectUrlSamlReceiver, base64Assertion, log);

                        redirectUrlToUse = redirectUrlApplication;
                    }
                    else
                    {
                        throw new Exception("Unknown Redirect-Mode '" + redirectMode + "'");
                    }
                }
                catch (Exception e)
                {
                    // Rethrown unchanged so that the outer catch performs the session teardown and
                    // sends the 500.
                    throw e;
                }
                finally
                {
                    log.stopActPart();
                }
            }
            else
            {
                if (log.shouldLogInfo())
                {
                    log.info("No JWT available -> just redirect to application");
                }
            }

            if (log.shouldLogInfo())
            {
                log.info("Redirect to: " + redirectUrlToUse);
            }

            // The redirect is sent only on the success path; the catch below sends a 500 instead.
            response.sendRedirect(redirectUrlToUse);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            log.addException(STLLevel.ERROR, new STLException(e));

            // If an EHR session was obtained, it is destroyed by the HTTP session id; otherwise
            // the HTTP session is invalidated, which also drops the qp: attributes stored above.
            if (baseSession != null)
            {
                EhrApplication.getInstance().destroyEhrSession(httpSession.getId());
            }
            else if (httpSession != null)
            {
                httpSession.invalidate();
            }

            response.sendError(500, "There was a problem");

            return;
        }
        finally
        {
            // Closes the part opened by startStl and then commits the log, on success and on error
            // alike.
            log.stopActPart();
            log.commitCatched();
        }
    }


    //*************************************************************
    // protected methods
    //*************************************************************

    protected JWTAssertionRequest createJwtAssertionRequest(HttpServletRequest rq, HttpServletResponse rsp, EhrSessionBase baseSession, HttpSession httpSession, String base64JWT, STLSoap log)
    {
        // The default request passes the JWT and leaves the other three arguments null;
        // ParameterReceiverServicePathRole overrides this method to fill the last argument.
        if (log.shouldLogInfo())
        {
            log.info("Simple JwtAssertionRequest");
        }

        JWTAssertionRequest jwtAssertionRequest = new JWTAssertionRequest(base64JWT, null, null, null);

        return jwtAssertionRequest;
    }

    protected void sendPostToSamlReceiver(HttpServletRequest request, HttpServletResponse response, HttpSession httpSession, String url, String base64Assertion, STLSoap log) throws Exception
    {
        // Posts the assertion as a form field named SAMLResponse, forwarding the browser's headers
        // and a JSESSIONID cookie so the receiver resolves the same session; this part is closed
        // in the outer finally.
        log.startPart(getClass(), "sendPostToSamlReceiver");

        try
        {
            if (log.shouldLogInfo())
            {
                log.info("POST to URL '" + url + "'");
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(HTTP_METHOD_POST);
            connection.setDoOutput(true);

            if (connection instanceof HttpsURLConnection)
            {
                if (log.shouldLogInfo())
                {
                    log.info("Is HTTPS-Connection");
                }
            }
            else
            {
                if (log.shouldLogInfo())
                {
                    log.info("Is HTTP-Connection");
                }
            }

            if (log.shouldLogInfo())
            {
                log.info("Copy the Headers from the original Browser-Request");
            }
            log.startPart(getClass(), "CopyHeadersFromOriginalRequest");
            try
            {
                Enumeration<String> headerNames = request.getHeaderNames();

                if (headerNames != null && headerNames.hasMoreElements())
                {
                    while (headerNames.hasMoreElements())
                    {
                        String name = headerNames.nextElement();
                        // getHeader returns only the first value, so a header the browser sent
                        // more than once is forwarded with one value.
                        String value = request.getHeader(name);

                        if (log.shouldLogDebug())
                        {
                            boolean sensitive = HEADER_NAME_AUTHORIZATION.equalsIgnoreCase(name) || HEADER_NAME_COOKIE.equalsIgnoreCase(name);
                            log.debug("Header: " + name + " || " + (sensitive ? "***" : value));
                        }

                        // setRequestProperty replaces any earlier value for the same key rather
                        // than adding another.
                        connection.setRequestProperty(name, value);
                    }
                }
                else
                {
                    if (log.shouldLogDebug())
                    {
                        log.debug("No Headers to copy available");
                    }
                }
            }
            finally
            {
                log.stopActPart();
            }

            String sessionId = httpSession.getId();

            // JSESSIONID has to be provided to the POST, so the Session is available in the SamlReceiver
            if (sessionId != null && !sessionId.trim().isEmpty())
            {
                String sessionCookie = HEADER_VALUE_SESSION_ID + "=" + sessionId;

                if (log.shouldLogInfo())
                {
                    log.info("Setting Session-Cookie for Request: '" + sessionCookie + "'");
                }

                // Set after the headers are copied, so this session cookie is the one sent instead
                // of the browser's copied Cookie value when the keys match.
                connection.setRequestProperty(HEADER_NAME_COOKIE, sessionCookie);
            }

            if (log.shouldLogInfo())
            {
                log.info("Add the SAMLResponse as Post-Parameter");
            }
            Map<String, String> postParams = new HashMap<>(1);
            postParams.put(PARAMETER_NAME_SAML_RESPONSE, base64Assertion);

            if (log.shouldLogInfo())
            {
                log.info("Write the Post-Parameters to the Request-Body");
            }
            log.startPart(getClass(), "WritePostParametersToRequestBody");
            try
            {
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = null;
                try
                {
                    // The inherited createPostParameterContentString builds the body from this
                    // one-entry map, and the body is written as UTF-8.
                    String postParametersContent = createPostParameterContentString(postParams);
                    writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(postParametersContent);
                    writer.flush();
                }
                finally
                {
                    writer.close();
                    os.close();
                }
            }
            finally
            {
                log.stopActPart();
            }

            // Reading the response code completes the exchange, so the receiver has processed the
            // POST by the time this returns.
            int responseCode = connection.getResponseCode();
            String responseMsg = connection.getResponseMessage();

            if (log.shouldLogInfo())
            {
                log.info("ResponseCode: " + responseCode);
                log.info("ResponseMsg: " + responseMsg);
            }

            //Hints: 200 OK, 301 Moved Permanently, 302 Redirect, 307 Temporary Redirect
            if (!(responseCode == HttpServletResponse.SC_OK
                    || responseCode == HttpServletResponse.SC_MOVED_PERMANENTLY
                    || responseCode == HttpServletResponse.SC_MOVED_TEMPORARILY
                    || responseCode == HttpServletResponse.SC_TEMPORARY_REDIRECT))
            {
                // Any other status, for example a 500 from the receiver, is only logged; no
                // exception is thrown, and the caller still redirects the browser to the
                // application.
                if (log.shouldLogWarn())
                {
                    log.warn("There was a problem with the POST to the SamlReceiver");
                }
            }
            else
            {
                if (log.shouldLogDebug())
                {
                    log.debug("Print the Headers of the Response:");
                }
                log.startPart(getClass(), "PrintHeadersOfResponse");
                try
                {
                    // The response headers are only logged; none of them, such as Set-Cookie, are
                    // copied into the browser's response here.
                    Map<String, List<String>> headers = connection.getHeaderFields();

                    if (headers != null && !headers.isEmpty())
                    {
                        for (Map.Entry<String, List<String>> currentHeader : headers.entrySet())
                        {
                            String headerName = currentHeader.getKey();
                            List<String> headerValues = currentHeader.getValue();

                            if (log.shouldLogDebug())
                            {
                                log.debug("HeaderName: " + headerName);
                                log.debug("HeaderValues: ");

                                if (headerValues != null && !headerValues.isEmpty())
                                {
                                    for (String currentHeaderValue : headerValues)
                                    {
                                        log.debug("   " + currentHeaderValue);
                                    }
                                }
                                else
                                {
                                    log.debug("   NULL/EMPTY");
                                }
                            }
                        }
                    }
                    else
                    {
                        if (log.shouldLogDebug())
                        {
                            log.debug("No Headers to print available");
                        }
                    }
                }
                finally
                {
                    log.stopActPart();
                }
            }
        }
        finally
        {
            log.stopActPart();
        }
    }

    //****************************************
    // Helper-Classes
    //****************************************

    // Trust manager that accepts every certificate
    public static class TrustManagerTrustAll implements X509TrustManager
    {
        private static final X509Certificate[] ACCEPTED_ISSUERS = new X509Certificate[]{};

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            // no checks
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            // no checks
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            return ACCEPTED_ISSUERS;
        }
    }

    // Hostname verifier that accepts every host
    public static class HostnameVerifierTrustAll implements HostnameVerifier
    {
        @Override
        public boolean verify(String hostname, SSLSession session)
        {
            return true;
        }
    }
}
