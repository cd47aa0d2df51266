package com.lanbelor.ehr.ws.remoting;

import com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest;
import com.lanbelor.ehr.base.plugin.login.data.STSResponse;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.shared.transfer.base.TransferObjBase;
import com.lanbelor.ehr.ws.EhrWsEndpointPublisher;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A SOAP 1.2 client of EhrWSRemoting as the web app publishes it (its EhrWsEndpointPublisher, here on a free port of
 * the web app of the tests): the request object marshalled as the operation's arg0, the answer's return unmarshalled,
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

	/** EhrWSRemoting published by the web app of this JVM, started on first use. */
	public static synchronized EhrWsClient start() throws Exception {
		if (started == null) {
			StsKeyStore.ensure();
			WebAppTestServer.start();
			String address;
			try (ServerSocket socket = new ServerSocket(0)) {
				address = "http://localhost:" + socket.getLocalPort() + "/SpiritEhrWs";
			}
			new EhrWsEndpointPublisher().publish(address, "com.lanbelor.ehr.ws.remoting.EhrWSRemoting");
			started = new EhrWsClient(address + "/EhrWSRemoting");
		}
		return started;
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

	/** The identity assertion (base64) the STS issues for the user with the password, in the role at the hospital. */
	public String assertion(String user, String password, String role) throws Exception {
		return call("requestSTS", WebAppLogIn.identityAssertionRequest(user, password, role), STSResponse.class).getBase64Assertion();
	}

	/** Logs the user in with the STS's identity assertion: the state id of the user's session. */
	public String login(String user, String password, String role) throws Exception {
		SpiritUserResponse rsp = call("loginIdentityAssertion", new IdentityAssertionLoginRequest(assertion(user, password, role)), SpiritUserResponse.class);
		return rsp.getStateID();
	}

	/** The text of a base64 value. */
	public static String text(String base64) {
		return new String(java.util.Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
	}
}
