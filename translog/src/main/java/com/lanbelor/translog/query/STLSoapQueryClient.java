/*
 * Sends queries of the log store to one STL endpoint as SOAP calls and returns typed answers. Each
 * public query method only names its operation and answer class and hands over to call. call wraps
 * the request as GSON text in an element of namespace NS, sends it through the client built at
 * construction, finds the matching response element and parses its text back. The endpoint and
 * client stay fixed, so one instance serves any number of calls.
 */
package com.lanbelor.translog.query;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.query.obj.STLBaseRsp;
import com.lanbelor.translog.query.obj.STLBufferRq;
import com.lanbelor.translog.query.obj.STLBufferRsp;
import com.lanbelor.translog.query.obj.STLDistinctRq;
import com.lanbelor.translog.query.obj.STLDistinctRsp;
import com.lanbelor.translog.query.obj.STLListIndexRq;
import com.lanbelor.translog.query.obj.STLListIndexRsp;
import com.lanbelor.translog.query.obj.STLOverviewRq;
import com.lanbelor.translog.query.obj.STLOverviewRsp;
import com.lanbelor.translog.query.obj.STLStatRq;
import com.lanbelor.translog.query.obj.STLStatRsp;
import com.lanbelor.translog.soap.STLSoap;

import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPBody;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * @name				STLSoapQueryClient
 * @description			queries the log store of an STL server over SOAP 1.2 (the assertions in the WS-Security
 * 						header): the body of a request is the element of the operation (namespace NS: listSegments,
 * 						queryOverview, queryDistinct, queryStatistic, loadBuffers) holding the request object as JSON
 * 						(GSON, dates as ms since 1970); the answer's body is the element operation + "Response" holding
 * 						the answer object the same way
 */
public class STLSoapQueryClient
{
	/**
	 * call also joins this with the operation, as in urn:lanbelor:translog:query:loadBuffers, for
	 * the second argument of processSoap.
	 */
	public static final String NS = "urn:lanbelor:translog:query";

	/**
	 * @name				GSON
	 * @description			the JSON form of the request and answer objects, shared with the server
	 */
	public static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, ctx) -> new JsonPrimitive(date.getTime()))
			.registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, ctx) -> new Date(json.getAsLong()))
			.create();

	private final WSE wse;
	private final SusiSoapClient client;

	/**
	 * A missing endpoint is rejected before the client is built, because call reads its url for
	 * every log line and error.
	 */
	public STLSoapQueryClient(WSE wse, Element[] assertions, STLSoap stl) throws SException
	{
		if (wse == null)
			throw new SException(SExceptionInfoSoap.WSEIsNull, "no STL endpoint");
		this.wse = wse;
		this.client = new SusiSoapClient(wse, assertions, stl);
	}

	public STLListIndexRsp listSegments(STLListIndexRq rq, STLSoap t) throws SException
	{
		return call("listSegments", rq, STLListIndexRsp.class, t);
	}

	public STLOverviewRsp queryOverview(STLOverviewRq rq, STLSoap t) throws SException
	{
		return call("queryOverview", rq, STLOverviewRsp.class, t);
	}

	public STLDistinctRsp queryDistinct(STLDistinctRq rq, STLSoap t) throws SException
	{
		return call("queryDistinct", rq, STLDistinctRsp.class, t);
	}

	public STLStatRsp queryStatistic(STLStatRq rq, STLSoap t) throws SException
	{
		return call("queryStatistic", rq, STLStatRsp.class, t);
	}

	public STLBufferRsp loadBuffers(STLBufferRq rq, STLSoap t) throws SException
	{
		return call("loadBuffers", rq, STLBufferRsp.class, t);
	}

	private <R extends STLBaseRsp> R call(String operation, Object rq, Class<R> rspClass, STLSoap t) throws SException
	{
		// Timing starts before the request is built, so the client duration covers the XML work,
		// the round trip and the parsing.
		long start = System.currentTimeMillis();
		// The log handle is optional; when it is null, nothing is logged.
		if (t != null)
			t.debug("STL query " + operation + " at " + this.wse.url() + ": " + rq);
		Element body;
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// The local name is the bare operation, and createElementNS binds the prefix stlq to
			// NS.
			body = doc.createElementNS(NS, "stlq:" + operation);
			// The whole request object becomes the element's text, and dates go as milliseconds: a
			// Date whose getTime is 1000 is sent as 1000.
			body.setTextContent(GSON.toJson(rq));
			doc.appendChild(body);
		}
		catch (Exception e)
		{
			// Any failure while building the document is reported as an unprocessable request,
			// together with the endpoint url.
			throw new SException(SExceptionInfoSoap.UnableToProcessSoapRq, e.getMessage(), this.wse.url(), e);
		}
		SOAPBody rspBody;
		try
		{
			rspBody = this.client.processSoap(body, NS + ":" + operation, SExceptionInfoSoap.SoapProcessingFailed).soap().getSOAPBody();
		}
		catch (SException e)
		{
			// An SException from the client passes on unchanged, which keeps its own info. Only
			// other failures are wrapped below.
			throw e;
		}
		catch (Exception e)
		{
			throw new SException(SExceptionInfoSoap.SoapProcessingFailed, e.getMessage(), this.wse.url(), e);
		}
		Element answer = null;
		// Takes the first element child whose local name is the operation plus "Response",
		// whatever its namespace, and skips text nodes. For listSegments it looks for
		// listSegmentsResponse.
		for (Node n = rspBody.getFirstChild(); n != null && answer == null; n = n.getNextSibling())
			if (n instanceof Element && (operation + "Response").equals(n.getLocalName()))
				answer = (Element) n;
		if (answer == null)
			throw new SException(SExceptionInfoSoap.SoapProcessingFailed, "no " + operation + "Response in the answer", this.wse.url());
		// The server duration comes from the parsed JSON. The client duration is set afterwards,
		// which overwrites whatever the JSON held.
		R rsp = GSON.fromJson(answer.getTextContent(), rspClass);
		rsp.setDurationClient(System.currentTimeMillis() - start);
		return rsp;
	}
}
