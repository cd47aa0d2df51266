/*
 * Derives a map of policy event codes from an XDS query response. Only determineResult is
 * overridden; querying is left to XdsWithArgumentsStatusExecutor. Documents are filtered by an
 * optional document status and an optional type code. From each remaining document, the event
 * codes whose scheme matches the resultEventCodeScheme property are collected by node
 * representation. Each collected code becomes a key mapped to true; when none are found, the
 * inherited single-value false result is returned instead.
 */
package com.lanbelor.gwt.document.executor;

import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Nuf6BppcPolicyStatusExecutor extends XdsWithArgumentsStatusExecutor {

    public Nuf6BppcPolicyStatusExecutor(String id) {
        super(id);
    }

    @Override protected HashMap<String,Boolean> determineResult(EhrXdsQRsp result,HashMap<String,String> properties) {
        clientFactory.getLogger().debug("determineResult");
        HashMap<String,Boolean> resultMap = null;
        ArrayList<String> foundEventCodes = new ArrayList<String>(0);
        // Without documents the collection stays empty and the method falls through to the false
        // result below.
        if ((result != null) && (result.getResponseData() != null) && (result.getResponseData().getDocuments() != null) && !(result.getResponseData().getDocuments().size() == 0)) {
            String documentStatus = properties.get("documentStatus");
            clientFactory.getLogger().debug("DocumentStatus: " + documentStatus);
            String resultEventCodeScheme = properties.get("resultEventCodeScheme");
            clientFactory.getLogger().debug("resultEventCodeScheme: " + resultEventCodeScheme);
            // typeCode is built by the inherited createIheClassificationFromProperty from the
            // typeCode property; null turns the type filter off.
            IHEClassificationClientDto typeCode = createIheClassificationFromProperty(properties,"typeCode");
            clientFactory.getLogger().debug("TypeCode: " + typeCode);
            clientFactory.getLogger().debug("QueryResultSize: " + result.getResponseData().getDocuments().size());
            for (DocumentClientDto currentDocument : result.getResponseData().getDocuments()) {
                // A document passes when it is non-null, its status equals documentStatus ignoring
                // case (or documentStatus is unset), and its type code matches typeCode through
                // containsIheClassification (or typeCode is unset). A documentStatus that is set
                // but blank lets no document through, so the result is false.
                if ((currentDocument != null) &&
                        ((documentStatus == null) || ((documentStatus != null) && !documentStatus.trim().isEmpty() && documentStatus.equalsIgnoreCase(currentDocument.getDocStatus()))) &&
                        (
                                (typeCode == null) ||
                                (((typeCode != null) && (currentDocument.getTypeCode() != null)) && this.containsIheClassification(
                                        new ArrayList<IHEClassificationClientDto>(Arrays.asList(new IHEClassificationClientDto[]{currentDocument.getTypeCode()})),
                                        typeCode,
                                        true,
                                        false,
                                        true))
                        )
                ) {
                    clientFactory.getLogger().debug("Check EventCodes: " + result.getResponseData().getDocuments().size());
                    ArrayList<IHEClassificationClientDto> eventCodesFromDocument = currentDocument.getEventCode();
                    clientFactory.getLogger().debug("Check EventCodes: " + eventCodesFromDocument);
                    if ((eventCodesFromDocument != null) && !eventCodesFromDocument.isEmpty()) {
                        for (IHEClassificationClientDto currentEventCode : eventCodesFromDocument) {
                            if(currentEventCode != null){
                                // A null event code or an empty schema array is skipped. A null
                                // resultEventCodeScheme never equals any scheme, so in that case
                                // nothing is collected.
                                boolean schemeFound = false;
                                String[] schemes = currentEventCode.getSchema();
                                if((schemes != null) && (schemes.length > 0)){
                                    for(String currentScheme:schemes){
                                        if(currentScheme.equalsIgnoreCase(resultEventCodeScheme)){
                                            schemeFound = true;
                                            break;
                                        }
                                    }
                                    if(schemeFound){
                                        foundEventCodes.add(currentEventCode.getNodeRepresentation());
                                    }
                                }
                            }
                        }
                    }
                }
                
            }
        } else {
            clientFactory.getLogger().debug("XDS returned no result --> result false");
        }
        // For example, event codes with node representations X and Y under the wanted scheme give
        // {X=true, Y=true}. The same code found in two documents collapses into one key.
        if((foundEventCodes != null) && !foundEventCodes.isEmpty()){
            resultMap = new HashMap<String,Boolean>(foundEventCodes.size());
            for(String currentFoundEventCode:foundEventCodes){
                resultMap.put(currentFoundEventCode, Boolean.TRUE);
            }
        } else{
            resultMap = createSingeValueResult(false);
        }
        return resultMap;
    }

}
