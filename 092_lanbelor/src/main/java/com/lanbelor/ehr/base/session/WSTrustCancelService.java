/*
 * Sends a WS-Trust Cancel request for the single SAML 2.0 assertion held in a Base64-encoded
 * response. It decodes and parses the response, requires exactly one assertion, and builds a
 * RequestSecurityToken whose CancelTarget references the assertion's ID. The document is wrapped
 * in a SOAP 1.2 message with the RST/Cancel action and posted to the cancel URL by a client that
 * also gets the assertion element as its security token. The server's reply is returned unchanged.
 */
package com.lanbelor.ehr.base.session;

import com.lanbelor.ehr.base.interfaces.WSTrustCancel;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.xml.reader.XmlReader;

import javax.xml.soap.SOAPMessage;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WSTrustCancelService {

    public SOAPMessage cancelWSTrust(WSTrustCancel wsTrustCancel) throws Exception {


        Element Assertion = null;

        byte[] bytes = Base64.decodeBase64(wsTrustCancel.getBase64Assertion());
        Document samlResponse = new XmlReader().read(bytes);
        NodeList nl = samlResponse.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion");

        // Zero assertions and more than one are both rejected, so the cancel target is never
        // ambiguous.
        if(nl == null || nl.getLength() == 0) {
            throw new Exception("No Assertion found!");

        } else {
            int length = nl.getLength();

            if(length != 1) {
                throw new Exception("More than one Assertion found!");
            }

            Assertion = (Element) nl.item(0);
        }

        // This ID becomes the Reference URI that identifies the token to cancel.
        String assertionID = Assertion.getAttribute("ID");

        DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed so the wst and wss elements are created with their
        // namespaces.
        documentFactory.setNamespaceAware(true);
        DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
        DOMImplementation domImplementation = documentBuilder.getDOMImplementation();
        Document RequestSecurityToken = domImplementation.createDocument("http://docs.oasis-open.org/ws-sx/ws-trust/200512", "wst:RequestSecurityToken", null);

        Element root = RequestSecurityToken.getDocumentElement();


        Element TokenType = RequestSecurityToken.createElementNS("http://docs.oasis-open.org/ws-sx/ws-trust/200512", "wst:TokenType");
        // The token type is taken as given from the caller.
        TokenType.setTextContent(wsTrustCancel.getTokenType());


        Element RequestType = RequestSecurityToken.createElementNS("http://docs.oasis-open.org/ws-sx/ws-trust/200512", "wst:RequestType");
        RequestType.setTextContent("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Cancel");


        Element CancelTarget = RequestSecurityToken.createElementNS("http://docs.oasis-open.org/ws-sx/ws-trust/200512", "wst:CancelTarget");
        Element SecurityTokenReference = RequestSecurityToken.createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "wss:SecurityTokenReference");
        Element Reference = RequestSecurityToken.createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "wss:Reference");
        Reference.setAttribute("URI", assertionID);

        // Resulting order: TokenType, RequestType, then CancelTarget holding
        // SecurityTokenReference and its Reference.
        root.appendChild(TokenType);
        root.appendChild(RequestType);
        root.appendChild(CancelTarget);
        CancelTarget.appendChild(SecurityTokenReference);
        SecurityTokenReference.appendChild(Reference);

        // The assertion is handed to the endpoint and to the client below; the cancel request
        // presents the same token it asks to cancel.
        SoapSecurityEndpoint endpoint = new SoapSecurityEndpoint(wsTrustCancel.getCancelUrl(),
            "SOAP 1.2 Protocol", new Element[]{Assertion});

        SoapParameter soapParameter = new SoapParameter(endpoint, "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Cancel");
        SoapMessageCreator soapCreator = new SoapMessageCreator();

        SOAPMessage wsTrustIssueRequest = soapCreator.createSoap(soapParameter, RequestSecurityToken);

        // Messages are logged through a log that writes to standard output.
        SusiSoapClient soapClient = new SusiSoapClient(wsTrustCancel.getCancelUrl(), new Element[]{Assertion}, new STLSoapSysOut());

        SOAPMessage wsTrustCancelResponse = soapClient.processSoap(wsTrustIssueRequest);

        return wsTrustCancelResponse;
    }
}
