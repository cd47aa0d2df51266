package com.lanbelor.ehr.ws.remoting;

import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.shared.transfer.base.TransferObjBase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A SOAP 1.2 client of EhrWSRemoting as the started web app publishes it (its EhrWsEndpointPublisher, at the address
 * of its web.xml): the request object marshalled as the operation's arg0, the answer's return unmarshalled,
 * a fault's reason text; and the log-in of a user with the identity assertion the STS issues (requestSTS, then
 * loginIdentityAssertion), whose state id selects the user's session in the later calls.
 */
public final class EhrWsClient {

	public static final String NS = "http://remoting.ws.ehr.lanbelor.com/";

	private static EhrWsClient started = null;

	private final String url;

	private EhrWsClient(String url) {
		this.url = url;
	}

	/** EhrWSRemoting as the web app of this JVM publishes it, the web app started on first use. */
	public static synchronized EhrWsClient start() throws Exception {
		if (started == null) {
			StsKeyStore.ensure();
			WebAppTestServer.start();
			started = new EhrWsClient(address() + "/EhrWSRemoting");
		}
		return started;
	}

	/** The address at which the web app publishes its web services: the context parameter EhrWsAddress of its web.xml. */
	public static String address() throws Exception {
		Document webXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/webapp/WEB-INF/web.xml"));
		return XPathFactory.newInstance().newXPath().evaluate("//context-param[param-name='EhrWsAddress']/param-value", webXml).trim();
	}

	/** The request (SOAP envelope) of the operation with its argument, as a client sends it. */
	public static String envelope(String operation, Object arg) throws Exception {
		StringWriter xml = new StringWriter();
		if (arg != null) {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			JAXBElement<?> arg0 = new JAXBElement(new QName("", "arg0"), arg.getClass(), arg);
			Marshaller marshaller = JAXBContext.newInstance(arg.getClass()).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(arg0, xml);
		}
		return "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body><ns:" + operation + " xmlns:ns=\"" + NS + "\">" + xml
				+ "</ns:" + operation + "></s:Body></s:Envelope>";
	}

	/** The answer (SOAP envelope) to the request. */
	public Document post(String envelope) throws Exception {
		HttpResponse<byte[]> rsp = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
				.header("Content-Type", "application/soap+xml; charset=utf-8").POST(HttpRequest.BodyPublishers.ofString(envelope)).build(),
				HttpResponse.BodyHandlers.ofByteArray());
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(rsp.body()));
	}

	/** The answer to the README's example request 121_lanbelor/example/&lt;name&gt;, each text fromTo[2i] replaced by fromTo[2i+1]. */
	public Document example(String name, String... fromTo) throws Exception {
		String request = Files.readString(Path.of("121_lanbelor/example", name));
		for (int i = 0; i + 1 < fromTo.length; i += 2)
			request = request.replace(fromTo[i], fromTo[i + 1]);
		return post(request);
	}

	/** The text of the answer's first element of the name (null when it has none). */
	public static String value(Document rsp, String name) {
		NodeList found = rsp.getElementsByTagNameNS("*", name);
		return found.getLength() == 0 ? null : found.item(0).getTextContent();
	}

	/** The return of the operation called with the argument; an AssertionError with the reason of a fault. */
	public <T> T call(String operation, Object arg, Class<T> type) throws Exception {
		Document rsp = post(envelope(operation, arg));
		NodeList ret = rsp.getElementsByTagNameNS("*", "return");
		if (ret.getLength() == 0)
			throw new AssertionError(operation + " answered " + reason(rsp));
		return JAXBContext.newInstance(type).createUnmarshaller().unmarshal((Element) ret.item(0), type).getValue();
	}

	/** The reason of the fault the operation called with the argument answers (null when it answers no fault). */
	public String fault(String operation, Object arg) throws Exception {
		return reason(post(envelope(operation, arg)));
	}

	private static String reason(Document rsp) {
		NodeList text = rsp.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Text");
		return text.getLength() == 0 ? null : text.item(0).getTextContent();
	}

	/** The request with the state id of a session. */
	public static <T extends TransferObjBase> T in(String stateID, T rq) {
		rq.setStateID(stateID);
		return rq;
	}

	/**
	 * The identity assertion (base64) the STS issues for the user with the password, in the role at the hospital (the
	 * README's example request of JaneDoe, the Doctor).
	 */
	public String assertion(String user, String password, String role) throws Exception {
		return value(example("request-sts.xml", "JaneDoe", user, "jane-secret", password, ">Doctor<", ">" + role + "<"), "base64Assertion");
	}

	/** Logs the user in with the STS's identity assertion (the README's example): the state id of the user's session. */
	public String login(String user, String password, String role) throws Exception {
		return value(example("login.xml", "ASSERTION", assertion(user, password, role)), "stateID");
	}

	/** The text of a base64 value. */
	public static String text(String base64) {
		return new String(java.util.Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
	}
}
