/*
 * Moves a case's contacts from a donor patient to the survivor patient named in the message. For
 * each donor contact in the case that is not already in STATE_ELGA_INVALIDATED_CASE_SWITCH, it
 * inserts a copy under the survivor ID with the same provider, date, type, identification method,
 * case and state. It then marks the donor row as invalidated and keeps it. Equal IDs, no contacts,
 * or only already-invalidated contacts end with a notice and
 * STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE.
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
 * V2ContactHandler to process local contact messages with trigger events like TRSM[ADT^A42^ADT_A39] to switch donor
 * patient into a survivor patient id.
 *
 *
 * Configuration Parameter :
 * - donorID
 * <code>
 *     {#1:f3:f1}#
 * </code>
 */
public class CasePatientSwitchV2LocalContactHandler extends StoreV2ContactHandler {

    private ValueResolverBase<?> donorID = null;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        // The donor ID comes from the required donorID parameter, which is read once at load and
        // resolved against each message in execute.
        donorID = handler().getCPNotNull("donorID");
    }

    @Override
    public HandlerTerminationCondition execute(TRSV2TransactionInstance trans) throws SException {
        TRSDto dto = getTRSDto(trans);

        // from here dto fields are checked,
        String survivorPID = dto.getPatientID();
        String caseID = dto.getCaseID();
        String donorPID = donorID.resolveValue(trans.data(), null, trans.stl());

        // A switch onto the same patient ends with a notice and a success response, before any
        // patient check or database work.
        if (survivorPID.equals(donorPID)) {
            SExceptionInfoTRSNotice.notice(new SException(
                    SExceptionInfoTRSNotice.PIDsToMergeEquals,
                    handler().buildCfgHierarchyInfo()),
                    trans.stl());
            trans.data().setSuccessRsp();
            return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
        }

        trans.stl().debug("start handle case '" +
                caseID + "' switch from donor patient '" + donorPID + "' to survivor '" +
                survivorPID + "'");

        // Only the survivor is checked for being known; the donor ID is not checked.
        if (verifyPID()) {
            checkPatientKnown(trans, trans.toPID(survivorPID));
        }

        boolean opened = false;
        if (useTransaction() && !trans.dbAccess().connection().connectionOpen()) {
            opened = true;
            trans.dbAccess().connection().openTransaction();
        }
        try {
            TRSDBAccess dbAccess = trans.dbAccess();
            // The query uses the donor ID with the received provider and case, so the donor's
            // contacts in other cases or at other providers stay with the donor.
            List<TRSDto> contacts = dbAccess.getContactListForPatient(donorPID, dto.getProviderID(), null, caseID);
            if (contacts.size() == 0) {
                SExceptionInfoTRSNotice.notice(new SException(
                        SExceptionInfoTRSNotice.NOCaseContactsToMoveFound,
                        handler().buildCfgHierarchyInfo()),
                        trans.stl());
                trans.data().setSuccessRsp();
                return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
            }
            // Records whether any contact was copied; for example, 2 contacts that are both
            // already invalidated give no inserts and end in the notice below.
            boolean oneDone = false;
            for (TRSDto d : contacts) {
                if (d.getStateIntValue() == TRSDBAccess.STATE_ELGA_INVALIDATED_CASE_SWITCH.intValue()) {
                    trans.stl().notice("contact already in sate STATE_ELGA_INVALIDATED_CASE_SWITCH - ignore");
                    continue;
                }
                oneDone = true;
                // createNewDTO takes the contact type and identification method as strings, hence
                // the + "" conversions. The state is set on the next lines so that the survivor
                // copy keeps the donor's state.
                TRSDto newDto = trans.dbAccess().createNewDTO(
                        d.getProviderID(), survivorPID, d.getDate(), d.getContactType() + "", d.getIdentificationMethod() + "");
                newDto.setCaseID(d.getCaseID());
                newDto.setState(d.getState());

                // store new contact with new pid - e.g. survivor
                trans.dbAccess().insert(newDto);

                // set donor contact to invalidated
                d.setState(TRSDBAccess.STATE_ELGA_INVALIDATED_CASE_SWITCH.intValue());
                // The donor row is invalidated only after its copy has been inserted, and that
                // state makes later runs skip it.
                trans.dbAccess().update(d);
            }
            // The success response is set even when nothing was moved; in that case the notice
            // below still stops the transaction.
            trans.data().setSuccessRsp();
            if (!oneDone) {
                SExceptionInfoTRSNotice.notice(new SException(
                        SExceptionInfoTRSNotice.NOCaseContactsToMoveFound,
                        "for donor '" + donorPID + "', provider '" + dto.getProviderID() +
                                "' and caseID :" + caseID,
                        handler().buildCfgHierarchyInfo()),
                        trans.stl());
                return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
            }
        } finally {
            // The callback is registered only when this handler opened the transaction, including
            // on the early notice return.
            if (useTransaction() & opened) {
                new DBCommitRollbackHandler(trans.dbAccess().connection()).addCommitRollbackCallBack(trans);
            }
            trans.stl().stopActPart();
        }
        return HandlerTerminationCondition.CONTINUE;
    }
}
