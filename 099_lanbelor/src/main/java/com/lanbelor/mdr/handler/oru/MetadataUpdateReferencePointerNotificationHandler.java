/*
 * Turns an XDS update transaction into at most one notification document with Deprecated status.
 * The document lists the target ids of associations that change an availability status to
 * Deprecated. Transactions that are not updates are rejected with an SException. Any failure while
 * reading an association's status is rethrown as an unchecked IllegalArgumentException.
 */
package com.lanbelor.mdr.handler.oru;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsAssocs;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.List;

public class MetadataUpdateReferencePointerNotificationHandler extends ReferencePointerNotificationHandler {

    @Override
    protected List<NotificationDocument> extractNotificationDocuments(XdsTransactionInstance trans) throws SException {
        // Only update transactions pass this check, and the thrown SException carries the
        // handler's configuration hierarchy.
        if (!trans.isUpdateAction()) {
            throw new SException(SExceptionInfo.GenericProcessingException, "The Handler can ONLY process XDS Delete Transaction!", handler().buildCfgHierarchyInfo(), null);
        }

        List<NotificationDocument> ret = new ArrayList<>();
        XdsSubmitRqParser submitRqParser = trans.submitRequestParser();
        // Relations are mapped on the parser before its associations are read below.
        submitRqParser.mapRelations();

        trans.stl().info(CommandUtils.currentTime() + ": Checking the document associations");

        XdsAssocs associations = submitRqParser.getAssocs();
        // A null or empty association set returns an empty list without logging a count.
        if (associations != null && associations.size() > 0) {

            trans.stl().info(CommandUtils.currentTime() + ": " + associations.size() + " Assocations found!");
            trans.stl().info(CommandUtils.currentTime() + ": Filtering the Replace Assocations");

            // An association is kept only when its relation type ends with
            // UpdateAvailabilityStatus, its new-status value ends with the Deprecated status type,
            // and its target and target id value are non-null. An association whose new status is
            // Approved is dropped. The status read runs before the target checks, so it fails
            // first on a malformed association.
            String[] uuids = associations.stream().filter(x -> {
                try {
                    //Check 1: Only consider the Deprecated AVS
                    return (x != null && x.relationType().endsWith("UpdateAvailabilityStatus") && ((String) XdsAssoc.T_NEW_STATUS.read(x, true).value()).endsWith("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"))
                            //Check 2: Make sure target not null
                            && x.getTarget() != null
                            //Check 3: Make sure target id not null
                            && x.getTarget().getId() != null
                            //Check 4: Make sure TargetObject's Value not null
                            && x.getTarget().getId().value() != null;
                } catch (Exception e) {
                    // Any exception, including a ClassCastException from a non-String status
                    // value, surfaces as this unchecked exception rather than an SException.
                    throw new IllegalArgumentException("The association type could not be parsed!", e);
                }
            }).map(x -> (String) x.getTarget().getId().value()).toArray(String[]::new);

            // When no association matches, nothing is added and the method returns an empty list.
            if (uuids != null && uuids.length > 0) {
                ret.add(new NotificationDocument(uuids, DocumentStatus.Deprecated));
            }
            trans.stl().info(CommandUtils.currentTime() + ": " + ret.size() + " UUIDs Found");
        }
        return ret;
    }
}
