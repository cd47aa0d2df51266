/*
 * Stand-in for the authentication plug-in (the sign-in service), which is not part of this project: its identity
 * assertion creator, which issues the XSPA identity assertion of a logged-in user as a SAML 2 response to an
 * AuthnRequest, signed with the issuer's key (RSA-SHA256, the issuer's certificate in the KeyInfo); with the given name,
 * surname and e-mail of the user's entry in the web app's LDAP directory (ldap.properties), as the STS stand-in issues them.
 */
package com.lanbelor.authentication.plugin.handler;

import com.lanbelor.authentication.plugin.request.IdentityAssertionCreationRequest;
import com.lanbelor.ldap.user.UserManager;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.utils.XSPAConstants;
import com.lanbelor.sts.standin.STSStandIn;
import com.lanbelor.wstrust.WSTrustLib;
import com.lanbelor.xml.writer.XmlSerializer;
import com.unboundid.ldap.sdk.Filter;

import java.util.UUID;

import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapContext;
import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.AttributeValue;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.AuthnContext;
import org.opensaml.saml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml.saml2.core.AuthnStatement;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.Status;
import org.opensaml.saml.saml2.core.StatusCode;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.saml.saml2.core.SubjectConfirmationData;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.keyinfo.impl.X509KeyInfoGeneratorFactory;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.support.SignatureConstants;
import org.opensaml.xmlsec.signature.support.Signer;

public class IdentityAssertionCreator {

	private static final String XSPA = "urn:oasis:names:tc:xspa:1.0:";

	/**
	 * @return the SAML response with the signed assertion, base64-encoded (the SAMLResponse value of the HTTP-POST binding)
	 */
	public String process(IdentityAssertionCreationRequest rq) throws Exception {
		WSTrustLib.init();
		DateTime now = new DateTime();
		DateTime notOnOrAfter = now.plusSeconds(rq.validitySeconds);

		Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
		assertion.setID("_" + UUID.randomUUID());
		assertion.setVersion(SAMLVersion.VERSION_20);
		assertion.setIssueInstant(now);
		assertion.setIssuer(issuer(rq.issuer));

		Subject subject = build(Subject.DEFAULT_ELEMENT_NAME);
		NameID nameID = build(NameID.DEFAULT_ELEMENT_NAME);
		nameID.setValue(rq.uid != null ? rq.uid : rq.username);
		nameID.setFormat(rq.nameIdFormat);
		subject.setNameID(nameID);
		SubjectConfirmation confirmation = build(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
		confirmation.setMethod(SubjectConfirmation.METHOD_BEARER);
		SubjectConfirmationData confirmationData = build(SubjectConfirmationData.DEFAULT_ELEMENT_NAME);
		confirmationData.setNotOnOrAfter(notOnOrAfter);
		confirmationData.setRecipient(rq.getConsumerServiceUrl());
		confirmationData.setInResponseTo(rq.getAuthenticationRequestID());
		confirmation.setSubjectConfirmationData(confirmationData);
		subject.getSubjectConfirmations().add(confirmation);
		assertion.setSubject(subject);

		Conditions conditions = build(Conditions.DEFAULT_ELEMENT_NAME);
		conditions.setNotBefore(now);
		conditions.setNotOnOrAfter(notOnOrAfter);
		if (rq.audienceRestrictions != null && rq.audienceRestrictions.length != 0) {
			AudienceRestriction restriction = build(AudienceRestriction.DEFAULT_ELEMENT_NAME);
			for (String uri : rq.audienceRestrictions) {
				Audience audience = build(Audience.DEFAULT_ELEMENT_NAME);
				audience.setAudienceURI(uri.trim());
				restriction.getAudiences().add(audience);
			}
			conditions.getAudienceRestrictions().add(restriction);
		}
		assertion.setConditions(conditions);

		AuthnStatement authn = build(AuthnStatement.DEFAULT_ELEMENT_NAME);
		authn.setAuthnInstant(now);
		AuthnContext context = build(AuthnContext.DEFAULT_ELEMENT_NAME);
		AuthnContextClassRef classRef = build(AuthnContextClassRef.DEFAULT_ELEMENT_NAME);
		classRef.setAuthnContextClassRef(rq.authnContextClassRef);
		context.setAuthnContextClassRef(classRef);
		authn.setAuthnContext(context);
		assertion.getAuthnStatements().add(authn);

		AttributeStatement statement = build(AttributeStatement.DEFAULT_ELEMENT_NAME);
		add(statement, XSPAConstants.SUBJECT, rq.username);
		add(statement, "urn:oasis:names:tc:xacml:2.0:subject:role", rq.role);
		add(statement, XSPA + "subject:organization", rq.organization);
		add(statement, XSPA + "subject:organization-id", rq.organizationID);
		add(statement, XSPA + "subject:organization-type", rq.organizationType);
		add(statement, XSPA + "subject:organization-address", rq.organizationAddress);
		add(statement, XSPA + "subject:purposeofuse", rq.purposeOfUse);
		add(statement, "urn:ihe:iti:xca:2010:homeCommunityId", rq.homeCommunityID);
		UserManager directory = new UserManager();
		LdapContext ldap = directory.openConnection();
		try {
			for (Attributes entry : directory.getLdapEntries(ldap, directory.getOrganizationRoot(), "(uid=" + Filter.encodeValue(rq.uid) + ")").values())
				for (String[] name : STSStandIn.NAMES)
					if (entry.get(name[0]) != null)
						add(statement, name[1], (String) entry.get(name[0]).get());
		} finally {
			ldap.close();
		}
		assertion.getAttributeStatements().add(statement);
		sign(assertion, rq);

		Response response = build(Response.DEFAULT_ELEMENT_NAME);
		response.setID("_" + UUID.randomUUID());
		response.setInResponseTo(rq.getAuthenticationRequestID());
		response.setVersion(SAMLVersion.VERSION_20);
		response.setIssueInstant(now);
		response.setDestination(rq.getConsumerServiceUrl());
		response.setIssuer(issuer(rq.issuer));
		Status status = build(Status.DEFAULT_ELEMENT_NAME);
		StatusCode code = build(StatusCode.DEFAULT_ELEMENT_NAME);
		code.setValue(StatusCode.SUCCESS);
		status.setStatusCode(code);
		response.setStatus(status);
		response.getAssertions().add(assertion);
		return new XmlSerializer().serialize2B64(SAML2Utilities.toElement(response));
	}

	private static Issuer issuer(String value) {
		Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(value);
		return issuer;
	}

	private static void add(AttributeStatement statement, String name, String value) {
		if (value == null)
			return;
		Attribute attribute = build(Attribute.DEFAULT_ELEMENT_NAME);
		attribute.setName(name);
		attribute.setNameFormat(Attribute.URI_REFERENCE);
		XSString xs = (XSString) XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilder(XSString.TYPE_NAME)
				.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
		xs.setValue(value);
		attribute.getAttributeValues().add(xs);
		statement.getAttributes().add(attribute);
	}

	private static void sign(Assertion assertion, IdentityAssertionCreationRequest rq) throws Exception {
		BasicX509Credential credential = new BasicX509Credential(rq.issuerCertificate, rq.issuerSigningKey);
		Signature signature = build(Signature.DEFAULT_ELEMENT_NAME);
		signature.setSigningCredential(credential);
		signature.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
		signature.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
		X509KeyInfoGeneratorFactory keyInfoFactory = new X509KeyInfoGeneratorFactory();
		keyInfoFactory.setEmitEntityCertificate(true);
		signature.setKeyInfo(keyInfoFactory.newInstance().generate(credential));
		assertion.setSignature(signature);
		XMLObjectProviderRegistrySupport.getMarshallerFactory().getMarshaller(assertion).marshall(assertion);
		Signer.signObject(signature);
	}

	@SuppressWarnings("unchecked")
	private static <T extends XMLObject> T build(QName name) {
		return (T) XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilder(name).buildObject(name);
	}
}
