/*
 * Switches a received contact to a configured contact type. execute opens a transaction if none is
 * open, checks that the received patient ID's domain is trusted, and finds the stored contacts
 * matching the received one. It acts only on the first contact not in
 * STATE_ELGA_INVALIDATED_CASE_SWITCH. With duplicateRecord true it inserts a copy with the new
 * type and invalidates the old row; with false it changes the type in place. A contact that
 * already has the new type, or no usable contact, ends with a notice and
 * STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE.
 */
package com.lanbelor.trs.v2.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTRSNotice;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.trs.v2.transaction.TRSV2TransactionInstance;
import com.lanbelor.valueset.model.interfaces.IntCode;
import com.melvitro.dto.susi.DBCommitRollbackHandler;

import java.util.List;

/**
 * V2ContactHandler to process local contact messages with trigger events like CTS[ADT^A40^ADT_A39] to switch a patient
 * case to a geven caseType.
 *
 *
 * Configuration Parameter :
 * - newCaseType
 * <code>
 *     newCaseType='AVOO'
 * </code>
 *
 * - duplicateRecord
 * <code>
 *     duplicateRecord='true'
 * </code>
 */
public class CaseTypeSwitchV2LocalContactHandler extends StoreV2ContactHandler {

    private String newCaseType = null;
    /**
     * Holds the duplicateRecord setting; it starts as true, and classLoaded also passes true as
     * the fallback value.
     */
    private boolean duplcateRecord = true;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        // The required target type is kept as its configured name, for example 'AVOO' from the
        // class comment, and is mapped to a code on each execute.
        newCaseType  = handler().getAttrValNotNull("newCaseType");
        duplcateRecord = handler().getAttrValBool("duplicateRecord", true);
    }

    @Override
    public HandlerTerminationCondition execute(TRSV2TransactionInstance trans) throws SException {
        boolean opened = false;
        // The transaction is opened before any check, so even the early notice returns pass
        // through the finally block that registers the commit/rollback callback.
        if (useTransaction() && !trans.dbAccess().connection().connectionOpen()) {
            opened = true;
            trans.dbAccess().connection().openTransaction();
        }
        try {

            // The IntCode's intValue is the value that is compared against stored contacts and
            // written to them.
            IntCode newContactType = trans.dbAccess().contactType4(newCaseType);
            trans.stl().debug("start handle contact type switch to :" + newContactType.getDisplay());

            TRSDto dto = getTRSDto(trans);

            PatID receivedPID = patID(dto.getPatientID());
            // The domain of the received patient ID is checked before any lookup of stored
            // contacts.
            checkDomainTrusted(trans, receivedPID.getDomain());

            // An empty result ends the switch with a notice and a success response.
            List<TRSDto> dbDtos = checkReceivedContactExists(trans, dto);
            if (dbDtos.size() == 0) {
                trans.stl().notice("no contact to change type found in local KBS DB");
                SExceptionInfoTRSNotice.notice(new SException(
                        SExceptionInfoTRSNotice.NoLocalContactForCaseTypeSwitch,
                        handler().buildCfgHierarchyInfo()),
                        trans.stl());
                trans.data().setSuccessRsp();
                return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
            }
            // Every branch after the state check returns, so at most one contact is changed. For
            // example, with rows [invalidated, type A, type B] and new type B, the first row is
            // skipped, the second is switched, and the third is never reached.
            for (TRSDto dbDto : dbDtos) {
                // ignore already switched :
                if (TRSDBAccess.STATE_ELGA_INVALIDATED_CASE_SWITCH.intValue() == dbDto.getState().intValue()) {
                    trans.stl().trace("ignore contact with local state STATE_ELGA_INVALIDATED_CASE_SWITCH :" +
                            dbDto.getPk());
                    continue;
                }
                // ignore already switched :
                if (dbDto.getContactTypeIntValue() == newContactType.intValue()) {
                    // A first eligible contact that already has the new type stops the whole
                    // switch, even if later rows have another type.
                    trans.stl().notice("contact for type switch to '" +
                            newContactType.getDisplay() + "' PK '" +
                            dbDto.getPk() + " already of this type");
                    SExceptionInfoTRSNotice.notice(new SException(
                            SExceptionInfoTRSNotice.CaseTypeAlreadySwitched,
                            "dto pk:" + dbDto.getPk(),
                            handler().buildCfgHierarchyInfo()),
                            trans.stl());
                    trans.data().setSuccessRsp();
                    return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
                } else if (duplcateRecord) {
                    trans.stl().info("duplcateRecord is true - clone contact and clear PK, forwardID, " +
                            "forwardDate and set new contactType :" + newContactType.getDisplay());
                    // The copy keeps the provider, patient, date, identification method and case
                    // but takes the new type; unlike the patient switch, the state is not copied,
                    // so the copy keeps whatever createNewDTO sets.
                    TRSDto newDto = trans.dbAccess().createNewDTO(
                            dbDto.getProviderID(), dbDto.getPatientID(), dbDto.getDate(),
                            newContactType.intValue() + "", dbDto.getIdentificationMethod() + "");
                    newDto.setCaseID(dbDto.getCaseID());

                    // store new contact with new type
                    trans.dbAccess().insert(newDto);

                    // set donor contact to invalidated
                    dbDto.setState(TRSDBAccess.STATE_ELGA_INVALIDATED_CASE_SWITCH.intValue());
                    // The old row stays in the table, marked invalidated after the insert, so the
                    // state check skips it on later runs.
                    trans.dbAccess().update(dbDto);
                    trans.data().setSuccessRsp();
                    return HandlerTerminationCondition.CONTINUE;
                } else {
                    // The in-place update keeps the row's PK and other fields, so no invalidated
                    // row is left behind.
                    dbDto.setContactType(newContactType.intValue());
                    trans.stl().info("duplcateRecord is false - Update local contact '" +
                            dbDto.getPk() + "' to type :" + newContactType.getDisplay() + " / " +
                            newContactType.stringValue() + " / " + newContactType.intValue());
                    trans.dbAccess().update(dbDto);
                    trans.data().setSuccessRsp();
                    return HandlerTerminationCondition.CONTINUE;
                }
            }
            // Reached only when every found contact was already invalidated, for example when both
            // of two matches are in STATE_ELGA_INVALIDATED_CASE_SWITCH.
            trans.stl().notice("no contact to change type found in local KBS DB");
            SExceptionInfoTRSNotice.notice(new SException(
                    SExceptionInfoTRSNotice.NoLocalContactForCaseTypeSwitch,
                    handler().buildCfgHierarchyInfo()),
                    trans.stl());
            trans.data().setSuccessRsp();
            return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
        } finally {
            // The callback is registered only by the handler that opened the transaction,
            // whichever return was taken.
            if (useTransaction() & opened) {
                new DBCommitRollbackHandler(trans.dbAccess().connection()).addCommitRollbackCallBack(trans);
            }
            trans.stl().stopActPart();
        }
    }
}
