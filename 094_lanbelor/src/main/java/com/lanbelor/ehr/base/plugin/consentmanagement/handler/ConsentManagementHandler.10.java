package com.lanbelor.ehr.base.plugin.consentmanagement.handler;

import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPAccess;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPCreator;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPCfg;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.ConsentMngEvds;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.config.shared.BppcDocumentSubmit;
import com.lanbelor.ehr.base.plugin.xdssource.config.shared.PolicyCfg;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.interfaces.Code;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentManagementHandler
extends EhrBasePluginHandler<ConsentManagementEBPCfg>
{
	/**
	 * Mutates each custom use case's document uid list in place, so the caller's objects change
	 * too. Only custom use cases are returned; the others are dropped from the result even if
	 * selected.
	 */
	private List<PatientConsentClientDto> preparePatientConsentUseCasesForForeignDocumentUpdate(//
		DocumentClientDto document,//
		List<PatientConsentClientDto> useCases,//
		STLSoap soap//
	)
	{
		String documentUuid = document.getUUID();
		soap.info("documentUuid: " + documentUuid);
		String documentUniqueId = document.getUniqueId();
		soap.info("documentUniqueId: " + documentUniqueId);
		
		List<PatientConsentClientDto> preparedUseCases = new ArrayList<>(0);
		
		for(PatientConsentClientDto currentUseCase : useCases)
		{
			String useCaseId = currentUseCase.getConsentUseCase().getId();
			soap.info("useCaseId: " + useCaseId);
			boolean isCustom = currentUseCase.getConsentUseCase().isCustom();
			soap.info("isCustom: " + isCustom);
			
			// only custom use cases carry the document unique ids
			if(isCustom)
			{
				boolean isSelected = currentUseCase.isSelected();
				soap.info("isSelected: " + isSelected);
				List<String> currentUniqueIds = currentUseCase.getConsentUseCase().getDocumentUids();
				
				if(isSelected)
				{
					// The contains check keeps a uid from being listed twice when the same
					// document is updated again.
					if(!currentUniqueIds.contains(documentUniqueId))
					{
						soap.info("Add to DocumentUids");
						currentUniqueIds.add(documentUniqueId);
					}
				}
				else
				{
					// Removing a uid that is not in the list is a no-op, so deselecting an
					// unassigned use case is harmless.
					soap.info("Remove from DocumentUids");
					currentUniqueIds.remove(documentUniqueId);
				}
				
				preparedUseCases.add(currentUseCase);
			}
		}
		
		return preparedUseCases;
	}
	
	/**
	 * Never returns null: a null or empty input yields an empty list.
	 */
	private List<PatientConsentClientDto> getSelectedUseCases(List<PatientConsentClientDto> useCases, STLSoap soap)
	{
		soap.info("getSelectedUseCases");
		
		List<PatientConsentClientDto> selectedUseCases = new ArrayList<>(0);
		
		if((useCases != null) && !useCases.isEmpty())
		{
			for(PatientConsentClientDto currentUseCase : useCases)
			{
				soap.info("currentUseCase: " + currentUseCase.getConsentUseCase().getId());
				soap.info("isSelected: " + currentUseCase.isSelected());
				if(currentUseCase.isSelected())
				{
					selectedUseCases.add(currentUseCase);
				}
			}
		}
		
		return selectedUseCases;
	}
	
	/**
	 * Key and id both get the same use case id, and the case is always marked custom, assignable
	 * to documents and subscribable.
	 */
	protected ConsentUseCase createCustomConsentUseCase(String useCaseId, String useCaseName, String useCaseCodeSystem)
	{
		ConsentUseCase customConsentUseCase = new ConsentUseCase();
		customConsentUseCase.setAttribute("key", useCaseId);
		customConsentUseCase.setAttribute("id", useCaseId);
		customConsentUseCase.setAttribute("elemName", "ConsentUseCase");
		customConsentUseCase.setAttribute("name", useCaseName);
		customConsentUseCase.setAttribute("isCustom", "true");
		customConsentUseCase.setAttribute("codeSystem", useCaseCodeSystem);
		customConsentUseCase.setAttribute("docAssignable", "true");
		customConsentUseCase.setAttribute("subscribable", "true");
		return customConsentUseCase;
	}

	/**
	 * Makes sure the patient is in the local PIX with a CPID before the EVDS is submitted. Returns
	 * the requeried patient when a feed happened, otherwise the patient passed in.
	 */
	protected EhrPatientClientDto submitEvds(//
		EhrPatientClientDto patient,//
		ConsentMngEvds configEvds,//
		ConsentManagementEBPCfg config,//
		Locale locale,//
		EhrBasePluginConnectionContext connectionContext,//
		STLSoap soap//
	)
	throws Exception
	{
		// Vorbedingungen
		if(configEvds == null)
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No configuration for EVDS available!");
		}
		
		BppcDocumentSubmit configSubmitEvds = configEvds.getEvdsSubmit();
		if(configSubmitEvds == null)
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No configuration for submitting an EVDS available!");
		}
		
		String domainIdCpid = configEvds.getDomainIdCpid();
		soap.info("domainIdCpid: " + domainIdCpid);
		
		if(domainIdCpid == null)
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No configuration for DomainId of CPID available!");
		}
		
		EhrPatientClientDto patientCurrent = patient;
		
		// We need a patient which is in the local PIX and has a local CPID!
		boolean isPatientLocal = patientCurrent.isPatLocal();
		boolean hasPatientCpid = hasCPID(patientCurrent, domainIdCpid);
		
		soap.info("isPatientLocal: " + isPatientLocal);
		soap.info("hasPatientCpid: " + hasPatientCpid);
		
		// A feed is needed if either condition is missing. A local patient without a CPID is
		// updated; a non-local patient gets a new local PID and is inserted.
		boolean doFeed = (!isPatientLocal) || (!hasPatientCpid);
		
		soap.info("doFeed: " + doFeed);
		
		if(doFeed)
		{
			// Patient feeden
			EhrSessionBase ehrSession =  getSession();
			AdtSourceEBPAccess adtSourceEbp = (AdtSourceEBPAccess) ehrSession.getPluginAccess(AdtSourceEBPCreator.PLUGIN_NAME);
			
			if(!isPatientLocal)
			{
				// LocalPID erzeugen
				soap.startPart(this.getClass(), "Create LocalPid");
				
				EhrPIDClientDto createdLocalPid = null;
				try
				{
					EhrPatIdRsp rspCreatePidLocal = adtSourceEbp.createLocalPID(connectionContext, soap);
					
					List<EhrPIDClientDto> createdLocalPids = rspCreatePidLocal.getResponseData();
					// Exactly one created PID is accepted; zero or several count as failure.
					if((createdLocalPids != null) && (createdLocalPids.size() == 1))
					{
						createdLocalPid = createdLocalPids.get(0);
					}
					
					if(createdLocalPid == null)
					{
						throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem creating the LocalPid!");
					}
					
					soap.addContent(STLLevel.INFO, new STLContentClientDto(createdLocalPid, "Created LocalPid"));
				}
				finally
				{
					soap.stopActPart();
				}
				
				// Patient feeden
				soap.startPart(this.getClass(), "Feed patient local");
				
				try
				{
					ArrayList<EhrPIDClientDto> pids = new ArrayList<>(0);
					pids.add(createdLocalPid);
					// Appends the new local PID to the caller's patient object, so the insert
					// below sends it along.
					patientCurrent.getPid().add(createdLocalPid);
					
					EhrPatientRq rqMakeLocal = new EhrPatientRq();
					rqMakeLocal.setRequestData(patientCurrent);
					EhrPatientRsp rspMakeLocal = adtSourceEbp.insertPatient(rqMakeLocal, connectionContext, soap);
					ArrayList<EhrPatientClientDto> affectedPatients = rspMakeLocal.getResponseData();
					
					EhrPatientClientDto localPatient = null;
					
					soap.info("Affected patient size: " + ((affectedPatients != null) ? affectedPatients.size() : 0));
					
					// Zero or several affected patients is logged and then fails as a missing
					// patient.
					if((affectedPatients != null) && (affectedPatients.size() == 1))
					{
						localPatient = affectedPatients.get(0);
					}
					else
					{
						soap.warn("Expected to only have exactly one affected patient!");
					}
					
					if(localPatient == null)
					{
						throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem making the patient local!");
					}
					
					soap.addContent(STLLevel.INFO, new STLContentClientDto(localPatient, "Local patient"));
				}
				finally
				{
					soap.stopActPart();
				}
			}
			else if(!hasPatientCpid)
			{ // isPatientLocal
				soap.startPart(this.getClass(), "Update patient");
				
				try
				{
					EhrPatientRq rqUpdatePatient = new EhrPatientRq();
					rqUpdatePatient.setRequestData(patientCurrent);
					EhrPatientRsp rspMakeLocal = adtSourceEbp.updatePatient(rqUpdatePatient, connectionContext, soap);
					ArrayList<EhrPatientClientDto> affectedPatients = rspMakeLocal.getResponseData();
					
					EhrPatientClientDto updatedPatient = null;
					
					soap.info("Affected patient size: " + ((affectedPatients != null) ? affectedPatients.size() : 0));
					
					if((affectedPatients != null) && (affectedPatients.size() == 1))
					{
						updatedPatient = affectedPatients.get(0);
					}
					else
					{
						soap.warn("Expected to only have exactly one affected patient!");
					}
					
					if(updatedPatient == null)
					{
						throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem making the patient local!");
					}
					
					soap.addContent(STLLevel.INFO, new STLContentClientDto(updatedPatient, "Updated patient"));
				}
				finally
				{
					soap.stopActPart();
				}
			}
			
			
			// Waits the configured time before requerying so the feed can take effect; zero or a
			// negative value skips the wait.
			int waitMillisBeforeRequeryPatient = configEvds.getWaitMillisBeforeRequeryPatient();
			soap.info("waitMillisBeforeRequeryPatient: " + waitMillisBeforeRequeryPatient);
			
			waitMillis(waitMillisBeforeRequeryPatient, soap);
			
			// Patient wieder abfragen
			soap.startPart(this.getClass(), "Requery patient");
			
			try
			{
				EhrPatientClientDto patientToSearch = new EhrPatientClientDto();
				// The requery searches only by the local PI PID, so the result is the patient as
				// the local PIX now holds it.
				patientToSearch.setPid(new ArrayList<EhrPIDClientDto>(Arrays.asList(patientCurrent.getLocalPIPID())));
				
				patientCurrent = queryLocalPatient(patientToSearch, connectionContext, soap);
			}
			finally
			{
				soap.stopActPart();
			}
		}
		
    	// BPPC einreichen
    	soap.startPart(this.getClass(), "Submit EVDS");
    	try
    	{
    		// The EVDS is always built from the policy stored under the key "policyEvds". The
    		// document language is taken from the locale's language code only.
    		submitBppc(patientCurrent, locale.getLanguage(), configSubmitEvds, "policyEvds", connectionContext, soap);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		soap.addException(STLLevel.ERROR, new STLException(e));
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem submitting the EVDS!");
    	}
    	finally
    	{
    		soap.stopActPart();
    	}
		
		return patientCurrent;
	}
	
	/**
	 * Any XDS PID counts as a CPID whatever its domain. Only without XDS PIDs are the plain PIDs
	 * checked against the domain regex.
	 */
	protected boolean hasCPID(EhrPatientClientDto patient, String domainIdRegex)
	{
		boolean hasCPID = false;
		
		try
		{
			List<EhrPIDClientDto> foundXdsPids = patient.getXDSPIDs();
			if((foundXdsPids != null) && !foundXdsPids.isEmpty())
			{
				hasCPID = true;
			}
			else
			{
				// Try again, this time with pids
				foundXdsPids =  patient.getPid();
				for(EhrPIDClientDto currentPid : foundXdsPids)
				{
					if((currentPid != null) && (currentPid.getDomain() != null) && (currentPid.getDomain().getAuthUniversalID() != null))
					{
						// String.matches must match the whole authority id, and the configured
						// value is read as a regex, so an unescaped dot matches any character.
						if(currentPid.getDomain().getAuthUniversalID().matches(domainIdRegex))
						{
							hasCPID = true;
							break;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// Do nothing!
		}
		
		return hasCPID;
	}
	
	protected void waitMillis(long millisToWait, STLSoap soap)
	{
		if(millisToWait > 0)
		{
			soap.info("Waiting...");
			try
			{
				Thread.sleep(millisToWait);
			}
			catch(InterruptedException e)
			{
				soap.addException(STLLevel.ERROR, new STLException(e));
				e.printStackTrace();
			}
			soap.info("Continue");
		}
	}
	
	/**
	 * Fails unless the local PDQ returns exactly one patient; several matches are treated the same
	 * as none.
	 */
	protected EhrPatientClientDto queryLocalPatient(//
		EhrPatientClientDto patientToSearch,//
		EhrBasePluginConnectionContext connectionContext,//
		STLSoap soap//
	)
	throws EhrException
	{
		soap.startPart(this.getClass(), "Query local patient");
		
		ArrayList<EhrPatientClientDto> foundPatientsLocal = null;
		EhrPatientClientDto patientLocal = null;
		
		try
		{
    		// with local PDQ
			try
			{
		    	// A null PDQ consumer is passed and the query goes out under the name "Local".
		    	foundPatientsLocal = queryPatients(patientToSearch, null, "Local", connectionContext, soap);
			}
			catch(Exception e)
			{
				soap.addException(STLLevel.ERROR, new STLException(e));
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem with the query to the Local-PIX");
			}
    		
			if(foundPatientsLocal.size() == 1)
			{
				patientLocal = foundPatientsLocal.get(0);
			}
			
			soap.addContent(STLLevel.INFO, new STLContentClientDto(patientLocal, "Local patient"));
			if(patientLocal == null)
			{
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Patient not found in the Local-PIX");
			}
			
			return patientLocal;
		}
		finally
		{
			soap.stopActPart();
		}
	}
	
	/**
	 * A null response fails, but a response with null data is returned as null.
	 */
	protected ArrayList<EhrPatientClientDto> queryPatients(EhrPatientClientDto patientToSearch, String pdqConsumer, String pdqName, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException
	{
		soap.startPart(this.getClass(), "Query patient in " + pdqName);
		
		ArrayList<EhrPatientClientDto> foundPatients = null;
		
		try
		{
	    	// Patient in der PDQ_Consumer abfragen
			PdqConsumerEBPAccess pdqConsumerEbp = (PdqConsumerEBPAccess) getSession().getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME);
	    	
	    	EhrPatientRq rqSearchPatient = new EhrPatientRq();
	    	rqSearchPatient.setPdqConsumer(pdqConsumer);
	    	rqSearchPatient.setRequestData(patientToSearch);
	    	
	    	EhrPatientRsp rspSearchPatient = pdqConsumerEbp.queryPatients(rqSearchPatient, connectionContext, soap);
			
	    	if(rspSearchPatient == null)
	    	{
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem with the query to the " + pdqName);
	    	}
	    	else
	    	{
				foundPatients = rspSearchPatient.getResponseData();
	    	}
		}
    	finally
    	{
    		soap.stopActPart();
    	}
		
		return foundPatients;
	}
	
	/**
	 * Builds a BPPC from the policy under the given key, derives the XDS metadata for it and
	 * submits it through the configured XDS source.
	 */
	private void submitBppc(//
			EhrPatientClientDto patient,//
			String locale,//
			BppcDocumentSubmit config,//
			String policyKey,//
			EhrBasePluginConnectionContext connectionContext,//
			STLSoap soap) throws EhrException
	{
		PolicyCfg policyToUse = config.getPolicyForKey(policyKey);
		if(policyToUse == null)
		{
			throw new EhrException(EhrExceptionCode.CONFIG, "No policy configuration for '" + policyKey + "' available!");
		}
		
   		// create the BPPC
		
		CdaBppcCreationRq cdaBppcCreationRq = new CdaBppcCreationRq();

		cdaBppcCreationRq.setPatient(patient);
		cdaBppcCreationRq.setLocale(locale);
		
		BPPCPolicy bppcPolicy = new BPPCPolicy();
		bppcPolicy.setPolicySetId(policyToUse.getPolicySetId());
		bppcPolicy.setDescription(policyToUse.getDescription());
		bppcPolicy.setCodeSystem(policyToUse.getCodeSystem());
		bppcPolicy.setCodeSystemName(policyToUse.getCodeSystemName());
		
		// Exactly one policy is put into the BPPC.
		cdaBppcCreationRq.getBPPCPolicyList().add(bppcPolicy);

		CdaEBPAccess cdaEbp = (CdaEBPAccess) getSession().getPluginAccess(CdaEBPCreator.PLUGIN_NAME);
		CdaBppcCreationRsp rspCreateBppc = cdaEbp.createBPPC(cdaBppcCreationRq);
		
		CdaMetadataCreationRq createCdaMetadataRq = new CdaMetadataCreationRq();
		
		createCdaMetadataRq.setCda(rspCreateBppc.getCda());
		
		// Converts the CDA bytes with the platform default charset; used only for the debug log.
		soap.addContent(STLLevel.DEBUG, new STLContentString(new String(rspCreateBppc.getCda()), "bppcDocument"));

		// configuration for the DocumentEntries
		if(config.getClassCode() != null)
		{
			Code codeFromConfig = config.getClassCode();
			createCdaMetadataRq.setClassCode(codeFromConfig.getCode());
		}
		
		if(config.getFormatCode() != null)
		{
			Code codeFromConfig = config.getFormatCode();
			createCdaMetadataRq.setFormatCode(codeFromConfig.getCode());
		}
		
		if(config.getHealthcareFacilityTypeCode() != null)
		{
			Code codeFromConfig = config.getHealthcareFacilityTypeCode();
			createCdaMetadataRq.setHealthcareFacilityTypeCode(codeFromConfig.getCode());
		}
		
		if(config.getPracticeSettingCode() != null)
		{
			Code codeFromConfig = config.getPracticeSettingCode();
			createCdaMetadataRq.setPracticeSettingCode(codeFromConfig.getCode());
		}
		
		if(config.getContentTypeCode() != null)
		{
			Code codeFromConfig = config.getContentTypeCode();
			createCdaMetadataRq.setContentTypeCode(codeFromConfig.getCode());
		}
		
		// create SourceSubmission
		CdaMetadataCreationRsp createCdaMetadataRsp = cdaEbp.createCdaMetadata(createCdaMetadataRq);
		
		SourceSubmissionClientDto srcSubmission = createCdaMetadataRsp.getSrcSubmission();
		
		DocumentClientDto documentBppc = null;
		// Only the first document of the submission gets the event code and description below.
		if(srcSubmission.getDocuments() != null && srcSubmission.getDocuments().size() > 0)
		{
			documentBppc = (DocumentClientDto) srcSubmission.getDocuments().get(0);
		}
		
		// configuration for the DocumentEntry
		if(documentBppc != null)
		{
			if(config.getEventCode() != null)
			{
				Code codeFromConfig = config.getEventCode();
				IHEClassificationClientDto eventCode = new IHEClassificationClientDto();
				eventCode.setNodeRepresentation(codeFromConfig.getCode());
				eventCode.setValue(codeFromConfig.getDisplay());
				eventCode.setSchema(new String[] { codeFromConfig.getCodingScheme() });
				// Replaces any event codes already on the document with the single configured one.
				documentBppc.setEventCode(new ArrayList<IHEClassificationClientDto>(Arrays.asList(eventCode)));
			}
			
			// Set also description of the submissionSet
			if(srcSubmission.getSubmissionSet() != null)
			{
				SubmissionSetClientDto submissionSet = srcSubmission.getSubmissionSet();
				// The submission set and the document both take the policy description as theirs.
				submissionSet.setDescription(bppcPolicy.getDescription());
			}					
			documentBppc.setDescription(bppcPolicy.getDescription());
		}

		// submit the BPPC
		XdsSrcSubmitReq xdsSrcSubmitRq = new XdsSrcSubmitReq();
		// The submit request uses the same patient object that the BPPC was created for.
		xdsSrcSubmitRq.setPatient(cdaBppcCreationRq.getPatient());
		xdsSrcSubmitRq.setSrcSubmission(srcSubmission);
		xdsSrcSubmitRq.setXdsSource(config.getXdsSource());
		
		soap.addContent(STLLevel.INFO, new STLContentObjToString(xdsSrcSubmitRq, "SubmitBppc XdsSrcSubmitReq"));
		
		XdsSourceEBPAccess xdsSourceEbp = (XdsSourceEBPAccess) getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);
		xdsSourceEbp.submit(xdsSrcSubmitRq, connectionContext, soap);
	}
}
