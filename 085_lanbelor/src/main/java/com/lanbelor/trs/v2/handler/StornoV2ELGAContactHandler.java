/*
 * Handles an incoming storno by invalidating the active ELGA contact that an earlier step cached
 * in the transaction. If no contact is cached, or it is already in one of four invalidated states,
 * the message is acknowledged without any remote call. Otherwise the contact is invalidated over
 * SOAP with the supplied SAML assertions, and its forward state and date are then written to the
 * DB. The new state depends on the request message type. When the invalidated contact was active,
 * the last inactive contact of that provider and patient can be set back to active. This lookup
 * uses the CheckFwToELGAContactHandler already executed in the same transaction. A DB transaction
 * is opened here only if none is open, and its commit/rollback callback is registered on every
 * exit.
 */
package com.lanbelor.trs.v2.handler;

import com.lanbelor.codesystem.model.IntStringKey;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoTRSNotice;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.trs.v2.transaction.TRSV2TransactionInstance;
import com.lanbelor.wst.client.trs.TRSSoapClient;
import com.melvitro.dto.susi.DBCommitRollbackHandler;

import java.util.Date;
import java.util.List;

public class StornoV2ELGAContactHandler extends V2ELGAContactHandler {

    @Override
    protected HandlerTerminationCondition forwardToElga(TRSV2TransactionInstance trans, List<WrappedSAMLAssertion> assertions) throws SException {
        // Records whether this call started the transaction, so only the opener registers
        // commit/rollback in the finally block; an outer transaction stays with its caller.
        boolean opened = false;
        if (useTransaction() && (!trans.dbAccess().connection().connectionOpen())) {
            opened = true;
            trans.dbAccess().connection().openTransaction();
        }
        try {
            // Null here is treated as nothing to invalidate, so a preceding step must have cached
            // the contact under this key.
            TRSDto activeELGAContact = (TRSDto) trans.data().getCachedObject("activeELGAContact");
            if (activeELGAContact == null) {
                trans.stl().notice("NO active ELGA contact found to INVALIDATE  - ignore received storno message");
                SExceptionInfoTRSNotice.notice(new SException(SExceptionInfoTRSNotice.NoActiveElgaContactToInvalidate, handler().buildCfgHierarchyInfo()), trans.stl());
                // The sender still gets a success response, while the chain is stopped with
                // STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE instead of CONTINUE.
                trans.data().setSuccessRsp();
                return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
            } else {
                // Any of the four invalidated variants counts as done, so a repeated storno is
                // acknowledged without a second SOAP call.
                if (activeELGAContact.getForwardStateIntValue() == TRSDBAccess.STATE_ELGA_INVALIDATED.intValue()
                        || activeELGAContact.getForwardStateIntValue() == TRSDBAccess.STATE_ELGA_INVALIDATED_CASE_SWITCH.intValue()
                        || activeELGAContact.getForwardStateIntValue() == TRSDBAccess.STATE_ELGA_INVALIDATED_PAT_MERGE.intValue()
                        || activeELGAContact.getForwardStateIntValue() == TRSDBAccess.STATE_ELGA_INVALIDATED_XPID.intValue()) {
                    trans.stl().notice("ELGA contact already INVALIDATED - ignore received storno message");
                    SExceptionInfoTRSNotice.notice(new SException(SExceptionInfoTRSNotice.ELGAContactAlreadyInvalidated, "dto pk:" + activeELGAContact.getPk(), handler().buildCfgHierarchyInfo()), trans.stl());
                    trans.data().setSuccessRsp();
                    return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
                }

                //storno ELGA
                TRSSoapClient client = new TRSSoapClient(trsWse(), WrappedSAMLAssertion.toElementArray(assertions), (STLSoap) trans.stl());
                // The remote invalidation runs before the DB update, so if it throws the stored
                // forward state is left as it was.
                client.invalidateContact(activeELGAContact.getForwardID());

                //update db
                activeELGAContact.setForwardDate(new Date());
                trans.stl().addIndexIDs(activeELGAContact.getForwardID());
                //remember old statecode
                Integer actState = activeELGAContact.getForwardState();
                // rqMsgType must be non-null, since equals is called on it. Examples: ADT_A40 maps
                // to INVALIDATED_PAT_MERGE; ADT_A06, ADT_A07 and ADT_A45 map to
                // INVALIDATED_CASE_SWITCH; any other type, such as ADT_A11, maps to plain
                // INVALIDATED.
                IntStringKey state = (trans.data().rqMsgType().equals("ADT_A06") || trans.data().rqMsgType().equals("ADT_A07") || trans.data().rqMsgType().equals("ADT_A45") || trans.data().rqMsgType().equals("ADT_A40")) ? trans.data().rqMsgType().equals("ADT_A40") ? TRSDBAccess.STATE_ELGA_INVALIDATED_PAT_MERGE : TRSDBAccess.STATE_ELGA_INVALIDATED_CASE_SWITCH : TRSDBAccess.STATE_ELGA_INVALIDATED;

                activeELGAContact.setForwardState(state.intValue());
                trans.stl().debug("update ELGA contact to " + state.stringValue() + " forwardID to :" + activeELGAContact.getForwardID() + ", contactDate:" + activeELGAContact.getDate() + ", forwardDate :" + activeELGAContact.getForwardDate());
                trans.dbAccess().update(activeELGAContact);

                //handle reactivate last INACT
                CheckFwToELGAContactHandler checkFwElgaHandler = (CheckFwToELGAContactHandler) trans.executedHandler(CheckFwToELGAContactHandler.class);
                if (checkFwElgaHandler == null) {
                    throw new SException(SExceptionInfo.UnexpectedError, "CheckFwToELGAContactHandler not found", handler().buildCfgHierarchyInfo());
                }

                if (handler().getAttrValBool("reactivateLastInactive", true)) {
                    // The query uses the provider cached as providerElga and the patient of the
                    // invalidated contact. It runs whenever the flag is on, even if the old state
                    // rules out reactivation.
                    TRSDto lastInactive = checkFwElgaHandler.getLastContactForState(trans, (String)trans.data().getCachedObject("providerElga"), activeELGAContact.getPatientID(), TRSDBAccess.STATE_ELGA_INACTIVE);

                    // Only invalidating an active contact promotes the last inactive one.
                    // Invalidating a contact in any other state leaves the other contacts
                    // untouched.
                    if (actState != null && actState.intValue() == TRSDBAccess.STATE_ELGA_ACTIVE.intValue()) {
                        if (lastInactive != null) {
                            trans.stl().debug("update last STATE_ELGA_INACTIVE contact - set to STATE_ELGA_ACTIVE forwardID :" + lastInactive.getForwardID());
                            lastInactive.setForwardState(TRSDBAccess.STATE_ELGA_ACTIVE.intValue());
                            trans.dbAccess().update(lastInactive);
                        } else {
                            trans.stl().debug("invalidated contact is in STATE_ELGA_ACTIVE but NO lastInactive contact found - nothing to reactivate");
                        }
                    } else {
                        trans.stl().debug("invalidated contact is NOT in STATE_ELGA_ACTIVE - do NOT check reactivate last STATE_ELGA_INACTIVE");
                    }
                } else {
                    trans.stl().debug("reactivateLastInactive is FALSE do not set last STATE_ELGA_INACTIVE contact to STATE_ELGA_ACTIVE");
                }
            }
        } finally {
            if (useTransaction() & opened) {
                // Commit or rollback happens later through the callback registered in the
                // transaction, not at this point.
                new DBCommitRollbackHandler(trans.dbAccess().connection()).addCommitRollbackCallBack(trans);
            }
            // Runs on every exit, including the early returns and exceptions.
            trans.stl().stopActPart();
        }
        // Reached only after the contact has been invalidated remotely and updated locally.
        return HandlerTerminationCondition.CONTINUE;
    }

}
