/*
 * Exchanges an authorization code for an access token through HTTP form posts, turns each
 * application scope in the resulting token response into a signed Base64 authentication response,
 * and forwards logout requests. The postToken and logout operations are exposed as handler objects
 * whose exec methods delegate to private methods of the same name on this instance. The private
 * postToken posts the code, extracts access_token from the JSON reply, and has a factory loaded by
 * class name build the response and its application-to-scope map. It then replaces every scope
 * value in that map with the result of createSAMLAssertion, which posts the token and scope to a
 * second endpoint and signs the returned token with the configured key store entry. All URLs,
 * grant types and the Authorization header come from getCfg().
 */
package com.lanbelor.ehr.base.plugin.login.handler;

import com.google.gson.JsonParser;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanBase;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.login.WayfAssertionEBPCfg;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitLogoutRequest;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitLogoutResponse;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenRequest;
import com.lanbelor.ehr.base.plugin.login.data.ApplicationCockpitTokenResponse;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationResponseCreationRequest;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationResponseCreationResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class WayfAssertionHandler extends EhrBasePluginHandler<WayfAssertionEBPCfg> {

    /**
     * Derived from the simple class name and returned by getHandlerName, so renaming the class
     * changes the handler name.
     */
    public static final String HANDLER_NAME = WayfAssertionHandler.class.getSimpleName();

    @Override
    protected String getHandlerName() {
        return HANDLER_NAME;
    }

    public SHandlerExecRspRq<ApplicationCockpitTokenResponse, ApplicationCockpitTokenRequest> postToken() {
        return postToken;
    }

    /**
     * Handler object returned by postToken(); its exec forwards the request and log to the private
     * postToken of the enclosing instance, under an execution plan created with the operation name
     * "postToken".
     */
    private final SHandlerExecRspRq<ApplicationCockpitTokenResponse, ApplicationCockpitTokenRequest> postToken = new SHandlerExecRspRq<ApplicationCockpitTokenResponse, ApplicationCockpitTokenRequest>((SExecPlanBase) new SExecPlanSessionNoRqValidation(this, "postToken")) {
        @Override
        protected ApplicationCockpitTokenResponse exec(ApplicationCockpitTokenRequest request, STLSoap log) throws Exception {
            return WayfAssertionHandler.this.postToken(request, log);
        }
    };

    /**
     * Request code and redirect must be non-null, because URLEncoder.encode throws
     * NullPointerException on null; any HTTP, JSON or signing failure propagates to the caller.
     */
    private ApplicationCockpitTokenResponse postToken(ApplicationCockpitTokenRequest request, STLSoap log) throws Exception {
        SusiHttpClient client = new SusiHttpClient(getCfg().getPostTokenURL(), log, "PostToken", null, true);
        HttpURLConnection tsaConnection = client.connect(SusiHttpClient.HttpMethod.POST);
        tsaConnection.setDoInput(true);
        tsaConnection.setDoOutput(true);
        tsaConnection.setUseCaches(false);

        //-- set the authorization and the form url encoded Content Type
        tsaConnection.setRequestProperty("Authorization", getCfg().getAuthorization());
        tsaConnection.setRequestProperty("Access-Control-Allow-Origin", "*");
        tsaConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        // Only code and redirect_uri are URL-encoded, so a code "a b" is sent as "a+b"; grant_type
        // and client_id go in exactly as configured, giving e.g.
        // grant_type=G&code=a+b&redirect_uri=...&client_id=C.
        String requestData =    "grant_type="   + getCfg().getTokenGrantType() + "&";
        requestData = requestData + "code="   + URLEncoder.encode(request.getCode(), "UTF-8") + "&";
        requestData = requestData + "redirect_uri="   + URLEncoder.encode(request.getRedirect(), "UTF-8") + "&";
        requestData = requestData + "client_id=" + getCfg().getClientiD();

        //-- write the content of the request data to the output stream
        OutputStream out = null;
        try {
            out = tsaConnection.getOutputStream();
            // getBytes uses the platform default charset; the encoded parts are plain ASCII, so
            // this matters only for configured values.
            out.write(requestData.getBytes());

        }catch (Throwable e){
            // The error is logged and rethrown unchanged, and the finally block still closes the
            // stream when the write fails.
            log.error(e);
            throw e;
        }finally {
            if(out != null) {
                out.close();
            }
        }
        // Asking for the response code is what sends the written body and reads the status line,
        // so these calls must follow the close above.
        log.debug("response code:" + tsaConnection.getResponseCode());
        log.debug("response message:" + tsaConnection.getResponseMessage());

        //-- read the result from the server
        byte[] respBytes = null;
        // HttpURLConnection throws an IOException here for an error status such as 400 or 401, so
        // a rejected code ends the call at this point.
        try(InputStream input = tsaConnection.getInputStream()){
            respBytes = IOUtils.toByteArray(input);
        }
        String jsonWebToken = new String(respBytes);
        String accessToken = getAccessToken(jsonWebToken);

        log.debug("jsonWebToken length:" + jsonWebToken.length());
        log.debug("accessToken length:" + accessToken.length());

        //-- Extract from the Token Response Payload the applications and their authorisation scope
        TokenFactory tokenFactory =     instantiateImplementation(getCfg().getTokenFactory(), TokenFactory.class, log);
        // The factory has to receive its configuration item before createTokenResponse is called.
        tokenFactory.setConfig(getCfg().getTokenFactoryCodeItem());
        ApplicationCockpitTokenResponse tokenResponse = tokenFactory.createTokenResponse(accessToken, getSession(), log);

        // On entry each value is a scope; each put only overwrites the value of a key already in
        // the map, so the key set and the iteration stay unchanged. On exit every value is an
        // authentication response. An empty map makes no further remote calls.
        Map<String, String> applicationAssertionMap = tokenResponse.getApplicationAssertionMap();
        Iterator<String> it = applicationAssertionMap.keySet().iterator();
        while(it.hasNext()){
            String applicationRoleOrganisation = it.next();
            String scope = applicationAssertionMap.get(applicationRoleOrganisation);

            tokenResponse.getApplicationAssertionMap().put(applicationRoleOrganisation,
                    createSAMLAssertion(accessToken, scope, log));
        }
        return tokenResponse;
    }

    /**
     * Loads the named class and calls its public no-argument constructor; the cast is unchecked,
     * so a class of the wrong type fails with ClassCastException only where the caller assigns the
     * result. Missing or non-instantiable classes are wrapped in IllegalStateException.
     */
    public static <T> T instantiateImplementation(String implementation, Class<T> type, STL log) {
        try {
            log.debug("Trying to lead implementation " + implementation + " of type " + type.getName());
            return (T)Class.forName(implementation).newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            log.error("The class " + implementation + " does not exist " + e.getMessage(), e);
            throw new IllegalStateException("Unable to instantiate the implementation for the TokenFactorylog", e);
        }
    }
    /**
     * Reads the access_token member as JSON text and strips every double quote, so
     * {"access_token":"abc"} yields abc. A reply that is not a JSON object throws
     * IllegalStateException, and a missing member gives null and then NullPointerException.
     */
    private String getAccessToken(String jsonWebToken){
        return    JsonParser.parseString(jsonWebToken).getAsJsonObject().get("access_token").toString().replaceAll("\"", "");
    }

    /**
     * Receives the access token from postToken as assertionBase64 and returns the Base64
     * authentication response built from the token in this second endpoint's reply.
     */
    private String createSAMLAssertion(String assertionBase64, String scope, STLSoap log) throws Exception {
        SusiHttpClient client = new SusiHttpClient(getCfg().getPostAssertionGetURL(), log, "PostAssertionGet", null, true);
        HttpURLConnection tsaConnection = client.connect(SusiHttpClient.HttpMethod.POST);
        tsaConnection.setDoInput(true);
        tsaConnection.setDoOutput(true);
        tsaConnection.setUseCaches(false);

        //-- set the authorization and the form url encoded Content Type
        tsaConnection.setRequestProperty("Authorization", getCfg().getAuthorization());
        tsaConnection.setRequestProperty("Access-Control-Allow-Origin", "*");
        tsaConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        String requestData =    "grant_type="   + getCfg().getAssertionGrantType() + "&";
        requestData = requestData + "assertion="   + URLEncoder.encode(assertionBase64, "UTF-8") + "&";
        // The scope is appended as given rather than URL-encoded, giving a body such as
        // grant_type=G&assertion=...&scope=S.
        requestData = requestData + "scope="   + scope;

        //-- write the content of the request data to the output stream
        OutputStream out = tsaConnection.getOutputStream();
        out.write(requestData.getBytes());
        out.close();

        //-- read the result from the server
        byte[] respBytes = null;
        // As in postToken, an error status makes getInputStream throw an IOException, so no
        // authentication response is created.
        try(InputStream input = tsaConnection.getInputStream()){
            respBytes = IOUtils.toByteArray(input);
        }
        String jsonWebToken = new String(respBytes);
        // The token from this second reply, not the one from postToken, is what gets signed.
        String accessToken = getAccessToken(jsonWebToken);

        AuthenticationResponseCreationRequest authenticationResponseCreationRequest = new AuthenticationResponseCreationRequest();
        authenticationResponseCreationRequest.setAssertionBase64(accessToken);

        AuthenticationResponseCreationResponse response = createAuthenticationResponse(authenticationResponseCreationRequest, log);
        return response.getBase64EncodedAuthenticationResponse();
    }

    /**
     * The private key and the certificate are read under the same configured alias. Any exception,
     * such as a KeyStoreException, is wrapped in an EhrException whose code holds the class name
     * and simple name, for example "java.security.KeyStoreException" and "KeyStoreException".
     */
    private AuthenticationResponseCreationResponse createAuthenticationResponse(AuthenticationResponseCreationRequest request, STLSoap log) throws EhrException {
        try {
            //-- load the signing key and certificate from the configured key store
            KeyStore ks =   getCfg().getKeyStore().keyStore();
            // KeyStore.getKey returns null for an unknown alias, and getCertificate behaves the
            // same way, so a wrong alias passes nulls to the creator instead of failing here.
            PrivateKey privateKey = (PrivateKey)ks.getKey( getCfg().getKeyStore().keyStoreAlias(), getCfg().getKeyStore().keyStorePwd().toCharArray());
            X509Certificate certificate = (X509Certificate) ks.getCertificate(getCfg().getKeyStore().keyStoreAlias());
            AuthenticationResponseCreator creator = new AuthenticationResponseCreator(privateKey, certificate);
            String base64AuthenticationResponse = creator.createAuthenticationResponse(request);
            return new AuthenticationResponseCreationResponse(base64AuthenticationResponse);
        }catch (Exception e){
            e.printStackTrace();
            throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
        }
    }

    public SHandlerExecRspRq<ApplicationCockpitLogoutResponse, ApplicationCockpitLogoutRequest> logout() {
        return logout;
    }

    /**
     * Handler object returned by logout(); its exec forwards to the private logout under an
     * execution plan created with the operation name "logout".
     */
    private final SHandlerExecRspRq<ApplicationCockpitLogoutResponse, ApplicationCockpitLogoutRequest> logout = new SHandlerExecRspRq<ApplicationCockpitLogoutResponse, ApplicationCockpitLogoutRequest>((SExecPlanBase) new SExecPlanSessionNoRqValidation(this, "logout")) {
        @Override
        protected ApplicationCockpitLogoutResponse exec(ApplicationCockpitLogoutRequest request, STLSoap log) throws Exception {
            return WayfAssertionHandler.this.logout(request, log);
        }
    };

    /**
     * Posts the URL-encoded assertion as token= and returns the request's practitioner name
     * together with the Location header of the reply. Location is null when that header is absent.
     */
    private ApplicationCockpitLogoutResponse logout(ApplicationCockpitLogoutRequest request, STLSoap log) throws Exception {
        SusiHttpClient client = new SusiHttpClient(getCfg().getLogoutURL(), log, "logout", null, true);
        HttpURLConnection tsaConnection = client.connect(SusiHttpClient.HttpMethod.POST);
        tsaConnection.setDoInput(true);
        tsaConnection.setDoOutput(true);
        tsaConnection.setUseCaches(false);

        //-- set the authorization and the form url encoded Content Type
        tsaConnection.setRequestProperty("Authorization", getCfg().getAuthorization());
        tsaConnection.setRequestProperty("Access-Control-Allow-Origin", "*");
        tsaConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        String requestData =    "token="   + URLEncoder.encode(request.getBase64Assertion(), "UTF-8");

        //-- write the content of the request data to the output stream
        OutputStream out = tsaConnection.getOutputStream();
        out.write(requestData.getBytes());
        out.close();

        // Reading a header field sends the request, so the body must already be written and
        // closed.
        log.debug("response location:" + tsaConnection.getHeaderField("Location"));
        String location = tsaConnection.getHeaderField("Location");
        //-- read the result from the server
        byte[] respBytes = null;
        // An error status throws an IOException here, so a failed logout reaches the caller as an
        // exception and not as a response.
        try(InputStream input = tsaConnection.getInputStream()){
            respBytes = IOUtils.toByteArray(input);
        }

        return new ApplicationCockpitLogoutResponse(request.getPractitionerName(), location);
    }

}
