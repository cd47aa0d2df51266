/*
 * Handles an XDS delete transaction by taking the document unique id from the remove-documents
 * request and passing it to MXDEBase's deprecate update. Any failure is recorded in the
 * transaction log and ends the transaction instead of propagating, and the finally block stops the
 * active log part on every path.
 */
package com.lanbelor.mxde.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.mxde.base.MXDEBase;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.handler.XdsSubmitRqHandler;
import com.lanbelor.xds.parser.XdsRemoveDocumentsRqParser;
import com.lanbelor.xds.parser.obj.XdsRemoveDocItem;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

public class DeleteHandler extends XdsSubmitRqHandler {
	@Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
    }
	
	@Override
	protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException {
		try {
			// This check runs before the log part is started. The SException it throws is caught
			// by the catch below and becomes STOP_TRANSACTION rather than leaving the method.
			if (!trans.isDeleteAction()) {
				throw new SException(SExceptionInfoXDS.DeleteDocumentException,
						trans.actHandlerExecuted().buildCfgHierarchyInfo(), "Not an Delete XDS Transaction!");
			}

			// start subprocess 'execute'
			trans.stl().startPart(getClass(), "execute");
            MXDEBase mxdeBase = new MXDEBase(trans, trans.stl());
			
			XdsRemoveDocumentsRqParser rqParser = trans.removeDocRequestParser();
			// Only the first remove item is used, and any later items in the request are ignored.
			// An empty item list yields null through orElse, which the next check rejects.
			String docUid = (String) rqParser.objToRemove().stream().map(XdsRemoveDocItem::docUid).findFirst().orElse(null);

			if (docUid == null)
				throw new SException(SExceptionInfoXDS.IHE_XDSDocumentUniqueIdError, "Unable to extract XDSDocumentUniqeID from request",
						trans.location());
			
            // The same unique id is passed as both arguments.
            mxdeBase.handleXdsUpdateForDeprecate(docUid, docUid);

			return HandlerTerminationCondition.CONTINUE;
		} catch (Exception e) {
			trans.stl().addException(STLLevel.ERROR, new STLException(e));
			return HandlerTerminationCondition.STOP_TRANSACTION;
		} finally {
			// end subprocess 'execute'
			trans.stl().stopActPart();
		}
	}
}
