/*
 * Answers a WS-Trust request that lists the stored TRS contacts of one patient. The patient ID
 * from the RST validate target goes through the inherited domain-trust check and ID conversion and
 * is turned into CX form. It is then optionally compared with the assertion's patient ID and used
 * for the database query. The resulting list, capped by maxAllowedContacts, goes with the token
 * type and the returnTRID flag to the RSTR builder, whose element becomes the SOAP response.
 */
package com.lanbelor.trs.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.trs.reader.TrsWstRstReader;
import com.lanbelor.trs.transaction.TRSTransactionInstance;
import com.lanbelor.trs.writer.TRSWSTRSTRBuilder;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class ListContactsOfPatientHandler extends BaseContactHandler {

	
	/** SusiComponentConfig attrname=returnTRID|component|defaultvalue=false */
	private boolean returnTRID = false;
	
	/** SusiComponentConfig attrname=checkPatientID|component|defaultvalue=true */
	private boolean checkPatientID = true;
	
	/**
	 * SusiComponentConfig attrname=maxAllowedContacts|component|defaultvalue=3000
	 * Maximum allowed contacts, if there are more an exception with code "Validatedlist max size exceeded" is sent
	 */
	private int maxAllowedContacts = 3000;
	
	@Override
	public void classLoaded() throws CodeSystemException{
		super.classLoaded();
		
		this.returnTRID = this.handler().getAttrValBool("returnTRID",false);
		this.checkPatientID = this.handler().getAttrValBool("checkPatientID",true);
		// A configured value replaces the default of 3000; the check below uses a strict
		// comparison, so exactly this many contacts are still returned.
		this.maxAllowedContacts = this.handler().getAttrValInt("maxAllowedContacts", 3000);
	}
	
	@Override
	public HandlerTerminationCondition execute(TRSTransactionInstance trans) 
		throws SException{
		
		String location = trans.location() + "/" +  this.getName();
		
		TrsWstRstReader rstReader = trans.getWSTReader();
		PatID patID = rstReader.getPatientIDFromValidateTarget();
		
		/*
		 * check if necessary 
		 */
		ListContactsOfPatientHandler.this.checkDomainTrusted(trans, patID.getDomain());
			
		/*
		 * allow patient ID convertion
		 */
		patID = ListContactsOfPatientHandler.this.convertPatientID(trans,patID);
		String cxPatID = ListContactsOfPatientHandler.this.toXCPatID(patID);
		
		// Receives the CX form built above, so the comparison uses the converted ID rather than
		// the one read from the RST.
		SusiSoapSecurityTransaction.checkAssertionPatIDEqualsRST(this.checkPatientID, trans, cxPatID);
		
		TRSDBAccess dbAccess = trans.getDBAccess();
		ArrayList<TRSDto> contacts = null;
		
		try{
			// Opened without a transaction; the finally below closes it on every path, including
			// when the size limit is exceeded.
			dbAccess.getConnection().open();
			try{
				contacts = dbAccess.getContactListForPatient(cxPatID);
				// Example: with the default limit, 3001 contacts raise
				// ValidatedListMaxSizeExceeded, while 3000 pass.
				if(contacts.size() > this.maxAllowedContacts){
					throw new InternalExternalException(
							new SException(
									SExceptionInfo.ValidatedListMaxSizeExceeded,
									"maxAllowedContacts '" + this.maxAllowedContacts + "' exceeded - contacts found :" + contacts.size()
							),
							SExceptionInfoWST.WST_RequestFailed
					);
				}
			}catch(SException e){
				// The size-limit exception is also an SException, so it is caught here too, gets
				// the location set and is wrapped once more as WST_RequestFailed.
				trans.stl().error("Unable to list contacts from the TRS database");
				e.setLocation(location);
				throw new InternalExternalException(e,SExceptionInfoWST.WST_RequestFailed);
			}
		}finally{
			dbAccess.getConnection().close();
		}
		
		// dbAccess is handed to the builder after its connection was closed in the finally above.
		Element elem =
			new TRSWSTRSTRBuilder(trans.stl(),location).
				createListTrsRSTR(
					contacts,
					rstReader.getTokenType().toString(),
					this.returnTRID,
					dbAccess
				);
		
		trans.data().createSetSoapRsp(elem, trans.stl());
		return HandlerTerminationCondition.CONTINUE;
	}

}
