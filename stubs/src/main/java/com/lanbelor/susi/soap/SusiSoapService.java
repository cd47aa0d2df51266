/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.soap;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.translog.soap.STLSoap;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

/**
 * A SOAP service over HTTP (listener as SusiHttpService): each POSTed SOAP 1.1 or 1.2 message runs
 * through the handler chain as a SusiSoapTransactionInstance; the answer is the response message the
 * handlers set (HTTP 500 when it is a fault, 202 when none was set). Exceptions no error handler
 * dealt with are answered by handleExceptions: a SOAP fault with the first exception.
 */
public class SusiSoapService extends SusiHttpService {

	private static final long serialVersionUID = 1L;

	@Override
	protected void executeHttpTransaction(HttpServletRequest rq, HttpServletResponse rsp) throws IOException {
		// the transaction's log as the host logs (its device and actor), its action named after the service
		STLSoap tstl = (STLSoap) stlInstance(new com.lanbelor.translog.log.obj.STLAction(getKey()));
		tstl.info(rq.getMethod() + " " + rq.getRequestURI() + " -> " + buildCfgHierarchyInfo());
		String contentType = rq.getContentType() != null ? rq.getContentType() : "";
		boolean soap11 = contentType.toLowerCase().startsWith("text/xml");
		SOAPMessage soapRq;
		try {
			MimeHeaders headers = new MimeHeaders();
			headers.addHeader("Content-Type", contentType);
			soapRq = MessageFactory.newInstance(soap11 ? SOAPConstants.SOAP_1_1_PROTOCOL : SOAPConstants.SOAP_1_2_PROTOCOL)
					.createMessage(headers, new ByteArrayInputStream(rq.getInputStream().readAllBytes()));
			soapRq.getSOAPBody();
		} catch (SOAPException e) {
			tstl.error("unable to read the SOAP request", e);
			rsp.sendError(HttpServletResponse.SC_BAD_REQUEST, "no SOAP message: " + e.getMessage());
			return;
		}
		String httpAction = rq.getHeader("SOAPAction");
		if (httpAction == null) {
			int i = contentType.indexOf("action=");
			if (i >= 0) httpAction = contentType.substring(i + 7).split(";")[0];
		}
		if (httpAction != null) httpAction = httpAction.replace("\"", "").trim();
		SusiSoapTransactionData data = new SusiSoapTransactionData(rq, rsp, soapRq, httpAction);
		executeTransaction(transactionInstance(tstl, data));
		SOAPMessage soapRsp = data.soapRsp();
		if (soapRsp == null) {
			rsp.setStatus(HttpServletResponse.SC_ACCEPTED);
			return;
		}
		try {
			rsp.setStatus(soapRsp.getSOAPBody().hasFault() ? 500 : 200);
			rsp.setContentType(soap11 ? "text/xml; charset=UTF-8" : "application/soap+xml; charset=UTF-8");
			soapRsp.writeTo(rsp.getOutputStream());
		} catch (SOAPException e) {
			tstl.error("unable to write the SOAP response", e);
			rsp.sendError(500, e.getMessage());
		}
	}

	/**
	 * The instance the request runs as: that of the first SoapTransaction child whose filters (none:
	 * any request) accept the request, else one of the service alone.
	 */
	protected SusiTransactionInstanceImpl<?> transactionInstance(STLSoap stl, SusiSoapTransactionData data) {
		try {
			for (com.lanbelor.codesystem.model.COB c : getChilds()) {
				if (!(c instanceof SusiSoapTransaction)) continue;
				boolean filtered = false, accepted = false;
				for (com.lanbelor.codesystem.model.COB f : c.getChilds()) {
					if (!(f instanceof com.lanbelor.susi.core.filter.SusiBaseInstanceFilter)) continue;
					filtered = true;
					accepted |= ((com.lanbelor.susi.core.filter.SusiBaseInstanceFilter) f).filter(data, (SusiSoapTransaction) c, stl);
				}
				if (accepted || !filtered) return new SusiSoapTransactionInstance(data, (SusiSoapTransaction) c, stl, this);
			}
		} catch (com.lanbelor.codesystem.exception.CodeSystemException e) {
			stl.error("unable to choose the transaction of " + buildCfgHierarchyInfo(), e);
		}
		return new SusiSoapTransactionInstance(stl, data);
	}

	@Override
	protected void buildErrorAnswer(SusiTransactionInstanceImpl<?> trans) {
		try {
			if (!trans.exceptions().isEmpty()) {
				handleExceptions(trans, false);
				trans.exceptionsHandled(true);
			} else if (!trans.partialExceptions().isEmpty()) {
				handleExceptions(trans, true);
				trans.partialExceptionsHandled(true);
			}
		} catch (SException e) {
			trans.stl().error("unable to answer the exceptions", e);
		}
	}

	/**
	 * Answers the first of the transaction's exceptions (or partial exceptions) with a SOAP fault.
	 */
	public HandlerTerminationCondition handleExceptions(SusiTransactionInstance trans, boolean partialErrors) throws SException {
		if (!(trans instanceof SusiSoapTransactionInstance)) return HandlerTerminationCondition.CONTINUE;
		SusiSoapTransactionData data = ((SusiSoapTransactionInstance) trans).data();
		List<SException> list = partialErrors ? trans.partialExceptions() : trans.exceptions();
		SException ex = list.get(0);
		try {
			SOAPMessage fault = MessageFactory.newInstance(data.soapVersion().protocol()).createMessage();
			SOAPFault f = fault.getSOAPBody().addFault();
			f.setFaultCode(SOAPConstants.SOAP_1_1_PROTOCOL.equals(data.soapVersion().protocol()) ? fault.getSOAPPart().getEnvelope().createQName("Server", fault.getSOAPPart().getEnvelope().getPrefix())
					: SOAPConstants.SOAP_RECEIVER_FAULT);
			f.setFaultString(returnInternalExceptionInfo() ? ex.getMessage() : ex.getInfo().toString());
			fault.saveChanges();
			data.soapRsp(fault);
		} catch (SOAPException e) {
			trans.stl().error("unable to create the SOAP fault", e);
		}
		return HandlerTerminationCondition.ERROR_HANDLING_DONE;
	}

	/**
	 * The configured action (SoapAction child) of this action URI, else null.
	 */
	public SusiSoapAction action(String action) {
		for (com.lanbelor.codesystem.model.COB c : getChilds())
			if (c instanceof SusiSoapAction && c.getKey() != null && c.getKey().equals(action)) return (SusiSoapAction) c;
		return null;
	}

	/**
	 * Sends the request to the endpoint set with setForwardTo (the SOAP action as HTTP header); the
	 * answer becomes the response; a fault answered, or a failed send, is added to the exceptions.
	 */
	@Override
	protected void forward(SusiTransactionInstanceImpl<?> trans) {
		if (!(trans instanceof SusiSoapTransactionInstance) || ((SusiSoapTransactionInstance) trans).forwardTo() == null) return;
		SusiSoapTransactionInstance soapTrans = (SusiSoapTransactionInstance) trans;
		String url = soapTrans.forwardTo().url();
		try {
			SOAPMessage rq = soapTrans.data().soapRqMessage();
			if (soapTrans.forwardAction() != null) rq.getMimeHeaders().setHeader("SOAPAction", "\"" + soapTrans.forwardAction() + "\"");
			rq.saveChanges();
			trans.stl().info("forward " + soapTrans.forwardType() + " SOAP request (" + soapTrans.forwardAction() + ") to " + url);
			javax.xml.soap.SOAPConnection con = javax.xml.soap.SOAPConnectionFactory.newInstance().createConnection();
			SOAPMessage rsp;
			try {
				rsp = con.call(rq, url);
			} finally {
				con.close();
			}
			soapTrans.data().soapRsp(rsp);
			if (rsp != null && rsp.getSOAPBody().hasFault())
				trans.addException(new SException(com.lanbelor.exception.info.SExceptionInfoSoap.SoapProcessingFailed, rsp.getSOAPBody().getFault().getFaultString(), url));
		} catch (Exception e) {
			trans.stl().error("unable to forward the SOAP request to " + url, e);
			trans.addException(new SException(com.lanbelor.exception.info.SExceptionInfoSoap.SoapProcessingFailed, e.getMessage(), url, e));
		}
	}

	/**
	 * Whether answers may carry the internal exception details (attribute "returnInternalExceptionInfo").
	 */
	public boolean returnInternalExceptionInfo() {
		return getAttrValBool("returnInternalExceptionInfo", false);
	}
}
