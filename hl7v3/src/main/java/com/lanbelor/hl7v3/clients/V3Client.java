/*
 * Carries one HL7 v3 web service call end to end. send first builds a SOAP 1.2 envelope, with
 * WS-Addressing headers and optional copied SAML assertions, and marshals the request into its
 * body. It then logs the serialized text through the SoapLoggingHandler and posts it over
 * HttpURLConnection. Next it parses and logs the answer, rejects an empty body or a SOAP fault,
 * and unmarshals the first body element into the requested class. Only after that does audit build
 * a DICOM audit message and hand it to AuditTrail, logging rather than throwing on failure. All
 * settings are fields filled by setters and read on every send, and subclasses supply only the
 * action and response class.
 */
package com.lanbelor.hl7v3.clients;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.security.ssl.CustomSSLSocketFactory;

/**
 * A client of an HL7 v3 web service: posts a message as SOAP 1.2 request (with WS-Addressing action,
 * message id and destination and, when set, the SAML assertions in a WS-Security header) to the
 * endpoint and reads the answer message from the SOAP response; over https with the socket factory
 * or SSL configuration set. With audit enabled each call is audited (DICOM audit message) to the
 * configured audit repository.
 *
 * @param <I> the messages the service takes
 * @param <O> the messages it answers
 */
public abstract class V3Client<I extends Message, O extends Message> {

	/**
	 * Used both to build the envelope and to find Body and Fault in the answer, so answers in
	 * another SOAP namespace are not recognized.
	 */
	public static final String SOAP12_NS = "http://www.w3.org/2003/05/soap-envelope";
	public static final String WSA_NS = "http://www.w3.org/2005/08/addressing";
	public static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

	/**
	 * The endpoint is the POST target, the wsa:To text and the audit destination.
	 */
	private URL endpoint;
	/**
	 * When set, this factory takes precedence over sslConfiguration; both apply only to https
	 * endpoints.
	 */
	private SSLSocketFactory sslSocketFactory;
	private SSLConfig sslConfiguration;
	/**
	 * Off by default. Auditing also needs auditConfiguration and its repository configuration; if
	 * either is missing, audit does nothing.
	 */
	private boolean auditEnabled = false;
	private AuditClientConfiguration auditConfiguration;
	/**
	 * This handler is final and created with the client, so callers configure it through the
	 * getter. Until a logger is set, it logs nothing.
	 */
	private final SoapLoggingHandler soapLoggingHandler = new SoapLoggingHandler();
	/**
	 * Each send imports deep copies of these elements into its own envelope; the elements are
	 * never moved or changed.
	 */
	private Element[] assertion;
	/**
	 * Every value of a header name is added as its own header. They are added after Content-Type,
	 * so a Content-Type entry here adds a value instead of replacing it.
	 */
	private Map<String, List<String>> httpHeaders;

	public URL getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(URL endpoint) {
		this.endpoint = endpoint;
	}

	public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
		this.sslSocketFactory = sslSocketFactory;
	}

	public void setSSLConfiguration(SSLConfig sslConfiguration) {
		this.sslConfiguration = sslConfiguration;
	}

	public void setAuditEnabled(boolean auditEnabled) {
		this.auditEnabled = auditEnabled;
	}

	public void setAuditConfiguration(AuditClientConfiguration auditConfiguration) {
		this.auditConfiguration = auditConfiguration;
	}

	public SoapLoggingHandler getSoapLoggingHandler() {
		return soapLoggingHandler;
	}

	/**
	 * The SAML assertions sent in the WS-Security header.
	 */
	public void setAssertion(Element[] assertion) {
		this.assertion = assertion;
	}

	/**
	 * Further HTTP headers of the requests.
	 */
	public void setHttpHeaders(Map<String, List<String>> httpHeaders) {
		this.httpHeaders = httpHeaders;
	}

	/**
	 * This identity transform without an XML declaration produces the exact text that is both
	 * posted and logged.
	 */
	private static String serialize(Node node) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transformer.transform(new DOMSource(node), new StreamResult(out));
		return out.toString(StandardCharsets.UTF_8.name());
	}

	/**
	 * Searches only direct children, comparing namespace URI and local name so that prefixes do
	 * not matter. This works only on namespace-aware DOMs; otherwise getNamespaceURI is null and
	 * nothing matches.
	 */
	private static Element child(Element parent, String namespace, String localName) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && namespace.equals(node.getNamespaceURI()) && localName.equals(node.getLocalName())) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * Skips whitespace text and comments that may come before the answer element.
	 */
	private static Element firstElement(Element parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * Sends the request (a message or the JAXB element of one) with the SOAP action and answers the
	 * response message; a SOAP fault or an answer without message is an exception.
	 */
	protected <R extends O> R send(Object request, String action, Class<R> responseClass) throws Exception {
		if (endpoint == null) {
			throw new IllegalStateException("no endpoint set");
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed both to create the namespaced elements and so the parsed
		// answer carries the URIs that child and the fault check compare.
		factory.setNamespaceAware(true);
		// The response at 796 is parsed with this same factory, so an answer containing a DOCTYPE
		// declaration fails to parse.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document document = factory.newDocumentBuilder().newDocument();
		Element envelope = document.createElementNS(SOAP12_NS, "soap:Envelope");
		document.appendChild(envelope);
		Element header = document.createElementNS(SOAP12_NS, "soap:Header");
		envelope.appendChild(header);
		Element actionElement = document.createElementNS(WSA_NS, "wsa:Action");
		// Marks the action header as one the receiver must process.
		actionElement.setAttributeNS(SOAP12_NS, "soap:mustUnderstand", "1");
		actionElement.setTextContent(action);
		header.appendChild(actionElement);
		Element messageId = document.createElementNS(WSA_NS, "wsa:MessageID");
		// Every send gets a new message id, e.g. "urn:uuid:" followed by a random UUID.
		messageId.setTextContent("urn:uuid:" + UUID.randomUUID());
		header.appendChild(messageId);
		Element to = document.createElementNS(WSA_NS, "wsa:To");
		to.setTextContent(endpoint.toExternalForm());
		header.appendChild(to);
		// An empty array is treated like null: no Security header is added.
		if (assertion != null && assertion.length > 0) {
			Element security = document.createElementNS(WSSE_NS, "wsse:Security");
			for (Element element : assertion) {
				// the user's assertion is one DOM that the session's parallel queries share, and reading a DOM is not
				// thread-safe (its nodes are filled in on first access)
				synchronized (element.getOwnerDocument()) {
					// importNode makes a deep copy owned by this envelope, so the shared assertion
					// document is only read, never changed.
					security.appendChild(document.importNode(element, true));
				}
			}
			header.appendChild(security);
		}
		// The Body is appended after the Header; SOAP requires that order.
		Element body = document.createElementNS(SOAP12_NS, "soap:Body");
		envelope.appendChild(body);
		Marshaller marshaller = MarshallerProvider.getPixManagerMarshaller();
		// JAXB accepts a message class or a JAXBElement here; the PDQ continuation and cancel pass
		// the latter.
		marshaller.marshal(request, body);
		String soapRequest = serialize(document);
		// The request is logged before connecting, so it appears in the log even when the
		// connection fails.
		soapLoggingHandler.logRequest(soapRequest);

		HttpURLConnection connection = (HttpURLConnection) endpoint.openConnection();
		if (connection instanceof HttpsURLConnection) {
			// The socket factory wins over the SSL configuration. With neither set, the connection
			// keeps its default factory.
			if (sslSocketFactory != null) {
				((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
			} else if (sslConfiguration != null) {
				((HttpsURLConnection) connection).setSSLSocketFactory(new CustomSSLSocketFactory(sslConfiguration));
			}
		}
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// SOAP 1.2 carries the action as a Content-Type parameter, e.g.
		// action="urn:hl7-org:v3:PRPA_IN201309UV02".
		connection.setRequestProperty("Content-Type", "application/soap+xml; charset=UTF-8; action=\"" + action + "\"");
		if (httpHeaders != null) {
			for (Map.Entry<String, List<String>> httpHeader : httpHeaders.entrySet()) {
				for (String value : httpHeader.getValue()) {
					connection.addRequestProperty(httpHeader.getKey(), value);
				}
			}
		}
		// The request body has to be written and closed before getResponseCode sends it and waits
		// for the answer.
		try (OutputStream out = connection.getOutputStream()) {
			out.write(soapRequest.getBytes(StandardCharsets.UTF_8));
		}
		int status = connection.getResponseCode();
		Document response;
		// At status 400 or above, the body is read from the error stream because getInputStream
		// would throw; that is where faults typically arrive. The error stream can be null, which
		// is handled at 793.
		try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
			if (in == null) {
				throw new Exception("HTTP " + status + " without answer from " + endpoint);
			}
			response = factory.newDocumentBuilder().parse(in);
		} finally {
			// The connection is disconnected even when the stream is missing or parsing fails.
			connection.disconnect();
		}
		// The answer is logged before the checks, so faults and empty answers are still recorded.
		soapLoggingHandler.logResponse(serialize(response));
		// A null Body here, such as from a SOAP 1.1 envelope, and an empty Body both lead to the
		// exception at 804.
		Element responseBody = child(response.getDocumentElement(), SOAP12_NS, "Body");
		Element answer = responseBody != null ? firstElement(responseBody) : null;
		if (answer == null) {
			throw new Exception("HTTP " + status + ": no SOAP body content in the answer of " + endpoint);
		}
		if (SOAP12_NS.equals(answer.getNamespaceURI()) && "Fault".equals(answer.getLocalName())) {
			// The message joins all text inside the Fault (code and reason) and trims it.
			throw new Exception("SOAP fault from " + endpoint + ": " + answer.getTextContent().trim());
		}
		// Unmarshalling against the declared class means the element name does not have to match.
		// The JAXB element is unwrapped to R.
		R result = MarshallerProvider.getPixManagerUnmarshaller().unmarshal(answer, responseClass).getValue();
		// Calls that threw above never reach this line and are not audited. A failure outcome is
		// recorded only for answers whose acknowledgement is not accepted.
		audit(request, action, result);
		return result;
	}

	/**
	 * Sends the audit message of the call (DICOM Supplement 95: a patient record event, a query event
	 * for queries, this client as source, the endpoint as destination, the message as participant
	 * object) when audit is enabled; a failure is only logged.
	 */
	private void audit(Object request, String action, Message response) {
		if (!auditEnabled || auditConfiguration == null || auditConfiguration.getAuditRepositoryConfiguration() == null) {
			return;
		}
		try {
			// A call counts as a query when its action contains one of these interaction names:
			// find candidates, get identifiers, or query continuation and cancel. Every other
			// action is audited as a patient record event.
			boolean query = action.contains("PRPA_IN201305") || action.contains("PRPA_IN201309") || action.contains("QUQI_IN000003");
			// Success means no acknowledgement, no type code, or a code ending in A. For example,
			// "AA" and "CA" give outcome 0, while "AE", "AR" or a null code (which becomes "null")
			// give 8.
			boolean success = response.getAcknowledgement().isEmpty() || response.getAcknowledgement().get(0).getTypeCode() == null
					|| String.valueOf(response.getAcknowledgement().get(0).getTypeCode().getCode()).endsWith("A");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			Document audit = factory.newDocumentBuilder().newDocument();
			Element message = audit.createElement("AuditMessage");
			audit.appendChild(message);
			Element event = audit.createElement("EventIdentification");
			event.setAttribute("EventActionCode", query ? "E" : "C");
			// The current local time with its offset, e.g. 2014-11-13T23:10:00.123+01:00.
			event.setAttribute("EventDateTime", DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(OffsetDateTime.now()));
			event.setAttribute("EventOutcomeIndicator", success ? "0" : "8");
			message.appendChild(event);
			Element eventId = audit.createElement("EventID");
			eventId.setAttribute("csd-code", query ? "110112" : "110110");
			eventId.setAttribute("codeSystemName", "DCM");
			eventId.setAttribute("originalText", query ? "Query" : "Patient Record");
			event.appendChild(eventId);
			Element eventType = audit.createElement("EventTypeCode");
			// The event type carries the SOAP action itself, as both code and text.
			eventType.setAttribute("csd-code", action);
			eventType.setAttribute("codeSystemName", "urn:hl7-org:v3");
			eventType.setAttribute("originalText", action);
			event.appendChild(eventType);
			Element source = audit.createElement("ActiveParticipant");
			source.setAttribute("UserID", auditConfiguration.getAuditSourceIdentifier());
			source.setAttribute("UserIsRequestor", "true");
			// A failure to resolve the local host throws here; the catch logs it, and no audit is
			// sent for this call.
			source.setAttribute("NetworkAccessPointID", InetAddress.getLocalHost().getHostName());
			source.setAttribute("NetworkAccessPointTypeCode", "1");
			message.appendChild(source);
			Element destination = audit.createElement("ActiveParticipant");
			// The destination is identified by the endpoint URL, with the endpoint's host as its
			// access point.
			destination.setAttribute("UserID", endpoint.toExternalForm());
			destination.setAttribute("UserIsRequestor", "false");
			destination.setAttribute("NetworkAccessPointID", endpoint.getHost());
			destination.setAttribute("NetworkAccessPointTypeCode", "1");
			message.appendChild(destination);
			Element sourceId = audit.createElement("AuditSourceIdentification");
			sourceId.setAttribute("AuditSourceID", auditConfiguration.getAuditSourceIdentifier());
			sourceId.setAttribute("AuditEnterpriseSiteID", auditConfiguration.getEntrepriseIdentifier());
			message.appendChild(sourceId);
			// Unwraps a JAXBElement request. Any other request type throws ClassCastException,
			// which the catch only logs.
			Message sent = request instanceof Message ? (Message) request : (Message) ((javax.xml.bind.JAXBElement<?>) request).getValue();
			if (sent.getId() != null) {
				Element object = audit.createElement("ParticipantObjectIdentification");
				// The object id is the root followed by "^extension" when there is one, e.g. root
				// 1.2.3 and extension 42 give "1.2.3^42"; without an extension it is just "1.2.3".
				object.setAttribute("ParticipantObjectID", sent.getId().getRoot() + (sent.getId().getExtension() != null ? "^" + sent.getId().getExtension() : ""));
				object.setAttribute("ParticipantObjectTypeCode", "2");
				// Object role 24 for queries, 20 otherwise, following the same flag as the event
				// codes.
				object.setAttribute("ParticipantObjectTypeCodeRole", query ? "24" : "20");
				message.appendChild(object);
			}
			AuditTrail.getInstance().send(audit, auditConfiguration.getAuditRepositoryConfiguration());
		} catch (Exception e) {
			// Audit failures are only logged; send still returns its result to the caller.
			soapLoggingHandler.logAuditFailure(e);
		}
	}
}
