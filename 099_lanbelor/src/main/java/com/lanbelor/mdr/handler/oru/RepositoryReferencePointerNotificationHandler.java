/*
 * Handles reference pointer notifications on the repository side and acts only on
 * ProvideAndRegisterDocumentSet-b requests. For any other action it logs and does nothing.
 * extractNotificationDocuments gathers the target ids of associations whose relation type ends in
 * RPLC or XFRM_RPLC into one Deprecated entry. The execute override takes the first submitted
 * document and reuses or builds its patient. It writes the repository unique id read from the SOAP
 * response into the document, chooses the statuses and passes all of it to queueNotifications. Any
 * failure in execute that is not an SException is wrapped in one.
 */
package com.lanbelor.mdr.handler.oru;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsAssocs;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RepositoryReferencePointerNotificationHandler extends ReferencePointerNotificationHandler {

    /**
     * Relation types are matched by suffix, so a type ending in XFRM_RPLC also ends in RPLC and
     * already matches the first entry.
     */
    private static List<String> REPLACE_RELATIONS = Arrays.asList("RPLC", "XFRM_RPLC");

    @Override
    protected List<NotificationDocument> extractNotificationDocuments(XdsTransactionInstance trans) throws SException {
        List<NotificationDocument> ret = new ArrayList<NotificationDocument>();
        if ("urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b".equals(trans.data().soapActionRqStr())) {
            /* XDS PROVIDE&REGISTER handling */
            trans.stl().info(CommandUtils.currentTime() + ": Parsing the UUIDs from the PROVIDE&REGISTER message");
            XdsSubmitRqParser submitRqParser = trans.submitRequestParser();
            submitRqParser.mapRelations();
            trans.stl().info(CommandUtils.currentTime() + ": Checking the document associations");
            XdsAssocs associations = submitRqParser.getAssocs();
            if (associations != null && associations.size() > 0) {
                trans.stl().info(CommandUtils.currentTime() + ": " + associations.size() + " Assocations found!");
                trans.stl().info(CommandUtils.currentTime() + ": Filtering the Replace Assocations");
                // All matching target ids are collected into one array, in association order.
                String[] uuids = associations.stream()
                        .filter(x -> {
                            try {
                                return (x != null && REPLACE_RELATIONS.stream().anyMatch(x.relationType()::endsWith)
                                        && x.getTarget() != null && x.getTarget().getId() != null && x.getTarget().getId().value() != null);
                            } catch (Exception e) {
                                // A stream predicate cannot throw checked exceptions, so a parse
                                // failure is wrapped in an unchecked exception. That exception
                                // aborts the stream and leaves the method.
                                throw new IllegalArgumentException("The association type could not be parsed!", e);
                            }
                        })
                        .map(x -> (String)x.getTarget().getId().value()).toArray(String[]::new);
                // A submission without replace associations adds no entry, so ret holds zero or
                // one entries and the log below shows 0 or 1.
                if (uuids != null && uuids.length > 0) {
                    ret.add(new NotificationDocument(uuids, DocumentStatus.Deprecated));
                }
                trans.stl().info(CommandUtils.currentTime() + ": " + ret.size() + " UUIDs Found");
            }
        } else {
            trans.stl().info(CommandUtils.currentTime() + ": The action doesn't match PROVIDE&REGISTER, do nothing!");
        }
        return ret;
    }

    @Override
    protected void execute(XdsTransactionInstance trans) throws SException {
        try {
            if ("urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b".equals(trans.data().soapActionRqStr())) {
                XdsSubmitRqParser submitRqParser = trans.submitRequestParser();
                // Only the first submitted document is used. An empty document list throws here,
                // and the catch block below reports it as a wrapped SException.
                XdsDoc doc = (XdsDoc) submitRqParser.getDocs().get(0);
                // If an earlier step cached a patient in the transaction data under
                // XDS_SUBMISSION_PATIENT, that patient is reused; otherwise one is built from the
                // document's metadata.
                Patient patient = (Patient) trans.data().cachedObjects().get("XDS_SUBMISSION_PATIENT");
                if (patient == null) {
                    patient = com.lanbelor.mdr.common.xds.XDSMetadataPatientCreator.createPatient(doc, trans.stl());
                }
                // The id comes from the SOAP response body. It is null when the response has no
                // matching slot or its value cannot be read.
                String repositoryUniqueId = extractRepositoryUniqueId(trans.data().soapRspBodyRootElem(), trans.stl());
                XdsDocumentUtils.appendRepositoryUniqueId(doc, repositoryUniqueId);


                // LinkedHashSet keeps insertion order, so a document in a folder gives [Deleted,
                // Final] and any other document gives [Final].
                Set<DocumentStatus> status = new LinkedHashSet<DocumentStatus>();

                Map<RefIdListTypeCode, Set<String>> refIdListMap = XdsDocumentUtils.getRefIdListMap(doc);
                if (refIdListMap.containsKey(RefIdListTypeCode.FOLDER)) {
                    status.add(DocumentStatus.Deleted);
                }
                status.add(DocumentStatus.Final);

                queueNotifications(doc, patient, status, trans);
            } else {
                trans.stl().info(CommandUtils.currentTime() + ": The action doesn't match PROVIDE&REGISTER, do nothing!");
            }
        } catch (Exception e) {
            // An SException passes through unchanged, so its specific info is kept. Anything else
            // becomes a GenericProcessingException that carries the handler's configuration
            // hierarchy.
            if (e instanceof SException) {
                throw (SException) e;
            } else {
                throw new SException(SExceptionInfo.GenericProcessingException, "Unable to generate and send Notification.",
                        handler().buildCfgHierarchyInfo(), e);
            }
        }
    }

    private static String extractRepositoryUniqueId(Element rootElement, STL stl) {
        String ret = null;
        stl.info("Extracting the RepositoryUniqueId");
        if (rootElement != null) {
            NodeList responseSlotList = rootElement.getElementsByTagName("ResponseSlotList");
            if (responseSlotList != null) {
                if (responseSlotList.getLength() > 0) {
                    NodeList slotList = ((Element) responseSlotList.item(0)).getElementsByTagName("Slot");
                    if (slotList != null && slotList.getLength() > 0) {
                        for (int i = 0; i < slotList.getLength(); i++) {
                            Element elt = (Element)slotList.item(i);
                            if (elt.hasAttribute("name") && ("repositoryUniqueId").equals(elt.getAttribute("name"))) {
                                try {
                                    // A missing ValueList or Value makes item(0) return null and
                                    // this call chain throw. The catch logs a warning and stops
                                    // the search, leaving null.
                                    ret = ((Element) ((Element)elt.getElementsByTagName("ValueList").item(0)).getElementsByTagName("Value").item(0)).getTextContent();
                                    break;
                                } catch (Exception e) {
                                    stl.warn("Could not extract repuid from Response");
                                    stl.addException(STLLevel.WARN, new STLException(e));
                                    break;
                                }
                            }
                        }
                    }
                }

            }

        }
        return ret;
    }
}
