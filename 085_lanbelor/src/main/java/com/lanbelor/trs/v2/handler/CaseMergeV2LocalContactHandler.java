/*
 * Handles a case-merge message. It resolves a donor case ID from the message, loads the received
 * patient's contacts for that donor case at the received provider, and rewrites each contact's
 * case ID to the received case. classLoaded must run before execute so the resolver is set. If
 * transactions are enabled and no connection is open, execute opens one and registers a
 * commit/rollback callback on the transaction in its finally block.
 */
package com.lanbelor.trs.v2.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTRSNotice;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.trs.v2.transaction.TRSV2TransactionInstance;
import com.melvitro.dto.susi.DBCommitRollbackHandler;

import java.util.List;

/**
 * V2ContactHandler to process contact messages with trigger events like CCM[ADT^A40^ADT_A39] to merge the contacts of a
 * donor case into the case of the received contact.
 *
 *
 * Configuration Parameter :
 * - donorCaseID
 * <code>
 *     {#1:f4:f1:r1='ACC'}#
 * </code>
 */
public class CaseMergeV2LocalContactHandler extends StoreV2ContactHandler {

    private ValueResolverBase<?> donorCaseID = null;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        // Reads the required donorCaseID parameter once at load; execute calls it without a null
        // check.
        donorCaseID = handler().getCPNotNull("donorCaseID");
    }

    @Override
    public HandlerTerminationCondition execute(TRSV2TransactionInstance trans) throws SException {
        TRSDto dto = getTRSDto(trans);

        // from here dto fields are checked,
        String pid = dto.getPatientID();
        String caseID = dto.getCaseID();
        String donorCase = donorCaseID.resolveValue(trans.data(), null, trans.stl());

        trans.stl().debug("start handle case merge from donorCase '" +
                donorCase + "' to ' case '" + caseID + "' for patient '" +
                pid + "'");

        if (verifyPID()) {
            checkPatientKnown(trans, trans.toPID(pid));
        }

        boolean opened = false;
        // A transaction is opened only when none is open, and opened records this, so only the
        // handler that opened it registers the commit/rollback callback and an outer transaction
        // is left to its owner.
        if (useTransaction() && !trans.dbAccess().connection().connectionOpen()) {
            opened = true;
            trans.dbAccess().connection().openTransaction();
        }
        try {
            TRSDBAccess dbAccess = trans.dbAccess();

            // Only contacts of the received patient and provider that belong to the donor case are
            // selected; contacts of other providers are not moved.
            List<TRSDto> contacts = dbAccess.getContactListForPatient(pid, dto.getProviderID(), null, donorCase);
            trans.stl().debug("having '" + contacts.size() + "' for donorCase '" + donorCase + "' - update to new case :" + caseID);

            // An empty donor case is not an error: a success response is set, the transaction
            // stops with STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE, and the finally block still runs.
            if (contacts.size() == 0) {
                SExceptionInfoTRSNotice.notice(new SException(
                        SExceptionInfoTRSNotice.NOCaseContactsToMergeFound,
                        handler().buildCfgHierarchyInfo()),
                        trans.stl());
                trans.data().setSuccessRsp();
                return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
            }
            // Each contact is updated in place, one row at a time; for example, 3 donor contacts
            // give 3 updates, each with caseID set to the received case.
            for (TRSDto d : contacts) {
                d.setCaseID(caseID);
                trans.dbAccess().update(d);
            }
            trans.data().setSuccessRsp();
        } finally {
            if (useTransaction() & opened) {
                new DBCommitRollbackHandler(trans.dbAccess().connection()).addCommitRollbackCallBack(trans);
            }
            trans.stl().stopActPart();
        }

        return HandlerTerminationCondition.CONTINUE;
    }
}
