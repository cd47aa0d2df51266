/*
 * Builds outgoing SOAP transaction instances from queued ForwardDto messages and holds the static
 * helpers the V3 and XDS creators reuse. filterDataInt picks messages by forward type,
 * createServiceAndSoapTransactionData copies a creator's configuration into a new service and
 * wraps the message bytes as SOAP request data, and setForwardTo points the instance at the WSE
 * endpoint configured for the destination URL. Each createTransactionInstance calls the last two
 * in that order inside a log part it always closes.
 */
package com.lanbelor.queue.processors;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.queue.QueueTransactionData;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.http.InternalHttpRq;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.susi.soap.SusiSoapAction;
import com.lanbelor.susi.soap.SusiSoapService;
import com.lanbelor.susi.soap.SusiSoapTransaction;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.contents.STLHttpRqContent;
import com.melvitro.dto.forward.ForwardDto;

import java.util.HashMap;

public class QueueSoapTransactionCreator extends SusiSoapTransaction {
	private static final long serialVersionUID = -9074692110595240214L;

	public boolean filterData(SusiTransactionData data, STL stl) throws CodeSystemException {
		return filterDataInt(data, this, stl);
	}

	/**
	 * The creator's key is a regular expression matched against the whole forward type, e.g. key
	 * "SOAP.*" accepts "SOAP_PIX" but key "SOAP" rejects it. Data that is not QueueTransactionData
	 * raises CodeSystemException instead of returning false.
	 */
	public static boolean filterDataInt(SusiTransactionData data, CodeObject cob, STL stl) throws CodeSystemException {
		if (!(data instanceof QueueTransactionData)) {
			throw new CodeSystemException("no QueueTransactionData instance :" + data.getClass().getName());
		}
		QueueTransactionData d = (QueueTransactionData) data;
		boolean b = d.getActDto().getForwardType().matches(cob.getKey());
		stl.debug("filter result '" + b + "' for :" + cob.buildCfgHierarchyInfo() + " and received forwardType :"
				+ d.getActDto().getForwardType());
		return b;
	}

	@Override
	public SusiSoapTransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service,
			SusiTransaction transaction, STL stl) throws SException {
		stl.debug("SoapTransactionCreator createTransactionInstance");
		QueueTransactionData d = (QueueTransactionData) data;
		stl.startPart(this.getClass(), "createTransactionInstance");
		ForwardDto dto;
		try {
			// Build a SOAP service from this transaction's configuration and the forwarded message
			dto = d.getActDto();
			SusiSoapService newService = new SusiSoapService();
			SusiSoapTransactionData datav2 = createServiceAndSoapTransactionData(dto, newService, this, (STLSoap) stl);

			SusiSoapTransactionInstance trans = new SusiSoapTransactionInstance(datav2, transaction,
					newService.stlInstance(dto.getForwardGroup(), dto.getTransactionID(), new STLAction("run order")),
					newService);
			// Runs after the instance exists because the target is set on the instance, using the
			// action and SOAP type already resolved in datav2.
			setForwardTo(trans, dto.getDestination(), datav2, stl);
			return trans;
		} finally {
			stl.stopActPart();
		}

	}

	public static void setForwardTo(SusiSoapTransactionInstance trans, String destination,
			SusiSoapTransactionData dataNew, STL stl) throws SException {
		// Forwarding is on unless the transaction's setForwardToWse attribute turns it off; when
		// off, no forward target is set here.
		if (trans.transaction().getAttrValBool("setForwardToWse", true)) {
			stl.trace("QueueXdsTransactionCreator setForwardTo is true");
			WSE wse;
			try {
				// A null lookup result is turned into a CodeSystemException so it shares the wrap
				// below with lookup failures: both surface as SException WSEIsNull with the
				// destination and the cause's message.
				wse = trans.transaction().filter().wseEndpoint4Url(destination);
				if (wse == null)
					throw new CodeSystemException("no WSE configured for URL :" + destination);
			} catch (CodeSystemException e) {
				throw new SException(SExceptionInfoXDS.WSEIsNull,
						"for url " + destination + ", err:" + e.getMessage(), trans.transaction().buildCfgHierarchyInfo(), e);
			}
			stl.debug("QueueXdsTransactionCreator setForwardTo " + wse + ", with action :" + dataNew.soapActionRqStr()
					+ ", and soapType :" + dataNew.soapType());
			// The forward uses the request's own SOAP action and the SIMPLE or MTOM type chosen
			// when the data was built.
			trans.setForwardTo(wse, dataNew.soapActionRqStr(), null,dataNew.soapType());
		}
	}

	/**
	 * Create SoapTransactionData and Service with extract information from ForwardDTO
	 */
	public static SusiSoapTransactionData createServiceAndSoapTransactionData(ForwardDto dto, SusiService newService,
			CodeObject cloneService, STLSoap stl) throws SException {
		// A missing destination is rejected before the new service is touched and outside the try,
		// so it keeps the WSEIsNull code.
		if (dto.getDestination() == null)
			throw new SException(SExceptionInfoXDS.WSEIsNull, "dto.destination", stl.getActPart() + "");
		try {
			((COB) newService).setCS(cloneService.getCS());
			if (cloneService.getAttributes() != null)
				((COB) newService).setAttributes((HashMap) cloneService.getAttributes().clone());
			((COB) newService).setChilds(cloneService.getChilds());
			CI c = new CI();
			c.setAttribute("key", "1");
			((COB) newService).addChild(c);
			if (((COB) cloneService).getIndexMap() != null)
				((COB) newService).getIndexMap().putAll(((COB) cloneService).getIndexMap());
			newService.afterInitCS();
			SusiSoapTransactionData datav2 = QueueSoapTransactionCreator.createSusiSoapTransactionData(dto, stl);

			SusiSoapAction action = ((SusiSoapService) newService).action(datav2.soapActionRqStr());
			// A missing or inactive action raises SoapActionNotSupported, but being inside the try
			// it is rewrapped by the catch below, like any other failure here, as
			// UnableToInitTransactionInstanze with the original as cause.
			if (action == null || !action.active())
				throw new SException(SExceptionInfoSoap.SoapActionNotSupported, datav2.soapActionRqStr(),
						datav2.httpRqContent().getRequestURL() + "");

			datav2.soapAction(action);

			// Multipart request bodies are sent as MTOM, everything else as SIMPLE.
			datav2.soapType(SusiSoapTransactionInstance.isMultipartSoap(datav2.soapRqMessage())?SusiHttpTransactionData.SusiSoapType.MTOM:SusiHttpTransactionData.SusiSoapType.SIMPLE);
			return datav2;
		} catch (Exception e) {
			throw new SException(SExceptionInfoXDS.UnableToInitTransactionInstanze, e.getMessage(),
					stl.getActPart().toString(), e);
		}
	}

	/**
	 * Create a SoapTransactionData with request information for calling SOAP Endpoint
	 */
	public static SusiSoapTransactionData createSusiSoapTransactionData(ForwardDto dto, STLSoap stl)
			throws SException {
		// Every forwarded message gets the same fixed internal POST request descriptor; the
		// payload comes from the DTO's data file.
		InternalHttpRq rq = new InternalHttpRq("HTTP", "http://localhost:8081/SpiritQueue", "SpiritQueue", null, "POST",
				"", "127.0.0.1", null);
		SusiSoapTransactionData datav2 = SusiSoapTransactionData.createSusiSoapTransactionData(dto.getDataFile(), rq,
				stl);
		datav2.storeCachedObject("fwDto", dto);
		STLHttpRqContent content = new STLHttpRqContent(rq, "rq");
		content.add(stl, STLLevel.TRACE);
		datav2.httpRqContent(content);

		// The parsed SOAP request is recorded in the SOAP log as "SoapReceived" and the returned
		// log content is kept on the data.
		datav2.soapRqContent(stl.addSoapRequest(datav2.soapRqMessage(), "SoapReceived"));
		return datav2;
	}

}
