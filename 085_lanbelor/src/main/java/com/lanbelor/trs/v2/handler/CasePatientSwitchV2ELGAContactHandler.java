package com.lanbelor.trs.v2.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoTRSNotice;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.trs.v2.transaction.TRSV2TransactionInstance;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.dto.susi.DBCommitRollbackHandler;

import java.util.Collections;
import java.util.List;

/**
 * V2ContactHandler to process ELGA contact messages with trigger events like PSC[ADT^A42^ADT_A39] to switch a donor
 * patient into a survivor patient id.
 *
 * For this handler is it mandatory, that V2ContactHandler "CheckFwToELGAContactHandler" is executed before this handler
 * to calculate the contacts to be rePublished - the CheckFwToELGAContactHandler stores the lists of contacts to be
 * published to ELGA in transaction cache :
 * - cached object : contactsToInvalidate - the list of ELGA contacts to be stored with new state STATE_ELGA_INVALIDATED_CASE_SWITCH
 * - cached object : contactsToStore - list of contacts to be rePublished for Survivor
 *
 * All contacts stored on donor in local KBS DB are set to local state STATE_ELGA_INVALIDATED_CASE_SWITCH and the new
 * state STATE_ELGA_INVALIDATED_CASE_SWITCH are republished to ELGA
 *
 *
 * Configuration Parameter :
 * - donorID
 * <code>
 *     {#1:f3:f1}#
 * </code>
 */
public class CasePatientSwitchV2ELGAContactHandler extends StoreV2ContactHandler {

    private StornoV2ELGAContactHandler stornoHandler = null;
    private V2ELGAContactHandler storeHandler = null;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        // Both delegates get this handler's configuration object and are initialized once here,
        // not per message.
        stornoHandler = new StornoV2ELGAContactHandler();
        stornoHandler.object(handler());
        stornoHandler.classLoaded();

        storeHandler = new V2ELGAContactHandler();
        storeHandler.object(handler());
        storeHandler.classLoaded();
    }

    @Override
    public HandlerTerminationCondition execute(TRSV2TransactionInstance trans) throws SException {
        TRSDto dto = getTRSDto(trans);

        // from here dto fields are checked,
        String survivorPID = dto.getPatientID();
        String caseID = dto.getCaseID();
        String donorPID = donorID().resolveValue(trans.data(), null, trans.stl());

        trans.stl().debug("start handle ELGA case '" +
                caseID + "' switch from donor patient '" + donorPID + "' to survivor '" + survivorPID + "'");

        // Both lists come from the transaction cache and are filled by
        // CheckFwToELGAContactHandler, which must have run earlier in the same transaction.
        List<TRSDto> contactsToInvalidate = (List<TRSDto>)trans.data().getCachedObject("contactsToInvalidate");
        List<TRSDto> contactsToStore = (List<TRSDto>)trans.data().getCachedObject("contactsToStore");
        if (contactsToInvalidate == null && contactsToStore == null) {
            throw new SException(
                    SExceptionInfo.UnexpectedError,
                    "contactsToInvalidate==null && contactsToStore==null is null - did you use the CheckFwToELGAContactHandler?");
        }
        // Both lists are sorted in place with DtoSorter(3, false). Contacts are invalidated and
        // republished in that order.
        Collections.sort(contactsToInvalidate, new DtoSorter(3, false));
        Collections.sort(contactsToStore, new DtoSorter(3, false));
        trans.stl().debug(contactsToInvalidate.size() + " contacts to invalidate, " + contactsToStore.size() + " contacts to republish");

        boolean opened = false;

        // A transaction is opened only if none is open yet. opened marks ownership for the
        // commit/rollback registration in finally.
        if (useTransaction() && !trans.dbAccess().connection().connectionOpen()) {
            opened = true;
            trans.dbAccess().connection().openTransaction();
        }

        try {
            trans.stl().startPart(getClass()," ");
            try {
                trans.stl().info("contactsToInvalidate size :" + contactsToInvalidate.size());
                // stornoHandler.execute receives only trans, so each contact is handed over
                // through the cached object "activeELGAContact". That object is overwritten on
                // every iteration.
                for (TRSDto d : contactsToInvalidate) {
                    trans.data().storeCachedObject("activeELGAContact", d);
                    stornoHandler.execute(trans);
                }
            } finally {
                trans.stl().stopActPart();
            }
            // A null elgaPID means the survivor is no ELGA patient. The donor contacts are already
            // invalidated at this point, nothing is republished, and the response is still
            // success.
            PatID elgaPID = (PatID)trans.data().getCachedObject("elgaPID");
            if (elgaPID == null) {
                trans.stl().notice("Survivor patient is NO ELGA patient - unable to re publish contacts for Survivor");
                SExceptionInfoTRSNotice.notice(new SException(
                        SExceptionInfoTRSNotice.IgnorePriFalseRePublishContacts,
                        handler().buildCfgHierarchyInfo()),
                        trans.stl());
                trans.data().setSuccessRsp();
                return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
            }
            // If the PRI flag check fails, the transaction stops after the invalidation, without
            // republishing.
            if (!checkPRIFlag(trans)) {
                return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
            }
            // we have at least one contact to re publish :
            trans.stl().startPart(getClass(), "rePublishSurvivorContacts");

            try {
                // The facility mapping and the last-contact lookup come from the
                // CheckFwToELGAContactHandler instance that already ran in this transaction.
                // Without that instance the handler fails.
                CheckFwToELGAContactHandler h = (CheckFwToELGAContactHandler)trans.executedHandler(CheckFwToELGAContactHandler.class);
                if (h == null) {
                    throw new SException(
                            SExceptionInfo.UnexpectedError, "CheckFwToELGAContactHandler not found", handler().buildCfgHierarchyInfo());
                }

                trans.stl().info("possible contactsToStore size :" + contactsToStore.size());
                for (TRSDto d : contactsToStore) {
                    String elgaGDA = null;
                    try {
                        // A provider ID without a facility mapping aborts the republish loop with
                        // UnexpectedError. Contacts stored in earlier iterations are not undone
                        // here.
                        elgaGDA = h.facilityMapping().getCINotNull(d.getProviderID()).getValue();
                    } catch (CodeSystemException e) {
                        throw new SException(
                                SExceptionInfo.UnexpectedError,
                                "provider ID unknown",
                                handler().buildCfgHierarchyInfo());
                    }
                    // This is the latest STATE_ELGA_ACTIVE contact at that GDA for the contact's
                    // patient, and it may be null. It is cached together with d as input for
                    // storeHandler.
                    TRSDto activeELGAContact = h.getLastContactForState(
                            trans,
                            elgaGDA,
                            d.getPatientID(),
                            TRSDBAccess.STATE_ELGA_ACTIVE);
                    trans.data().storeCachedObject("activeELGAContact", activeELGAContact);
                    trans.data().storeCachedObject("TRSDto", d);

                    // check if we can handle the contact ( e.g. we can not move a 'ACCDEL' contact to a not known
                    // patient on ELGA)
                    String msg = trans.dbAccess().contactType4(d.getContactType().intValue()).getDisplay() +
                            " after '" + (
                                    (activeELGAContact == null) ? null :
                                            trans.dbAccess().contactType4(activeELGAContact.getContactType().intValue()).getDisplay());

                    // Only contacts whose type may follow the active contact are stored. All
                    // others are just logged as ignored.
                    if (trans.dbAccess().handleSubsequentContactType(
                            d, activeELGAContact)) {
                        trans.stl().info("handleSubsequentContactType - process " + msg);
                        storeHandler.execute(trans);
                    } else {
                        trans.stl().notice("handleSubsequentContactType - IGNORE " +
                                msg);
                    }
                }
            } finally {
                trans.stl().stopActPart();
            }

            trans.data().setSuccessRsp();
        } finally {
            // Commit/rollback is registered only when this handler opened the transaction.
            if (useTransaction() & opened) {
                new DBCommitRollbackHandler(trans.dbAccess().connection()).addCommitRollbackCallBack(trans);
            }
            trans.stl().stopActPart();
        }

        return HandlerTerminationCondition.CONTINUE;
    }
}
