/*
 * Sends a patient audit-event query over SOAP and turns the reply into a QueryResponse.
 * queryPatientAuditEvents has PatientAuditEventRequestBuilder build the request element, sends it
 * through the inherited processSoap with the query SOAP action, and hands the reply body to
 * PatientAuditEventResponseParser. Each call opens a part on the STLSoap log and closes it once
 * the exchange ends. main is a hand-run driver that runs one sample query and logs the outcome.
 */
package com.lanbelor.a2r2.client;

import com.lanbelor.a2r2.client.data.QueryRequest;
import com.lanbelor.a2r2.client.data.QueryResponse;
import com.lanbelor.a2r2.client.parser.PatientAuditEventRequestBuilder;
import com.lanbelor.a2r2.client.parser.PatientAuditEventResponseParser;
import com.lanbelor.a2r2.common.define.A2R2_QueryAuditEvent;
import com.lanbelor.a2r2.common.define.PatientAuditEventResponse;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoA2R2Client;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.soap.STLFacSoap;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldto.shared.DtoInfoFacA2R2;
import com.melvitro.cldtoa2r2.a2r2.AuditEventClientDto;

import java.util.Iterator;
import java.util.List;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Element;

public class A2R2QueryClient extends SusiSoapClient {
	
	static {
		// Runs once when the class loads; log4j re-checks the named file every 60000 ms, once a
		// minute, so logging changes apply while running.
		DtoInfoFacA2R2.getInstance();
		
		// define the parameter refresh interval in ms
    DOMConfigurator.configureAndWatch("STLlog4j.xml", 60000);
	}
	
	public static void main(String[] args) throws Exception {
		WSE wse = new WSEImpl("http://localhost:8081/A2R2Server/A2R2Service/queryAudit");
		
		STLSoap stl = (STLSoap) new STLFacSoap(STLType.Client, STLDevice.A2R2Client, STLActor.A2R2QueryClient,
			new STLActorInstance(STLActor.A2R2QueryClient.toString()), new STLAction("queryAudit"), 
			STLCurrentThreadPolicy.DoNotAddToCurrentThread).instantiate();
		
		QueryRequest queryRq = new QueryRequest("patId001");
		queryRq.setDateFrom("2014-11-13T22:10:00.000Z");
		queryRq.setDateTo("2015-02-11T22:20:00.000Z");
		
		A2R2QueryClient c = new A2R2QueryClient(wse, null, stl);
		QueryResponse queryRsp = c.queryPatientAuditEvents(queryRq);
		boolean success= queryRsp.isSuccess();
		int resultCnt = queryRsp.getResultCnt();
		String years = queryRsp.getOccurrenceYears();
		stl.info("Response: " +
						 "success: " + success + ", " + 
						 "resultCnt: " + resultCnt + ", " +
						 "years: " + years);
		// The event list is only read when the reply reported success; otherwise the error fields
		// are logged instead.
		if (success) {
			List<AuditEventClientDto> dtos = queryRsp.getAuditEvents();
			Iterator<AuditEventClientDto>  it = dtos.iterator();
			while (it.hasNext()) {
				AuditEventClientDto dto = it.next();
				stl.debug("\n" + dto.toString());
				stl.debug("\n" + new String(dto.getXml()));
			}
		} else {
			stl.error("AuditEventError: " + queryRsp.getErrorCode() 
					+ " / " + queryRsp.getErrorText());
		}

		// Must come before System.exit, which ends the JVM at once.
		stl.commitCatched();
		System.exit(0);
}

	public A2R2QueryClient(WSE url, Element[] assertions, STLSoap stl) throws SException {
		super(url, assertions, stl);
	}

	public QueryResponse queryPatientAuditEvents(QueryRequest qArgs) throws SException, SOAPException {
		stl().startPart(getClass(), "queryPatientAuditEvents");
		
		// build request
		Element queryRq;
		try {
			queryRq = 
					new PatientAuditEventRequestBuilder().buildRequest(qArgs);
			
		} catch (Exception e) {
			// The method leaves by throwing before it reaches the finally below, so the part is
			// closed here; any builder failure is wrapped as CN_BUILD_REQUEST.
			stl().stopActPart();
			throw SExceptionInfoA2R2Client.CN_BUILD_REQUEST.exception(
					this.getClass().getSimpleName() + ".queryPatientAuditEvents", 
					e);
		}
		
		// process the soap request
		SOAPMessage soapRsp;
		try {
			soapRsp = processSoap(queryRq, 
					A2R2_QueryAuditEvent.SOAPAction.toString(),
					SExceptionInfoA2R2Client.CN_PROCESS_SOAP).soap();
		} finally {
			// Closes the part whether processSoap returns or throws, so parsing runs after the
			// part is closed.
			stl().stopActPart();
		}
		
		// response
		Element queryRsp = soapRsp.getSOAPBody().extractContentAsDocument().getDocumentElement();

		QueryResponse rsp = null;
		
		try {
			PatientAuditEventResponseParser parser = 
					new PatientAuditEventResponseParser(queryRsp);
			
			rsp = new QueryResponse();
			rsp.setAuditEvents(parser.getAuditEvents());
			// parseInt throws NumberFormatException on null, empty or non-numeric text; the catch
			// turns that into CN_PARSE_SOAP_RSP, so no partial response is returned.
			rsp.setResultCnt(Integer.parseInt(
					parser.getValue(PatientAuditEventResponse.Attribute.resultCurrent)));
			rsp.setSuccess(parser.hasQuerySuccess());
			rsp.setOccurrenceYears(parser.getValue(
					PatientAuditEventResponse.Attribute.occurrenceYears));
			return rsp;
			
		} catch (Exception e) {
			throw SExceptionInfoA2R2Client.CN_PARSE_SOAP_RSP.exception(
					this.getClass().getSimpleName() + ".queryPatientAuditEvents", 
					e);
		}
	}
}
