/*
 * Stand-in for the CDM server (the ELGA content deletion manager) that 117's CDD daemon asks for delete orders and
 * confirms them to. The real one can't be had: a small SOAP 1.2 server on localhost (JDK HTTP server) that keeps its
 * orders in memory. A DeleteItemQueryRequest is answered with the open orders of the requested home community (each
 * delivery counted in cddrqcnt); a DeleteItemConfirmationRequest marks the order confirmed with the CDD's status and
 * error, and is answered with a DeleteItemConfirmationResponse (a SOAP fault for an unknown order). Orders are added
 * as DeleteItem elements (attributes as the response carries them, plus homeCommunityID), e.g. from a file:
 * java -cp $CP com.lanbelor.cdm.standin.CDMServerStandIn 8139 117_lanbelor/example/orders.xml
 */
package com.lanbelor.cdm.standin;

import com.lanbelor.cdm.define.model.OrderStatus;
import com.lanbelor.cdm.define.soap.DeleteItem;
import com.lanbelor.cdm.define.soap.DeleteItemConfirmationRequest;
import com.lanbelor.cdm.define.soap.DeleteItemQueryRequest;
import com.lanbelor.cdm.define.soap.DeleteItemQueryResponse;
import com.lanbelor.standin.HttpAnswer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CDMServerStandIn implements AutoCloseable
{
	private static final String NS = DeleteItemQueryResponse.Namespace.toString();

	/** The orders by id: the DeleteItem attributes, homeCommunityID, and once confirmed cddstatus, errorCode, errorText. */
	public final Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();

	private final HttpServer server;

	public CDMServerStandIn(int port) throws Exception
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", HttpAnswer.guarded(ex -> {
			MimeHeaders h = new MimeHeaders();
			h.addHeader("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
			SOAPMessage rq = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage(h, ex.getRequestBody());
			Element body = null;
			for (Node n = rq.getSOAPBody().getFirstChild(); n != null && body == null; n = n.getNextSibling())
				if (n instanceof Element) body = (Element) n;
			SOAPMessage out = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
			Document answer = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			String error;
			synchronized (this)
			{
				error = answer(body, answer);
			}
			if (error != null)
				out.getSOAPBody().addFault(new QName(SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE, "Sender"), error);
			else
				out.getSOAPBody().addDocument(answer);
			HttpAnswer.sendSoap(ex, error != null ? 500 : 200, out);
		}));
		server.start();
	}

	public String url()
	{
		return "http://localhost:" + server.getAddress().getPort() + "/CDMServer/CDM/";
	}

	/**
	 * Adds an open order: a DeleteItem element (any namespace) with the attribute homeCommunityID.
	 */
	public synchronized void addOrder(Element deleteItem)
	{
		Map<String, String> order = new LinkedHashMap<String, String>();
		for (int i = 0; i < deleteItem.getAttributes().getLength(); i++)
			order.put(deleteItem.getAttributes().item(i).getNodeName(), deleteItem.getAttributes().item(i).getNodeValue());
		order.putIfAbsent(DeleteItem.Attribute.status.name(), "" + OrderStatus.Open.value());
		order.putIfAbsent(DeleteItem.Attribute.cddrqcnt.name(), "0");
		orders.put(order.get(DeleteItem.Attribute.id.name()), order);
	}

	/**
	 * The answer to the request in the document; the fault text when it fails.
	 */
	private String answer(Element rq, Document answer)
	{
		if (rq == null)
			return "no request";
		if (DeleteItemQueryRequest.NodeName.toString().equals(rq.getLocalName()))
		{
			String community = rq.getAttribute(DeleteItemQueryRequest.Attribute.homeCommunityID.name());
			Element rsp = answer.createElementNS(NS, DeleteItemQueryResponse.NodeName.toString());
			answer.appendChild(rsp);
			for (Map<String, String> order : orders.values())
			{
				if (!community.equals(order.get("homeCommunityID"))
						|| !("" + OrderStatus.Open.value()).equals(order.get(DeleteItem.Attribute.status.name())))
					continue;
				order.put(DeleteItem.Attribute.cddrqcnt.name(), "" + (Integer.parseInt(order.get(DeleteItem.Attribute.cddrqcnt.name())) + 1));
				Element item = answer.createElementNS(NS, DeleteItem.NodeName.toString());
				for (DeleteItem.Attribute a : DeleteItem.Attribute.values())
					if (order.get(a.name()) != null)
						item.setAttribute(a.name(), order.get(a.name()));
				rsp.appendChild(item);
			}
			return null;
		}
		if (DeleteItemConfirmationRequest.NodeName.toString().equals(rq.getLocalName()))
		{
			String id = rq.getAttribute(DeleteItemConfirmationRequest.Attribute.id.name());
			Map<String, String> order = orders.get(id);
			if (order == null)
				return "unknown order " + id;
			order.put(DeleteItem.Attribute.status.name(), "" + OrderStatus.Confirmed.value());
			order.put("cddstatus", rq.getAttribute(DeleteItemConfirmationRequest.Attribute.status.name()));
			NodeList errors = rq.getElementsByTagName(DeleteItemConfirmationRequest.Error.NodeName.toString());
			if (errors.getLength() > 0)
			{
				Element e = (Element) errors.item(0);
				order.put("errorCode", e.getAttribute(DeleteItemConfirmationRequest.Error.Attribute.errorCode.name()));
				order.put("errorText", e.getAttribute(DeleteItemConfirmationRequest.Error.Attribute.errorText.name()));
			}
			Element rsp = answer.createElementNS(NS, "DeleteItemConfirmationResponse");
			rsp.setAttribute(DeleteItemConfirmationRequest.Attribute.id.name(), id);
			answer.appendChild(rsp);
			return null;
		}
		return "unknown request " + rq.getLocalName();
	}

	@Override
	public void close()
	{
		server.stop(0);
	}

	/**
	 * Runs on the port (default 8139) with the DeleteItem elements of the file, if given.
	 */
	public static void main(String[] args) throws Exception
	{
		CDMServerStandIn standIn = new CDMServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8139);
		if (args.length > 1)
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			NodeList items = factory.newDocumentBuilder().parse(new File(args[1])).getElementsByTagNameNS("*", DeleteItem.NodeName.toString());
			for (int i = 0; i < items.getLength(); i++)
				standIn.addOrder((Element) items.item(i));
		}
		System.out.println("CDM server stand-in at " + standIn.url() + " with " + standIn.orders.size() + " orders");
	}
}
