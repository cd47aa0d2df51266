/*
 * Checks whether an EVDS document exists for a patient by querying an XDS consumer. doExecute
 * reads the consumer name, document status and event code from the properties map, builds a query
 * restricted to that one event code and status for the patient's pid, and hands it to the
 * inherited doQuery. determineResult scans the returned documents and reports true as soon as one
 * is recognised as EVDS for the logged-in user's organisation. Both methods use createEventCode,
 * so the same eventCode property string drives the query filter and the match check.
 */
package com.lanbelor.gwt.document.executor;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.document.rpc.RpcCreateAndSubmitBppc;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class EvdsStatusExecutor extends XdsStatusExecutor {

    public EvdsStatusExecutor(String id) {
        super(id);
    }

    /**
     * Failures are reported only through onFinishedCallback; when that callback is null, invalid
     * input or missing properties end the call silently.
     */
    @Override protected void doExecute(Object object,HashMap<String,String> properties,AsyncCallback<HashMap<String,Boolean>> onFinishedCallback) {
        if ((object != null) && (object instanceof EhrPatientClientDto)) {
            EhrPatientClientDto patientClientDto = (EhrPatientClientDto) object;
            String xdsConsumerName = null;
            String documentStatus = null;
            IHEClassificationClientDto eventCode = null;
            clientFactory.getLogger().debug("EvdsStatusExecutor-properties: " + properties);
            if (properties != null) {
                xdsConsumerName = properties.get("xdsConsumerName");
                clientFactory.getLogger().debug("EvdsStatusExecutor-property-xdsConsumerName: " + xdsConsumerName);
                documentStatus = properties.get("documentStatus");
                clientFactory.getLogger().debug("EvdsStatusExecutor-property-documentStatus: " + documentStatus);
                eventCode = createEventCode(properties);
            }
            // All three values are required. A null properties map leaves them all null and ends
            // here, as does an eventCode property that is empty or splits into no parts.
            if ((xdsConsumerName == null) || (documentStatus == null) || (eventCode == null)) {
                if (onFinishedCallback != null) {
                    onFinishedCallback.onFailure(new Exception("One or more property values are missing (xdsConsumerName, documentStatus, eventCode)"));
                }
                return;
            }
            XdsQArgsDocument arguments = new XdsQArgsDocument();
            arguments.setEventCodes(new ArrayList<IHEClassificationClientDto>(Arrays.asList(eventCode)));
            arguments.setDocumentStatus(new String[] { documentStatus });
            // The request is keyed by the patient's pid and carries the configured consumer name.
            EhrXdsQArgsReq request = new EhrXdsQArgsReq(patientClientDto.getPid(),arguments);
            request.setXdsConsumer(xdsConsumerName);
            doQuery(patientClientDto,request,properties,onFinishedCallback);
        } else {
            if (onFinishedCallback != null) {
                onFinishedCallback.onFailure(new Exception("No or wrong input"));
            }
        }
    }

    @Override protected HashMap<String,Boolean> determineResult(EhrXdsQRsp result,HashMap<String,String> properties) {
        clientFactory.getLogger().debug("determineResult");
        HashMap<String,Boolean> resultMap = null;
        // A null response, null response data, or a null or empty document list gives a false
        // result without reading the user session.
        if ((result != null) && (result.getResponseData() != null) && (result.getResponseData().getDocuments() != null) && !(result.getResponseData().getDocuments().size() == 0)) {
            // Matching also depends on the login organisation's OID, which is passed with each
            // document to RpcCreateAndSubmitBppc.isDocumentEvds.
            String userOrganisationId = SpiritGwtApplicationAccess.get().getModuleManager().getUser().getLoginOrganisation().getOid();
            clientFactory.getLogger().debug("OrgId: " + userOrganisationId);
            IHEClassificationClientDto eventCodeEvds = createEventCode(properties);
            clientFactory.getLogger().debug("EventCode: " + eventCodeEvds);
            clientFactory.getLogger().debug("QueryResultSize: " + result.getResponseData().getDocuments().size());
            // The loop stops at the first match, so later documents are not checked; if none
            // matches, the result is false.
            for (DocumentClientDto evdsDocument : result.getResponseData().getDocuments()) {
                if (RpcCreateAndSubmitBppc.isDocumentEvds(evdsDocument,eventCodeEvds,userOrganisationId)) {
                    clientFactory.getLogger().debug("EvdsStatusExecutor: EVDS available");
                    resultMap = createSingeValueResult(true);
                    return resultMap;
                }
            }
            resultMap = createSingeValueResult(false);
        } else {
            clientFactory.getLogger().debug("XDS returned no result --> result false");
            resultMap = createSingeValueResult(false);
        }
        return resultMap;
    }

    /**
     * Parses the comma-separated eventCode property into node representation, value and schema, in
     * that order. For example "A,B,C" gives node representation A, value B and schema array {C}.
     * "A" sets only the node representation, and parts after the third are ignored. A missing or
     * empty property returns null.
     */
    protected IHEClassificationClientDto createEventCode(HashMap<String,String> properties) {
        IHEClassificationClientDto eventCode = null;
        if (properties != null) {
            String eventCodeFromProperties = properties.get("eventCode");
            clientFactory.getLogger().debug("EvdsStatusExecutor-property-eventCode: " + eventCodeFromProperties);
            if ((eventCodeFromProperties != null) && !eventCodeFromProperties.isEmpty()) {
                // NodeRepresentation (String)
                // Value (String)
                // Schema (String)
                String[] eventCodeParts = eventCodeFromProperties.split(",");
                // String.split drops trailing empty strings, so ",," yields an empty array and
                // null is returned, while ",B" keeps an empty node representation with value B.
                if ((eventCodeParts != null) && (eventCodeParts.length > 0)) {
                    eventCode = new IHEClassificationClientDto();
                    if (eventCodeParts.length > 0) {
                        eventCode.setNodeRepresentation(eventCodeParts[0]);
                    }
                    if (eventCodeParts.length > 1) {
                        eventCode.setValue(eventCodeParts[1]);
                    }
                    if (eventCodeParts.length > 2) {
                        eventCode.setSchema(new String[] { eventCodeParts[2] });
                    }
                }

            }
        }
        return eventCode;
    }
}
