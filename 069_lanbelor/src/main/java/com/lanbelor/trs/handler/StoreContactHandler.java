/*
 * Stores a new TRS contact from a WS-Trust issue request and answers with an issue RSTR that
 * carries the new contact's primary key. execute builds a DTO from the RST through the database
 * access and hands it to handleInsertContact, which subclasses can also call with their own DTO.
 * Before the insert, handleInsertContact checks the contact date against the configured time
 * tolerances, the provider and the role from the assertion when these are configured, and the
 * patient ID's domain, and it converts that ID. The database transaction is opened here, but its
 * commit or rollback is left to a callback registered on the transaction.
 */
package com.lanbelor.trs.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDTO;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.time.TimeToleranceValidator;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.cfg.SAMLAttributeResource;
import com.lanbelor.trs.reader.TrsWstRstReader;
import com.lanbelor.trs.transaction.TRSTransactionInstance;
import com.lanbelor.trs.writer.TRSWSTRSTRBuilder;
import com.melvitro.dto.susi.DBCommitRollbackHandler;

import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Element;

public class StoreContactHandler extends BaseContactHandler {

	/** SusiComponentConfig attrname=checkProvider|component|cardinality=0-1 */
	private SAMLAttributeResource checkProvider = null;
	
	/** SusiComponentConfig attrname=checkRole|component|cardinality=0-1 */
	private SAMLAttributeResource checkRole = null;
	
	/** 
	 * SusiComponentConfig attrname=pastTolerance|component|default=1.minute
	 * Allowed time drift of the contact date compared to 'now', in the past
	 * ('pastTolerance') and in the future ('futureTolerance').<br/>
	 * Default past tolerance = 1 minute, the future tolerance has no default.<br/>
	 */
	private TimeToleranceValidator timeTolerance = null;
	
	
	@Override
	public void classLoaded() throws CodeSystemException{
		super.classLoaded();
		this.checkProvider = this.handler().filter().<SAMLAttributeResource>resource("checkProvider", false);
		this.checkRole = this.handler().filter().<SAMLAttributeResource>resource("checkRole", false);
		
		// Any exception from building the tolerance validator surfaces as a CodeSystemException,
		// so bad tolerance settings fail at class load rather than per request.
		try{
		this.timeTolerance = 
			new TimeToleranceValidator(
					handler().getAttrVal("pastTolerance", "1.minute"),
					handler().getAttrVal("futureTolerance", null) // can be null and won't be defaulted
			);
		}catch(Exception e){
			throw new CodeSystemException(e);
		}
	}
	
	@Override
	public HandlerTerminationCondition execute(TRSTransactionInstance trans) throws SException{
		TRSDto dto = this.createDTOFromRST(trans);
		this.handleInsertContact(trans, dto);
		return HandlerTerminationCondition.CONTINUE;
	}
	
	/**
	 * Package-private so subclasses in this package can build the DTO the same way; its values
	 * come from the RST reader in the order organisation ID, CX patient ID, contact date, contact
	 * type and ident method.
	 */
	TRSDto createDTOFromRST(TRSTransactionInstance trans) throws SException{
		
		TrsWstRstReader rstReader = trans.getWSTReader();
		TRSDBAccess dbAccess = trans.getDBAccess();
		
		TRSDto dto = null;
		
		try{
			// The timing part starts before the call and is stopped in the finally, so it is
			// closed even when createNewDTO fails.
			trans.stl().startPart(this.getClass(), "createDTOAndReadRST");
			dto =  dbAccess.createNewDTO(				
				rstReader.getOrganisationID(),
				rstReader.getPatientIDCX(),
				rstReader.getContactDate().toDate(),
				rstReader.getContactType(),
				rstReader.getIdentMethod()							
			);
		}catch(SException e){
			trans.stl().error("Unable to create TrsDto from WS Trust Data");
			e.setLocation(trans.location() + "/" +  this.getName());
			
			// Exceptions that already carry a WS-Trust fault are rethrown as they are; all others
			// become WST_InvalidRequest.
			if(!(e instanceof InternalExternalException)){
				throw new InternalExternalException(e,SExceptionInfoWST.WST_InvalidRequest);
			}else{
				throw e;
			}
		}finally{
			trans.stl().stopActPart();
		}
		return dto;
	}
	
	protected void handleInsertContact(TRSTransactionInstance trans, TRSDto dto) throws SException{
		
		if(dto == null){
			// sanity check ^^
			throw new InternalExternalException(
					new SException(
							SExceptionInfoDTO.DTO_IS_NULL,
							trans.location() + "/" + this.getName() + "/handleInsertContact"
					),
	                SExceptionInfoWST.WST_RequestFailed 
	                
			);
		}
		// Date tolerance and provider are checked before the patient ID is touched and before any
		// transaction is opened, so a rejected request leaves the database untouched.
		this.validateTimeTolerances(dto.getDate());
		this.checkProvider(trans,dto);
		
		String location = trans.location() + "/" +  this.getName();
		
		TrsWstRstReader rstReader = trans.getWSTReader();
		TRSDBAccess dbAccess = trans.getDBAccess();
		
		PatID patID = rstReader.getPatientID();
		
		/*
		 * check if necessary 
		 */
		StoreContactHandler.this.checkDomainTrusted(trans, patID.getDomain());
			
		/*
		 * allow patient ID convertion
		 */
		patID = StoreContactHandler.this.convertPatientID(trans,patID);
		// The patient ID in the DTO is replaced by the converted ID in CX form, overwriting the
		// value the DTO was created with.
		dto.setPatientID(StoreContactHandler.this.toXCPatID(patID));
		
		/*
		 * check the role of the assertion against contact type and identification method
		 */
		this.checkRole4ContactTypeAndIdentMethod(trans,dto,dbAccess);
		
		/*
		 * handle the database section
		 */
		try{
			// No commit or close happens in this method; even when the insert throws, the finally
			// registers the callback that later commits or rolls back the connection.
			dbAccess.getConnection().openTransaction();
			dbAccess.insertNewContact(dto);
			
		}catch(SException e){
			e.setLocation(location);
			if(!(e instanceof InternalExternalException)){
				throw new InternalExternalException(e,SExceptionInfoWST.WST_RequestFailed);
			}else{
				throw e;
			}
		}finally{
			/*
			 * for commit & rollback handling
			 */
			new DBCommitRollbackHandler(dbAccess.getConnection()).addCommitRollbackCallBack(trans);
		}
		
		// dto.getPk() is read only after insertNewContact has run, and it goes into the issue RSTR
		// along with the token type.
		Element elem =
			(new TRSWSTRSTRBuilder(trans.stl(),location)).
				createIssueTrsRSTR(
						rstReader.getTokenType().toString(),
						dto.getPk()
				);
		trans.data().createSetSoapRsp(elem,trans.stl());
		
	}
	
	/**
	 * Compares the provider ID held by the DTO with the value resolved from the assertion; a
	 * mismatch is rejected as WST_InvalidRequest, with both values in the message.
	 */
	private void checkProvider(TRSTransactionInstance trans, TRSDto dto) throws SException{
		
		if(this.checkProvider != null){
			String orgFromAssertion = this.checkProvider.resolveValue(trans.data(), trans.stl());
			if(trans.stl().shouldLog().debug()){
				trans.stl().debug(
					"checkProvider is true - check the organizationID from the assertion '" + 
					orgFromAssertion + 
					"' against the providerID of the WST RST"
				);
			}
			
			if(!dto.getProviderID().equals(orgFromAssertion)){
			
				throw new InternalExternalException(
					new SException(
						SExceptionInfoTRS.ProviderOfAssertionDoesNotMatchProviderOfRST,
					
						"fromAssertion:" + orgFromAssertion + ", fromRST :" + dto.getProviderID(),
					
						trans.location() + "/" +  this.getName()
					),
					SExceptionInfoWST.WST_InvalidRequest				
				);
			}
		}else{
			// The notice is written only when debug logging is enabled.
			if(trans.stl().shouldLog().debug()){
				trans.stl().notice("The providerID of the input assertion is not checked against the providerID of the contact because 'checkProvider'" +
					" SAMLAttributeResource is null in the configuration"); 
			}
		}
	}
	
	/**
	 * Resolves the role once and checks it against both the contact type and the identification
	 * method through the inherited checks; without a checkRole resource, only a notice is logged
	 * on each request.
	 */
	private void checkRole4ContactTypeAndIdentMethod(TRSTransactionInstance trans, TRSDto dto, TRSDBAccess dbAccess) throws SException{
		
		if(this.checkRole != null){
			String roleFromAssertion = this.checkRole.resolveValue(trans.data(), trans.stl());
			this.checkContactType4Store(trans, dbAccess, dto.getContactType(), roleFromAssertion);
			this.checkRoleForIdentityMethod(trans, dbAccess, dto.getIdentificationMethod(), roleFromAssertion);
		}else{
			trans.stl().notice("The role of the input assertion is not checked for validity for the received contact type and identity method because 'checkRole'" +
				" SAMLAttributeResource is null in the configuration"); 
		}
	}
	
	/**
	 * Both checks use the same now, so they judge one instant; the future limit is tested first,
	 * and when no futureTolerance was configured the validator received null for it.
	 */
	private void validateTimeTolerances(Date contactDate) throws SException{
		Date now = Calendar.getInstance().getTime();
		
		if(!this.timeTolerance.futureValid(contactDate, now)){
			throw new InternalExternalException(
				new SException(
					SExceptionInfoTRS.AllowedFutureTimeDriftExceeded,
					"contactDate:" + contactDate + ", now :" + now + ", allowed future drift :" + this.timeTolerance.futureToleranceInput(),
					this.handler().buildCfgHierarchyInfo()
				),
				SExceptionInfoWST.WST_InvalidRequest
			);
		}
		
		if(!this.timeTolerance.pastValid(contactDate, now)){
			throw new InternalExternalException(
					new SException(
						SExceptionInfoTRS.AllowedPastTimeDriftExceeded,
						"contactDate:" + contactDate + ", now :" + now + ", allowed past drift :" + this.timeTolerance.pastToleranceInput(),
						this.handler().buildCfgHierarchyInfo()
					),
					SExceptionInfoWST.WST_InvalidRequest
			);
		}
	}
}
