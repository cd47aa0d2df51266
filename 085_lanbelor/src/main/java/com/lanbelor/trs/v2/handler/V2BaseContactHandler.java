/*
 * Base for the V2 contact handlers. The default execute only sets a success response and
 * continues. Two helpers convert between CX-formatted patient ID strings and PatID objects,
 * turning any failure into an SException of type NOValidCXPatID that carries the configuration
 * hierarchy. checkReceivedContactExists loads the stored contacts of a patient, provider, contact
 * type and case. It keeps only those whose date equals the received one to the millisecond, unless
 * ignoreDateIfSingleContactFound is on and exactly one contact was found.
 */
package com.lanbelor.trs.v2.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIDCX;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.trs.v2.transaction.TRSV2TransactionInstance;

import java.util.ArrayList;
import java.util.List;

public class V2BaseContactHandler extends SusiHandlerExecutionCallBack<TRSV2TransactionInstance> {
    /**
     * The initializer is overwritten in classLoaded, where the attribute default is false, so once
     * loaded the flag is false unless it is configured.
     */
    private boolean ignoreDateIfSingleContactFound = true;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        ignoreDateIfSingleContactFound = handler().getAttrValBool("ignoreDateIfSingleContactFound", false);
    }

    @Override
    public HandlerTerminationCondition execute(TRSV2TransactionInstance trans) throws SException {
        trans.data().setSuccessRsp();
        return HandlerTerminationCondition.CONTINUE;
    }

    /**
     * Any exception from the PatIdImpl constructor becomes an SException with the original as its
     * cause, so callers handle a single exception type.
     */
    public PatIDCX patID(String xcPatID) throws SException {
        try {
            return new PatIdImpl(xcPatID);
        } catch (Exception e) {
            throw new SException(SExceptionInfoTRS.NOValidCXPatID, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
        }
    }

    /**
     * Failures of getXdsCX are wrapped the same way as in patID.
     */
    public String patIDXC(PatID patID) throws SException {
        try {
            return patID.getXdsCX();
        } catch (Exception e) {
            throw new SException(SExceptionInfoTRS.NOValidCXPatID, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
        }
    }

    protected List<TRSDto> checkReceivedContactExists(TRSV2TransactionInstance trans, TRSDto dto) throws SException {
        // The log part spans only the DB query and its debug line; the date filtering below is
        // logged outside it.
        trans.stl().startPart(this.getClass(), "checkReceivedContactStillExists");
        // The contact type is passed as a string by concatenation with an empty string.
        List<TRSDto> dtos = trans.dbAccess().getContactListForPatient(dto.getPatientID(), dto.getProviderID(), dto.getContactTypeIntValue() + "", dto.getCaseID());
        // The guard avoids building the long message when debug logging is off.
        if (trans.stl().shouldLog().debug()) {
            trans.stl().debug("found '" + dtos.size() + "' contacts for patient '" + dto.getPatientID() + "' provider '" + dto.getProviderID() + "' contactType '" + dto.getContactTypeIntValue() + "' and caseID '" + dto.getCaseID() + "'");
        }
        trans.stl().stopActPart();
        // Example: with one stored contact dated 10:00 and a received date of 10:05, the contact
        // is returned when the flag is on and an empty list is returned when it is off. With two
        // stored contacts, the date filter applies even with the flag on.
        if (ignoreDateIfSingleContactFound && dtos.size() == 1) {
            trans.stl().trace("ignoreDateIfSingleContactFound is TRUE and exact one contact found - return without date check");
            return dtos;
        } else {
            List<TRSDto> dtosC = new ArrayList<>();
            for (TRSDto contact : dtos) {
                // getTime compares exact milliseconds, so a date that differs only in seconds or
                // milliseconds does not match.
                if (contact.getDate().getTime() == dto.getDate().getTime()) {
                    trans.stl().info("found matching CONTACT in KBS DB for patient '" + dto.getPatientID() + "' provider '" + dto.getProviderID() + "' contactType '" + dto.getContactTypeIntValue() + "' and caseID '" + dto.getCaseID() + "' - DATE :" + dto.getDate());
                    // Each matching primary key is added to the log index, tying the log entry to
                    // the stored rows.
                    trans.stl().addIndexIDs(contact.getPk());
                    dtosC.add(contact);
                } else {
                    if (trans.stl().shouldLog().trace()) {
                        trans.stl().trace("NOT matching CONTACT in KBS DB for patient '" + dto.getPatientID() + "' provider '" + dto.getProviderID() + "' contactType '" + dto.getContactTypeIntValue() + "' and caseID '" + dto.getCaseID() + "' - DATE_Received :" + dto.getDate().getTime() + ", DATE_DB :" + contact.getDate().getTime());
                    }
                }
            }
            if (dtosC.size() == 0) {
                trans.stl().notice("NO matching CONTACT in KBS DB found for patient '" + dto.getPatientID() + "' provider '" + dto.getProviderID() + "' contactType '" + dto.getContactTypeIntValue() + "' and caseID '" + dto.getCaseID() + "' - DATE :" + dto.getDate() + " - possible patient merge or case-movement");
            } else {
                trans.stl().debug("found " + dtosC.size() + " matching CONTACTs in KBS DB found for patient '" + dto.getPatientID() + "' provider '" + dto.getProviderID() + "' contactType '" + dto.getContactTypeIntValue() + "' and caseID '" + dto.getCaseID() + "' - DATE :" + dto.getDate());
            }
            // An empty list, never null, signals no match, and callers test it with size.
            return dtosC;
        }
    }


}
