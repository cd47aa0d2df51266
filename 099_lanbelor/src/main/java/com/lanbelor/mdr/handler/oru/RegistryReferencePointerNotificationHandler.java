/*
 * Decides which registry documents a reference pointer notification should cover, based on the
 * SOAP action of the transaction. For an UpdateDocumentSet request it walks the submission's
 * associations. A status update to Deprecated adds a Deprecated entry for the target id. A
 * HasMember association to a document looks up the stored document with the same unique id, and
 * when areSimilar finds a difference it adds Deleted for the old document and Final for the new
 * one. A DeleteDocumentSet request adds one Deleted entry holding every id to remove, and any
 * other action returns an empty list.
 */
package com.lanbelor.mdr.handler.oru;

import com.lanbelor.exception.SException;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.xds.parser.XdsDeleteRqParser;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsAssocs;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.List;

public class RegistryReferencePointerNotificationHandler extends ReferencePointerNotificationHandler {


    /**
     * Entries come back in association order. The list is never null but can be empty, for
     * instance when an update carries no associations.
     */
    @Override
    protected List<NotificationDocument> extractNotificationDocuments(XdsTransactionInstance trans) throws SException {
        List<NotificationDocument> ret = new ArrayList<NotificationDocument>();
        if ("urn:ihe:iti:2010:UpdateDocumentSet".equals(trans.data().soapActionRqStr())) {
            /* XDS UPDATE handling */
            trans.stl().info(CommandUtils.currentTime() + ": Parsing the UUIDs from the UPDATE message");
            XdsSubmitRqParser submitRqParser = trans.submitRequestParser();
            submitRqParser.mapRelations();
            trans.stl().info(CommandUtils.currentTime() + ": Checking the document associations");
            XdsAssocs associations = submitRqParser.getAssocs();
            if (associations != null && associations.size() > 0) {
                trans.stl().info(CommandUtils.currentTime() + ": " + associations.size() + " Assocations found!");
                trans.stl().info(CommandUtils.currentTime() + ": Filtering the Assocations");
                for (XdsAssoc x : associations) {
                    try {
                        // Associations whose target or target id is missing are skipped without a
                        // log line.
                        if (x.getTarget() != null && x.getTarget().getId() != null && x.getTarget().getId().value() != null) {
                            // Both tests are suffix matches, so a relation type or status value
                            // qualifies whatever its prefix, as long as it ends with these
                            // strings.
                            if (x.relationType().endsWith("UpdateAvailabilityStatus") && ((String) XdsAssoc.T_NEW_STATUS.read(x, true).value()).endsWith("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")) {
                                trans.stl().info(CommandUtils.currentTime() + ": Filtering the Deprecate Assocations");
                                trans.stl().info(CommandUtils.currentTime() + ": Adding Document " + x.getTarget().getId().value() + " with Deprecated Status");
                                // This entry carries only the target id, not a document object,
                                // unlike the HasMember branch below.
                                ret.add(new NotificationDocument(new String[]{(String)x.getTarget().getId().value()}, DocumentStatus.Deprecated));
                            } else if (x.relationType().endsWith("HasMember") && x.getTarget() instanceof XdsDoc) {
                                trans.stl().info(CommandUtils.currentTime() + ": Filtering the Update Assocations");
                                trans.stl().info(CommandUtils.currentTime() + ": Querying for the old Document with id:" + x.getTarget().getId().value());
                                // Each HasMember association uses its own target document
                                // and that document's unique id.
                                XdsDoc newDoc = (XdsDoc) x.getTarget();
                                String uniqueId = newDoc.getUniqueId(true);
                                XdsDoc oldDoc = queryForUniqueIds(trans, new String[]{uniqueId});
                                if (oldDoc == null) {
                                    trans.stl().info(CommandUtils.currentTime() + ": No Document found! do nothing!");
                                } else {
                                    trans.stl().info(CommandUtils.currentTime() + ": Old Document found with id:" + uniqueId);
                                    trans.stl().info(CommandUtils.currentTime() + ": Comparing the old and the new Document");
                                    // Only a changed document yields notifications. A resubmission
                                    // that areSimilar judges equal adds nothing, and neither does
                                    // one with no stored match.
                                    boolean similar = areSimilar(newDoc, oldDoc, trans.stl());
                                    trans.stl().info(CommandUtils.currentTime() + ": the old and the new Document found to be " + (similar ? "" : "NOT") + " similar");
                                    if (!similar) {
                                        // The Deleted entry for the old document goes in before
                                        // the Final entry for the new one, so each changed
                                        // document adds two entries.
                                        ret.add(new NotificationDocument(oldDoc, DocumentStatus.Deleted));
                                        ret.add(new NotificationDocument(newDoc, DocumentStatus.Final));
                                    }
                                }
                            }

                        }
                    } catch (Exception e) {
                        // A failure for any one association, including a failure in the lookup,
                        // becomes an unchecked IllegalArgumentException. That exception ends the
                        // whole extraction, and the entries collected so far are not returned.
                        throw new IllegalArgumentException("The association type could not be parsed!", e);
                    }
                }

                // This counts entries, not ids: two changed documents log 4.
                trans.stl().info(CommandUtils.currentTime() + ": " + ret.size() + " UUIDs Found");
            }
        } else if ("urn:ihe:iti:2010:DeleteDocumentSet".equals(trans.data().soapActionRqStr())) {
            /* XDS DELETE handling */
            trans.stl().info(CommandUtils.currentTime() + ": Parsing the UUIDs from the DELETE message");
            XdsDeleteRqParser deleteRqParser = trans.deleteRequestParser();
            if (deleteRqParser.objToRemove() != null) {
                // Every id from the delete request goes into a single entry, so three ids give one
                // Deleted entry holding a three-element array. When objToRemove is null, nothing
                // is added.
                String[] uuids = new String[deleteRqParser.objToRemove().size()];
                deleteRqParser.objToRemove().toArray(uuids);
                ret.add(new NotificationDocument(uuids, DocumentStatus.Deleted));
            }
        } else {
            // The returned list stays empty for any other action.
            trans.stl().info(CommandUtils.currentTime() + ": The action doesn't match UPDATE or DELETE, do nothing!");
        }
        return ret;
    }

}
