/*
 * Lists the contacts recorded for one patient at the organisation named in a WS-Trust request and
 * returns them as a SOAP response. classLoaded reads the handler settings once; execute then runs
 * per transaction. The patient ID is domain-checked and converted first. The status flag picks all
 * or only active contacts, and the request's organisation must equal the one resolved from the
 * caller's assertion. Contacts come from the TRS database under a size cap and go to a response
 * builder.
 */
package com.lanbelor.trs.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.cfg.SAMLAttributeResource;
import com.lanbelor.trs.reader.TrsWstRstReader;
import com.lanbelor.trs.transaction.TRSTransactionInstance;
import com.lanbelor.trs.writer.TRSWSTRSTRBuilder;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class ListContactsOfGDAHandler extends BaseContactHandler {

	/**
	 * These initial values are replaced in classLoaded by handler attributes, whose defaults may
	 * differ (returnTRID becomes false when the attribute is absent).
	 */
	private boolean returnTRID = true;
	private boolean isASC = false;
	private boolean checkPatientID = true;
	private SAMLAttributeResource checkProvider = null;
	private int maxAllowedContacts = 3000;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		returnTRID = handler().getAttrValBool("returnTRID", false);
		isASC = handler().getAttrValBool("isASC", false);
		checkPatientID = handler().getAttrValBool("checkPatientID", true);
		// Resolves the caller's organisation from transaction data; execute compares it with the
		// organisation in the request.
		checkProvider = handler().filter().<SAMLAttributeResource>resource("checkProvider", true);
		maxAllowedContacts = handler().getAttrValInt("maxAllowedContacts", 3000);
	}

	@Override
	public HandlerTerminationCondition execute(TRSTransactionInstance trans) throws SException {
		// Tags errors raised by the database step.
		String location = trans.location() + "/" + getName();

		TrsWstRstReader rstReader = trans.getWSTReader();
		PatID patID = rstReader.getPatientID();
		// The domain is checked on the ID as received, before conversion.
		checkDomainTrusted(trans, patID.getDomain());
		patID = convertPatientID(trans, patID);
		String cxPatID = toXCPatID(patID);

		String status = rstReader.getkbStatusFlag();
		boolean all = false;
		// Only two flag values are accepted: "ListAllContacts" sets all to true,
		// "ListActiveContact" sets it to false, and anything else fails the request as invalid.
		if (status.equals("ListAllContacts")) {
			all = true;
		} else if (status.equals("ListActiveContact")) {
			all = false;
		} else {
			throw new InternalExternalException(new SException(SExceptionInfoTRS.NotAllowedKBStatusFlagValue,
					"in RST:" + status, trans.location() + "/" + getName()), SExceptionInfoWST.WST_InvalidRequest);
		}

		// the organisation in the request must be the one asserted by the caller
		String orgFromAssertion = checkProvider.resolveValue(trans.data(), trans.stl());
		String gdaOID = rstReader.getOrganisationID();
		if (!gdaOID.equals(orgFromAssertion)) {
			throw new InternalExternalException(
					new SException(SExceptionInfoTRS.ProviderOfAssertionDoesNotMatchProviderOfRST,
							"fromAssertion:" + orgFromAssertion + ", fromRST :" + gdaOID,
							trans.location() + "/" + getName()),
					SExceptionInfoWST.WST_InvalidRequest);
		}

		TRSDBAccess dbAccess = trans.getDBAccess();
		ArrayList<TRSDto> contacts = null;
		try {
			// The finally block closes the connection even when the query or the size check
			// throws.
			dbAccess.getConnection().open();
			try {
				contacts = dbAccess.getContactListForGDA(cxPatID, gdaOID, all, maxAllowedContacts, isASC);
				// With the default cap of 3000, a result of 3001 contacts fails the whole request
				// instead of returning a partial list.
				if (contacts.size() > maxAllowedContacts) {
					throw new InternalExternalException(
							new SException(SExceptionInfo.ValidatedListMaxSizeExceeded,
									"maxAllowedContacts '" + maxAllowedContacts + "' exceeded - contacts found :"
											+ contacts.size()),
							SExceptionInfoWST.WST_RequestFailed);
				}
			} catch (SException e) {
				trans.stl().error("Unable to list contacts from the TRS database");
				// Database errors carry this handler's location and are reported to the client as
				// a request failure.
				e.setLocation(location);
				throw new InternalExternalException(e, SExceptionInfoWST.WST_RequestFailed);
			}
		} finally {
			dbAccess.getConnection().close();
		}

		// The builder gets the contacts, the requested token type and the returnTRID setting.
		Element elem = new TRSWSTRSTRBuilder(trans.stl(), location).createListTrsRSTR(contacts,
				rstReader.getTokenType().toString(), returnTRID, dbAccess);

		trans.data().createSetSoapRsp(elem, trans.stl());
		return HandlerTerminationCondition.CONTINUE;
	}

}
