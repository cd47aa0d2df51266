/*
 * Extends the document-presence check so that request properties narrow the XDS query. doExecute
 * reads the consumer name, document status and event, type and class codes from the properties. It
 * turns each code string into a one-item classification list through the inherited parsers and
 * sends the request through doQuery. The query, result mapping and empty doFinish behave as in
 * XdsStatusExecutor. Any document in the filtered response yields true.
 */
package com.lanbelor.gwt.document.executor;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class XdsWithArgumentsStatusExecutor extends XdsStatusExecutor {
	public XdsWithArgumentsStatusExecutor(String id) {
		super(id);
	}

	@Override
	protected void doExecute(Object input, HashMap<String, String> properties, AsyncCallback<HashMap<String, Boolean>> onFinishedCallback) {
		if (input != null && input instanceof EhrPatientClientDto) {
			EhrPatientClientDto patient = (EhrPatientClientDto)input;
			//Too many patient IDs: finish without a result
			if (patient.getPid().size() > 50) {
				if (onFinishedCallback != null) {
					onFinishedCallback.onSuccess(null);
				}
				return;
			}
            
			String xdsConsumerName = null;
			String documentStatus = null;
			IHEClassificationClientDto eventCode = null;
			IHEClassificationClientDto typeCode = null;
			IHEClassificationClientDto classCode = null;
			clientFactory.getLogger().debug("N\u00f6BppcPolicyStatusExecutor-properties: " + properties);
			// With null properties, every filter stays null and the query runs with an empty
			// argument document, just like the parent's.
			if (properties != null) {
				xdsConsumerName = properties.get(PROPERTY_XDS_CONSUMER_NAME);
				clientFactory.getLogger().debug("EvdsStatusExecutor-property-xdsConsumerName: " + xdsConsumerName);
				
				documentStatus = properties.get(PROPERTY_XDS_DOCUMENT_STATUS);
				clientFactory.getLogger().debug("EvdsStatusExecutor-property-documentStatus: " + documentStatus);

				// Each code property uses the form code,display,codingscheme; for example,
				// eventCode "X,Y,Z" becomes one classification with node representation X, value Y
				// and schema [Z]. An absent property yields null and adds no filter.
				eventCode = createIheClassificationFromProperty(properties, PROPERTY_XDS_EVENT_CODE);
				typeCode = createIheClassificationFromProperty(properties, PROPERTY_XDS_TYPE_CODE);
				classCode = createIheClassificationFromProperty(properties, PROPERTY_XDS_CLASS_CODE);
			}
			XdsQArgsDocument arguments = new XdsQArgsDocument();
			// A blank or whitespace-only status is treated as unset, so no status filter is sent.
			if (documentStatus != null && !documentStatus.trim().isEmpty()) {
				arguments.setDocumentStatus(new String[] {documentStatus});
			}
			if (eventCode != null) {
				// The single parsed code is copied into a new ArrayList because the setter takes
				// an ArrayList, not the fixed-size list from Arrays.asList.
				arguments.setEventCodes(new ArrayList<IHEClassificationClientDto>(Arrays.asList(new IHEClassificationClientDto[] {eventCode})));
			}
			if (typeCode != null) {
				arguments.setTypeCodes(new ArrayList<IHEClassificationClientDto>(Arrays.asList(new IHEClassificationClientDto[] {typeCode})));
			}
			if (classCode != null) {
				arguments.setClassCodes(new ArrayList<IHEClassificationClientDto>(Arrays.asList(new IHEClassificationClientDto[] {classCode})));
			}
			EhrXdsQArgsReq request = new EhrXdsQArgsReq(patient.getPid(),
					arguments);
			// Without a non-blank consumer name, the request keeps whatever consumer its
			// constructor chose.
			if (xdsConsumerName != null && !xdsConsumerName.trim().isEmpty()) {
				request.setXdsConsumer(xdsConsumerName);
			}
			doQuery(patient, request, properties, onFinishedCallback);
		} else {
			if (onFinishedCallback != null) {
				onFinishedCallback.onFailure(new Exception("No or wrong input"));
			}
		}
	}

	@Override
	protected void doQuery(EhrPatientClientDto patient, EhrXdsQArgsReq request, final HashMap<String, String> properties, final AsyncCallback<HashMap<String, Boolean>> onFinishedCallback) {
		if (request != null) {
			EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new AsyncCallback<EhrXdsQRsp>() {
				
				@Override
				public void onSuccess(EhrXdsQRsp result) {
					GWT.log(id + ".onSuccess");
					if (onFinishedCallback != null) {
						onFinishedCallback.onSuccess(determineResult(result, properties));
					}
				}
				
				@Override
				public void onFailure(Throwable caught) {
					GWT.log(id + ".onFailure");
					if (onFinishedCallback != null) {
						onFinishedCallback.onFailure(caught);
					}
				}
			});
			
		} else {
			if (onFinishedCallback != null) {
				onFinishedCallback.onFailure(new Exception("No request given"));
			}
		}
	}
	
	@Override
	protected HashMap<String, Boolean> determineResult(EhrXdsQRsp result, HashMap<String, String> properties) {
		GWT.log(id + ".determineResult");
		HashMap<String, Boolean> resultMap = null;
		if (
				result != null
				&& 
				result.getResponseData() != null
				&& 
				result.getResponseData().getDocuments() != null
				&&
				result.getResponseData().getDocuments().size() != 0) {
			GWT.log("Xds returned exactly one result --> result true");
			resultMap = createSingeValueResult(true);
		} else {
			GWT.log("XDS returned no result --> result false");
			resultMap = createSingeValueResult(false);
		}
		return resultMap;
	}

	@Override
	protected void doFinish(HashMap<String, Boolean> result) {
		//Not nesseccary, empty
	}
}
