/*
 * Turns credentials into a logged-in user on the current EHR session, and issues or renews SAML
 * assertions for that user. Each public operation is an SHandlerExec field whose exec overloads
 * delegate to a private method. Both login paths end in performLogin: a base64 identity assertion,
 * or WS-Trust, which first logs in with the first request's assertion. performLogin checks the
 * required identity fields, builds the user DTO with optional directory and facility-mapping data,
 * stores it with setUsr and calls loginFinished. Later operations read that session user, and the
 * renewal listener, registered in afterInitHandler only when renew rules exist, reissues its
 * assertions before each non-login request under a shared lock. Separately, requestJWTAssertion
 * maps an optionally verified JWT onto an AssertionRequest, which requestAssertion turns into a
 * base64 SAML assertion from the configured token issuer.
 */
package com.lanbelor.ehr.base.plugin.login.handler;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.interfaces.WSTrustCancel;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanBase;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExec;
import com.lanbelor.ehr.base.plugin.SHandlerExecRsp;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.hpdconsumer.HpdConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.hpdconsumer.HpdConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.DirectoryRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.DirectoryResponse;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCfg;
import com.lanbelor.ehr.base.plugin.login.cfg.RenewAssertion;
import com.lanbelor.ehr.base.plugin.login.data.ArtifacteIdExtractionRequest;
import com.lanbelor.ehr.base.plugin.login.data.ArtifacteIdExtractionResponse;
import com.lanbelor.ehr.base.plugin.login.data.AssertionRequest;
import com.lanbelor.ehr.base.plugin.login.data.AssertionResponse;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationRequestCreationRequest;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationRequestCreationResponse;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationResponseCreationRequest;
import com.lanbelor.ehr.base.plugin.login.data.AuthenticationResponseCreationResponse;
import com.lanbelor.ehr.base.plugin.login.data.GetLoggedInUserRq;
import com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest;
import com.lanbelor.ehr.base.plugin.login.data.JWTAssertionRequest;
import com.lanbelor.ehr.base.plugin.login.data.JWTAssertionRequest.JWTEncryptType;
import com.lanbelor.ehr.base.plugin.login.data.STSRequest;
import com.lanbelor.ehr.base.plugin.login.data.STSResponse;
import com.lanbelor.ehr.base.plugin.login.data.SpiritWSTrustLoginRequest;
import com.lanbelor.ehr.base.plugin.login.data.WSTrustAokAdminRequest;
import com.lanbelor.ehr.base.plugin.login.data.WSTrustAokGenRequest;
import com.lanbelor.ehr.base.plugin.login.data.WSTrustAokOffboardingRequest;
import com.lanbelor.ehr.base.plugin.login.data.WSTrustAokPatRequest;
import com.lanbelor.ehr.base.plugin.login.data.WSTrustElgaEImpfRequest;
import com.lanbelor.ehr.base.plugin.login.data.WSTrustElgaHcpRequest;
import com.lanbelor.ehr.base.plugin.login.data.WSTrustResponse;
import com.lanbelor.ehr.base.plugin.login.data.WaitForSessionTimeoutResponse;
import com.lanbelor.ehr.base.plugin.login.data.WsTrustEndpointFunction;
import com.lanbelor.ehr.base.plugin.login.data.WsTrustRequest;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.base.session.AsynchronousActionWait;
import com.lanbelor.ehr.base.session.AsynchronousActionWaitMap;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.EhrSessionBaseListener;
import com.lanbelor.ehr.base.session.EhrSessionBaseRequestValidationListener;
import com.lanbelor.ehr.base.session.IdentityAssertionWaitQueue;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.base.TransferObjBase;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.saml.artifact.SamlArtifactResolveClient;
import com.lanbelor.security.checksum.MD5;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.AssertionValidator;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.SAMLValidator;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.SAMLAttributeValueResourceContainer;
import com.lanbelor.susi.security.saml.TokenIssuerUtil;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.lanbelor.wst.client.sts.STSSoapClient;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import javax.xml.soap.SOAPMessage;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.core.xml.schema.XSURI;
import org.opensaml.core.xml.schema.impl.XSAnyImpl;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.ProxyRestriction;
import org.opensaml.saml.saml2.core.Subject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Typed by SamlAssertionLoginEBPCfg, so getCfg() returns this plugin's configuration; the methods
 * below call it again on each use rather than holding values in fields.
 */
public class SamlAssertionLoginHandler extends EhrBasePluginHandler<SamlAssertionLoginEBPCfg>
{
	//####################### STATIC
	public static final String HANDLER_NAME = SamlAssertionLoginHandler.class.getSimpleName();
	
    //####################### MEMBER
	//lockReissueAssertion
	private final Object lockReissueAssertion = new Object();
	//registered in afterInitHandler if renewAssertion is configured
	protected EhrSessionBaseRequestValidationListener sessionRequestValidationListenerRenewAssertions = new SessionRequestValidationListenerRenewAssertions();
	
	//AUDIT
	private AuthenticationAudit audit = new AuthenticationAudit();
	
	/**
	 * Returns the simple-class-name constant, which also tags the SExceptions raised in
	 * parseNameID and getSubject.
	 */
	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}
	
	public static void main(String[] argv) throws Exception
	{
	}
	
	/**
	 * Registers the renewal listener only when the configuration defines at least one
	 * RenewAssertion entry. A failure to read that entry is printed and treated like no entries,
	 * so initialisation still succeeds, just without renewal.
	 */
	@Override
	protected void afterInitHandler() throws Exception {

		Map<String,RenewAssertion> renewAssertionFromConfig = null;
		try {
			renewAssertionFromConfig = getCfg().getRenewAssertion();
		} catch (EhrException e) {
			e.printStackTrace();
		}
		if(renewAssertionFromConfig != null && !renewAssertionFromConfig.isEmpty()) {
			getSession().addSessionListenerValidateRequest(sessionRequestValidationListenerRenewAssertions);
		}
	}
	
	//####################### ACCESS_BODY

	//-------------- createAuthenticationRequest
	public SHandlerExecRspRq<AuthenticationRequestCreationResponse,AuthenticationRequestCreationRequest> createAuthenticationRequest()
	{
		return this.createAuthenticationRequest;
	}
	/**
	 * Both exec overloads ignore the connection context and call the private method below, so the
	 * operation behaves the same whether or not a context is supplied; the same holds for the
	 * other operation fields in this class.
	 */
	private final SHandlerExecRspRq<AuthenticationRequestCreationResponse,AuthenticationRequestCreationRequest> createAuthenticationRequest = new SHandlerExecRspRq<AuthenticationRequestCreationResponse,AuthenticationRequestCreationRequest>(new SExecPlanSessionNoRqValidation(this, "createAuthenticationRequest"))
	{
		@Override
		protected AuthenticationRequestCreationResponse exec(AuthenticationRequestCreationRequest request, STLSoap t) throws EhrException
		{
			return createAuthenticationRequest(request, t);
		}

		@Override
		protected AuthenticationRequestCreationResponse exec(AuthenticationRequestCreationRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
		{
			return createAuthenticationRequest(request, t);
		}
	};

	/**
	 * Loads the private key and the certificate stored under the configured keystore alias and
	 * hands both to AuthenticationRequestCreator. The request's provider, consumer URL, issuer,
	 * audience restrictions, IdP URL and purpose of use are passed through unchanged, the last two
	 * arguments stay null, and the creator's base64 string is returned. Any exception is wrapped
	 * in an EhrException whose code carries the original exception class name.
	 */
	private AuthenticationRequestCreationResponse createAuthenticationRequest(AuthenticationRequestCreationRequest request, STLSoap log) throws EhrException {
		try
		{
			KeyStore ks = getCfg().getKeyStore().keyStore();

			PrivateKey privateKey = (PrivateKey)ks.getKey(getCfg().getKeyStore().keyStoreAlias(), getCfg().getKeyStore().keyStorePwd().toCharArray());
			X509Certificate certificate = (X509Certificate)ks.getCertificate(getCfg().getKeyStore().keyStoreAlias());
			
			AuthenticationRequestCreator creator = new AuthenticationRequestCreator(privateKey,certificate);
			String base64AuthenticationRequest = creator.requestAuthentication(
					request.getProviderName(), request.getConsumerServiceUrl(), 
					request.getAuthenticationIssuer(), request.getAudienceRestrictions(), request.getIdpURL(),
					request.getPurposeOfUse(), null, 
					null);

			return new AuthenticationRequestCreationResponse(base64AuthenticationRequest);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}
	}
	
	//-------------- createAuthenticationResponse
	public SHandlerExecRspRq<AuthenticationResponseCreationResponse,AuthenticationResponseCreationRequest> createAuthenticationResponse()
	{
		return this.createAuthenticationResponse;
	}
	private final SHandlerExecRspRq<AuthenticationResponseCreationResponse,AuthenticationResponseCreationRequest> createAuthenticationResponse = new SHandlerExecRspRq<AuthenticationResponseCreationResponse,AuthenticationResponseCreationRequest>(new SExecPlanSessionNoRqValidation(this, "createAuthenticationResponse"))
	{
		@Override
		protected AuthenticationResponseCreationResponse exec(AuthenticationResponseCreationRequest request, STLSoap t) throws EhrException
		{
			return createAuthenticationResponse(request, t);
		}

		@Override
		protected AuthenticationResponseCreationResponse exec(AuthenticationResponseCreationRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
		{
			return createAuthenticationResponse(request, t);
		}
	};

	/**
	 * Uses the same key and certificate loading as createAuthenticationRequest. The whole request
	 * object goes to AuthenticationResponseCreator, and its base64 result is wrapped in the
	 * response.
	 */
	private AuthenticationResponseCreationResponse createAuthenticationResponse(AuthenticationResponseCreationRequest request, STLSoap log) throws EhrException {
		try
		{
			KeyStore ks = getCfg().getKeyStore().keyStore();

			PrivateKey privateKey = (PrivateKey)ks.getKey(getCfg().getKeyStore().keyStoreAlias(), getCfg().getKeyStore().keyStorePwd().toCharArray());
			X509Certificate certificate = (X509Certificate)ks.getCertificate(getCfg().getKeyStore().keyStoreAlias());
			
			AuthenticationResponseCreator creator = new AuthenticationResponseCreator(privateKey,certificate);
			String base64AuthenticationResponse = creator.createAuthenticationResponse(request);
			
			AuthenticationResponseCreationResponse response = new AuthenticationResponseCreationResponse(base64AuthenticationResponse);
			return response;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}
	}
	
	//-------------- requestJWTAssertion
	public SHandlerExecRspRq<AssertionResponse,JWTAssertionRequest> requestJWTAssertion()
	{
		return this.requestJWTAssertion;
	}
	private final SHandlerExecRspRq<AssertionResponse,JWTAssertionRequest> requestJWTAssertion = new SHandlerExecRspRq<AssertionResponse,JWTAssertionRequest>(new SExecPlanSessionNoRqValidation(this, "requestJWTAssertion"))
	{
		@Override
		protected AssertionResponse exec(JWTAssertionRequest request, STLSoap t) throws EhrException
		{
			return requestJWTAssertion(request, t);
		}

		@Override
		protected AssertionResponse exec(JWTAssertionRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
		{
			return requestJWTAssertion(request, t);
		}
	};

	/**
	 * Maps a JWT onto an AssertionRequest and delegates to requestAssertion, so the result is a
	 * SAML assertion issued from the token's claims. The token is decoded first without any check.
	 * Signature verification runs only when isJWTValidation is on. Any exception from decoding,
	 * verification or issuing is logged and rethrown as an EhrException carrying the original
	 * class name.
	 */
	private AssertionResponse requestJWTAssertion(JWTAssertionRequest request, STLSoap log) throws EhrException {
		try
		{
			
			String base64JWT = request.getBase64JWT();
			DecodedJWT decodedJWT = JWT.decode(base64JWT);
			// DecodedJWT.getPayload returns the payload part in its base64url-encoded form, so
			// that encoded text is what gets logged here.
			log.info("JWT: " + decodedJWT.getPayload());
			//****************
			// validate JWT
			//****************
			log.debug("getCfg().isJWTValidation() "+getCfg().isJWTValidation());
			if(getCfg().isJWTValidation()) {
				//****************
				// get JWTEncryptionType: request || jwt || cfg
				//****************
				JWTEncryptType encryptionType = request.getJWTEncryptType();
				if(log.shouldLogDebug()) {
					log.debug("JWTEncryptType from Request: "+encryptionType);
				}
				if(encryptionType == null) {
					String encryptionTypeName = decodedJWT.getAlgorithm();
					if(log.shouldLogDebug()) {
						log.debug("JWTEncryptType from JWT: "+encryptionTypeName);
					}
					if(encryptionTypeName == null) {
						encryptionTypeName = getCfg().getJWTEncryption();
						if(log.shouldLogDebug()) {
							log.debug("JWTEncryptType from Cfg: "+encryptionTypeName);
						}
					}
					if(encryptionTypeName != null && ! encryptionTypeName.trim().isEmpty()) {
						// valueOf needs the exact constant name. A header or config value that
						// names no JWTEncryptType constant throws IllegalArgumentException, and
						// the outer catch wraps it.
						encryptionType = JWTEncryptType.valueOf(encryptionTypeName);
					}
				}
				if(log.shouldLogDebug()) {
					log.debug("JWTEncryptType to use: "+encryptionType);
				}
				if(encryptionType == null) {
					throw new Exception("Missing JWTEncryptType for JWT-Validation");
				}
				
				// RS256 and RSA256 share the truststore-based path; SECRET uses the configured
				// shared secret; every other type throws.
				switch(encryptionType) {
				case RS256:
				case RSA256:
					// The public key comes from the certificate under the configured alias of the
					// JWT validation truststore. A missing truststore or alias certificate fails
					// before any verification is attempted.
					TrustStoreCfg validationTruststore = getCfg().getJwtValidationTruststore();
					if(validationTruststore == null) {
						throw new Exception("No JwtValidationTruststore configured for JWT-Validation");
					}
					X509Certificate truststoreCert = validationTruststore.trustStoreAliasCertificate();
					if(truststoreCert == null) {
						throw new Exception("No alias in JwtValidationTruststore configured for JWT-Validation");
					}
					RSAPublicKey publicKey = (RSAPublicKey) truststoreCert.getPublicKey();
					// Only the public key is supplied because this path verifies and never signs.
					// JWTVerifier.verify throws on a bad signature and, by the library's defaults,
					// on time claims such as exp that are already past.
					Algorithm algo = Algorithm.RSA256(publicKey, null);
					JWTVerifier verifier = JWT.require(algo)
										.build();
					verifier.verify(base64JWT);
					
					break;
				case SECRET:
					// The HMAC-SHA256 key is the configured secret turned into bytes with the
					// platform default charset. Algorithm.verify checks the signature of the
					// decoded token and throws on a mismatch, which reaches the outer catch.
					Algorithm.HMAC256(getCfg().getJWTSecret().getBytes()).verify(decodedJWT);
					break;
				default:
					throw new Exception("Unsupported JWTEncryptType '"+encryptionType+"' for JWT-Validation");
				}
			}
			
			
			//****************
			//create AssertionRequest
			//****************
			String userID = decodedJWT.getSubject();
			String userName = null;
			String organizationName=null;
			String organizationID=null;
			String department=null;
			String role=null;

			log.debug("getCfg().getJWTUserName() "+getCfg().getJWTUserName());
			// Without a configured name mapping, the single claim SubjectID is used. With one, the
			// setting is split on ':' and each named claim is appended after a space, a missing
			// claim contributing an empty string. Example: 'given_name:family_name' with Anna and
			// Berg gives 'Anna Berg'; with family_name absent it gives 'Anna ' with a trailing
			// space.
			if (getCfg().getJWTUserName()==null)
			{
				userName=decodedJWT.getClaim("SubjectID").asString();
			}
			else
			{
				String [] nameClaimParts = getCfg().getJWTUserName().split(":");
				for(String nameClaimPart :nameClaimParts)
				{
					Claim nameClaim=decodedJWT.getClaim(nameClaimPart);
					String nameValue = "";
					if(nameClaim.asString() != null)
						nameValue = nameClaim.asString();
					if(userName == null)
						userName = nameValue;
					else
						userName += " " + nameValue;
				}
			}
			log.debug("getCfg().getJWTOrganisationName() "+getCfg().getJWTOrganisationName());
			// Organisation name and id each read the configured claim name, else the default
			// claims SubjectOrganization and SubjectOrganizationID. An absent claim yields null,
			// and requestAssertion does not check for it.
			if (getCfg().getJWTOrganisationName()==null)
			{
				organizationName=decodedJWT.getClaim("SubjectOrganization").asString();
			}
			else
			{
				organizationName=decodedJWT.getClaim(getCfg().getJWTOrganisationName()).asString();
			}
			log.debug("getCfg().getJWTOrganisationID() "+getCfg().getJWTOrganisationID());
			if (getCfg().getJWTOrganisationID()==null)
			{
				organizationID=decodedJWT.getClaim("SubjectOrganizationID").asString();
			}
			else
			{
				organizationID=decodedJWT.getClaim(getCfg().getJWTOrganisationID()).asString();
			}
			log.debug("getCfg().getStaticRole() "+getCfg().getStaticRole());
			log.debug("getCfg().getJWTRole() "+getCfg().getJWTRole());
			// Role precedence: a non-empty static role from the configuration, then the configured
			// role claim, then the first element of a 'Subject:Role' array claim that has exactly
			// three elements, and finally the role given in the request. Example: ['R1','X','Y']
			// gives 'R1', while a two-element array falls back to request.getRole().
			if (getCfg().getStaticRole()!=null && ! getCfg().getStaticRole().isEmpty())
			{
				role=getCfg().getStaticRole();
			}
			else
			{
				if (getCfg().getJWTRole()==null)
				{
					String [] subjectRole=decodedJWT.getClaim("Subject:Role").asArray(String.class);
					if (subjectRole!=null && subjectRole.length==3)
					{
						role=subjectRole[0];
					}
					else
					{
						role = request.getRole();
					}
				}
				else
				{
					role=decodedJWT.getClaim(getCfg().getJWTRole()).asString();
				}
			}

			//TokenIssuer has precedence over DEFAULT tokenIssuer, if available
			log.debug("getCfg().getJWTTokenIssuer() "+getCfg().getJWTTokenIssuer());
			// The request's token issuer wins over the configured JWTTokenIssuer. If both are
			// null, requestAssertion falls back further to getCfg().getTokenIssuer().
			String tokenIssuer = request.getTokenIssuer();
			if(tokenIssuer == null)
			{
				tokenIssuer = getCfg().getJWTTokenIssuer();
			}
			
			AssertionRequest assertionRequest = new AssertionRequest(tokenIssuer,userID,
					userName,organizationName,
					organizationID,department,role);
			
			log.debug("AssertionRequest: "+assertionRequest);

			//****************
			// calculate Assertion
			//****************
			return requestAssertion(assertionRequest, log);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			log.error(e);
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}
	}
	
	//-------------- requestAssertion
	public SHandlerExecRspRq<AssertionResponse,AssertionRequest> requestAssertion()
	{
		return this.requestAssertion;
	}
	private final SHandlerExecRspRq<AssertionResponse,AssertionRequest> requestAssertion = new SHandlerExecRspRq<AssertionResponse,AssertionRequest>(new SExecPlanSessionNoRqValidation(this, "requestAssertion"))
	{
		@Override
		protected AssertionResponse exec(AssertionRequest request, STLSoap t) throws EhrException
		{
			return requestAssertion(request, t);
		}

		@Override
		protected AssertionResponse exec(AssertionRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
		{
			return requestAssertion(request, t);
		}
	};

	/**
	 * Issues a SAML assertion for an AssertionRequest, using the token issuer configuration named
	 * in the request or, when the request names none, the configured default, both looked up in
	 * the TokenClient configuration. The steps are an optional password check, filling the claim
	 * container, issuing through TokenIssuerUtil and returning the wrapped assertion as base64.
	 * Any exception becomes an EhrException named after its class.
	 */
	private AssertionResponse requestAssertion(AssertionRequest request, STLSoap log) throws EhrException {
		try
		{			
			SusiCfg tokenConfiguration = (SusiCfg)new SUSICfgAccess("TokenClient").cs();
			
			TokenIssuerCfg issuerCfg = null;
			if(request.getTokenIssuer() == null)
				//use DEFAULT TokenIssuer
				issuerCfg = (TokenIssuerCfg)tokenConfiguration.getCINotNull(getCfg().getTokenIssuer());
			else
			{
				//use given TokenIssuer
				issuerCfg = (TokenIssuerCfg)tokenConfiguration.getCINotNull(request.getTokenIssuer());
			}
			
			// ############################
			// CHECK PASSWORD
			// ############################
			boolean isRequirePassword = getCfg().isRequirePassword();
			log.info("isRequirePassword: " + isRequirePassword);
			//get secrets
			if(isRequirePassword) {
				// The password check applies only when isRequirePassword is on and the issuer
				// defines a 'secrets' item; without that item no password is checked at all. With
				// it, a null or blank password fails at once.
				CodeItem secretsCI = issuerCfg.getCI("secrets");
				if(secretsCI != null) {
					//get password from rq
					String secretFromRq = request.getPassword();
					//check NULL
					if(secretFromRq == null || secretFromRq.trim().isEmpty()) {
						throw new Exception("no password provided!");
					}
					//search for password in CI's; hash if check raw not successful or the raw match is kept as hash
					CodeItem secretCI = secretsCI.getCI(secretFromRq);
					// Lookup order: first a child keyed by the raw password. If none exists, or
					// the match carries a 'hash' attribute, the MD5 hex digest of the password is
					// looked up instead. So a secret marked as hash is accepted only through its
					// digest.
					if(secretCI == null || secretCI.getAttrVal("hash") != null) {
						//HASH VALUE
						MD5 md5 = new MD5();
						String hashSecret = md5.toHexString(md5.encode(secretFromRq));
						secretCI = secretsCI.getCI(hashSecret);
					}
					// Both the raw lookup and the digest lookup found nothing, so the password is
					// rejected.
					if(secretCI == null) {
						throw new Exception("incorrect password!");
					}
				}
			}			
			
			//fill DEFAULT claims
			SAMLAttributeValueResourceContainer resourceContainer = new SAMLAttributeValueResourceContainer();
			// Default claims: the subject NameID value is the user id, and the XACML/XSPA subject
			// attributes take full name, organisation name, organisation id and role from the
			// request. These are the attribute names readAttributes reads back during
			// identity-assertion login.
			resourceContainer.put(TokenIssuerCfg.SAMLAssertionItems.SubjectNameIDValue.name(),request.getUserID());
			resourceContainer.put("urn:oasis:names:tc:xacml:1.0:subject:subject-id",      request.getUserFullName());
			resourceContainer.put("urn:oasis:names:tc:xspa:1.0:subject:organization",     request.getOrganizationName());
			resourceContainer.put("urn:oasis:names:tc:xspa:1.0:subject:organization-id",  request.getOrganizationID());
			resourceContainer.put("urn:oasis:names:tc:xacml:2.0:subject:role",            request.getRole());
			
			
			// The department claim is added only when present, unlike the defaults above, which
			// are put even when null. Optional mapping values are added after all defaults.
			if(request.getDepartment() != null)
				resourceContainer.put("urn:noe:lkh:department:name", request.getDepartment());

			//fill OPTIONAL claims
			if((request.getOptionalMappingValues() != null) && 
					(request.getOptionalMappingValues().size() != 0))
				resourceContainer.putAll(request.getOptionalMappingValues());
						
			// The claim container reaches TokenIssuerUtil through a fresh transaction data object,
			// stored under the key SAMLAttributeResourceContainer, next to the issuer
			// configuration and the log.
			SusiTransactionData data = new SusiTransactionDataImpl()
			{
			};
			data.storeCachedObject("SAMLAttributeResourceContainer",resourceContainer);
			
			//create Token
			TokenIssuerUtil issuer = new TokenIssuerUtil(issuerCfg,data,log);
			// The issued assertion is wrapped so that it can be serialised to base64 for the
			// response.
			WrappedSAMLAssertion assertion = new WrappedSAMLAssertion(issuer.createAssertion(),log);
			
			return new AssertionResponse(assertion.assertionB64());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}
	}
	
	
	//-------------- loginIdentityAssertion
	public SHandlerExecRspRq<SpiritUserResponse,IdentityAssertionLoginRequest> loginIdentityAssertion()
	{
		return this.loginIdentityAssertion;
	}
	private final SHandlerExecRspRq<SpiritUserResponse,IdentityAssertionLoginRequest> loginIdentityAssertion = new SHandlerExecRspRq<SpiritUserResponse,IdentityAssertionLoginRequest>(new SExecPlanSessionNoRqValidation(this, "loginIdentityAssertion"))
	{
		@Override
		protected SpiritUserResponse exec(IdentityAssertionLoginRequest request, STLSoap t) throws EhrException
		{
			return _loginIdentityAssertion(request, t);
		}

		@Override
		protected SpiritUserResponse exec(IdentityAssertionLoginRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
		{
			return _loginIdentityAssertion(request, t);
		}
	};

	/**
	 * Logs in from a base64 SAML identity assertion. It parses the assertion, validates it against
	 * the configured truststore when enabled, and copies the id, validity window, NameID and
	 * attributes into a SAMLIdentity. It then hands that identity to performLogin. A null
	 * assertion is rejected before any parsing.
	 */
	private SpiritUserResponse _loginIdentityAssertion(IdentityAssertionLoginRequest request, STLSoap log) throws EhrException {
		String base64Assertion = request.getAssertion();
				
		if (base64Assertion == null)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "Assertion is null!");
		
		SAMLIdentity identity = new SAMLIdentity();
		
		try {
		// Base64 decoding and XML parsing yield the assertion root element, which serves both the
		// wrapper and the raw DOM scan in readAttributes.
		Element assertionElement = new XmlReader().read(Base64.decodeBase64(base64Assertion)).getDocumentElement();
		
			WrappedSAMLAssertion samlAssertion = new WrappedSAMLAssertion(assertionElement,log);
			
			// validate
			boolean assertionValidation = this.getCfg().isAssertionValidation();
			if (log.shouldLogInfo())
				log.info("assertionValidation: " + assertionValidation);
			
			// Validation runs only when configured, with certificates from the assertion
			// validation truststore. A failing validation throws into the catch below like any
			// parse error.
			if (assertionValidation == true) {
				SAMLValidator validator = new AssertionValidator(samlAssertion.assertion());
				validator.validate(getCfg().getAssertionValidationTruststore().trustedCertificates(),0,new ArrayList<>());	
			}
			
			identity.setId(samlAssertion.assertionID());
			identity.setAssertion(samlAssertion.assertionB64());
			// Conditions must be present: a missing Conditions element throws here and ends in the
			// generic processing error.
			identity.setValidFrom(samlAssertion.assertion().getConditions().getNotBefore());
			identity.setValidUntil(samlAssertion.assertion().getConditions().getNotOnOrAfter());
			
			// parseNameID runs before readAttributes because readAttributes fills uid, surname and
			// given name only where parseNameID left them null.
			parseNameID(samlAssertion, identity);
			readAttributes(assertionElement, identity);
		}
		catch(Exception e) {
			e.printStackTrace();
			log.error(e);
			// Every failure in parsing, validation or mapping is reported with the same
			// IllegalArgumentException code and message. The cause is printed and logged but not
			// attached to the thrown exception.
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "Assertion processing failed!");
		}
		
		if(log.shouldLog().debug()){
			log.debug("X509_SUBJECT nameID/userID :" + identity.getUserUID());
			log.debug("X509_SUBJECT title :" + identity.getTitle());
			log.debug("X509_SUBJECT surename :" + identity.getSurname() );
			log.debug("X509_SUBJECT givenName :" + identity.getGivenName() );
			log.debug("X509_SUBJECT country :" + identity.getCountry() );
			log.debug("X509_SUBJECT state :" + identity.getState()); 

			log.debug("OrganisationID from SAML assertion is :" + identity.getOrganizationID());
			log.debug("OrganisationName from SAML assertion is :" + identity.getOrganization());
			log.debug("Role from SAML assertion is :" + identity.getRole());
		}
		
		
		
		// Field checks, user creation and storage on the session all happen in performLogin.
		return performLogin(identity, log);
	}

	 /**
	  * Sets the uid, and for X509 subject names also title, surname, given name, country and
	  * state, from the NameID. For the SAML 1.1 X509SubjectName format the value is parsed as a
	  * distinguished name and its first UID value is required; other formats use the NameID value
	  * unchanged as uid. Example: 'CN=Anna Berg,UID=u42,SN=Berg' gives uid 'u42' and surname
	  * 'Berg', while a DN without UID throws X509SubjectContainsNoUID.
	  */
	 private void parseNameID(WrappedSAMLAssertion samlAssertion, SAMLIdentity identity) throws SException {
		Subject subject = getSubject(samlAssertion);
		
		 if(subject.getNameID().getFormat()!=null && subject.getNameID().getFormat().equals("urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName")){
			 X509Principal principal = new X509Principal(subject.getNameID().getValue());
	    	
			 Vector<?> uid = principal.getValues(X509Name.UID);
			 if (uid == null || uid.size() == 0)
				 throw new SException(SExceptionInfoWSSE.X509SubjectContainsNoUID, HANDLER_NAME);
			 identity.setUserUID((String)uid.get(0));
		 	
			 Vector<?> title = principal.getValues(X509Name.T);
			 if (title != null && title.size() != 0)
				 identity.setTitle((String)title.get(0));
		 	
			 Vector<?> sn = principal.getValues(X509Name.SN);
			 if (sn != null && sn.size() != 0)
				 identity.setSurname((String)sn.get(0));		// call it surname not sn
		 	
			 Vector<?> givenName = principal.getValues(X509Name.GIVENNAME);
			 if (givenName != null && givenName.size() != 0)
				 identity.setGivenName((String)givenName.get(0));	// call it givenName not givenname
		 	
			 Vector<?> country = principal.getValues(X509Name.C);
			 if (country != null && country.size() != 0)
				 identity.setCountry((String)country.get(0));
		 	
			 Vector<?> state = principal.getValues(X509Name.ST);
			 if (state != null && state.size() != 0)
				 identity.setState((String)state.get(0));
		 }
		 else{
			 identity.setUserUID(subject.getNameID().getValue()); 
		 }
		 
		 // Any attribute whose FriendlyName is 'XSPA Subject' supplies the common name from the
		 // text of its value elements. With several values, or several such attributes, the last
		 // one read wins.
		 List<AttributeStatement> attributeStatements = samlAssertion.assertion().getAttributeStatements();
		 if(attributeStatements!=null){
			 for(AttributeStatement attributeStatement: attributeStatements){
				 List<Attribute> attributes = attributeStatement.getAttributes();
				 if(attributes!=null){
					 for(Attribute attribute: attributes){
						 if(attribute.getFriendlyName()!=null && attribute.getFriendlyName().equals("XSPA Subject")){
							 List<XMLObject> xmlObjects = attribute.getAttributeValues();
							 if(xmlObjects!=null){
								 for(XMLObject xmlObject: xmlObjects){ 
									 identity.setCommonName(xmlObject.getDOM().getTextContent());
								 }
							 }
						 }
					 }
				 }
			 }
	
		 }
		
	 }
	
	/**
	 * Requires both a Subject and its NameID and otherwise throws an InternalExternalException
	 * marked as an invalid security token. Callers can therefore use getNameID() without a null
	 * check.
	 */
	private Subject getSubject(WrappedSAMLAssertion wa) throws SException{
		Subject subject = wa.assertion().getSubject();
		if (subject == null)
			throw new InternalExternalException(new SException(SExceptionInfoWSSE.SAMLAssertionSubjectIsNull, HANDLER_NAME),SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
		if (subject.getNameID() == null)
			throw new InternalExternalException(new SException(SExceptionInfoWSSE.SAMLAssertionSubjectNameIDIsNull, HANDLER_NAME),SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
		return subject;
	}
		
	/**
	 * Scans every SAML 2 Attribute element below the assertion, in document order, and maps known
	 * attribute names onto the identity. Organisation, organisation id, department and resource id
	 * take the trimmed text of the whole attribute element, so several values would be run
	 * together. A later attribute with the same name overwrites an earlier one.
	 */
	private void readAttributes(Element assertionElement, SAMLIdentity identity) throws SException, EhrException {
		NodeList attributeList = assertionElement.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion","Attribute");
		if (attributeList != null){ 
			int nodes = attributeList.getLength();
			for (int i=0;i<nodes;i++) {
				Element attributeElement = (Element)attributeList.item(i);
				// DOM getAttribute returns an empty string rather than null for a missing Name,
				// and an empty name matches none of the branches below.
				String attributeName = attributeElement.getAttribute("Name");
				if (attributeName != null) {				
					// workaround read organization, organisation-id, department, role
					if (attributeName.equals("urn:oasis:names:tc:xspa:1.0:subject:organization"))
						identity.setOrganization(attributeElement.getTextContent().trim());
					else if (attributeName.equals("urn:oasis:names:tc:xspa:1.0:subject:organization-id"))
						identity.setOrganizationID(attributeElement.getTextContent().trim());
					else if (attributeName.equals("urn:noe:lkh:department:name"))
						identity.setDepartment(attributeElement.getTextContent().trim());
					else if (attributeName.equals("urn:oasis:names:tc:xacml:2.0:subject:role")){						
						// The role is read from the code attribute of an hl7 Role element when
						// exactly one exists. Otherwise it comes from the first child's text of a
						// single AttributeValue. Zero or several candidates leave the role as it
						// was, and performLogin later rejects a missing role.
						NodeList roleList = attributeElement.getElementsByTagNameNS("urn:hl7-org:v3","Role");
						if (roleList != null && roleList.getLength() == 1) 
							identity.setRole(((Element)roleList.item(0)).getAttribute("code"));
						else {
							//check for role as string
							roleList = attributeElement.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion","AttributeValue");
							if (roleList != null && roleList.getLength() == 1) 
								identity.setRole(roleList.item(0).getFirstChild().getTextContent());
						}
						
					}
					else if (attributeName.equals("urn:oasis:names:tc:xspa:1.0:subject:functional-role")){
						// A single functional-role value becomes the practice, which
						// _loginIdentityAssertionUser later stores as the user's business
						// category.
						NodeList practiceList = attributeElement.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion","AttributeValue");
						if (practiceList != null && practiceList.getLength() == 1) 
							identity.setPractice(practiceList.item(0).getFirstChild().getTextContent());
					}
					else if (attributeName.equals("urn:oasis:names:tc:xacml:1.0:resource:resource-id")){
						identity.setResourceId(attributeElement.getTextContent().trim());
					}					
					else if (identity.getUserUID() == null && attributeName.equals("urn:oasis:names:tc:xacml:1.0:subject:subject-id")){
						identity.setUserUID(attributeElement.getTextContent().trim());
					}
					else if (identity.getSurname() == null && attributeName.equals("urn:oid:2.5.4.4")){
						NodeList surnameList = attributeElement.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion","AttributeValue");
						if (surnameList != null && surnameList.getLength() == 1) 
							identity.setSurname(surnameList.item(0).getFirstChild().getTextContent());
					}
					else if (identity.getGivenName() == null && attributeName.equals("urn:oid:2.5.4.42")){
						NodeList givenNameList = attributeElement.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion","AttributeValue");
						if (givenNameList != null && givenNameList.getLength() == 1) 
							identity.setGivenName(givenNameList.item(0).getFirstChild().getTextContent());
					}
				}
			}
		}
	}

	/**
	 * Checks that uid, role, organisation and organisation id are non-null and non-empty and that
	 * the base64 assertion is non-null, each failure with its own IllegalArgumentException
	 * message. It then builds and stores the session user. On any later failure,
	 * IdentityAssertionWaitQueue is told about the exception for this assertion id before the
	 * error is rethrown.
	 */
	private SpiritUserResponse performLogin(SAMLIdentity identity, STLSoap log) throws EhrException {
		
		if (identity.getUserUID() == null)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User uid is null!");
		
		if (identity.getUserUID().length() == 0)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User uid is empty!");

		if (identity.getRole() == null)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User role is null!");
		
		if (identity.getRole().length() == 0)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User role is empty!");

		if (identity.getOrganization() == null)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User organization is null!");
		
		if (identity.getOrganization().length() == 0)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User organization is empty!");
		
		if (identity.getOrganizationID() == null)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User organizationID is null!");
		
		if (identity.getOrganizationID().length() == 0)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User organizationID is empty!");
		
		if (identity.getAssertion() == null)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "SAML assertion is null!");
		
		try {
			_loginIdentityAssertionUser(identity, log);
			
			// The cast holds because _loginIdentityAssertionUser has just stored a
			// SamlAssertionUserImpl with setUsr.
			SamlAssertionUserImpl listener = (SamlAssertionUserImpl)getSession().getUsr();
			this.identityAssertionLoginDone(identity.getId(), listener, log);
			return new SpiritUserResponse(listener.getUser());
		}
		catch (Exception e1) {
			e1.printStackTrace();
			IdentityAssertionWaitQueue.getInstance().unexpectedException(identity.getId(), e1);
			throw new EhrException(new EhrExceptionCode(e1.getClass().getName(), e1.getClass().getSimpleName()), e1); 
		}
	}

	/**
	 * Writes the IHE login audit for the new session user only when IHE audit writing is
	 * configured.
	 */
	private void identityAssertionLoginDone(String InResponseTo, SamlAssertionUserImpl listener, STLSoap log) throws Exception {
		if (getCfg().isIHEAuditWrite()) 
			audit.loginAudit(listener, log);
	}
	
	/**
	 * Builds the user DTO and its organisation from the identity, enriched from the directory and
	 * the facility mapping where available, then installs it as the session user and finishes the
	 * login. Identity values are first copied into locals because the directory data and the
	 * name-splitting rules below may replace them.
	 */
	private void _loginIdentityAssertionUser(SAMLIdentity identity, STLSoap log) throws EhrException, IOException, CodeSystemException {
		SpiritUserClientDto user = new SpiritUserClientDto();
		user.setLoginApplication(EhrApplication.getApplicationName());
		String uid = identity.getUserUID();
		String surname = identity.getSurname();
		String givenName = identity.getGivenName();
		String commonName = identity.getCommonName();
		String title = identity.getTitle();
		String department = identity.getDepartment();
		
		try
		{
			//call hpd access to get data from hpd
			if(getCfg().isDirectoryUserDataSource())
			{
				// When the directory is the configured user data source, this session's HPD
				// consumer plugin is searched by uid.
				HpdConsumerEBPAccess consumer = (HpdConsumerEBPAccess)getSession().getPluginAccess(HpdConsumerEBPCreator.PLUGIN_NAME);
				
				DirectoryResponse directoryResponse = consumer.searchDirectory(new DirectoryRequest(uid),log);
				
				// A directory hit replaces title, surname and given name outright, even with null
				// values. Department is taken from it only when the assertion gave none, and mail,
				// phone and mobile are set only when non-empty.
				if(directoryResponse != null)
				{
					title = directoryResponse.getTitle();

					surname = directoryResponse.getSurname();

					givenName = directoryResponse.getName();
					
					//use department if not specified before
					if(department == null)
						department = directoryResponse.getDepartment();
					
					if((directoryResponse.getMail() != null) &&
							!directoryResponse.getMail().isEmpty())
					{
						user.setMail(new String[]{directoryResponse.getMail()});
					}
					if((directoryResponse.getPhone() != null) &&
							!directoryResponse.getPhone().isEmpty())
					{
						user.setTelephoneNumber(new String[]{directoryResponse.getPhone()});
					}
					if((directoryResponse.getMobile() != null) &&
							!directoryResponse.getMobile().isEmpty())
					{
						user.setMobile(new String[]{directoryResponse.getMobile()});
					}
				}
			}
			
		}
		catch(Exception e)
		{
			// Directory failures are printed and logged but not rethrown, so login continues with
			// the assertion's own values.
			e.printStackTrace();
			log.error(e);
		}
		
		// Name rules: when both surname and given name are present, a missing common name becomes
		// 'surname givenName', e.g. Berg and Anna give 'Berg Anna'. When both are missing, a
		// common name containing a space is split on single spaces instead.
		if ((surname != null) && (surname.length() != 0) && (givenName != null) && (givenName.length() != 0)) {
			if ((commonName == null) || (commonName.length() == 0))
				commonName = surname + " " + givenName;
		}
		else{
			if ((surname == null || surname.isEmpty()) && 
				(givenName == null || givenName.isEmpty()) &&
				(commonName != null && !commonName.isEmpty()) &&
					(commonName.contains(" "))){
				// Two parts are read as surname then given name. Three parts are read as title,
				// surname, given name, so 'Dr. Berg Anna' gives title 'Dr.'. Consecutive spaces
				// yield empty parts that still count toward the length.
				String[] nameParts = commonName.split(" ");
				if(nameParts.length==2){
					givenName=nameParts[1];
					surname=nameParts[0];
				}
				else if(nameParts.length==3){
					title=nameParts[0];
					surname=nameParts[1];
					givenName=nameParts[2];
				}
				else{
					int parts = nameParts.length;
					givenName=nameParts[parts-1];
					surname=nameParts[parts-2];
					title="";
					// Prepends parts from index parts-3 down to 0, each followed by a space. For
					// 'Prof. Dr. Berg Anna' (4 parts): given 'Anna', surname 'Berg', then i=1
					// gives 'Dr. ' and i=0 gives 'Prof. Dr. ', keeping the trailing space.
					for(int i = parts - 3; i >=0; i--){
						title = nameParts[i] + " " + title;  
					}
				}
			}
		}
		// A user without any derived name still gets the uid as common name.
		if (commonName == null)
			commonName = uid;

		if (uid != null)
			user.setUid(new String[] {uid});

		if (commonName != null)
			user.setCommomName(commonName);

		if (surname != null)
			user.setSurname(new String[] {surname});

		if (givenName != null)
			user.setGivenName(new String[] {givenName});

		if (title != null)
			user.setTitle(new String[] {title});

		// The DN country goes to locality and the practice goes to business category; both stay
		// unset when the assertion lacks them.
		if (identity.getCountry() != null)
			user.setLocality(new String[] {identity.getCountry()});

		if (identity.getState() != null)
			user.setState(new String[] {identity.getState()});
		
		if (identity.getPractice() != null)
			user.setBusinessCategory(new String[] {identity.getPractice()});
		
		// One organisation DTO, filled from the assertion and the facility mapping, serves as both
		// home and login organisation. It gets the login role as business category whenever it has
		// none.
		SpiritOrganisationClientDto loginOrganization = new SpiritOrganisationClientDto();
		loginOrganization.setOid(identity.getOrganizationID());
		loginOrganization.setOrganisationName(identity.getOrganization());
		if((loginOrganization.getBusinessCategory() == null) ||
				(loginOrganization.getBusinessCategory().length == 0))
		{
			loginOrganization.setBusinessCategory(new String[] {identity.getRole()});
		}
		try
		{
			SchemeSetAccess schemeSetAccess=new SchemeSetAccess(CodeSystemDef.general,"en");
			SchemeSet facilityMapping = ((SchemeSetSystem)schemeSetAccess.cs()).schemeSetNN(SchemeSetDefinition.FacilityGDAIMapping);
			// The facility mapping is keyed by the organisation OID without its 'urn:oid:' prefix,
			// so 'urn:oid:1.2.3' looks up code '1.2.3'. An unmapped OID leaves only the
			// assertion's values on the DTO.
			Code foundMappedDomain = facilityMapping.getCode(loginOrganization.getOid().replaceAll("urn:oid:",""));
			if(foundMappedDomain!=null)
			{
				// Each mapped attribute (value, srcDomain, the assigning authorities, shortcut,
				// cgmFacilityID) is copied only when non-empty, so blank mapping entries never set
				// a DTO field.
				String gdaiID = foundMappedDomain.getAttrVal("value");
				if(gdaiID!=null && !gdaiID.isEmpty())
				{
					loginOrganization.setGdaID(gdaiID);
				}
				String domainName=foundMappedDomain.getAttrVal("srcDomain");
				if(domainName!=null && !domainName.isEmpty())
				{
					loginOrganization.setSourcePatientIDDomain(domainName);
				}
				String userAssigningAuthority=foundMappedDomain.getAttrVal("userAssigningAuthority");
				if(userAssigningAuthority!=null && !userAssigningAuthority.isEmpty())
				{
					loginOrganization.setUserAssigningAuthority(userAssigningAuthority);
				}
				String encounterAssigningAuthority=foundMappedDomain.getAttrVal("encounterAssigningAuthority");
				if(encounterAssigningAuthority!=null && !encounterAssigningAuthority.isEmpty())
				{
					loginOrganization.setEncounterAssigningAuthority(encounterAssigningAuthority);
				}
				 String visitAssigningAuthority=foundMappedDomain.getAttrVal("visitAssigningAuthority");
				 if(visitAssigningAuthority!=null && !visitAssigningAuthority.isEmpty())
				 {
					 loginOrganization.setVisitAssigningAuthority(visitAssigningAuthority);
				 }
				String organisationNameShortcut=foundMappedDomain.getAttrVal("shortcut");
				if(organisationNameShortcut!=null && !organisationNameShortcut.isEmpty())
				{
					loginOrganization.setOrganizationNameShortcut(organisationNameShortcut);
				}
				// A facility group expands to the shortcuts of every code in the mapping that has
				// the same group and a non-empty shortcut, including the matched code itself. An
				// empty result leaves the group unset.
				String facilityGroup=foundMappedDomain.getAttrVal("facilityGroup");
				if(facilityGroup!=null && !facilityGroup.isEmpty())
				{
					List<String> facilityGroupShortcuts=new ArrayList<String>();
					List<CodeObject> childs=facilityMapping.getChilds();
					if (childs!=null)
					{
						for(CodeObject child: childs)
						{
							if(child.getAttrVal("facilityGroup")!=null && child.getAttrVal("facilityGroup").equals(facilityGroup) && child.getAttrVal("shortcut")!=null && !child.getAttrVal("shortcut").isEmpty())
							{
								facilityGroupShortcuts.add(child.getAttrVal("shortcut"));
							}
						}
					}
					if(!facilityGroupShortcuts.isEmpty())
					{
						loginOrganization.setFacilityGroup(facilityGroupShortcuts);
					}
				}
				String cgmID=foundMappedDomain.getAttrVal("cgmFacilityID");
				if(cgmID!=null && !cgmID.isEmpty())
				{
					loginOrganization.setCGMID(cgmID);
				}
				// A 'cmove' child item supplies aet and pacsGroup, which are copied even when
				// null.
				CodeItem cmoveChild=foundMappedDomain.getCI("cmove");
				if(cmoveChild!=null)
				{
					loginOrganization.setMoveAET(cmoveChild.getAttrVal("aet"));
					loginOrganization.setPacsGroup(cmoveChild.getAttrVal("pacsGroup"));
				}
			}
			// The LGPID domain and the local community ids come from the plugin configuration
			// whether or not the OID was mapped.
			Domain cpid = getCfg().getDomains().domain("LGPID");
			if(cpid != null){
				loginOrganization.setLGPIDDomain(cpid.domain());
			}
			Community community = getCfg().getCommunities().localCommunity();
			if(community != null){
				loginOrganization.setHomeCommunityID(community.communityID());
				loginOrganization.setElgaCommunityID(community.getElgaCommunityID());
			}
		}
		catch(Exception e)
		{
			// Any mapping or configuration error is only printed, so login goes on with a partly
			// filled organisation.
			e.printStackTrace();
		}
		user.setHomeOrganisation(loginOrganization);
		user.setLoginOrganisation(loginOrganization);

		if (department != null)
			user.setDepartment(department);
		
		user.setLoginRole(identity.getRole());
		user.setBase64IdentityAssertion(identity.getAssertion());
		
		
		// The user wrapper takes the assertion-expiration flag from the configuration and the
		// resource id read from the assertion.
		SamlAssertionUserImpl listener = new SamlAssertionUserImpl(user,getCfg().isAssertionExpirationValidated());
		
		listener.setResourceId(identity.getResourceId());

		//Set applicationname
        listener.setApplicationName(EhrApplication.getApplicationName());
		
		// setUsr comes before loginFinished, so the session already holds this user when the login
		// is finished.
		getSession().setUsr(listener);
		getSession().loginFinished(log);
	}
	
	//-------------- getLoggedInUser
	public SpiritUserResponse getLoggedInUser(EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException
	{
		return (SpiritUserResponse)this.getLoggedInUser.execBase(connectionContext, stl);
	}
	/**
	 * Takes no request object; getLoggedInUser runs it through execBase with the connection
	 * context.
	 */
	private final SHandlerExecRsp<SpiritUserResponse> getLoggedInUser = new SHandlerExecRsp<SpiritUserResponse>(new SExecPlanSessionNoRqValidation(this, "getLoggedInUser"))
	{
		@Override
		protected SpiritUserResponse exec(STLSoap t) throws EhrException
		{
			return _getLoggedInUser(t);
		}

		@Override
		protected SpiritUserResponse exec(EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
		{
			return _getLoggedInUser(t);
		}
	};
	/**
	 * Returns the session user, but only when it holds an assertion of the configured required
	 * type; a blank requirement accepts any user. With no user, a LoginException at NOTICE level
	 * is thrown. A user without the required type causes the whole session to be destroyed before
	 * a LoginException with the same message is thrown.
	 */
	private SpiritUserResponse _getLoggedInUser(STLSoap t) throws EhrException
	{
		//get configuration
    	SamlAssertionLoginEBPCfg config = (SamlAssertionLoginEBPCfg)this.getCfg();
		String requiredAssertionType = config.getRequiredAssertionType();
		
		t.info("RequiredAssertionType: "+requiredAssertionType);
		
		// get current user
		EhrBaseUser userFromSession = getSession().getUsr();
		if (userFromSession == null){
			t.notice("No User is logged in for session :" + getSession().getSessionId());
			EhrException e = new EhrException(new EhrExceptionCode("javax.security.auth.login.LoginException", "LoginException"), "No User is logged in session");
			e.setLevel(STLLevel.NOTICE.name());
			t.notice("No User is logged in session :" + getSession().getSessionId());
			throw e;
		}
		
		//check user for configured requiredAssertionType
		if(!hasUserAssertionType(userFromSession, requiredAssertionType)){
			t.warn("Logged in user for session '" + getSession().getSessionId() + "' has not the required assertion type '"+requiredAssertionType+"'");	
			
			//destroy session
			t.debug("Destroying session: " + getSession().getSessionId());
			t.debug("ExecutionCounter before destroy attempt: "+getSession().getExecutionCounter());
			// The execution counter is logged before and after destruction only as diagnostic
			// output around the destroy call.
			boolean destroyed = EhrApplication.getInstance().destroyEhrSession(getSession().getSessionId());
			t.debug("ExecutionCounter after destroy attempt: "+getSession().getExecutionCounter());
			t.debug("Session destroyed?: "+destroyed);
			
			//throw exception because requiredAssertionType is not available
			throw new EhrException(new EhrExceptionCode("javax.security.auth.login.LoginException", "LoginException"), "No User is logged in session");
		}

		//get complete user
		SpiritUserClientDto user = ((SamlAssertionUserImpl)userFromSession).getUser();
		
		return new SpiritUserResponse(user);
	}
	
	/**
	 * Exposed through getGetLoggedInUserForSessionExec; both overloads pass the request straight
	 * to getLoggedInUserForSession.
	 */
	private SHandlerExecRspRq<SpiritUserResponse, GetLoggedInUserRq> getLoggedInUserForSessionExec = new SHandlerExecRspRq<SpiritUserResponse, GetLoggedInUserRq>(new SExecPlanSessionNoRqValidation(this, "getLoggedInUserForSession")) {
		
		@Override
		protected SpiritUserResponse exec(GetLoggedInUserRq request, STLSoap t) throws Exception {
			return getLoggedInUserForSession(request, t);
		}
		
		@Override
		protected SpiritUserResponse exec(GetLoggedInUserRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception
		{
			return getLoggedInUserForSession(request, t);
		}
	};
	public SHandlerExecRspRq<SpiritUserResponse, GetLoggedInUserRq> getGetLoggedInUserForSessionExec() {
		return getLoggedInUserForSessionExec;
	}
	/**
	 * Moves the user of another session, given by id, into the current session and destroys that
	 * other session, returning the moved user. The response carries a null user when the id is
	 * unknown, when it names the current session, or when the other session has no user. Only a
	 * null request or a null session id throws.
	 */
	private SpiritUserResponse getLoggedInUserForSession(GetLoggedInUserRq request, STLSoap t) throws Exception
	{
		t.debug("Starting GetLoggedInUserForSession");
		if(request == null)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), 
					"GetLoggedInUserRq is NULL!");
		if(request.getSessionId() == null)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), 
					"Given SessionId to get the logged-in user from is NULL!");
		
		SpiritUserClientDto user = null;
		t.debug("Try to get session for session id: "+request.getSessionId());
		EhrSessionBase loggedInEhrSession = EhrApplication.getInstance().getEhrSession(request.getSessionId());
		if(loggedInEhrSession != null)
		{
			t.debug("Found given session for id: "+request.getSessionId());
			// Ids are compared by string equality against the current session's id.
			if(!this.getSession().getSessionId().equals(loggedInEhrSession.getSessionId()))
			{
				//given session id differs from current session-> get and destroy
				//save logged_in user into new session if available
				t.debug("The given session id is different from current session: "+loggedInEhrSession.getSessionId()+" || "+this.getSession().getSessionId());
				if(loggedInEhrSession.getUsr() != null)
				{
					t.debug("The found session ("+loggedInEhrSession.getSessionId()+") has a user: "+loggedInEhrSession.getUsr());
					t.debug("Putting the found user into current session ("+this.getSession().getSessionId()+")");
					// The user is set on this session before the other session is destroyed, so it
					// is still reachable here afterwards.
					this.getSession().setUsr(loggedInEhrSession.getUsr());
					//delete found session
					t.debug("Invalidating found session ("+loggedInEhrSession.getSessionId()+")");
					boolean destroyed = EhrApplication.getInstance().destroyEhrSession(loggedInEhrSession.getSessionId());
					t.debug("Session destroyed?: "+destroyed);
					
					//get from current session
					t.debug("Getting user from current session ("+this.getSession().getSessionId()+")");
					user = ((SamlAssertionUserImpl)this.getSession().getUsr()).getUser();
				}
			}
			else
			{
				t.debug("The given session id is the same as current session: "+loggedInEhrSession.getSessionId()+" || "+this.getSession().getSessionId());
			}
		}
		else
		{
			t.debug("Session id: "+request.getSessionId()+" not found!");
		}
		t.debug("Returning response.");
		return new SpiritUserResponse(user);
	}
	

	//-------------- logout
	public void logout(EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException
	{
		logout.execBase(connectionContext, stl);
	}
	private SHandlerExec logout = new SHandlerExec(new SExecPlanSessionNoRqValidation(this,"logout"))
	{
		@Override
		protected void exec(STLSoap t) throws Exception
		{
			_logout(t);
		}

		@Override
		protected void exec(EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
		{
			_logout(t);
		}
	};
	/**
	 * Writes the IHE logout audit when configured, then destroys the current session. With no user
	 * logged in it returns without auditing or destroying anything.
	 */
	private void _logout(STLSoap log) throws Exception {
		log.debug("Logging out");
		log.debug("User to log out: "+getSession().getUsr());
		EhrBaseUser listener = getSession().getUsr();
		if(listener == null)
		{
			return;
		}
		if (getCfg().isIHEAuditWrite())
			audit.logoutAudit(listener, log);
		
		//invalidate session
		log.debug("Destroying session: " + getSession().getSessionId());
		log.debug("ExecutionCounter before destroy attempt: "+getSession().getExecutionCounter());
		boolean destroyed = EhrApplication.getInstance().destroyEhrSession(getSession().getSessionId());
		log.debug("ExecutionCounter after destroy attempt: "+getSession().getExecutionCounter());
		log.debug("Session destroyed?: "+destroyed);
	}
	
	//-------------- loginWSTrust
	public SpiritUserResponse loginWSTrust(SpiritWSTrustLoginRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException
	{
		return (SpiritUserResponse)this.loginWSTrust.execBase(request, connectionContext, log);
	}
	private SHandlerExecRspRq<SpiritUserResponse,SpiritWSTrustLoginRequest> loginWSTrust = new SHandlerExecRspRq<SpiritUserResponse,SpiritWSTrustLoginRequest>(new SExecPlanSessionNoRqValidation(this,"loginWSTrust"))
	{
		@Override
		protected SpiritUserResponse exec(SpiritWSTrustLoginRequest request, STLSoap log) throws EhrException
		{
			return _loginWSTrust(request, log);
		}

		@Override
		protected SpiritUserResponse exec(SpiritWSTrustLoginRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException
		{
			return _loginWSTrust(request, log);
		}
	};
	/**
	 * Logs in with the first request's assertion as identity assertion. It then requests a
	 * WS-Trust token for each request in list order and collects every assertion in the user's
	 * SAMLAssertionContainer. Every request must carry a non-blank base64 assertion before
	 * anything happens. The first failing token request throws and ends the loop, while tokens
	 * from earlier requests stay stored on the user.
	 */
	private SpiritUserResponse _loginWSTrust(SpiritWSTrustLoginRequest rq, STLSoap log) throws EhrException {
		
		List<WsTrustRequest> wsTrustRqList = rq.getWSTrustRequestList();
		
		if (wsTrustRqList == null || wsTrustRqList.size() == 0)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No data for wsTrust creation!");
		
		for (WsTrustRequest wsTrustRequest : wsTrustRqList) {
			if (wsTrustRequest.getBase64Assertion() == null || wsTrustRequest.getBase64Assertion().trim().length() == 0)
				throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No data for wsTrust creation!");
		}
		
		IdentityAssertionLoginRequest assertionLoginRequest = new IdentityAssertionLoginRequest(wsTrustRqList.get(0).getBase64Assertion());
		
		// This call sets the session user; its response is discarded because the user is read back
		// from the session just below.
		_loginIdentityAssertion(assertionLoginRequest, log);
		
		SamlAssertionUserImpl listener = (SamlAssertionUserImpl)getSession().getUsr();

		// An existing container is reused, otherwise a new one is created; either way it is
		// attached to the user only inside the loop.
		SAMLAssertionContainer assertionContainer = listener.getSAMLAssertionContainer();
		if (assertionContainer == null)
			assertionContainer = new SAMLAssertionContainer();
		
		try {
			Element identityAssertion = new XmlReader().read(Base64.decodeBase64(wsTrustRqList.get(0).getBase64Assertion())).getDocumentElement();
			// The identity assertion is stored under type 'IDA', next to the WS-Trust assertions
			// stored under their request type strings.
			assertionContainer.add(new WrappedSAMLAssertion("IDA", identityAssertion, log));
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}
		
		SpiritUserResponse userResponse = null;
		
		for (WsTrustRequest wsTrustRequest : wsTrustRqList) {
			try {	
				
				// Conversion picks the request subclass for the enum type; _requestWSTrust
				// converts again with the same mapping.
				wsTrustRequest = convertWsTrustRq(wsTrustRequest);
				
				WSTrustResponse wsTrustResponse = this._requestWSTrust(wsTrustRequest, log);
				
				// Each issued token replaces the user's base64 identity assertion, so after the
				// loop it holds the token of the last request.
				listener.getUser().setBase64IdentityAssertion(wsTrustResponse.getBase64Assertion());
				
				// For each request, a WSTrustCancel with that type's cancel endpoint, the token
				// type and the issued token is added to the user.
				WSTrustCancel wsTrustCancel = new WSTrustCancel(getCancelURL(wsTrustRequest.getWSTrustRequestTypeString()), wsTrustRequest.getTokenType(), wsTrustResponse.getBase64Assertion());
				listener.addWSTrustCancel(wsTrustCancel);
				
				Element wsTrustAssertion = new XmlReader().read(Base64.decodeBase64(wsTrustResponse.getBase64Assertion())).getDocumentElement();		
				assertionContainer.add(new WrappedSAMLAssertion(wsTrustRequest.getWSTrustRequestTypeString(), wsTrustAssertion, log));
				
				listener.setSAMLAssertionContainer(assertionContainer);
				
				userResponse = new SpiritUserResponse(listener.getUser());
				
			} catch (Exception e) {
				e.printStackTrace();
				throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
			}	
		}
		
		// Never null here: the list is non-empty and every failure throws, so this is the response
		// built after the last request.
		return userResponse;
	}
	
	/**
	 * Maps the request's enum type to the matching request subclass, carrying over only the base64
	 * assertion. A null type, or a type without a case, returns the request unchanged.
	 */
	private WsTrustRequest convertWsTrustRq(WsTrustRequest wsTrustRequest) {
		if (wsTrustRequest.getWSTrustRequestType() != null) {
			WsTrustRequest.WsTrustRequestType type = wsTrustRequest.getWSTrustRequestType();
			switch (type) {
				case ELGA_HCP:
					return new WSTrustElgaHcpRequest(wsTrustRequest.getBase64Assertion());
				case ELGA_EIMPF:
					return new WSTrustElgaEImpfRequest(wsTrustRequest.getBase64Assertion());
				case AOK_GEN:
					return new WSTrustAokGenRequest(wsTrustRequest.getBase64Assertion());
				case AOK_PAT:
					return new WSTrustAokPatRequest(wsTrustRequest.getBase64Assertion());
				case AOK_ADMIN:
					return new WSTrustAokAdminRequest(wsTrustRequest.getBase64Assertion());
				case AOK_OFFBOARDING:
					return new WSTrustAokOffboardingRequest(wsTrustRequest.getBase64Assertion());
			}		
		} 
		return wsTrustRequest;
	}

	//-------------- requestWSTrust
	public WSTrustResponse requestWSTrust(WsTrustRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException
	{
		return (WSTrustResponse)this.requestWSTrust.execBase(request, connectionContext, log);
	}
	/**
	 * Unlike most operation fields here, the exec overloads catch exceptions themselves, because
	 * _requestWSTrust declares Exception, and wrap them with the original class name.
	 */
	private SHandlerExecRspRq<WSTrustResponse,WsTrustRequest> requestWSTrust = new SHandlerExecRspRq<WSTrustResponse,WsTrustRequest>(new SExecPlanSessionNoRqValidation(this,"requestWSTrust"))
	{
		@Override
		protected WSTrustResponse exec(WsTrustRequest request, STLSoap log) throws EhrException
		{
			try {
				return _requestWSTrust(request, log);
			} catch (Exception e) {
				e.printStackTrace();
				throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
			}
		}

		@Override
		protected WSTrustResponse exec(WsTrustRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException
		{
			try {
				return _requestWSTrust(request, log);
			} catch (Exception e) {
				e.printStackTrace();
				throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
			}
		}
	};
	/**
	 * Converts the request and sends it through a WSTrustRequestor built with the configured role
	 * mapping, to the request endpoint configured for the request's type string. It returns the
	 * issued assertion as base64. A missing assertion fails before any remote call.
	 */
	private WSTrustResponse _requestWSTrust(WsTrustRequest wsTrustRequest, STLSoap log) throws Exception
	{
		if (wsTrustRequest.getBase64Assertion() == null)
			throw new Exception("No assertion given to request wsTrust!");
		
		// convert to the request class of its type
		wsTrustRequest = convertWsTrustRq(wsTrustRequest);
		
		WrappedSAMLAssertion issuedAssertion = new WSTrustRequestor(getCfg().getWsTrustRoleMapping()).requestWSTrust(wsTrustRequest, getRequestURL(wsTrustRequest.getWSTrustRequestTypeString()), log);
		
		return new WSTrustResponse(issuedAssertion.assertionB64());
	}
	
	/**
	 * Endpoints are looked up by request type string plus function, so the request and cancel
	 * endpoints of one type are configured separately.
	 */
	private WSE getRequestURL(String requestType) throws Exception {
		return getCfg().getWsTrustEndpoint(requestType, WsTrustEndpointFunction.request);
	}
	
	private WSE getCancelURL(String requestType) throws Exception {
		return getCfg().getWsTrustEndpoint(requestType, WsTrustEndpointFunction.cancel);
	}
	
	
	//-------------- ArtifacteIdExtractionResponse
	private SHandlerExecRspRq<ArtifacteIdExtractionResponse,ArtifacteIdExtractionRequest> artifacteIdExtractionExec = new SHandlerExecRspRq<ArtifacteIdExtractionResponse,ArtifacteIdExtractionRequest>(
			new SExecPlanSessionNoRqValidation(this,"extractArtifactId"))
	{
		// Both overloads pass the request straight to getArtifacteIdExtractionResponse; the
		// operation is exposed through getArtifacteIdExtractionExec.
		@Override
		protected ArtifacteIdExtractionResponse exec(ArtifacteIdExtractionRequest request, STLSoap stl) throws Exception
		{
			return getArtifacteIdExtractionResponse(request, stl);
		}

		@Override
		protected ArtifacteIdExtractionResponse exec(ArtifacteIdExtractionRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws Exception
		{
			return getArtifacteIdExtractionResponse(request, stl);
		}

	};
	public SHandlerExecRspRq<ArtifacteIdExtractionResponse, ArtifacteIdExtractionRequest> getArtifacteIdExtractionExec()
	{
		return artifacteIdExtractionExec;
	}
	/**
	 * Resolves a SAML artifact URL at the configured artifact STS, passing all assertions of the
	 * session user, and extracts three values from the returned assertion: the XSPA Subject value
	 * as kvnr, the birthdate and the document unique id. A null request, an empty URL, or a
	 * missing endpoint or issuer fails before any remote call.
	 */
	private ArtifacteIdExtractionResponse getArtifacteIdExtractionResponse(ArtifacteIdExtractionRequest request, STLSoap stl) throws Exception
	{
			stl.info("extractArtifactId-start");
			if (request == null)
			{
				throw new Exception("there is no request");
			}
			else
			{
				if (request.getUrl() != null && !request.getUrl().isEmpty())
				{
					stl.info("Provided URL: "+request.getUrl());
					SamlAssertionLoginEBPCfg cfg = (SamlAssertionLoginEBPCfg)this.getCfg();
					WSE endpointArtifactSts = cfg.getEndpointArtifactSts();
					if(endpointArtifactSts == null)
					{
						throw new Exception("No artifact endpoint is configured");
					}
					String issuer = cfg.getArtifactIssuer();
					if(issuer == null)
					{
						throw new Exception("No artifact issuer is configured");
					}
					SamlArtifactResolveClient samlArtifactResolveClient = new SamlArtifactResolveClient(endpointArtifactSts, issuer);
					// getUsr() must be non-null here; without a logged-in user this line throws.
					Assertion assertion = samlArtifactResolveClient.queryByURI(request.getUrl(),getSession().getUsr().getAllAssertions(stl),stl);
					String docUniqueId = null;
					String kvnr = null;
					String birthdate = null;
					stl.info("Parsing artifact assertion");
					// Only the first attribute statement is examined. Each known friendly name
					// takes its first value, a later attribute with the same friendly name
					// overwrites an earlier one, and names never found leave their field null.
					AttributeStatement attributeStatement =  assertion.getAttributeStatements().get(0);
					List<Attribute> attributes = attributeStatement.getAttributes();
					for (int i=0; i < attributes.size(); i++)
					{
						Attribute currentAttribute = attributes.get(i);
						String friendlyName = currentAttribute.getFriendlyName();
						if (friendlyName == null)
							continue;
						if ( friendlyName.equals("XSPA Subject"))
						{
							if( (currentAttribute.getAttributeValues() != null) && 
								(currentAttribute.getAttributeValues().size() > 0))
								kvnr = getAttributeValue(currentAttribute.getAttributeValues().get(0));	
						}
						else if ( friendlyName.equals("Document UniqueID") )
						{
							if( (currentAttribute.getAttributeValues() != null) && 
								(currentAttribute.getAttributeValues().size() > 0))
								docUniqueId = getAttributeValue(currentAttribute.getAttributeValues().get(0));
						}
						else if ( friendlyName.equals("Birthdate") )
						{
							if( (currentAttribute.getAttributeValues() != null) && 
								(currentAttribute.getAttributeValues().size() > 0))
								birthdate = getAttributeValue(currentAttribute.getAttributeValues().get(0));
						}
					}
					stl.info("kvnr: "+kvnr);
					stl.info("birthdate: "+birthdate);
					stl.info("docUniqueId: "+docUniqueId);
					return new ArtifacteIdExtractionResponse(kvnr,birthdate,docUniqueId);
				}
				else
				{
					throw new Exception("there is no url in the request");
				}
			}
	}
	/**
	 * Reads the text of XSString, XSURI or generic XSAny values; any other value type, and null,
	 * yields null.
	 */
	private static String getAttributeValue( XMLObject attributeValue )
	{
		String value = null;
		if(attributeValue != null)
		{
			if(attributeValue instanceof XSString)
			{
				value = ((XSString)attributeValue).getValue();
			}
			else if(attributeValue instanceof XSURI)
			{
				value = ((XSURI)attributeValue).getValue();
			}
			else if(attributeValue instanceof XSAnyImpl)
			{
				value = ((XSAnyImpl)attributeValue).getTextContent();
			}
		}
		
	    return value;
	}

	/**
	 * checks if the user contains a Assertion of WrappedSAMLAssertion.type = assertionType
	 * 
	 * @param user
	 * @param assertionType
	 * @return true if an Assertion with this type exists, false if not
	 */
	private boolean hasUserAssertionType(EhrBaseUser user, String assertionType)
	{
		// An SException from the container lookup is printed and treated as the type being absent,
		// so the caller handles it like a user without that assertion.
		boolean hasAssertionType = false;
		//check for not allowed null value
		if(assertionType != null && !assertionType.isEmpty())
		{
			try
			{
				SAMLAssertionContainer samlAssertionContainer = user.getSAMLAssertionContainer();
				//check if user has any Assertion
				if(samlAssertionContainer != null)
				{
					//check if user has an Assertion of type assertionType
					WrappedSAMLAssertion foundAssertion = samlAssertionContainer.assertion(assertionType);
					if(foundAssertion != null)
					{
						hasAssertionType = true;
					}
				}
			}
			catch(SException e)
			{
				e.printStackTrace();
			}
		}
		//if assertionType is null return true, perform no validation
		else
		{
			hasAssertionType = true;
		}
		
		return hasAssertionType;
	}
	
	/*
	 * *******************
	 * ACTION_ID_SESSION_TIMEOUT
	 * *******************
	 */
	//---------------------- waitForSessionTimeout
	private WaitForSessionTimeoutResponse _waitForSessionTimeout(STLSoap t) throws EhrException {
		//get configuration
    	SamlAssertionLoginEBPCfg config = (SamlAssertionLoginEBPCfg)this.getCfg();
		// Blocks the calling request until the current session is destroyed or the wait object
		// finishes waiting on its own, using the configured wait time in seconds. A wait time of
		// zero or less is rejected before anything is registered.
		int waitTimeInSeconds = config.getWaitTimeForSessionTimeoutInSeconds();
		
		t.info("waitTimeInSeconds: "+waitTimeInSeconds);
		if(waitTimeInSeconds <= 0)
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "Configured waitTimeInSeconds is invalid!");
    	
		//get the session
		EhrSessionBase session = this.getSession();
		//get and log sessionId
		String sessionId = session.getSessionId();
		t.info("sessionId: "+sessionId);
		
		//create an AsynchronousActionWait with actionId "ACTION_ID_SESSION_TIMEOUT"
        AsynchronousActionWait actionWait = new AsynchronousActionWait("ACTION_ID_SESSION_TIMEOUT", sessionId, 
        		waitTimeInSeconds, TimeUnit.SECONDS);
        // log actionId
        t.debug("actionWaitId: "+actionWait.getId());
        
        //register the action in the AsynchronousActionWaitMap
        AsynchronousActionWaitMap.getInstance().add(actionWait);
        
        //act as listener, implemented as anonymous class
        EhrSessionBaseListener sessionListener = new EhrSessionBaseListener() {
			// Nothing needs to happen before destruction; only the after-destroy callback releases
			// the wait.
			@Override
			public void beforeDestroySession(EhrSessionBase session) {}
			
			// Runs when the session is destroyed and unlocks the waiting entry in
			// AsynchronousActionWaitMap by session id and action id, releasing the blocked
			// request.
			@Override
			public void afterDestroySession(EhrSessionBase session) {
				String sessionId = session.getSessionId();
				t.debug("ACTION_ID_SESSION_TIMEOUT: afterDestroySession: '"+sessionId+"'");
				
				String actionId = actionWait.getId();
				t.debug("ACTION_ID_SESSION_TIMEOUT: unlock: '"+actionId+"'");
				AsynchronousActionWaitMap.getInstance().unlock(sessionId, actionId, true);
			}
		};
		//register listener
		this.getSession().addSessionListener(sessionListener);
				
        //wait for the completion
        t.info("waitForAction: "+actionWait.getTimeValue()+" "+actionWait.getTimeUnit().name());  
        // Blocks here. The wait was added to the map and the listener registered before this call,
        // so a destroy during the wait can end it.
        actionWait.waitForAction();
        
        t.info("waitForAction finished");

       //de-register listener
        if(this.getSession() != null)
        	this.getSession().removeSessionListener(sessionListener);
        
        // handle a possible exception stored in actionWait
        Throwable actionException = (Throwable) actionWait.getException();
        // An exception recorded on the wait object is rethrown as an EhrException named after its
        // class.
        if (actionException != null)
            throw new EhrException(new EhrExceptionCode(actionException.getClass().getName(), actionException.getClass().getSimpleName()), actionException);
        
        //check if the action finished
        boolean isDone = actionWait.isDone();
        t.info("isDone: "+isDone);
        
        // The response reports the wait object's isDone flag after the wait ended.
        return new WaitForSessionTimeoutResponse(isDone);
    }
	public WaitForSessionTimeoutResponse waitForSessionTimeout(EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException
	{
		return (WaitForSessionTimeoutResponse)this.waitForSessionTimeout.execBase(connectionContext, stl);
	}
	/**
	 * This operation uses SExecPlanSessionRqValidation, where the other operations here use
	 * SExecPlanSessionNoRqValidation.
	 */
	private final SHandlerExecRsp<WaitForSessionTimeoutResponse> waitForSessionTimeout = new SHandlerExecRsp<WaitForSessionTimeoutResponse>(new SExecPlanSessionRqValidation(this,"waitForSessionTimeout"))
	{
		@Override
		protected WaitForSessionTimeoutResponse exec(STLSoap t) throws EhrException
		{
			return _waitForSessionTimeout(t);
		}

		@Override
		protected WaitForSessionTimeoutResponse exec(EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
		{
			return _waitForSessionTimeout(t);
		}
	};
	
	/**
	 * After request validation, reissues session assertions that have a RenewAssertion rule for
	 * their type and fail that rule's validity window. It acts only on non-login requests, and
	 * afterInitHandler registers it only when rules exist.
	 */
	protected class SessionRequestValidationListenerRenewAssertions implements EhrSessionBaseRequestValidationListener
	{
		@Override
		public void beforeValidateRequest(EhrSessionBase session, boolean isLogin, TransferObjBase transferObj, STL t) throws EhrException
		{
			// Only trace output; nothing is checked before validation.
			t.trace(SamlAssertionLoginHandler.class.getSimpleName()+"-EhrSessionBaseRequestValidationListener: beforeValidateRequest ENTER");
			//override to do nothing before validation
			t.trace(SamlAssertionLoginHandler.class.getSimpleName()+"-EhrSessionBaseRequestValidationListener: beforeValidateRequest START");
			//override to do nothing before validation
			t.trace(SamlAssertionLoginHandler.class.getSimpleName()+"-EhrSessionBaseRequestValidationListener: beforeValidateRequest END");
		}
		
		@Override
		public void afterValidateRequest(EhrSessionBase session, boolean isLogin, TransferObjBase transferObj, STL t) throws EhrException
		{
			t.trace(SamlAssertionLoginHandler.class.getSimpleName()+"-EhrSessionBaseRequestValidationListener: afterValidateRequest ENTER");
			
			// Login requests pass through untouched.
			if (isLogin)
			{
				//override to do nothing after successful validation
				t.trace(SamlAssertionLoginHandler.class.getSimpleName()+"-EhrSessionBaseRequestValidationListener: afterValidateRequest IS A LOGIN -> LEAVE");
				return;
			}
			
			// Renewal runs under lockReissueAssertion, so on this handler instance only one
			// request at a time inspects and replaces assertions.
			synchronized (lockReissueAssertion)
			{
				t.trace(SamlAssertionLoginHandler.class.getSimpleName()+"-EhrSessionBaseRequestValidationListener: afterValidateRequest START");
								
				//check for null
				if(session != null)
				{
					EhrBaseUser user = session.getUsr();
					//check for null
					if(user != null)
					{
						SAMLAssertionContainer assertionContainer = user.getSAMLAssertionContainer();
						//check for null
						if(assertionContainer != null)
						{
							List<WrappedSAMLAssertion> assertions = assertionContainer.list();
							//check for null or empty
							if((assertions != null) && !assertions.isEmpty())
							{
								// get cfg
								Map<String,RenewAssertion> renewAssertionFromConfig = null;
								try {
									// The rules are read from the configuration again on each
									// request. A read failure is printed and treated as no rules,
									// so nothing is renewed.
									renewAssertionFromConfig = getCfg().getRenewAssertion();
								} catch (EhrException e) {
									e.printStackTrace();
								}
								t.trace(SamlAssertionLoginHandler.class.getSimpleName()+"-afterInitHandler: renewAssertionFromConfig "+renewAssertionFromConfig);
								
								//if cfg present
								if((renewAssertionFromConfig != null) && (!(renewAssertionFromConfig.isEmpty())))
								{
									Transformer transformer = null;
									//prepare logging if logger is trace
									if(t.shouldLog().trace())
									{
										// At trace level, a pretty-printing transformer is
										// prepared and each assertion's document is written to
										// standard output. A transformer setup failure is only
										// recorded as a warning and turns that output off.
										TransformerFactory tf = TransformerFactory.newInstance();
									    try {
											transformer = tf.newTransformer();
											transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
											transformer.setOutputProperty(OutputKeys.METHOD, "xml");
											transformer.setOutputProperty(OutputKeys.INDENT, "yes");
											transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
											transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
										} catch (TransformerConfigurationException e1) {
											//just warn, no exception thwon
											t.addException(STLLevel.WARN, new STLException(e1));
										}
									}
									
									//iterate over assertions
									for(WrappedSAMLAssertion currentAssertion : assertions)
									{
										try
										{
											t.debug("currentAssertion: " + currentAssertion);
											
											if(transformer != null)
												transformer.transform(new DOMSource(currentAssertion.assertionElement().getOwnerDocument()), new StreamResult(new OutputStreamWriter(System.out, "UTF-8")));
											
											// The rules map is keyed by assertion type. For
											// example, the assertion loginWSTrust stores as 'IDA'
											// is renewed only if an 'IDA' rule exists.
											String currentAssertionType = currentAssertion.type();
											
											//get the RenewAssertion cfg for this assertions current type
											RenewAssertion foundRenewAssertion = renewAssertionFromConfig.get(currentAssertionType);
											//check if the renewAssertionFromConfig contains the type
											if(foundRenewAssertion != null)
											{
												// doReissue is the negation of validFromNow called
												// with the rule's remaining validity in
												// milliseconds. A rule of 300000 checks the
												// assertion against a window five minutes from now,
												// and the trace output shows now plus that offset as
												// the reissue date.
												int remainingValidityTimeInMillis = foundRenewAssertion.getRemainingValidityToReissueInMillis();
												if(t.shouldLog().trace())
												{
													t.trace("remainingValidityTimeInMillis: " + remainingValidityTimeInMillis);
					
													//#######################
													//TEST dates
													//#######################
													t.trace("getNotBefore   : " + currentAssertion.assertion().getConditions().getNotBefore());
													t.trace("getNotOnOrAfter: " + currentAssertion.assertion().getConditions().getNotOnOrAfter());
													t.trace("ReissueDate    : " + new DateTime(DateTimeZone.UTC).plusMillis(remainingValidityTimeInMillis));
													//#######################
												}
												
												//check if we have to reissue the assertion, need the validFromNow method, is true -> do not reissue
												boolean doReissue = !(currentAssertion.validFromNow(remainingValidityTimeInMillis,t));
												t.info("doReissue: "+doReissue);
												
												//perform reissue if needed
												if(doReissue)
												{
													// A ProxyRestriction count of zero or less blocks
													// any further reissue. The exception is caught below
													// and surfaces as RENEW_ASSERTION_FAILED.
													ProxyRestriction proxyRestriction = currentAssertion.assertion().getConditions().getProxyRestriction();
													if(proxyRestriction != null)
													{
														int maximumAllowedReissues = proxyRestriction.getProxyCount();
														t.info("maximumAllowedReissues: "+maximumAllowedReissues);
														if(maximumAllowedReissues <= 0)
														{
															throw new EhrException(EhrExceptionCode.SECURITY, "MAX_ASSERTION_RENEWS_REACHED");
														}
													}
													String tokenTypeToUse = foundRenewAssertion.getTokenType();
													t.info("tokenTypeToUse: '"+tokenTypeToUse+"'");
													
													// A token type must be configured for the rule;
													// without one the renewal fails like any other
													// renewal error.
													if(tokenTypeToUse != null && !tokenTypeToUse.isEmpty())
													{
														//reissue the assertion and add to client
														WSTrustRequestor wsTrustRequestor = new WSTrustRequestor();
														
														//create request
														WsTrustRequest wsTrustRequest = new WsTrustRequest();
														// The reissue request carries the current assertion,
														// its type string and the rule's token type, and is
														// sent to the request endpoint configured for that
														// type.
														wsTrustRequest.setBase64Assertion(currentAssertion.assertionB64());
														wsTrustRequest.setWSTrustRequestTypeString(currentAssertionType);
														
														wsTrustRequest.setTokenType(foundRenewAssertion.getTokenType());
														
														//use reissue
														WrappedSAMLAssertion reissuedAssertion = wsTrustRequestor.reissueWSTrust(wsTrustRequest, getRequestURL(wsTrustRequest.getWSTrustRequestTypeString()), (STLSoap)t);
														// The reissued assertion keeps the old type so that
														// later requests match the same rule. It then
														// replaces the old assertion in the container.
														reissuedAssertion.type(currentAssertionType);
														
														
														//remove old assertion and add replacement
														assertionContainer.remove(currentAssertion);
														assertionContainer.add(reissuedAssertion);
													}
													else
													{
														throw new EhrException(EhrExceptionCode.CONFIG, "No TokenType configured for reissuing assertion '"+currentAssertionType+"'");
													}
												}
											}
										}
										catch(Exception e)
										{
											// Every renewal error is logged at ERROR and replaced
											// by a SECURITY-coded RENEW_ASSERTION_FAILED thrown
											// out of afterValidateRequest.
											t.addException(STLLevel.ERROR, new STLException(e));
											throw new EhrException(EhrExceptionCode.SECURITY, "RENEW_ASSERTION_FAILED");
										}
									}
								}
							}
						}
					}
				}
			}
			
			t.trace(SamlAssertionLoginHandler.class.getSimpleName()+"-EhrSessionBaseRequestValidationListener: afterValidateRequest END");
		}
	}
	
	private final SHandlerExecRspRq<STSResponse, STSRequest> requestSTS = new SHandlerExecRspRq<STSResponse,STSRequest>(new SExecPlanSessionNoRqValidation(this,"requestSTS"))
	{
		@Override
		protected STSResponse exec(STSRequest request, STLSoap t) throws EhrException
		{
			return requestSTS(request, t);
		}

		@Override
		protected STSResponse exec(STSRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
		{
			return requestSTS(request, t);
		}
	};
	public SHandlerExecRspRq<STSResponse, STSRequest> requestSTS()
	{
		return this.requestSTS;
	}
	/**
	 * Builds a WS-Trust RST SOAP request with RSTCreator for the STS endpoint named in the request
	 * and sends it with STSSoapClient. It returns the first SAML 2 Assertion element of the
	 * response body, serialised to base64. Failures are logged and become an UNKNOWN-coded
	 * EhrException that carries only the original message.
	 */
	private STSResponse requestSTS(STSRequest request, STLSoap log) throws EhrException
	{
		try
		{
			WSE stsEndpoint = this.getConfiguration().getSTSEndpoint(request.getEndpoint());
			SOAPMessage rstRequest = new RSTCreator(request, stsEndpoint.url(), log).buildRSTSoapRequest();
			STSSoapClient stsSoapClient = new STSSoapClient(stsEndpoint, null,log);
			SOAPMessage stsResponse = stsSoapClient.processSoap(rstRequest);
			Element el = (Element)stsResponse.getSOAPBody().getElementsByTagNameNS(
					"urn:oasis:names:tc:SAML:2.0:assertion", "Assertion").item(0);
			String base64Assertion = new XmlSerializer().serialize2B64(el);
			return new STSResponse(base64Assertion);
		}
		catch(Exception e)
		{
			log.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.UNKNOWN, e.getMessage());
		}
	}
	
	/**
	 * Typed access to the same configuration that getCfg() returns, used by requestSTS for the STS
	 * endpoint lookup.
	 */
	public SamlAssertionLoginEBPCfg getConfiguration() throws EhrException
	{
		return (SamlAssertionLoginEBPCfg)this.getCfg();
	}

}
