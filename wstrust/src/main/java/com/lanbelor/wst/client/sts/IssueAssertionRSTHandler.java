/*
 * Runs one WS-Trust Issue exchange with the configured STS for each transaction and adds the
 * returned SAML 2 assertion to the transaction's assertion container. execute builds claims from
 * the cached attribute container and then the RequestSecurityToken element. It wraps that element
 * in a SOAP 1.2 message, then writes the message to bytes and parses it into a namespace-aware DOM
 * so a UsernameToken can be added. The edited tree is put back before sending. classLoaded must
 * run before execute, which reads the sts field it sets, and every failure leaves execute as an
 * SException.
 */
package com.lanbelor.wst.client.sts;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurity;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.security.saml.SAMLAttributeValueResourceContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.wstrust.WSTClaimTSConstants;
import com.lanbelor.wstrust.WSTrustContext;
import com.lanbelor.wstrust.WSTrustRSTBuilder;
import com.lanbelor.wstrust.claims.ElgaClaims;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A handler that has the STS issue an assertion for the transaction (WS-Trust Issue, authenticated with
 * the handler's UsernameToken): the claims are the values of the transaction's
 * "SAMLAttributeResourceContainer" (name: value); the issued assertion, marked as received from the
 * STS, joins the transaction's assertions. Configuration: the WSE "sts", the attributes "username",
 * "password", "tokenType" (default SAML 2) and "claimDialect".
 */
public class IssueAssertionRSTHandler extends SusiHandlerExecutionCallBack<SusiTransactionInstance>
{
	/**
	 * Datatype given to every claim, so each value from the container is sent as a plain string.
	 */
	private static final URI DT_STRING = URI.create("http://www.w3.org/2001/XMLSchema#string");

	private WSE sts = null;

	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		// Looked up once when the class is loaded and then used by every execute call.
		sts = (WSE) handler().getCINotNull("sts");
	}

	@Override
	public HandlerTerminationCondition execute(SusiTransactionInstance trans) throws SException
	{
		STLSoap stl = (STLSoap) trans.stl();
		try
		{
			ElgaClaims claims = new ElgaClaims();
			Object values = trans.data().getCachedObject("SAMLAttributeResourceContainer");
			// A missing entry, or one of another type, is not an error; the request then goes out
			// with no claims.
			if (values instanceof SAMLAttributeValueResourceContainer)
			{
				for (Map.Entry<String, String> value : ((SAMLAttributeValueResourceContainer) values).entrySet())
				{
					// Each key must parse as a URI; otherwise URI.create throws
					// IllegalArgumentException, which the last catch turns into an SException.
					claims.add(URI.create(value.getKey()), DT_STRING, value.getValue());
				}
			}
			WSTrustContext context = new WSTrustContext();
			context.setRequestType(WSTClaimTSConstants.URI_RequestTypeIssue);
			// Without a tokenType attribute, a SAML 2.0 token is requested.
			context.setTokenType(URI.create(handler().getAttrVal("tokenType", "http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLV2.0")));
			context.setDialect(handler().getAttrVal("claimDialect"));
			context.setClaims(claims);
			Element rst = new WSTrustRSTBuilder(context).buildRequestSecurityToken();

			SoapSecurityEndpoint endpoint = new SoapSecurityEndpoint(sts.url(), SOAPConstants.SOAP_1_2_PROTOCOL, null);
			// The SOAP action is the WS-Trust namespace followed by "/RST/Issue".
			SOAPMessage rq = new SoapMessageCreator().createSoap(new SoapParameter(endpoint, WSTrustRSTBuilder.WST_NS + "/RST/Issue"), rst.getOwnerDocument());
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			rq.writeTo(bytes);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Writing and reparsing the message gives WSSE11SoapSecurity a plain DOM Document to
			// change.
			Document soap = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes.toByteArray()));
			new WSSE11SoapSecurity(soap).addUsernameToken(handler().getAttrValNotNull("username"), handler().getAttrValNotNull("password"), true);
			rq.getSOAPPart().setContent(new DOMSource(soap));
			// Setting the edited tree as the SOAP part and then calling saveChanges brings the
			// message up to date with the added header before it is sent.
			rq.saveChanges();

			// Only the first SAML 2 Assertion element anywhere in the response body is used; any
			// others are ignored.
			NodeList found = new STSSoapClient(sts, null, stl).processSoap(rq).getSOAPBody().getElementsByTagNameNS(STSSoapClient.SAML2_NS, "Assertion");
			if (found.getLength() == 0)
			{
				throw new SException(SExceptionInfoSTS.UnableToProcessIssueGenericRSTViaSOAPClient, "no assertion in the STS response", sts.url());
			}
			WrappedSAMLAssertion assertion = new WrappedSAMLAssertion((Element) found.item(0), stl);
			assertion.receivedFromSTS(true);
			SusiSoapSecurityTransaction.assertionContainer(false, true, trans).add(assertion);
			return HandlerTerminationCondition.CONTINUE;
		}
		catch (SException e)
		{
			// Rethrown unchanged so that the catch below does not wrap an SException a second
			// time.
			throw e;
		}
		catch (Exception e)
		{
			// Any other failure, whether parsing, SOAP or an invalid URI, is wrapped with the STS
			// URL for context.
			throw new SException(SExceptionInfoSTS.UnableToProcessIssueGenericRSTViaSOAPClient, e.getMessage(), sts.url(), e);
		}
	}
}
