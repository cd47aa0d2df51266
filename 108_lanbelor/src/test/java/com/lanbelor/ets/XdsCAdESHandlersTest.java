/*
 * Exercises the sign and verify handlers as deployed through EtsTestCfg, each fed an
 * XdsTransactionInstance built around a hand-made SOAP 1.2 message. Signing takes a
 * Provide-and-Register request and leaves the compressed token and creation time in the document's
 * metadata. Verifying takes a retrieve response whose attachment holds the content and whose slot
 * list holds the token info. Audit events, removal of the slot list, the error on changed content
 * and the handling of a missing token are checked against two configurations that differ only in
 * the verify handler's attributes.
 */
package com.lanbelor.ets;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.ets.handler.XdsCAdESCreateRequestorHandler;
import com.lanbelor.ets.handler.XdsCAdESValidatorResponseHandler;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoETS;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * The two susi handlers: documents of a Provide-and-Register request get a CAdES-LTA signature (TSA
 * stand-in on 127.0.0.1) in their metadata; the signature of a retrieved document is verified.
 */
class XdsCAdESHandlersTest {

	private static final String RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
	private static final String RS = "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0";
	private static final String XDSB = "urn:ihe:iti:xds-b:2007";
	/**
	 * Document unique id shared by the request's ExternalIdentifier, the response's
	 * DocumentUniqueId, the attachment content id and the token info, which ties them together.
	 */
	private static final String UID = "1.2.40.0.34.99.1";
	private static final byte[] DOC = "<ClinicalDocument>signed report</ClinicalDocument>".getBytes(StandardCharsets.UTF_8);

	private static EtsTestPki pki;
	private static XdsCAdESCreateRequestorHandler sign;
	private static XdsCAdESValidatorResponseHandler verify;
	private static XdsCAdESValidatorResponseHandler verifyLenient;

	@BeforeAll
	static void setUp(@TempDir Path dir) throws Exception {
		pki = new EtsTestPki(dir);
		String tsa = pki.startTsa();
		// Both configurations use the same PKI, TSA and CRL; the lenient one sets
		// throwExceptionForMissingSignatur to false instead of removing the slot list.
		SusiCfgImpl cfg = EtsTestCfg.deploy("ETSHandlerTest", dir, pki, tsa, pki.crl, "removeResponseSlotList=\"true\"");
		// The handler instances are the singletons the deployed configuration created, so they
		// carry its settings.
		sign = (XdsCAdESCreateRequestorHandler) ((SusiHandlerImpl) cfg.getCI("sign")).getSingletonExecutionClass();
		verify = (XdsCAdESValidatorResponseHandler) ((SusiHandlerImpl) cfg.getCI("verify")).getSingletonExecutionClass();
		SusiCfgImpl lenient = EtsTestCfg.deploy("ETSHandlerTestLenient", dir, pki, tsa, pki.crl, "throwExceptionForMissingSignatur=\"false\"");
		verifyLenient = (XdsCAdESValidatorResponseHandler) ((SusiHandlerImpl) lenient.getCI("verify")).getSingletonExecutionClass();
	}

	@AfterAll
	static void tearDown() {
		pki.stopTsa();
	}

	private static SOAPMessage provideAndRegister() throws Exception {
		SOAPMessage msg = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
		SOAPElement pnr = msg.getSOAPBody().addChildElement("ProvideAndRegisterDocumentSetRequest", "xdsb", XDSB);
		SOAPElement eo = pnr.addChildElement("SubmitObjectsRequest", "lcm", "urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0")
				.addChildElement("RegistryObjectList", "rim", RIM).addChildElement("ExtrinsicObject", "rim");
		eo.setAttribute("id", "Document01");
		eo.setAttribute("mimeType", "text/xml");
		SOAPElement ei = eo.addChildElement("ExternalIdentifier", "rim");
		ei.setAttribute("identificationScheme", "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab");
		ei.setAttribute("value", UID);
		SOAPElement doc = pnr.addChildElement("Document", "xdsb");
		// Same id as the ExtrinsicObject, pairing the base64 content with its metadata.
		doc.setAttribute("id", "Document01");
		doc.addTextNode(Base64.getEncoder().encodeToString(DOC));
		return msg;
	}

	/**
	 * The transaction as the host runs it through the handler.
	 */
	private static XdsTransactionInstance trans(SOAPMessage rq, String action, SusiHandlerImpl handler) {
		SusiSoapTransactionInstance host = new SusiSoapTransactionInstance(new STLSoap(), new SusiSoapTransactionData(null, null, rq, action));
		// Marks the handler as the one being executed, as the host does before calling it.
		host.actHandlerExecuted(handler);
		return new XdsTransactionInstance(host);
	}

	/**
	 * Signs the document of a Provide-and-Register request; answers the compressed token from its
	 * metadata.
	 */
	private static String signedToken() throws Exception {
		SOAPMessage rq = provideAndRegister();
		XdsTransactionInstance trans = trans(rq, XdsTransactionInstance.ACTION_PNR, sign.handler());
		assertEquals(HandlerTerminationCondition.CONTINUE, sign.execute(trans));
		XdsDoc doc = trans.submitRequestParser().getDocs().get(0);
		// A creation-time slot must be present after signing.
		assertNotNull(XdsDoc.T_TsCreationTime.read(doc, true).value());
		return new XdsESignature(trans.stl()).readESStringValue(doc);
	}

	private static XdsTransactionInstance retrieveResponse(byte[] content, String tokenInfo) throws Exception {
		SOAPMessage rsp = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
		SOAPElement root = rsp.getSOAPBody().addChildElement("RetrieveDocumentSetResponse", "xdsb", XDSB);
		root.addChildElement("RegistryResponse", "rs", RS).setAttribute("status", "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success");
		SOAPElement dr = root.addChildElement("DocumentResponse", "xdsb");
		dr.addChildElement("RepositoryUniqueId", "xdsb").addTextNode("1.2.3");
		dr.addChildElement("DocumentUniqueId", "xdsb").addTextNode(UID);
		AttachmentPart part = rsp.createAttachmentPart();
		part.setRawContentBytes(content, 0, content.length, "text/xml");
		// The content id in angle brackets carries UID, which links the attachment to the
		// DocumentResponse.
		part.setContentId("<" + UID + ">");
		rsp.addAttachmentPart(part);
		// Without token info the response carries no signature at all, which is the case the
		// missing-signature test needs.
		if (tokenInfo != null)
			new XdsESignature(new STLSoap()).appendRetrieveResponseXmlWithResponseSlotList(rsp.getSOAPPart(), new StringBuffer(tokenInfo), XdsDoc.T_TsTokenInfo.getId(), false);
		// An empty request message; the content to verify is in the response set below.
		SOAPMessage rq = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
		XdsTransactionInstance trans = trans(rq, XdsTransactionInstance.ACTION_RETRIEVE, verify.handler());
		trans.data().soapRsp(rsp);
		return trans;
	}

	@Test
	void signsSubmittedDocumentsAndVerifiesThemOnRetrieve() throws Exception {
		// EVENTS is static and shared by both configurations, so it is cleared before counting.
		RecordingAudit.EVENTS.clear();
		String token = signedToken();
		// one TSA audit per timestamp (signature and archive timestamp) and one for the signature
		assertEquals(3, RecordingAudit.EVENTS.size(), RecordingAudit.EVENTS.toString());
		// The signature audit comes last and reports no exception.
		assertTrue(RecordingAudit.EVENTS.get(2).startsWith("sigAudit:") && RecordingAudit.EVENTS.get(2).endsWith(":ok"), RecordingAudit.EVENTS.toString());

		XdsTransactionInstance trans = retrieveResponse(DOC, new XdsESignature(new STLSoap()).createTokenInfo(UID, token));
		assertEquals(HandlerTerminationCondition.CONTINUE, verify.execute(trans));
		// removeResponseSlotList: the token info is taken out of the response
		assertEquals(0, ((Element) trans.data().soapRspBodyRootElem()).getElementsByTagNameNS(RS, "ResponseSlotList").getLength());

		// The same token over changed content fails the B check.
		XdsTransactionInstance tampered = retrieveResponse("<ClinicalDocument>changed</ClinicalDocument>".getBytes(StandardCharsets.UTF_8),
				new XdsESignature(new STLSoap()).createTokenInfo(UID, token));
		SException e = assertThrows(SException.class, () -> verify.execute(tampered));
		assertEquals(SExceptionInfoETS.ETS_CAdESBValidationError.getCode(), e.getInfo().getCode());
	}

	@Test
	void missingSignatureIsDeniedUnlessConfiguredOtherwise() throws Exception {
		// With the default setting a response lacking token info is denied, while the lenient
		// handler lets it continue.
		SException e = assertThrows(SException.class, () -> verify.execute(retrieveResponse(DOC, null)));
		assertEquals(SExceptionInfoXDS.DocumentRetrieveDenied.getCode(), e.getInfo().getCode());
		assertEquals(HandlerTerminationCondition.CONTINUE, verifyLenient.execute(retrieveResponse(DOC, null)));
	}
}
