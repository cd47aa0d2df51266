/*
 * Logs a user in from the uid, organization and role request parameters, but only when a client
 * certificate is present whose subject UID equals the uid parameter. execute takes the certificate
 * chain from the servlet request attribute or, failing that, from a PEM header, checks the first
 * certificate's validity period and then calls performLogin. performLogin finds or creates the EHR
 * session keyed by the HTTP session id, looks up the user through the UserManagementEBP plugin and
 * attaches a SamlAssertionUserImpl built from it to that session. Each checked failure returns
 * STOP_TRANSACTION, mostly after a 401; success returns CONTINUE so later handlers see the
 * session's user.
 */
package com.lanbelor.ehr.base.plugin.login.servlet;

import com.lanbelor.ehr.base.plugin.login.handler.SamlAssertionUserImpl;
import com.lanbelor.ehr.base.plugin.user.UserManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoEHB;
import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Vector;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;

/**
 * Runs as one handler in a SOAP execution chain over an HTTP transaction; the applicationPolicy
 * attribute it reads comes from that handler's configuration.
 */
public class ParameterEBPLogin extends SOAPExecutionHandler<SusiHttpTransactionInstance>
{
    @Override
    public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException
    {
        trans.stl().debug("Start to login to SpiritEhrBase using request parameter");

        HttpServletRequest httpRequest = trans.data().httpRq();
        HttpServletResponse httpResponse = trans.data().httpRsp();

        // Without a request there is nothing to authenticate, and the parameter reads below would
        // fail on null.
        if (httpRequest == null)
        {
            return HandlerTerminationCondition.STOP_TRANSACTION;
        }

        String uid = httpRequest.getParameter("uid");
        String organization = httpRequest.getParameter("organization");
        String role = httpRequest.getParameter("role");

        // All three parameters are required; if one is missing the transaction stops without any
        // error being written to the response.
        if (uid == null || organization == null || role == null)
        {
            return HandlerTerminationCondition.STOP_TRANSACTION;
        }

        try
        {
            // Standard servlet attribute in which the container places the client's TLS
            // certificate chain, with the client's own certificate first.
            X509Certificate[] certChain = (X509Certificate[]) httpRequest.getAttribute("jakarta.servlet.request.X509Certificate");

            if (certChain == null || certChain.length == 0)
            {
                // Fallback: a PEM-encoded certificate in the ssl_client_cert header is parsed and
                // used as a one-element chain; getBytes uses the platform default charset.
                String pemCertificate = httpRequest.getHeader("ssl_client_cert");

                if (pemCertificate != null)
                {
                    X509Certificate x509Certificate = CertificateReader.readX509(new ByteArrayInputStream(pemCertificate.getBytes()));

                    if (x509Certificate != null)
                    {
                        certChain = new X509Certificate[]{x509Certificate};
                    }
                }

                // Reached when neither source produced a certificate, including when readX509
                // returned null for the header.
                if (certChain == null || certChain.length == 0)
                {
                    httpResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED, "No Certificate provided!");
                    return HandlerTerminationCondition.STOP_TRANSACTION;
                }
            }

            // checkValidity throws for a certificate that is expired or not yet valid, and the
            // catch below turns that into a 401 "Invalid Certificate!".
            validateX509(certChain);

            // the user is the one the certificate names (the UID of its subject)
            Vector<?> certificateUid = new X509Principal(certChain[0].getSubjectX500Principal().getEncoded()).getValues(X509Name.UID);

            // Only the first UID value is compared, exactly and case-sensitively; a subject with
            // UID=user1 and a uid parameter of User1 is rejected.
            if (certificateUid.isEmpty() || !certificateUid.get(0).equals(uid))
            {
                httpResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Certificate not issued to the user!");
                return HandlerTerminationCondition.STOP_TRANSACTION;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Goes through the helper so that an IOException from sendError cannot escape the
            // handler.
            sendError(httpResponse, HttpServletResponse.SC_UNAUTHORIZED, "Invalid Certificate!");
            return HandlerTerminationCondition.STOP_TRANSACTION;
        }

        try
        {
            // Runs only after the certificate check has passed; any exception from session
            // creation or user lookup is answered with a 401 "Login failed!".
            performLogin(trans, uid, organization, role);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            sendError(httpResponse, HttpServletResponse.SC_UNAUTHORIZED, "Login failed!");
            return HandlerTerminationCondition.STOP_TRANSACTION;
        }

        return HandlerTerminationCondition.CONTINUE;
    }

    // Prints the first certificate and checks its validity period; its trust is checked by the
    // TLS connection that presented it
    private void validateX509(X509Certificate[] certChain) throws Exception
    {
        System.out.println(certChain[0]);
        certChain[0].checkValidity();
    }

    /**
     * Sends an error status and swallows any IOException, so callers already inside a catch block
     * need not handle a second failure.
     */
    private void sendError(HttpServletResponse httpResponse, int status, String message)
    {
        try
        {
            httpResponse.sendError(status, message);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    private void performLogin(SusiHttpTransactionInstance trans, String uid, String organization, String role) throws Exception
    {
        // Opens a log part that the finally block closes, so the log's nesting stays balanced even
        // when the lookup throws.
        trans.stl().startPart(getClass(), "performEhrBaseLogin");

        try
        {
            String applicationName = EhrApplication.getApplicationName();
            // A configured handler attribute takes precedence; null means it is not set, and the
            // application's default policy is used instead.
            String applicationPolicy = handler().getAttrVal("applicationPolicy", null);

            if (applicationPolicy == null)
            {
                applicationPolicy = EhrApplication.getDefaultApplicationPolicy();
            }

            trans.stl().debug("applicationName :" + applicationName + ", applicationPolicy :" + applicationPolicy);

            // The session is keyed by the HTTP session id, so repeated logins from the same
            // browser session reuse one EHR session.
            EhrSessionBase session = getEhrSession(trans.data().httpRq(), trans.stl());

            trans.stl().debug("Performing login for session id: " + session.getSessionId());

            SpiritOrganisationClientDto loginOrganization = new SpiritOrganisationClientDto();
            loginOrganization.setOrganisationName(organization);

            SpiritUserClientDto user = new SpiritUserClientDto();
            // The lookup request carries only the uid, as a one-element array, and the
            // organization name; application and role are set on the returned user afterwards.
            user.setUid(new String[]{uid});
            user.setLoginOrganisation(loginOrganization);

            UserRq userRequest = new UserRq();
            userRequest.setUser(user);

            // The plugin access is cast to UserManagementEBPAccess; any exception here, including
            // from the cast, reaches execute and becomes "Login failed!".
            SpiritUserResponse userResponse = ((UserManagementEBPAccess)session.getPluginAccess("UserManagementEBP")).getUserForUid(userRequest);
            SpiritUserClientDto loginUser = userResponse.getUser();
            loginUser.setLoginApplication(EhrApplication.getApplicationName());
            // The role is taken from the request parameter as given and stamped on the looked-up
            // user, along with the application name.
            loginUser.setLoginRole(role);

            SamlAssertionUserImpl listener = new SamlAssertionUserImpl(loginUser);
            listener.setApplicationName(EhrApplication.getApplicationName());

            // This is the final step, so if an earlier step throws, no user is set on the session
            // here.
            session.setUsr(listener);
        }
        finally
        {
            trans.stl().stopActPart();
        }
    }

    /**
     * Returns the EHR session registered under the HTTP session id, creating one bound to the HTTP
     * session when none exists; a creation failure is rethrown as SException
     * UnableToCreateEhrBaseSession together with the handler's configuration hierarchy.
     */
    private EhrSessionBase getEhrSession(HttpServletRequest request, STL stl) throws SException
    {
        // getSession() creates an HTTP session when the request has none, so an id is always
        // available for the lookup.
        String session = request.getSession().getId();
        EhrSessionBase ehrSession = EhrApplication.getInstance().getEhrSession(session);

        if (ehrSession == null)
        {
            try
            {
                ehrSession = EhrApplication.getInstance().createEhrMultiServletSession(request.getSession(), stl);
            }
            catch (Exception e)
            {
                throw new SException(SExceptionInfoEHB.UnableToCreateEhrBaseSession, e.getMessage(), this.handler().buildCfgHierarchyInfo());
            }
        }

        return ehrSession;
    }
}
