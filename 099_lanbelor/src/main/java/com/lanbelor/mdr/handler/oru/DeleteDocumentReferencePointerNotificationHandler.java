/*
 * Turns an XDS delete transaction into notification documents marked Deleted and rejects any other
 * transaction type with an SException. All object ids to remove go into a single
 * NotificationDocument, so the list holds zero or one entry.
 */
package com.lanbelor.mdr.handler.oru;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.xds.parser.XdsDeleteRqParser;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.List;

public class DeleteDocumentReferencePointerNotificationHandler extends ReferencePointerNotificationHandler {

    @Override
    protected List<NotificationDocument> extractNotificationDocuments(XdsTransactionInstance trans) throws SException {
        // The error carries the handler's configuration hierarchy so the failing handler can be
        // located.
        if (!trans.isDeleteAction()) {
            throw new SException(SExceptionInfo.GenericProcessingException, "The Handler can ONLY process XDS Delete Transaction!", handler().buildCfgHierarchyInfo(), null);
        }

        List<NotificationDocument> ret = new ArrayList<>();
        XdsDeleteRqParser deleteRqParser = trans.deleteRequestParser();
        // A null removal list gives an empty result, while an empty list still yields one document
        // with no UUIDs.
        if (deleteRqParser.objToRemove() != null) {
            String[] uuids = new String[deleteRqParser.objToRemove().size()];
            deleteRqParser.objToRemove().toArray(uuids);
            ret.add(new NotificationDocument(uuids, DocumentStatus.Deleted));
        }

        return ret;
    }
}
