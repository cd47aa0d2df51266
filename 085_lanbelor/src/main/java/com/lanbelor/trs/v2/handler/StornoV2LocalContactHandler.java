/*
 * Marks the locally stored contact matching a received storno message as invalidated. The message
 * contact is built and its patient domain is checked first. Stored candidates for the same
 * patient, provider, contact type and case then come from checkReceivedContactExists. The
 * candidates are scanned in order and at most one contact is invalidated per message. Every path
 * sets a success response, but only an actual invalidation returns CONTINUE; all other cases stop
 * the chain. The transaction is handled as in the ELGA storno: it is opened only if none is open,
 * and the commit/rollback callback is registered in finally by the opener.
 */
package com.lanbelor.trs.v2.handler;

import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTRSNotice;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.trs.v2.transaction.TRSV2TransactionInstance;
import com.melvitro.dto.susi.DBCommitRollbackHandler;

import java.util.List;

public class StornoV2LocalContactHandler extends StoreV2ContactHandler {


    @Override
    public HandlerTerminationCondition execute(TRSV2TransactionInstance trans) throws SException {

        boolean opened = false;
        if (useTransaction() && (!trans.dbAccess().connection().connectionOpen())) {
            opened = true;
            trans.dbAccess().connection().openTransaction();
        }
        try {
            TRSDto dto = getTRSDto(trans);
            PatID receivedPID = patID(dto.getPatientID());
            // Runs before any DB lookup, so an untrusted domain is dealt with before stored
            // contacts are read.
            checkDomainTrusted(trans, receivedPID.getDomain());

            List<TRSDto> dbDtos;
            // The list holds every contact for the case when ignoreDateIfSingleContactFound is on
            // and exactly one exists. Otherwise it holds only contacts with the same timestamp as
            // the message.
            dbDtos = checkReceivedContactExists(trans, dto);

            if (dbDtos.size() == 0) {
                trans.stl().notice("no contact to storno found in local KBS DB");
                SExceptionInfoTRSNotice.notice(new SException(SExceptionInfoTRSNotice.NoLocalContactToInvalidate, handler().buildCfgHierarchyInfo()), trans.stl());
                trans.data().setSuccessRsp();
                return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
            } else {
                TRSDto dbDto = null;
                // Order decides the outcome. For [PAT_MERGE, INVALIDATED, ACTIVE], the first is
                // skipped and the second stops the chain, so the third is never touched. For
                // [CASE_SWITCH, ACTIVE], the ACTIVE contact is invalidated.
                for (TRSDto dto1 : dbDtos) {
                    if (dto1.getState().intValue() == TRSDBAccess.STATE_ELGA_INVALIDATED_CASE_SWITCH.intValue()) {
                        trans.stl().trace("ignore contact for STORNO local with local STATE_ELGA_INVALIDATED_CASE_SWITCH  (pk:" + dto1.getPk() + ")");
                    } else if (dto1.getState().intValue() == TRSDBAccess.STATE_ELGA_INVALIDATED_PAT_MERGE.intValue()) {
                        trans.stl().trace("ignore contact for STORNO local with local STATE_ELGA_INVALIDATED_PAT_MERGE  (pk:" + dto1.getPk() + ")");
                    } else if (dto1.getState().intValue() == TRSDBAccess.STATE_INVALIDATED.intValue()) {
                        trans.stl().notice("contact to storno PK '" + dto1.getPk() + " already locally INVALIDATED");
                        SExceptionInfoTRSNotice.notice(new SException(SExceptionInfoTRSNotice.LocalContactAlreadyInvalidated, handler().buildCfgHierarchyInfo()), trans.stl());
                        trans.data().setSuccessRsp();
                        return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
                    } else {
                        //do the storno!
                        dbDto = dto1;
                        break;
                    }
                }
                // A null dbDto means every match was in a case-switch or pat-merge state, which is
                // reported the same as no match at all.
                if (dbDto != null) {
                    dbDto.setState(TRSDBAccess.STATE_INVALIDATED.intValue());
                    trans.stl().debug("Update local contact '" + dbDto.getPk() + "' to STATE_INVALIDATED");
                    trans.dbAccess().update(dbDto);
                    // The success response is set before CONTINUE, so later handlers start from an
                    // acknowledged message.
                    trans.data().setSuccessRsp();
                    return HandlerTerminationCondition.CONTINUE;
                } else {
                    trans.stl().notice("no contact to storno found in local KBS DB");
                    SExceptionInfoTRSNotice.notice(new SException(SExceptionInfoTRSNotice.NoLocalContactToInvalidate, handler().buildCfgHierarchyInfo()), trans.stl());
                    trans.data().setSuccessRsp();
                    return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
                }
            }
        } finally {
            if (useTransaction() & opened) {
                new DBCommitRollbackHandler(trans.dbAccess().connection()).addCommitRollbackCallBack(trans);
            }
            trans.stl().stopActPart();
        }
    }

}
