package com.lanbelor.ehr.base.plugin.clearingmanager.gwt.remoting.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.plugin.clearingmanager.ClearingManagerEBPCfg;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.ExecuteClearingActionsRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.ExecuteClearingActionsRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZSearchRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZSearchRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZUpdateRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZUpdateRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateCommentRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateCommentRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateStatusRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateStatusRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.models.ExecuteClearingActionStatus;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.models.NZStatus;
import com.lanbelor.ehr.base.plugin.clearingmanager.gwt.remoting.client.EhrRS_ClearingManager;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngAdministrationRsp;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.fq.review.client.ReviewHolder;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Mock implementation of EhrRS_ClearingManager. It keeps reviews in an in-memory list, prints
 * every request and response to standard output, and returns canned outcomes.
 */
public class EhrRS_ClearingManagerMockImpl extends RemoteServiceServlet implements EhrRS_ClearingManager{

	ArrayList<ReviewHolder> listReviewHolder = null; 
	private ClearingManagerEBPCfg cfg = null;           
	/**
	 * Picks the next outcome of executeClearingActions. It cycles through 0, 1, 2, 3 and then back
	 * to 0.
	 */
	private int   executeRoundRobin        = 0; 
	/**
	 * Used as the modifying user when an update is given no user, or an empty one.
	 */
	private String loggedInUser = "DevAdmin";
	private SimpleDateFormat simpleDateFormat = null;

	public SetDuplicateStatusRsp setDuplicateStatus(SetDuplicateStatusRq rq) throws EhrException {
		
		System.out.println("Request: ");
		System.out.println(rq);
		
		SetDuplicateStatusRsp rsp = new SetDuplicateStatusRsp();
		
		System.out.println("Resonse:");
		System.out.println(rsp);
		
		return rsp;
	}	
	
	/**
	 * Returns an empty inner administration response. The request is not applied to any review.
	 */
	public SetDuplicateCommentRsp setDuplicateComment(SetDuplicateCommentRq rq) throws EhrException {
		System.out.println("Request: ");
		System.out.println(rq);
		
		SetDuplicateCommentRsp rsp = new SetDuplicateCommentRsp();
		DblMngAdministrationRsp innerResponse = new DblMngAdministrationRsp();
		rsp.setDblMngAdministrationRsp(innerResponse);
		
		System.out.println("Resonse:");
		System.out.println(rsp);
		
		try {
			// Delays every response by five seconds. An interrupt ends the wait early, and the
			// response is still returned.
			Thread.sleep(5000);                 //1000 milliseconds is one second.
		} catch(InterruptedException ex) {
		    ex.printStackTrace();
		}
		
		return rsp;
	}	
		
	/**
	 * A review is returned only if it passes every filter that is set. Null or empty criteria are
	 * skipped.
	 */
	public NZSearchRsp getReviews(NZSearchRq rq) throws EhrException {
		
		System.out.println(this.getClass().getName() + "getReviews");
		System.out.println("Request: ");
		System.out.println(rq);

		NZSearchRsp response = new NZSearchRsp();
		 ArrayList<ReviewHolder> reviewHolderToReturn = new ArrayList<ReviewHolder>(); 
		for(ReviewHolder currentReviewHolder: this.listReviewHolder) {
			// The date range is checked only when both bounds are given. A single bound is
			// ignored.
			if ((rq.getStartCreationDate() != null) && (rq.getEndCreationDate() != null)) {
				if (!((currentReviewHolder.getCreationDate().after(rq.getStartCreationDate()) || (rq.getStartCreationDate() == currentReviewHolder.getCreationDate()))) 
							|| 
					  !((currentReviewHolder.getCreationDate().before(rq.getEndCreationDate())) || (rq.getEndCreationDate() == currentReviewHolder.getCreationDate()))) {
					continue;
				}

				
			
			}
			if (((rq.getOrganization() != null) && (!rq.getOrganization().isEmpty()))) {
				// Organization and patient id are matched as substrings of the new PID segment,
				// not as exact values.
				if (!(currentReviewHolder.getNewPIDSegment().contains(rq.getOrganization()))) {
						continue;
				}
			}
			
			if (((rq.getPatientId() != null) && (!rq.getPatientId().isEmpty()))) {
				if (!(currentReviewHolder.getNewPIDSegment().contains(rq.getPatientId()))) {
					continue;
				}
			}

			if (((rq.getPossibleStates() != null) && (!rq.getPossibleStates().isEmpty()))) {
				// States are matched as the decimal text of the state byte. For example, state 2
				// matches only the entry "2".
				if (!(rq.getPossibleStates().contains(Byte.toString(currentReviewHolder.getState())))) {
					continue;
				}
			}

			if (((rq.getSTLContextID() != null) && (!rq.getSTLContextID().isEmpty()))) {
				if (!(currentReviewHolder.getStlContextID().equals(rq.getSTLContextID()))) {
					continue;
				}
			}

			if (((rq.getSTLMessageID() != null) && (!rq.getSTLMessageID().isEmpty()))) {
				if (!(currentReviewHolder.getStlMessageID().equals(rq.getSTLMessageID()))) {
					continue;
				}
			}
			
			reviewHolderToReturn.add(currentReviewHolder);
		}
		
		response.setReviews(reviewHolderToReturn);		
		

		System.out.println("Response:");
		System.out.println(response);
		
		return response;
	}

	
	public NZUpdateRsp updateReview(NZUpdateRq rq) throws EhrException {
		System.out.println(this.getClass().getName() + "updateReview");
		System.out.println("Request: ");
		System.out.println(rq);
		
		return _updateReview(rq);
	}	

	
	/**
	 * Returns a different canned status on each call. Four calls in a row give SUCCESSFUL,
	 * NO_FQ_ENTRIES_FOUND, NO_CALLABLES_CREATED and CALLABLE_EXECUTION_ERRORS, and then the cycle
	 * repeats.
	 */
	public ExecuteClearingActionsRsp executeClearingActions(ExecuteClearingActionsRq rq) throws EhrException {
		System.out.println(this.getClass().getName() + "executeClearingActions");
		System.out.println("Request: ");
		System.out.println(rq);
		
		ExecuteClearingActionsRsp response = new ExecuteClearingActionsRsp();
		ReviewHolder reviewToUpdate        = null;
		if ((rq.getSelectedClearingSubType() != null) && (rq.getSelectedClearingSubType().getKey() != null)) {
			if (rq.getReview() != null) {
				for (ReviewHolder currentReview:listReviewHolder) {
					if (currentReview.getId() == rq.getReview().getId()) {
						reviewToUpdate = currentReview;
						break;
					}
				}
			}
		}
		
		
		
		// The counter is reset before the switch and incremented after it, so the switch only ever
		// sees 0 to 3.
		if (this.executeRoundRobin > 3) {
			this.executeRoundRobin = 0;
		}
		
		String modifyingUser = "ClearingManager";
		switch(this.executeRoundRobin) {
			case 0:
				// Execute successful
				System.out.println("executeClearingAction-SUCCESSFUL");
				response.setStatusCode(ExecuteClearingActionStatus.SUCCESSFUL);
				
				NZUpdateRq updateRequest = new NZUpdateRq();
				updateRequest.setReview(rq.getReview());
				updateRequest.setNewDescription(rq.getReview().getNotes());
				// The sub-type key must parse as a byte, or Byte.valueOf throws
				// NumberFormatException to the caller. Cases 0, 1 and 3 also need a non-null
				// review.
				updateRequest.setNewSelectedAction(Byte.valueOf(rq.getSelectedClearingSubType().getKey())); 
				updateRequest.setNewStatus(NZStatus.EXECUTING);

				_updateReview(updateRequest);
				break;
			case 1:
				// Execute successful, but no FQ entries found
				System.out.println("executeClearingAction-NO_FQ_ENTRIES_FOUND");
				response.setStatusCode(ExecuteClearingActionStatus.NO_FQ_ENTRIES_FOUND);
				updateRequest = new NZUpdateRq();
				updateRequest.setReview(rq.getReview());
				updateRequest.setNewDescription(rq.getReview().getNotes());
				updateRequest.setNewSelectedAction(rq.getReview().getSelectedAction()); 
				updateRequest.setNewStatus(NZStatus.DONE);
				// The review's own user replaces "ClearingManager" only when it is non-empty.
				if ((rq.getReview().getUser() != null) && (!rq.getReview().getUser().isEmpty())) {
					modifyingUser = rq.getReview().getUser();
				}
				_updateReview(updateRequest, modifyingUser);
				break;
			case 2:
				// Execute skipped, because no callables were created for this action 
				System.out.println("executeClearingAction-NO_CALLABLES_CREATED");
				response.setStatusCode(ExecuteClearingActionStatus.NO_CALLABLES_CREATED);
				// No review update is made for this outcome.
				break;				
			case 3:
				// Execute failed, certain callables were executed with errors
				System.out.println("executeClearingAction-CALLABLE_EXECUTION_ERRORS");
				response.setStatusCode(ExecuteClearingActionStatus.CALLABLE_EXECUTION_ERRORS);
				response.getResponseDetail().getListError().add("Error1");
				response.getResponseDetail().getListError().add("Error2");				
				
				updateRequest = new NZUpdateRq();
				updateRequest.setReview(rq.getReview());
				updateRequest.setNewDescription(rq.getReview().getNotes());
				updateRequest.setNewSelectedAction(Byte.valueOf(rq.getSelectedClearingSubType().getKey())); 
				updateRequest.setNewStatus(NZStatus.EXECUTING);

				// A null or empty review user falls back to loggedInUser inside _updateReview.
				_updateReview(updateRequest, rq.getReview().getUser());
				break;
		}
		
		this.executeRoundRobin++;
		

		System.out.println("Response:");
		System.out.println(response);
		return response;
	}

	/**
	 * Looks up a review by the decimal text of its int id. Nothing happens when the id is null or
	 * not found. Each field is changed only when its value is non-empty.
	 */
	private void consumerUpdateReview(String id, String modifyingUserToUse, String status, String selectedAction, String notes) {
		System.out.println(this.getClass().getName() + "consumerUpdateReview");

		ReviewHolder reviewToUpdate = null;
		
		if (id != null) {

			for (ReviewHolder currentReview:listReviewHolder) {
				if (id.equals(Integer.toString(currentReview.getId()))) {
					reviewToUpdate = currentReview;
					break;
				}
			}
			
			if (reviewToUpdate != null) {
				if ((status != null) && (!status.isEmpty())) {
					// status holds the NZStatus ordinal as text. Text that is not a valid byte
					// throws here.
					reviewToUpdate.setState(Byte.valueOf(status));
				}
				if ((notes != null) && (!notes.isEmpty()))
					reviewToUpdate.setNotes(notes);
				if ((selectedAction != null) && (!selectedAction.isEmpty())) {
					reviewToUpdate.setSelectedAction(Byte.valueOf(selectedAction));
				}
			}	
			// The notes value "ClearState" resets the state to 0. This runs after the status
			// update, so it overrides any status given in the same call.
			if("ClearState".equals(notes) && reviewToUpdate != null) {
				reviewToUpdate.setState((byte) 0);
			}
		}
		
	}
	
	private NZUpdateRsp _updateReview(NZUpdateRq rq) {
		return _updateReview(rq, null);
	}

	private NZUpdateRsp _updateReview(NZUpdateRq rq, String modifyingUser) {
		System.out.println(this.getClass().getName() + ", _updateReview");
		System.out.println("_updateReview:");
		System.out.println(rq);
		
		String modifyingUserToUse = modifyingUser;
		if ((modifyingUserToUse == null) || (modifyingUserToUse.isEmpty())) {
			modifyingUserToUse = this.loggedInUser;
		}
		System.out.println("ModifyingUser: " + modifyingUserToUse);

		NZUpdateRsp nzUpdateRsp = new NZUpdateRsp();
		
		// Any failure, such as a null review or a value that is not a valid byte, marks the
		// response as failed instead of propagating.
		try {
			String id     = String.valueOf(rq.getReview().getId());
			// The enum is stored by ordinal, so reordering NZStatus changes the stored states.
			String status = rq.getNewStatus() == null ? null : String.valueOf(rq.getNewStatus().ordinal());
			String selectedAction = rq.getNewSelectedAction() == null ? null : String.valueOf(rq.getNewSelectedAction());
			String notes = rq.getNewDescription(); 
			consumerUpdateReview(id, modifyingUserToUse, status, selectedAction, notes);
		}
		catch (Exception e) {
			nzUpdateRsp.setFailed(true);
			System.out.println(e.getMessage());
		}
		return nzUpdateRsp;
	}
	/**
	 * Returns null when the SVNR domain cannot be resolved.
	 */
	private EhrPIDClientDto createSvnr(String svnr) {
		EhrPIDClientDto pidSvnr = null;
		
		Domain domainSvnr = null;
		try {
			domainSvnr = this.cfg.getEhrDomains().getDomainsNotUsedForPixQ().domain("SVNR").reCreate();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (domainSvnr != null) {
			pidSvnr = new EhrPIDClientDto(); 
			pidSvnr.setPatientID(svnr);
			EhrDomainClientDto ehrDomainSvnr = new EhrDomainClientDto();
			ehrDomainSvnr.setAuthUniversalID(domainSvnr.domain());
			ehrDomainSvnr.setAuthUniversalIDType(domainSvnr.domainType());
			pidSvnr.setDomain(ehrDomainSvnr);			
		}

		return pidSvnr;
	}
	
	/**
	 * Returns null when the domain lookup fails.
	 */
	private EhrPIDClientDto createLinkgroup(String linkgroup) {
		EhrPIDClientDto pidLinkgroup = null;
		
		Domain domainLinkgroup = null;
		try {
			Domains doms = EhrBaseCodeSystemTool.getDomains();
			domainLinkgroup = doms.domain("1.2.40.0.10.1.6.1.0.1.0.1.1.7.1").reCreate();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (domainLinkgroup != null) {
			pidLinkgroup = new EhrPIDClientDto(); 
			pidLinkgroup.setPatientID(linkgroup);
			EhrDomainClientDto ehrDomainLinkgroup = new EhrDomainClientDto();
			ehrDomainLinkgroup.setAuthUniversalID(domainLinkgroup.domain());
			ehrDomainLinkgroup.setAuthUniversalIDType(domainLinkgroup.domainType());
			pidLinkgroup.setDomain(ehrDomainLinkgroup);			
		}

		return pidLinkgroup;
	}
	
	/**
	 * Returns null when the regional domain cannot be resolved.
	 */
	private EhrPIDClientDto createRegionalId(String regionalId) {
		EhrPIDClientDto pid = null;
		
		Domain domain = null;
		try {
			domain = this.cfg.getEhrDomains().getRegionalDomain().reCreate();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (domain != null) {
			pid = new EhrPIDClientDto(); 
			pid.setPatientID(regionalId);
			EhrDomainClientDto ehrDomainSvnr = new EhrDomainClientDto();
			ehrDomainSvnr.setAuthUniversalID(domain.domain());
			ehrDomainSvnr.setAuthUniversalIDType(domain.domainType());
			pid.setDomain(ehrDomainSvnr);			
		}

		return pid;
	}
	
	private EhrPatientClientDto createPatient(String patId, String patIdDomain, String svnr, String linkgroupId, String givenName, String familyName, String birthName, String sex, String zip,String lastUpdateTime,String birthdate) {
		ArrayList<EhrPIDClientDto> listPid = new ArrayList<>();
		if (svnr != null) {
			// A failed domain lookup adds a null entry to the PID list as is.
			listPid.add(createSvnr(svnr));
		}
		if (linkgroupId != null) {
			listPid.add(createLinkgroup(linkgroupId));
		}
		if (patId != null) {
			EhrPIDClientDto pid = new EhrPIDClientDto();
			pid.setPatientID(patId);
			EhrDomainClientDto domain = new EhrDomainClientDto();
			if (patIdDomain != null) {
				domain.setAuthUniversalID(patIdDomain);
			}
			else {
				// Default assigning authority used when no patIdDomain is given. The id type is
				// always "PI".
				domain.setAuthUniversalID("1.2.40.0.10.1.6.1.1.1.382.1.1.3.1");
			}
			domain.setAuthUniversalIDType("PI");		
			pid.setDomain(domain);
			listPid.add(pid);
		}
		
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.setGivenName(givenName);
		patient.setFamilyName(familyName);
		
		if((birthName != null) && (!birthName.isEmpty())) {
			patient.setSecondFamilyName(birthName);

		}
		patient.setSex(sex);
		patient.setZip(zip);
		patient.setPid(listPid);
		// The birthdate is set only when lastUpdateTime is given and parses. A parse failure
		// leaves both values unset.
		if(lastUpdateTime != null) {
			try {
				patient.setLastUpdtateTime(simpleDateFormat.parse(lastUpdateTime));
				patient.setBirthdate(birthdate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return patient;
	}
	/**
	 * Builds a sample patient with fixed values and no birth name.
	 */
	private EhrPatientClientDto createPatient() {
		return createPatient("9838293384929", null, "1254020976", "12849483948", "Hubertus", "Stahlbart",  null, "M", "21067", "2016-11-21 08:46:35", "19780102");
	}

}
