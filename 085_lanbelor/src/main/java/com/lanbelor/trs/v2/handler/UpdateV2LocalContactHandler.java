/*
 * Applies an update message to stored contacts of the same patient, provider, contact type and
 * case. When no stored contact fits, the message is stored as new through the parent's execute. An
 * optional validator configured as PRI reads a field of the request and yields true, false or,
 * when unconfigured, null. True leaves stored states alone, while false sets stored contacts to
 * DEACTIVATED. classLoaded must run before execute so the validator and both flags are loaded.
 * Only a state change marks the message for queueing. With suppressUnchangedForward on, an update
 * without a state change stops the chain after a success response.
 */
package com.lanbelor.trs.v2.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTRSNotice;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.v2.util.V2TerserUtil;
import com.lanbelor.trs.v2.transaction.TRSV2TransactionInstance;
import com.melvitro.dto.susi.DBCommitRollbackHandler;

import java.util.List;

public class UpdateV2LocalContactHandler extends StoreV2ContactHandler {


    /**
     * Null when no PRI item is configured. pri then stays null in execute, and only contact dates
     * can change.
     */
    private ValueValidator PRI = null;
    private boolean suppressUnchangedForward = true;
    private boolean suppressNonPRIInsert = true;


    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        // The cast requires the configured PRI item to be a ValueValidator; any other type throws
        // ClassCastException.
        PRI = (ValueValidator) handler().getCI("PRI");
        suppressUnchangedForward = handler().getAttrValBool("suppressUnchangedForward", true);
        suppressNonPRIInsert = handler().getAttrValBool("suppressNonPRIInsert", true);
    }


    @Override
    public HandlerTerminationCondition execute(TRSV2TransactionInstance trans) throws SException {

        // pri is a tri-state: null means no PRI logic, true means cover switch, and false means
        // uncover switch.
        Boolean pri = null;
        //PRI relevant for update
        if (PRI != null) {
            String priVal = V2TerserUtil.read(trans.data().rqMsgTerser(), PRI.attribute(), trans.stl(), false, handler().buildCfgHierarchyInfo());
            pri = PRI.validate(priVal, trans.stl(), false);
        }


        boolean opened = false;
        if (useTransaction() && (!trans.dbAccess().connection().connectionOpen())) {
            opened = true;
            trans.dbAccess().connection().openTransaction();
        }
        try {
            TRSDto dto = getTRSDto(trans);
            PatID receivedPID = patID(dto.getPatientID());
            checkDomainTrusted(trans, receivedPID.getDomain());

            // Unlike the storno handlers, the lookup below does not filter by date, so every
            // contact of the case is a candidate.
            validateContactTimeTolerances(dto.getDate(), null, true, trans.stl());

            List<TRSDto> dtos4Case = trans.dbAccess().getContactListForPatient(dto.getPatientID(), dto.getProviderID(), dto.getContactTypeIntValue() + "", dto.getCaseID());
            if (dtos4Case.size() == 0) {
                //no insert when PRI eq false and suppressNonPRIInsert is set - incoming UPD-A08 that does not belong to my care - doesn't need to be archived in local KBS
                if (pri != null && suppressNonPRIInsert && !pri) {
                    trans.stl().notice("suppressNonPRIInsert is true - no contact to update and PIR flag is false - do not insert message to local KBS and do not forward");
                    SExceptionInfoTRSNotice.notice(new SException(SExceptionInfoTRSNotice.NoLocalContactToUpdateAndNoPriChange, handler().buildCfgHierarchyInfo()), trans.stl());
                    trans.data().setSuccessRsp();
                    return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
                }
                //insert - execute super handler
                SExceptionInfoTRSNotice.notice(new SException(SExceptionInfoTRSNotice.NoLocalContactToUpdateHandleAsInsert, handler().buildCfgHierarchyInfo()), trans.stl());
                trans.stl().notice("no contact to update found in local KBS DB - handle as insert");
                // The condition returned by super.execute is ignored; control falls through to
                // finally and returns CONTINUE.
                super.execute(trans);
            } else {
                boolean queueMessage = false;

                // Compared with the list size after the loop. Under PRI true it counts contacts
                // already DEACTIVATED; under PRI false it counts each contact rewritten, and so
                // set to DEACTIVATED, in the loop. With PRI null it stays 0, so an update never
                // turns into an insert.
                int deactivated = 0;
                for (TRSDto d : dtos4Case) {
                    //CoverModel
                    boolean stateEq = true;
                    // Date.equals compares to the millisecond, so any difference in time triggers
                    // a DB update.
                    boolean dateEq = dto.getDate().equals(d.getDate());
                    if (pri != null) {
                        // Example: with PRI true and two stored contacts both DEACTIVATED,
                        // deactivated reaches 2, which equals the size of 2, and the message is
                        // inserted as new.
                        if (pri) {//cover switch
                            if (d.getStateIntValue() == TRSDBAccess.STATE_DEACTIVATED.intValue()) {
                                deactivated++;
                            } else {
                                trans.stl().trace("ignore update with PRI true");
                            }
                        } else {//uncover switch
                            trans.stl().trace("PRI is false - check actual status :" + d.getStateIntValue());
                            if (d.getStateIntValue() != TRSDBAccess.STATE_DEACTIVATED.intValue()) {
                                SExceptionInfoTRSNotice.notice(new SException(SExceptionInfoTRSNotice.PRIFalseSwitch, handler().buildCfgHierarchyInfo()), trans.stl());
                                trans.stl().notice("PRI false switch - set contact STATE_DEACTIVATED");
                                // Only this assignment sets stateEq to false, and so it is the
                                // only thing that marks the message for queueing.
                                stateEq = false;
                            }
                        }
                    }

                    // Contacts with an unchanged date and state are not written, which avoids
                    // needless DB updates.
                    if (dateEq && stateEq) {
                        trans.stl().trace("date and state not changed - do not update :" + d.getPk());
                    } else {
                        if (!stateEq) {
                            queueMessage = true;
                        }

                        //set new date
                        d.setDate(dto.getDate());
                        //update DEACTivated only
                        if (pri != null && !pri) {
                            d.setState(TRSDBAccess.STATE_DEACTIVATED.intValue());
                            deactivated++;
                        }
                        trans.dbAccess().update(d);
                    }
                }
                if (deactivated == dtos4Case.size()) {
                    trans.stl().trace("all contacts are deactivated and PIR is true - handle as insert ");
                    super.execute(trans);
                } else {
                    trans.stl().trace("end handling update of HL7 V2 contact information - set success rsp");
                    trans.data().setSuccessRsp();
                    // suppressUnchangedForward defaults to true. When no contact changed state,
                    // only the date was updated, and the chain stops here so later handlers do not
                    // forward the message.
                    if (suppressUnchangedForward && !queueMessage) {
                        trans.stl().notice("suppressUnchangedForward is true - ignore contact update - PRI not changed - do NOT queue for ELGA");
                        SExceptionInfoTRSNotice.notice(new SException(SExceptionInfoTRSNotice.IgnoreNonPriSwitchUpdate, handler().buildCfgHierarchyInfo()), trans.stl());
                        return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
                    }
                }
            }
        } finally {
            if (useTransaction() & opened) {
                new DBCommitRollbackHandler(trans.dbAccess().connection()).addCommitRollbackCallBack(trans);
            }
            trans.stl().stopActPart();
        }
        // Reached after an insert fallback, after an update with a state change, or when
        // suppression is off.
        return HandlerTerminationCondition.CONTINUE;
    }

}
