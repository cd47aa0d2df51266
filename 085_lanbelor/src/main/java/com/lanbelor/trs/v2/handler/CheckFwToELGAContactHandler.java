/*
 * Decides, for each incoming HL7 V2 ADT message, whether a patient contact stored in the local
 * database should be forwarded to ELGA, and prepares cached data for the handlers that follow.
 * execute resolves the received patient ID and looks up an ELGA-insertable ID through PDQ or PIX.
 * It caches that ID as "elgaPID" along with the mapped ELGA provider, then branches. ADT_A40
 * (patient merge) and ADT_A45 (case move) go through checkCaseMove, which collects donor contacts
 * to invalidate and survivor contacts to store. Every other message type goes through
 * checkForwardToElga, which applies the configured mode to the matching stored contacts. Later
 * handlers receive results only through the transaction data cache and the returned termination
 * condition, and classLoaded must run first because it sets the mode, domains and facility mapping
 * the other methods read.
 */
package com.lanbelor.trs.v2.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterActive;
import com.lanbelor.codesystem.model.COBIteratorFilterAttribute;
import com.lanbelor.codesystem.model.IntStringKey;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.exception.info.SExceptionInfoTRSNotice;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.susi.core.SusiCacheObjectHandler;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.resource.domain.CheckDomain;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.PixQueryRsp;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.trs.v2.transaction.TRSV2TransactionInstance;
import com.melvitro.dto.susi.DBCommitRollbackHandler;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class CheckFwToELGAContactHandler extends StoreV2ContactHandler
{
	/**
	 * Selects which checks checkForwardToElga applies: INSERT looks for a contact that may be
	 * newly forwarded, STORNO looks for an already forwarded contact to cancel, and UPDATE reaches
	 * a NotImplemented exception.
	 */
	public static enum CheckMode
	{INSERT, UPDATE, STORNO}

	/**
	 * Holds the "insertableDomains" list handed to the PDQ or PIX query; classLoaded guarantees
	 * its domain list is non-null.
	 */
	private CheckDomain checkInsertable = null;
	/**
	 * Passed negated to the PIX insertable-ID query only; the PDQ branch does not use it.
	 */
	private boolean ignoreNoInsertableDomain = true;
	private boolean ignorePatientNotFound = true;
	/**
	 * Null until classLoaded parses the "mode" attribute.
	 */
	private CheckMode mode = null;
	/**
	 * Children of this code object map local facilities (attribute "srcDomain") to ELGA providers
	 * (attribute "value"); getLastContactForState filters them by provider.
	 */
	private CodeObject facilityMapping = null;
	private ValueResolverBase gdaiMappingResolver = null;
	
	/**
	 * Reads configuration once when the class is loaded; both ignore flags default to true when
	 * the attribute is absent.
	 */
	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		
		this.ignoreNoInsertableDomain = handler().getAttrValBool("ignoreNoInsertableDomain", true);
		this.ignorePatientNotFound = handler().getAttrValBool("ignorePatientNotFound", true);
		// Enum valueOf is case-sensitive and throws IllegalArgumentException for any value other
		// than INSERT, UPDATE or STORNO.
		this.mode = CheckMode.valueOf(handler().getAttrVal("mode", "INSERT"));
		// Domains are resolved hierarchically through the handler filter; the parent key and
		// handler key are joined with "/" and passed along with the list name.
		this.checkInsertable = new CheckDomain(handler().filter().resolveDomains("insertableDomains"), handler().parentObject().getKey()+"/"+handler().getKey(), "insertableDomains");
		// Failing here stops loading, so every later query can rely on a non-null domain list.
		if (this.checkInsertable.getDomains() == null)
			throw new CodeSystemException("NO Domains list with key 'insertableDomains' found hierarchical starting from :"+ handler().buildCfgHierarchyInfo());
		
		// getCPNotNull is expected to reject a missing "gdaIMapping" entry; the cast requires it
		// to be a ValueResolverBase.
		this.gdaiMappingResolver = (ValueResolverBase) handler().getCPNotNull("gdaIMapping");
		// The facility mapping is reached through two mappingResource steps of the resolver;
		// getLastContactForState needs it, so a null result is rejected below.
		this.facilityMapping = ((ValueResolverBase)this.gdaiMappingResolver).mappingResource().mappingResource();
		if (this.facilityMapping == null)
			throw new CodeSystemException("NO mappingResource found in gdaIMapping valuesResolver :"+this.gdaiMappingResolver.buildCfgHierarchyInfo());
	}
	
	/**
	 * Exposes the mapping read in classLoaded; null before classLoaded has run.
	 */
	public CodeObject facilityMapping()
	{
		return facilityMapping;
	}

	/**
	 * Every early stop sets a success response first, so an ignored message is answered as
	 * processed rather than failed.
	 */
	@Override
	public HandlerTerminationCondition execute(TRSV2TransactionInstance trans) throws SException
	{
		trans.stl().trace("start to handle check if HL7 V2 contact information should be processed");
		// The patient ID is resolved from the message data by the inherited resolver and parsed
		// into a PatID.
		PatID receivedPID = patID(this.patientID().resolveValue(trans.data(), null, trans.stl()));
		// The received domain is checked before any PDQ or PIX query is sent.
		checkDomainTrusted(trans, receivedPID.getDomain());
		
		
		// The result comes from the transaction cache when it is already present, so a second call
		// in the same transaction reuses it.
		PatID id4ELGA=this.queryPix4ELGAContact(trans, receivedPID);
		// A merge (ADT_A40) or case move (ADT_A45) continues even without an ELGA PID; in that
		// case null is cached as "elgaPID".
		if (id4ELGA == null && (!trans.data().rqMsgType().equals("ADT_A45") && !trans.data().rqMsgType().equals("ADT_A40")))
		{
			trans.stl().notice("NO forwardable domain found for patient "+receivedPID+" in PIX - do NOT forward contact to ELGA - ignoreNoInsertableDomain is TRUE");
			SExceptionInfoTRSNotice.notice(new SException(SExceptionInfoTRSNotice.IgnoreMessagePatientHasNoElgaPID, receivedPID.toString(), handler().buildCfgHierarchyInfo()), trans.stl());
			
			
			// A notice plus a success response marks the message as deliberately not forwarded,
			// not as an error.
			trans.data().setSuccessRsp();
			return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
		}
		// getLastContactForState reads this entry back and throws when it is null.
		trans.data().storeCachedObject("elgaPID", id4ELGA);
		
		// The ELGA provider is resolved through the gdaI mapping resolver; the same value is later
		// matched against the facility mapping's "value" attributes.
		String providerElga=gdaiMappingResolver.resolveValue(trans.data(), null, trans.stl());
		//Save forward provider in case of a Case move
		trans.data().storeCachedObject("providerElga", providerElga);
		
		// For ADT_A40 and ADT_A45, checkCaseMove returns 1 when at least one donor or survivor
		// contact qualified and 0 otherwise; 0 leads to a notice and a success stop.
		if (trans.data().rqMsgType().equals("ADT_A40"))
		{
			//fetch all contacts with src pid in ELGA switch vom donor pid to survivor pid
			int i=   checkCaseMove(trans, true, id4ELGA);
			if (i == -1) 
			{
				trans.data().setSuccessRsp();
				return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
			}
			else if (i == 0)
			{
				SExceptionInfoTRSNotice.notice(new SException(SExceptionInfoTRSNotice.NOPatContactsToMergeFound, handler().buildCfgHierarchyInfo()), trans.stl());
				trans.data().setSuccessRsp();
				return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
			}
			else return HandlerTerminationCondition.CONTINUE;
		}
		else if (trans.data().rqMsgType().equals("ADT_A45"))
		{
			// false selects case-move mode, so the contact lookups below are limited to the
			// received case ID.
			int i=   checkCaseMove(trans, false, id4ELGA);
			if (i == -1) 
			{
				trans.data().setSuccessRsp();
				return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
			}
			else if (i == 0)
			{
				SExceptionInfoTRSNotice.notice(new SException(SExceptionInfoTRSNotice.NoContactsToMoveCaseFound, handler().buildCfgHierarchyInfo()), trans.stl());
				trans.data().setSuccessRsp();
				return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
			}
			else return HandlerTerminationCondition.CONTINUE;
		}
		else return checkForwardToElga(trans,providerElga);
		
		
		
	}

	/**
	 * Fills two cached lists, "contactsToInvalidate" from the donor patient and "contactsToStore"
	 * from the survivor patient, for later handlers. Both lookups use the received provider ID,
	 * and the case ID is passed only for a case move. Returns 1 if either list got at least one
	 * entry, else 0. Example: two donor contacts, both already invalidated at ELGA, plus one
	 * survivor ACTIVE contact without forwardID and inside the time tolerance give an empty
	 * invalidate list, one entry to store, and a return of 1.
	 */
	private int checkCaseMove(TRSV2TransactionInstance trans, boolean patMerge, PatID id4ELGA) throws SException
	{
		TRSDto dto=getTRSDto(trans);
		String survivorPID=dto.getPatientID();
		String caseID=null;
		// For a merge, caseID stays null and is passed as such to the contact queries.
		if(!patMerge)
		{
			caseID=dto.getCaseID();
		}
		
		// The donor PID comes from the inherited donor resolver, while the survivor PID is the
		// patient ID of the received contact DTO.
		String donorPID=donorID().resolveValue(trans.data(), null, trans.stl());
		
		
		trans.stl().debug("start handle case '" + caseID + "' switch from donor patient '" + donorPID + "' to survivor '" + survivorPID + "'");
		// fetch contacts from db

		boolean opened=false;
        // A transaction is opened only when configured and none is open yet; opened records this
        // so only the opener registers the commit/rollback callback in finally.
        if (this.useTransaction() && !trans.dbAccess().connection().connectionOpen())
        {
            opened=true;
            trans.dbAccess().connection().openTransaction();
        }
        
        trans.stl().startPart(this.getClass(), "checkCaseMove");
        try 
        {
        	// Shared by both loops, so a qualifying contact on either side makes the method return
        	// 1.
        	boolean oneFound=false;
	        TRSDBAccess dbAccess = trans.dbAccess();
	        trans.stl().startPart(this.getClass(), "checkInvalidateDonorContacts");
	        try
	        {
	            List<TRSDto> contacts = dbAccess.getContactListForPatient(donorPID, dto.getProviderID(), null, caseID);
	            List<TRSDto> contactsToInvalidate = new ArrayList<TRSDto>();
	            // The list is cached before it is filled, so later handlers see a list even when
	            // nothing qualifies.
	            trans.data().storeCachedObject("contactsToInvalidate", contactsToInvalidate);
	            for (TRSDto d : contacts)
	            {
	            	if (!patMerge)
	            	{
	       	        	// A donor contact qualifies only when its local state already matches the
	       	        	// mode: the case-switch invalidation state for a case move, the pat-merge
	       	        	// invalidation state for a merge.
	       	        	if(d.getState().intValue() != TRSDBAccess.STATE_ELGA_INVALIDATED_CASE_SWITCH.intValue())
	   	        		{
	   	        			trans.stl().notice("do not handle invalidate with LOCAL state :"+d.getState()+", only invalidate STATE_ELGA_INVALIDATED_CASE_SWITCH");
	   	        			continue;
	   	        		}
	            	}
	            	else
	            	{
	            		if(d.getState().intValue() != TRSDBAccess.STATE_ELGA_INVALIDATED_PAT_MERGE.intValue())
		        		{
		        			trans.stl().notice("do not handle invalidate with LOCAL state :"+d.getState()+", only invalidate STATE_ELGA_INVALIDATED_PAT_MERGE");
		        			continue;
		        		}
	            	}
	            	
	            	// A contact without forwardID never reached ELGA, so there is nothing to
	            	// invalidate there.
	            	if (d.getForwardID() == null)
	            	{
	            		trans.stl().notice("do not invalidate non ELGA contact :"+d.getPk());
	            		continue;
	            	}
	            	
	            	// Any of the four invalidated forward states means ELGA already holds an
	            	// invalidation, so the contact is skipped to avoid sending a second one.
	            	if (d.getForwardState() != null && (
	            			d.getForwardStateIntValue() == TRSDBAccess.STATE_ELGA_INVALIDATED_CASE_SWITCH.intValue() ||
	            			d.getForwardStateIntValue() == TRSDBAccess.STATE_ELGA_INVALIDATED_PAT_MERGE.intValue() ||
	            			d.getForwardStateIntValue() == TRSDBAccess.STATE_ELGA_INVALIDATED.intValue() ||
	            			d.getForwardStateIntValue() == TRSDBAccess.STATE_ELGA_INVALIDATED_XPID.intValue()))
	            	{
	            		trans.stl().notice("do not invalidate contact with ELGA state :"+d.getForwardStateIntValue()+", contact is already invalidated");
	            		continue;
	            	}
	            	
	            	trans.stl().debug("found contact '"+d.getPk()+"' to invalidate with "+ (patMerge?TRSDBAccess.STATE_ELGA_INVALIDATED_PAT_MERGE:TRSDBAccess.STATE_ELGA_INVALIDATED_CASE_SWITCH) +"");
	            	oneFound=true;
	            	contactsToInvalidate.add(d);
	            }
	        }
	        finally 
	        {
	        	trans.stl().stopActPart();
	        }
	        
	        trans.stl().startPart(this.getClass(), "checkStoreSurvivorContacts");
	        try
	        {
	            // The same provider and case filter as the donor query is applied, now for the
	            // survivor PID.
	            List<TRSDto> contacts = dbAccess.getContactListForPatient(survivorPID, dto.getProviderID(), null, caseID);
	            List<TRSDto> contactsToStore = new ArrayList<TRSDto>();
	            trans.data().storeCachedObject("contactsToStore", contactsToStore);
	            
	            boolean noticeLogged=false;
	            for (TRSDto d : contacts)
	            {
	            	// Only local ACTIVE or INACTIVE contacts may be stored at ELGA; every other
	            	// local state is skipped.
	            	if(d.getState().intValue() != TRSDBAccess.STATE_ACTIVE.intValue()&& d.getState().intValue() != TRSDBAccess.STATE_INACTIVE.intValue())
	        		{
	        			trans.stl().notice("do not store contact with LOCAL state :"+d.getState()+", only store local state STATE_INACTIVE and STATE_ACTIVE");
	        			continue;
	        		}
	            	// A survivor contact that already has a forwardID is not stored again.
	            	if (d.getForwardID() != null)
	        		{
	        			trans.stl().notice("do not store contact to ELGA - already has a forwardID :"+d.getForwardID());
	        			continue;
	        		}
	            	
	            	// The contact date is checked against the inherited forward time tolerances.
	            	if (!this.validateContactTimeTolerances(d.getDate(), null, false, trans.stl()))
		        	{
	            		trans.stl().notice("do not forward contact to ELGA - out of date - validateContactTimeTolerances pk :"+d.getPk());
	            		// noticeLogged limits the out-of-range notice to one per call, however
	            		// many survivor contacts fall outside the range.
	            		if (!noticeLogged)
		            	{
	            			SExceptionInfoTRSNotice.notice(new SException(SExceptionInfoTRSNotice.ContactOutOfForwardDateRange, handler().buildCfgHierarchyInfo()), trans.stl());
	            			noticeLogged=true;
		            	}
	            		continue;
		        	}
	            	
	            	trans.stl().debug("found contact '"+d.getPk()+"' to store");
	            	oneFound=true;
	            	contactsToStore.add(d);
	            }
	        }
	        finally 
	        {
	        	trans.stl().stopActPart();
	        }
	        
	        // The return value says only whether either list is non-empty; the lists themselves
	        // are already in the cache.
	        if (!oneFound)
	        	return 0;
	        else
	        	return 1;
         }
        finally
        {
            // Runs even when an exception is thrown, so a transaction opened here always gets its
            // commit/rollback callback, and the log part "checkCaseMove" is always closed.
            if (this.useTransaction() & opened)
            {
				new DBCommitRollbackHandler(trans.dbAccess().connection()).addCommitRollbackCallBack(trans);
            }
            trans.stl().stopActPart();
        }
        
	}

	/**
	 * Compares the stored contacts that match the received one against the mode and either returns
	 * CONTINUE, having cached "TRSDto" and "activeELGAContact", or stops with a success response.
	 * The INSERT and STORNO cases that do not return at once leave a notice in a list; after the
	 * loop those notices are logged. "TRSDto" is overwritten by each contact examined, so it holds
	 * the last one reached.
	 */
	protected HandlerTerminationCondition checkForwardToElga(TRSV2TransactionInstance trans, String providerELGA) throws SException
	{
		trans.stl().startPart(this.getClass(), "checkForwardToElga");
		// Cleared first, so a later handler cannot pick up a value left from an earlier call in
		// the same transaction.
		trans.data().storeCachedObject("activeELGAContact", null);
		trans.stl().debug("working in mode :"+mode);
		boolean opened=false;
        // The same open-only-if-needed rule as in checkCaseMove; the opened flag decides whether
        // finally registers the commit/rollback callback.
        if (this.useTransaction() && !trans.dbAccess().connection().connectionOpen())
        {
            opened=true;
            trans.dbAccess().connection().openTransaction();
        }
        
        try
        {
        	TRSDto dto = getTRSDto(trans);
        	// An empty result means the received contact is unknown locally, so there is nothing
        	// to forward.
        	List<TRSDto> dbDtos = this.checkReceivedContactExists(trans, dto);
        	if (dbDtos.size() == 0)
    		{
    			trans.stl().notice("received contact not found in KBS DB - do not forward to ELGA");
    			SExceptionInfoTRSNotice.notice(new SException(SExceptionInfoTRSNotice.ContactForElgaNotFoundInLocalDB, handler().buildCfgHierarchyInfo()), trans.stl());
    			trans.data().setSuccessRsp();
        		return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
    		}
        	
        	//some more strict checks:
        	boolean handled=false;
        	List<SException> notices=new ArrayList<SException>();
        	
        	// Returns at the first contact that qualifies; contacts that do not qualify add
        	// notices and the loop goes on.
        	for (TRSDto dbDto : dbDtos)
        	{
        		// INSERT re-checks the PRI flag for every contact, and a failing check stops at
        		// once without setting a success response here.
        		if (mode == CheckMode.INSERT)
            	{
		        	// check PRI-Flag
	    			if (!checkPRIFlag(trans))
	    			{
	    				return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
	    			}
		        	//check if status in DB is already STATE_ELGA_INVALIDATED_CASE_SWITCH or STATE_ELGA_INVALIDATED_PAT_MERGE
		        	if (dbDto.getState().intValue() == TRSDBAccess.STATE_ELGA_INVALIDATED_CASE_SWITCH.intValue() || 
		        			dbDto.getState().intValue() == TRSDBAccess.STATE_ELGA_INVALIDATED_PAT_MERGE.intValue())
	    			{
	    				// Contacts invalidated locally by a case switch or merge are skipped
	    				// without setting handled.
	    				trans.stl().trace("ignore contact for INSERT mode with local STATE_ELGA_INVALIDATED_CASE_SWITCH or STATE_ELGA_INVALIDATED_PAT_MERGE  (pk:"+dbDto.getPk()+")");
		    			notices.add(new SException(SExceptionInfoTRSNotice.ContactForElgaAlreadyForwarded, "ignore contact for INSERT mode with local STATE_ELGA_INVALIDATED_CASE_SWITCH or STATE_ELGA_INVALIDATED_PAT_MERGE  (pk:"+dbDto.getPk()+")", handler().buildCfgHierarchyInfo()));
		    			continue;
	    			}
		        	
		        	// handled is set only in INSERT mode, so in STORNO mode a loop that ends
		        	// without returning takes the "wrong status" branch below.
		        	handled=true;
		        	trans.data().storeCachedObject("TRSDto", dbDto);
		        	// A contact already forwarded counts as done unless its forward state is the
		        	// case-switch or merge invalidation; those two states allow it to be forwarded
		        	// again.
		        	if (dbDto.getForwardID() != null && dbDto.getForwardStateIntValue() != TRSDBAccess.STATE_ELGA_INVALIDATED_CASE_SWITCH.intValue() && 
		        			dbDto.getForwardStateIntValue() != TRSDBAccess.STATE_ELGA_INVALIDATED_PAT_MERGE.intValue())
		    		{
		    			trans.stl().notice("received contact found in KBS DB but alredy forwarded to ELGA (forwardID:"+dbDto.getForwardID()+")");
		    			notices.add(new SException(SExceptionInfoTRSNotice.ContactForElgaAlreadyForwarded, "forwardID:"+dbDto.getForwardID(), handler().buildCfgHierarchyInfo()));
		        		continue;
		    		}
		        	
			    	//check for Insert the subsequent contact type with active ELGA contact (if exists) and cache active contact whenm continue processing
	            	//fetch last active ELGA contact for case
			        TRSDto activeELGAContact = this.checkNeedForward(trans,providerELGA, dbDto.getPatientID());
			        // The last ELGA-active contact for this provider and patient decides, through
			        // handleSubsequentContactType, whether the received contact type may follow
			        // it; the received dto, not the stored one, is checked.
			        if (trans.dbAccess().handleSubsequentContactType(dto, activeELGAContact))
	    			{
	    				trans.stl().debug("handleSubsequentContactType for INSERT mode retruned TRUE - cache activeELGAContact and continue processing");
	    				// The date tolerance is checked only after the type rule passes, and it
	    				// uses the received contact's date.
	    				if (!this.validateContactTimeTolerances(dto.getDate(), null, false, trans.stl()))
			        	{
			        		trans.stl().notice("do not forward contact to ELGA - out of date - validateContactTimeTolerances returned false");
			        		notices.add(new SException(SExceptionInfoTRSNotice.ContactOutOfForwardDateRange, "dto pk:"+dbDto.getPk(), handler().buildCfgHierarchyInfo()));
			        		continue;
			        	}
	    				
	    				trans.data().storeCachedObject("activeELGAContact", activeELGAContact);
	    				return HandlerTerminationCondition.CONTINUE;
	    			}
			        // The notice names the received contact type and the type of the active ELGA
			        // contact, or null when none was found.
			        String msg="ignore "+trans.dbAccess().contactType4(dto.getContactType().intValue()).getDisplay()+" after '"+(activeELGAContact == null?null:trans.dbAccess().contactType4(activeELGAContact.getContactType().intValue()).getDisplay());
			        trans.stl().notice("handleSubsequentContactType - "+msg);
			        notices.add(new SException(new SExceptionInfo(STLLevel.NOTICE, msg, SExceptionInfoTRSNotice.SubsequentContactTypeIgnored.getCode()), handler().buildCfgHierarchyInfo()));
            	}
            	else
            	{
            		// UPDATE and STORNO need a contact that ELGA already has, which is known by
            		// its forwardID.
            		if (dbDto.getForwardID() == null)
    	    		{
    	    			trans.stl().notice("received contact found in KBS DB but is NOT forwarded to ELGA - unable to handle update / storno mode forwardID is null");
    	    			notices.add(new SException(SExceptionInfoTRSNotice.InvalidatedContactIsNOElgaContact, "dto pk:"+dbDto.getPk(), handler().buildCfgHierarchyInfo()));
    	        		continue;
    	    		}
            		
            		// Cached before the STORNO checks, so even a skipped contact is left in
            		// "TRSDto".
            		trans.data().storeCachedObject("TRSDto", dbDto);
	            	if (mode == CheckMode.STORNO)
	            	{
	            		// An ELGA-invalidated contact adds a notice, while the three states below
	            		// are skipped without one.
	            		if (dbDto.getForwardStateIntValue() == TRSDBAccess.STATE_ELGA_INVALIDATED.intValue())
	            		{
	            			trans.stl().notice("received contact is already invalidated in ELGA");
	        	    		notices.add(new SException(SExceptionInfoTRSNotice.ElgaContactAlreadyInvalidated, "dto pk:"+dbDto.getPk()+", elga ID :"+dto.getForwardID(), handler().buildCfgHierarchyInfo()));
	            			continue;
	            		}
	            		
	            		if (dbDto.getForwardStateIntValue() == TRSDBAccess.STATE_ELGA_INVALIDATED_CASE_SWITCH.intValue())
	            		{
	            			trans.stl().notice("received contact is already invalidated in ELGA because of a case switch - STATE_ELGA_INVALIDATED_CASE_SWTICH");
	            			trans.stl().notice(" suppress storno contact to ELGA but continue transaction processing ");
	            			continue;
	            		}
	            		if (dbDto.getForwardStateIntValue() == TRSDBAccess.STATE_ELGA_INVALIDATED_PAT_MERGE.intValue())
	            		{
	            			trans.stl().notice("received contact is already invalidated in ELGA because of a case switch - STATE_ELGA_INVALIDATED_PAT_MERGE");
	            			trans.stl().notice(" suppress storno contact to ELGA but continue transaction processing ");
	            			continue;
	            		}
	            		if (dbDto.getForwardStateIntValue() == TRSDBAccess.STATE_ELGA_INVALIDATED_XPID.intValue())
	            		{
	            			trans.stl().notice("received contact is already invalidated in ELGA because of XPID - STATE_ELGA_INVALIDATED_XPID");
	            			trans.stl().notice(" suppress storno contact to ELGA but continue transaction processing ");
	            			continue;
	            		}
	            		
	            		// The stored contact itself becomes "activeELGAContact", so the later
	            		// storno handler knows which ELGA contact to cancel.
	            		trans.stl().debug("found contact to STORNO with forwardedID and status != STATE_ELGA_INVALIDATED - forward storno to ELGA");
	            		trans.data().storeCachedObject("activeELGAContact", dbDto);
	            		return HandlerTerminationCondition.CONTINUE;
	            	}
	            	else if (mode == CheckMode.UPDATE)
	            	{
	            		//TODO: handle update
	            		throw new SException(SExceptionInfoTRS.NotImplemented, "update mode");
	            	}
	            		
            	}
        	}
        	//no break during loop over DTOs - check notices
    		if (handled)
    		{
    			// Each collected notice is logged in the order it was added before the success
    			// stop.
    			if (notices.size() == 0)
    			{
    				trans.stl().debug("having NO notices continue forward to ELGA");
    				return HandlerTerminationCondition.CONTINUE;
    			}
    			else
    			{
    				for (SException e : notices)
    				{
    					SExceptionInfoTRSNotice.notice(e, trans.stl());
    				}
    			}
    		}
    		else
    		{
    			// Reached when no contact set handled, either because all were locally invalidated
    			// in INSERT mode or because the mode is not INSERT.
    			trans.stl().notice("DO not forward contact to ELGA - found local db results but with wrong status");
        		SExceptionInfoTRSNotice.notice(new SException(SExceptionInfoTRSNotice.ContactForElgaNotFoundInLocalDB, handler().buildCfgHierarchyInfo()), trans.stl());
    		}
    		
			trans.data().setSuccessRsp();
    		return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
            
        }
        finally
        {
            // The log part started before the try is closed here on every path, including early
            // returns and exceptions.
            if (this.useTransaction() & opened)
                new DBCommitRollbackHandler(trans.dbAccess().connection()).addCommitRollbackCallBack(trans);
            trans.stl().stopActPart();
        }
        
	}

	/**
	 * Looks up the most recently forwarded contact whose forward state is ELGA-active.
	 */
	protected TRSDto checkNeedForward(TRSV2TransactionInstance trans, String providerELGA, String patID) throws SException
	{
		return getLastContactForState(trans,providerELGA,patID,TRSDBAccess.STATE_ELGA_ACTIVE);
	}
	
	/**
	 * Fetches the latest contact with the given forward status for the local facilities mapped to the ELGA provider,
	 * using the source PIDs known in PIX for the cached ELGA PID.
	 * @param trans
	 * @param providerELGA
	 * @param patID received source PID
	 * @param forwardStatus
	 * @return latest matching contact or null
	 * @throws SException
	 */
	public TRSDto getLastContactForState(TRSV2TransactionInstance trans, String providerELGA, String patID, IntStringKey forwardStatus) throws SException
	{
		// Maps the ELGA provider to its local facilities and, per facility, to the patient's
		// source PIDs in that facility's domain, using the PIX identifiers of the cached ELGA PID.
		// It then returns the contact in the given forward state with the latest forward date, or
		// null. Two log parts stay open until the two stopActPart calls at the end.
		trans.stl().startPart(this.getClass(), "getLastContactForState"+forwardStatus.stringValue());
		trans.stl().startPart(this.getClass(), "mapFromGDAIToFacilities");

		// Keeps only the active child entries whose "value" attribute matches the ELGA provider.
		List<CodeObject> localProviders=new IteratorCOBImpl(this.facilityMapping.getChilds(), new COBIteratorFilter[] {new COBIteratorFilterActive(),new COBIteratorFilterAttribute("value", providerELGA, false)}).getList();

		trans.stl().debug("found '"+localProviders.size()+"' local facility/provider for ELGA provider :"+providerELGA);
		
		// At least one local facility must map to the provider; otherwise the configuration is
		// inconsistent and an exception is thrown.
		if (localProviders.size()==0)
		{
			throw new SException(SExceptionInfo.UnexpectedError,"check FacilityGDAIMapping '"+this.facilityMapping.buildCfgHierarchyInfo()+"'  - no Local provider configured for ELGA provider '"+providerELGA+"'", handler().buildCfgHierarchyInfo());
		}
		
		
		// Stored by execute; the PIX query below is keyed by this ID, not by the received patID.
		PatID elgaPID=(PatID) trans.data().getCachedObject("elgaPID");
		if (elgaPID == null)
		{
			throw new SException(SExceptionInfoTRSNotice.UnexpectedError, "NO elgaPID found '"+patID+"' ", handler().buildCfgHierarchyInfo());
		}
		trans.stl().stopActPart();
		
		// The received PID is parsed here so its domain can be compared with each facility's
		// srcDomain.
		PatID pidObj=patID(patID);
		// The PIX answer is cached per ELGA PID, so repeated calls in one transaction share one
		// query.
		PixQueryRsp pixRsp = queryPixCached(trans, elgaPID);
		// A missing patient only raises a warning, because the loop below can still fall back to
		// the received PID.
		if (!pixRsp.patientExists())
		{
			trans.stl().warn("patient NOT found in PIX with source PID '"+patID+"' - ignore and try to continue handling of local contact with previous known source PID");
		}
		
		trans.stl().startPart(this.getClass(), "queryLastContactForState"+forwardStatus.stringValue());
		TRSDto activeELGAContact = null;
		for (CodeObject fac : localProviders)
		{
			String srcDomain;
			try
			{
				// A facility entry without "srcDomain" makes the whole lookup fail instead of
				// being skipped.
				srcDomain = fac.getAttrValNotNull("srcDomain");
			}
			catch (CodeSystemException e)
			{
				throw new SException(SExceptionInfo.ValueUnknownToMappingResource,"srcDomain attribute missing for grouped facility :"+fac.getKey(), handler().buildCfgHierarchyInfo(), e);
			}
			
			trans.stl().trace("mapped srcDomain for facility '"+fac.getKey()+"' is '"+srcDomain+"'");
			// Several source PIDs in one domain are all searched, after a warning and a notice.
			List<PatID> srcIDs = pixRsp.getIDsPerDomain(srcDomain);
			if (srcIDs.size() > 0)
			{
				if (srcIDs.size() > 1)
				{
					trans.stl().warn("found multiple source PIDs for CPID ["+elgaPID+"], facility:'"+ fac.getKey()+", srcDomain:"+srcDomain+"' PIDs '"+srcIDs+"'");
					SExceptionInfoTRSNotice.notice(new SException(SExceptionInfoTRSNotice.MultipleSrcPIDsForCPIDFound, "CPID ["+elgaPID+"], facility:'"+ fac.getKey()+", srcDomain:"+srcDomain+"' PIDs '"+srcIDs+"'", handler().buildCfgHierarchyInfo()), trans.stl());
				}
				else
					trans.stl().debug("found one source PID for CPID ["+elgaPID+"], facility:'"+ fac.getKey()+", srcDomain:"+srcDomain+"' PID '"+srcIDs+"'");
			}
			else
			{
				//only use received PID if the source domain is the same as the domain of pidObj
				if (!pidObj.getDomain().equals(srcDomain))
				{
					trans.stl().debug("NO source PID found for srcDomain '"+fac.getKey()+"' in PIX - skip mapped facility..");
					continue;
				}
				
				// Fallback: with no PIX ID for this domain, the received PID is used only when its
				// own domain is the facility's srcDomain; otherwise the facility is skipped above.
				srcIDs.add(patID(patID));
				trans.stl().notice("found NO source PID for CPID ["+elgaPID+"], facility:'"+ fac.getKey()+", srcDomain:"+srcDomain+"' use received PID '"+srcIDs+"'");
			}
			
			// Each source PID is queried under the facility key, and any null result is ignored.
			for (PatID id : srcIDs)
			{
				TRSDto activeELGAContactL = trans.dbAccess().fetchLastContactWithState(fac.getKey(), patIDXC(id), null, forwardStatus, false, "getLastContactForState");
				if (activeELGAContactL == null)
					continue;
				
				// The strictly later forward date wins, so on equal dates the contact found first
				// stays. Example: facility A yields one forwarded at 10:00, facility B one at
				// 11:00, and B's contact is returned.
				if (activeELGAContact == null)
				{
					activeELGAContact = activeELGAContactL;
					if (trans.stl().shouldLog().debug())
						trans.stl().debug("possible '"+forwardStatus.stringValue()+"' contact for provider :"+activeELGAContact.getProviderID()+", from date :"+activeELGAContact.getDate()+" of type :"+trans.dbAccess().contactType4(activeELGAContact.getContactType().intValue()).stringValue());
				}
				else if (activeELGAContactL.getForwardDate().getTime() > activeELGAContact.getForwardDate().getTime())
				{
					activeELGAContact = activeELGAContactL;
					if (trans.stl().shouldLog().debug())
						trans.stl().debug("possible '"+forwardStatus.stringValue()+"' contact for provider :"+activeELGAContact.getProviderID()+", from date :"+activeELGAContact.getDate()+" of type :"+trans.dbAccess().contactType4(activeELGAContact.getContactType().intValue()).stringValue());
				}
			}
		}
		// Closes "queryLastContactForState…" and then the outer "getLastContactForState…" part.
		trans.stl().stopActPart();
		trans.stl().stopActPart();
		
		return activeELGAContact;
	}

	/**
	 * Returns the patient's ID in an insertable domain, or null. The lookup goes through the
	 * transaction cache under a fixed key that does not contain patID, unlike queryPixCached.
	 * Non-SException failures are wrapped as UnexpectedError with the cause kept.
	 */
	protected PatID queryPix4ELGAContact(final TRSV2TransactionInstance trans, final PatID patID) throws SException
	{
		try
		{
			return (PatID) trans.data().getCachedObject("queryPix4ELGAContact", new SusiCacheObjectHandler()
			{
				@Override
				public Object getObject4Chache(String key) throws Exception
				{
					// "usePdq" defaults to true, so PIX is queried only when configured explicitly
					// to false.
					if (CheckFwToELGAContactHandler.this.handler().getAttrValBool("usePdq", true))
					{
						trans.stl().debug("use PDQuery '"+trans.service().pdqClientResourceNN().buildCfgHierarchyInfo()+"' to query for patient using NOPIX");
						// The PDQ call gets the insertable domains and the negated
						// ignorePatientNotFound flag, but not ignoreNoInsertableDomain.
						return trans.service().pdqClientResourceNN().queryPdqPatientExistsPID(patID, null, trans.stl(), null,PdqV3ClientResource.PDQAlgorithm.QARA, CheckFwToELGAContactHandler.this.checkInsertable.getDomains(), !ignorePatientNotFound);
					}
					else
					{
						trans.stl().debug("use PIXQuery '"+trans.service().pixClientResourceNN().buildCfgHierarchyInfo()+"' to query for patient using NOPIX");
						// The PIX request needs WS-Security assertions built for the PIX client's
						// WSE settings in this transaction.
						Element[] assertions = SusiSoapSecurityTransaction.assertionElements4WSE(trans.service().pixClientResourceNN().getWSE(), trans);

						// Both ignore flags are passed negated, so with their default of true
						// neither a missing patient nor a missing insertable domain is asked to
						// fail the call.
						return trans.service().pixClientResourceNN().query4InsertableIDInPix(trans, patID, checkInsertable.getDomains(), !ignoreNoInsertableDomain, !ignorePatientNotFound, assertions);
					}
				}
			});
		}
		catch (Exception e)
		{
			// An SException from the query is rethrown unchanged so its specific info reaches the
			// caller.
			if (e instanceof SException)
				throw (SException)e;

			throw new SException(SExceptionInfo.UnexpectedError, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
	}

	/**
	 * Returns the full PIX identifier list for a patient ID, with the transaction cache key built
	 * from the ID's XDS CX form.
	 */
	protected PixQueryRsp queryPixCached(final TRSV2TransactionInstance trans, final PatID patID) throws SException
	{
		try
		{
			// Because the CX is part of the key, each distinct patient ID gets its own cache
			// entry.
			return (PixQueryRsp) trans.data().getCachedObject("queryPixCached_"+patID.getXdsCX(), new SusiCacheObjectHandler()
			{
				@Override
				public Object getObject4Chache(String key) throws Exception
				{
					trans.stl().debug("use PIXQuery '"+trans.service().pixClientResourceNN().buildCfgHierarchyInfo()+"' to query for patient IDs");

					return trans.service().pixClientResourceNN().queryForIdentfiers(patID, null, trans.stl(), null);
				}
			});
		}
		catch (Exception e)
		{
			if (e instanceof SException)
				throw (SException)e;

			throw new SException(SExceptionInfo.UnexpectedError, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
	}

}
