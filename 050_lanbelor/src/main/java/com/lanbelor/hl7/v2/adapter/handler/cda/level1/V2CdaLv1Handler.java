/*
 * Builds a CDA level 1 document from an HL7 v2 request message and submits it together with its
 * registry metadata. When the class is loaded, the handler makes sure a mapping code list is
 * present. For each transaction, a CDAL1Mapping built from the request message, the content map
 * and that code list supplies the header values, persons, related documents and payload.
 * Content-map switches then drop the authoring device or add an xml-stylesheet instruction, and
 * the finished DOM goes to submitCdaDocument. All of this runs inside one transaction-log part,
 * closed in a finally block, and failures are wrapped as SException.
 */
package com.lanbelor.hl7.v2.adapter.handler.cda.level1;

import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.InFulfillmentOf;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.RelatedDocument;
import com.lanbelor.cda.level1.CdaLevel1Document;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.hl7.v2.adapter.handler.cda.V2CdaBaseHandler;
import com.lanbelor.hl7.v2.adapter.handler.cda.mapping.CDAL1Mapping;
import com.lanbelor.hl7.v2.adapter.handler.cda.mapping.ContentMapKeySet;
import com.lanbelor.hl7.v2.adapter.transaction.V2AdpTransactionInstance;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.IOrganization;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.ProcessingInstruction;

public class V2CdaLv1Handler extends V2CdaBaseHandler
{
	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		// Keeps a mapping that the base class already set; only when none is set is the code list
		// loaded by its fixed name.
		if(this.hl7Mapping == null)
		{
			//get hl7CdaL1Mapping CodeItem
			this.hl7Mapping = this.handler().getCLNotNull("hl7CdaL1Mapping");
		}
	}
	
	@Override
	protected void createAndSubmitCdaDocument(V2AdpTransactionInstance trans) throws SException
	{
		Document xmlDocument;
		CDAL1Mapping CDAMapping;
		// The part opened here is closed in the finally block at the end, so every path out of
		// this method, including a thrown exception, ends it.
		trans.stl().startPart(this.getClass(), getName() + ".createAndSubmitCdaDocument");
		try
		{
			/************************************
			 * Creating the CDARecord container.*
			 ************************************/
			try
			{ 
				// The mapping reads the transaction's request message. A CodeSystemException is
				// reported as UnableToGetCodeItemFromCode and anything else as UnexpectedError,
				// both with the configuration hierarchy attached.
				CDAMapping = new CDAL1Mapping(trans.stl(), trans.data().rqMsg(), this.contentMap, this.hl7Mapping);
			}
			catch(CodeSystemException cse)
			{
				throw new SException(SExceptionInfoHl7V2Adapters.UnableToGetCodeItemFromCode, this.handler().buildCfgHierarchyInfo(), cse);
			}
			catch(Exception e)
			{
				throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, this.handler().buildCfgHierarchyInfo(), e);
			}
			//Get header mapping values
			String strLocale = CDAMapping.getLocale();
			Identifier objId = CDAMapping.getId();
			String strTypeCode = CDAMapping.getTypeCode();
			Date datEffectiveTime = CDAMapping.getEffectiveTime();
			String strConfidentialityCode = CDAMapping.getConfidentialityCode();
			Device objAuthorDevice = CDAMapping.getAuthorDevice();
			ArrayList<MedicalPerson> objAuthorList = CDAMapping.getAuthorList();
			MedicalPerson objDataEnterer = CDAMapping.getDataEnterer();
			IOrganization objCustodian = CDAMapping.getCustodian();
			ArrayList<MedicalPerson> objInformationRecipientList = CDAMapping.getInformationRecipientList();
			ArrayList<MedicalPerson> objParticipantList = CDAMapping.getParticipantList();
			MedicalPerson objLegalAuthenticator = CDAMapping.getLegalAuthenticator();
			
			ArrayList<InFulfillmentOf> objInFulfillmentOfList = CDAMapping.getInFulfillmentOfList();
			
			// Only the language part of the locale is passed, so "de-AT" gives "de". This list is
			// built again just before submission and is replaced when that second call returns
			// non-null.
			ArrayList<IHEClassification> objServiceEventList = this.createServiceEventList(trans, CDAMapping.getLocale().split("-")[0]);
			
			List<String> SourceRecordTargetInfo = this.getSourceRecordTargetInfo(trans);
			
			DocumentationOf objDocumentationOf  = CDAMapping.generateDocumentationOf(objServiceEventList,trans.stl());
					
			ArrayList<RelatedDocument> objRelatedDocumentList = CDAMapping.getRelatedDocumentList();
			// Only the first related document is used for the identifier lookup below, while the
			// full list still goes into the CDA; an empty or null list gives null.
			RelatedDocument objRelatedDocument = (objRelatedDocumentList!=null && objRelatedDocumentList.size()>0) ? objRelatedDocumentList.get(0) : null;
			
			EncompassingEncounter objEncounter = CDAMapping.getEncompassingEncounter();
			
			Identifier objSetId = CDAMapping.getSetId();
			String strVersion = CDAMapping.getVersion();
			ArrayList<Identifier> objTemplateIdList = CDAMapping.getTemplateIdList();
			String strCountryCode = CDAMapping.getCountryCode();
			byte[] byteFile = CDAMapping.getFile();
			String strMediaType = CDAMapping.getMediaType();
			String strTitle = CDAMapping.getTitle();
			// Guardians are never mapped here, so the CDA constructor always receives null for
			// them.
			ArrayList<MedicalPerson> objGuardianList = null;
			String strFormatCode = CDAMapping.getFormatCode();
			String strContentTypeCode = CDAMapping.getContentTypeCode();
			String strClassCode = CDAMapping.getClassCode();
			String strHealthcareFacilityTypeCode = CDAMapping.getHealthcareFacilityTypeCode();
			String strPracticeSettingCode = CDAMapping.getPracticeSettingCode();
			List<String> objReferenceIdList = CDAMapping.getReferenceIdList();
			String strSourceId = CDAMapping.getSourceId();
			
			try
			{
				// A missing or empty version becomes "1": "" gives "1", while "3" stays "3".
				if(strVersion == null || strVersion.equals(""))
				{
					strVersion = "1";
				}
			}
			catch(Exception e)
			{
				throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, this.handler().buildCfgHierarchyInfo(), e);
			}
			
			try
			{
				boolean bolSetAuthoringDevice = CDAMapping.resolveCodeItem(this.contentMap.getCINotNull("cdal1ContentMap"), ContentMapKeySet.AuthoringDevice.getKey(), false);
				trans.stl().debug("CDAL1Adapter: setAuthoringDevice="+bolSetAuthoringDevice);
				
				// When the switch is off, the device is removed only if at least one author
				// exists; with no authors, the device is kept.
				if(!bolSetAuthoringDevice)
				{
					// Drop the authoring device when it is disabled and authors are present
					if(objAuthorList != null && !objAuthorList.isEmpty())
						objAuthorDevice = null;
				}
			}
			catch(CodeSystemException cse)
			{
				throw new SException(SExceptionInfoHl7V2Adapters.UnableToGetCodeItemFromCode, this.handler().buildCfgHierarchyInfo(), cse);
			}	

			// Its result supplies the related document's UUID passed at submission, or null when
			// nothing is found.
			DocumentItem objRelatedDocumentItem = this.filterPatientIdentifiers(trans, CDAMapping, objRelatedDocument);
			
			/************************************
			 * Accessing the Patient information*
			 ************************************/
			EhrPatientClientDto objPatient = this.getPatientInformation(trans);

			///////////////////////
			// Generate the CDA
			///////////////////////
			xmlDocument = null;
			try
			{
				// The arguments are positional, so their order must match the CdaLevel1Document
				// constructor; getCda returns the DOM that is modified below.
				xmlDocument = new CdaLevel1Document(strCountryCode, objId, strTypeCode, strTitle,
						datEffectiveTime, strConfidentialityCode, strLocale, objSetId, strVersion, objPatient,
						objTemplateIdList, objGuardianList, objAuthorDevice, objAuthorList, objDataEnterer,  objCustodian, 
						objInformationRecipientList, objLegalAuthenticator, objParticipantList, objInFulfillmentOfList, 
						objDocumentationOf, objRelatedDocumentList, objEncounter, byteFile,  strMediaType).getCda();

				// Modify CdaDocument according to parameters in stylesheet CI
				boolean bolSetStylesheet = CDAMapping.resolveCodeItem(this.contentMap.getCINotNull("cdal1ContentMap"),  ContentMapKeySet.Stylesheet.getKey(), true);
				trans.stl().debug("CDAL1Adapter: setStylesheet=" + bolSetStylesheet);
				
				if(bolSetStylesheet)
				{
					// The stylesheet name is read from the content map under the StylesheetId key,
					// and the literal file name is passed as the third argument.
					String strStylesheet = CDAMapping.resolveCodeItem(this.contentMap.getCINotNull("cdal1ContentMap"), ContentMapKeySet.StylesheetId.getKey(),"ELGA_Stylesheet_v1.0.xsl");
					xmlDocument.setXmlStandalone(true);
					ProcessingInstruction objStylesheetInstruction = xmlDocument.createProcessingInstruction("xml-stylesheet", "type=\"text/xsl\" href=\"" + strStylesheet+ "\"");
					// Inserting before the document element puts the instruction ahead of the root
					// element, which is where an xml-stylesheet processing instruction has to
					// appear.
					xmlDocument.insertBefore(objStylesheetInstruction, xmlDocument.getDocumentElement());
				}
			}
			catch(CodeSystemException cse)
			{
				throw new SException(SExceptionInfoHl7V2Adapters.UnableToGetCodeItemFromCode, this.handler().buildCfgHierarchyInfo(), cse);
			}
			catch(Exception e)
			{
				throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, this.handler().buildCfgHierarchyInfo(), e);
			}

			/*****************************
			 * Finally submit the CDARecord*
			 *****************************/
			try
			{
				// The handler's reference ids override the mapping's list only when non-null;
				// otherwise the list read from the mapping is kept.
				List<String> refIdList = this.getReferenceIdList(trans);
				if(refIdList != null)
					objReferenceIdList = refIdList;
				trans.stl().debug("start createServiceEventList");
				ArrayList<IHEClassification> eventList = this.createServiceEventList(trans, CDAMapping.getLocale().split("-")[0]);

				
				if(eventList != null)
				{
					objServiceEventList = eventList;
				}
				// The relation type comes from the mapping, and the related document link is the
				// UUID found earlier or null; the remaining null arguments are fixed for level 1.
				this.submitCdaDocument(trans, CDAMapping, xmlDocument,
						strContentTypeCode, strClassCode, strFormatCode,
						strHealthcareFacilityTypeCode, 
						null, strPracticeSettingCode, 
						objServiceEventList, 
						objReferenceIdList, 
						objRelatedDocumentItem != null ? objRelatedDocumentItem.getUUID() : null, 
						CDAMapping.getDocumentRelation(), null, strSourceId, this.getCustomSlot(trans), this.isUrnOidOrganizationID(), SourceRecordTargetInfo, null);
			}
			catch(SException e)
			{
				// An SException is rethrown unchanged, so its specific error info is not rewrapped
				// as UnexpectedError by the catch below.
				throw e;
			}
			catch(Exception e)
			{
				throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, this.handler().buildCfgHierarchyInfo(), e);
			}
		}
		finally
		{
			trans.stl().stopActPart();
		}
	}
}
