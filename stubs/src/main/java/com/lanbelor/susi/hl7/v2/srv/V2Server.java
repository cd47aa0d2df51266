/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.srv;

import ca.uhn.hl7v2.AcknowledgmentCode;
import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.HL7Service;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.protocol.ReceivingApplication;
import ca.uhn.hl7v2.protocol.ReceivingApplicationException;
import ca.uhn.hl7v2.validation.impl.ValidationContextFactory;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.susi.hl7.v2.srv.service.V2Service;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;

import java.util.Map;

/**
 * An HL7 v2 service over MLLP (HAPI's server) on its attribute "port" (default 2575): each message runs
 * through the handler chain as a V2TransactionInstance, or, when the server has V2Service children,
 * through the chain of the first of them whose filters accept it. The answer is the response message a handler
 * set, else an accept acknowledgement (AA) of the request; for exceptions no error handler dealt with,
 * an application-error acknowledgement (AE) carrying their messages.
 */
public class V2Server extends SusiServiceImpl {

	private static final long serialVersionUID = 1L;

	private transient HapiContext context = null;
	private transient HL7Service server = null;

	@Override
	protected void startListener(STL stl) throws Exception {
		context = new DefaultHapiContext();
		context.setValidationContext(ValidationContextFactory.noValidation());
		int port = getAttrValInt("port", 2575);
		server = context.newServer(port, false);
		server.registerApplication("*", "*", new ReceivingApplication<Message>() {
			@Override
			public Message processMessage(Message rq, Map<String, Object> metadata) throws ReceivingApplicationException, HL7Exception {
				STL tstl = new STLSoapSysOut(new STLShouldLog(STLLevel.valueOf(getAttrVal("logLevel", "INFO"))));
				V2TransactionData data = new V2TransactionData(rq);
				V2Service service = null;
				for (COB c : getChilds()) {
					if (c instanceof V2Service && ((V2Service) c).accepts(data, tstl)) {
						service = (V2Service) c;
						break;
					}
				}
				if (service != null) service.executeV2Transaction(data, tstl);
				else executeTransaction(new V2TransactionInstance(tstl, data));
				try {
					return data.rspMsg() != null ? data.rspMsg() : data.rqMsg().generateACK();
				} catch (java.io.IOException e) {
					throw new HL7Exception(e);
				}
			}

			@Override
			public boolean canProcess(Message msg) {
				return true;
			}
		});
		server.startAndWait();
		stl.info("HL7 v2 service " + buildCfgHierarchyInfo() + " listening on MLLP port " + port);
	}

	/**
	 * Sets up a server that opens no listener (the messages are handed to it, e.g. stored ones).
	 */
	public void afterInitCSClient() throws com.lanbelor.codesystem.exception.CodeSystemException {
		afterInitCS();
	}

	/**
	 * The parser of the server's messages (no validation).
	 */
	public ca.uhn.hl7v2.parser.Parser parser() {
		if (context == null) {
			context = new DefaultHapiContext();
			context.setValidationContext(ValidationContextFactory.noValidation());
		}
		return context.getPipeParser();
	}

	@Override
	protected void stopListener(STL stl) throws Exception {
		if (server != null) server.stopAndWait();
		if (context != null) context.close();
	}

	@Override
	protected void buildErrorAnswer(SusiTransactionInstanceImpl<?> trans) {
		V2TransactionData data = (V2TransactionData) trans.data();
		StringBuilder sb = new StringBuilder();
		for (Throwable t : trans.exceptions()) sb.append(sb.length() > 0 ? "; " : "").append(t.getMessage());
		try {
			data.rspMsg(data.rqMsg().generateACK(AcknowledgmentCode.AE, new HL7Exception(sb.toString())));
		} catch (Exception e) {
			trans.stl().error("unable to build the error acknowledgement", e);
		}
	}
}
