/*
 * Turns an HL7 v2 laboratory message into a CDA laboratory report and submits it.
 * createAndSubmitCdaDocument builds a LaboratoryMapping from the request message and the content
 * map and reads the header values from it. It optionally looks up a parent document by reference
 * ids, fetches the patient and builds the CDA DOM with LabDocument, adding a stylesheet
 * instruction when configured. Event codes are then derived from encounter ids, and everything
 * goes to the inherited submitCdaDocument. classLoaded overrides the inherited isMDMMessage flag
 * and reads the optional relationship resolver. Failures surface as SException, with code-system
 * errors and other exceptions mapped to separate error infos.
 */
package com.lanbelor.hl7.v2.adapter.handler.cda.lab;

import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.InFulfillmentOf;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.lab.LabDocument;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.hl7.v2.adapter.handler.cda.V2CdaBaseHandler;
import com.lanbelor.hl7.v2.adapter.handler.cda.mapping.ContentMapKeySet;
import com.lanbelor.hl7.v2.adapter.handler.cda.mapping.LaboratoryMapping;
import com.lanbelor.hl7.v2.adapter.transaction.V2AdpTransactionInstance;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.translation.Translation;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.IOrganization;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.ProcessingInstruction;

	public class LabAdapterHandler extends V2CdaBaseHandler {
		
		/**
		 * Optional; when the configuration has no parentDocumentRelationshipResolver it stays null
		 * and no relation is found.
		 */
		private ValueResolverBase<?> parentDocumentRelationshipResolver = null;
		
		public LabAdapterHandler() {
			super();
		}

		@Override
		public void classLoaded() throws CodeSystemException{
			super.classLoaded();
			// Set after super.classLoaded so whatever the base setup assigned is overridden for
			// this handler.
			isMDMMessage = false;
			parentDocumentRelationshipResolver = (ValueResolverBase<?>) handler().getCP("parentDocumentRelationshipResolver");
		}

		@Override
		protected void createAndSubmitCdaDocument(V2AdpTransactionInstance trans) throws SException {
			trans.stl().startPart(this.getClass(), getName() + ".createAndSubmitCdaDocument");
			try {
				trans.stl().addContent(STLLevel.DEBUG, new STLContentObjToString(contentMap, "ContentMap"));
				// Perform Laboratory HL7 to CDA Mapping
				trans.stl().startPart(this.getClass(), getName() + ".performHL7LaboratoryMapping");
				LaboratoryMapping CDAMapping = null;
				try {
					CDAMapping = new LaboratoryMapping(trans.stl(), trans.data().rqMsg(), contentMap);
				} catch (CodeSystemException cse) {
					throw new SException(SExceptionInfoHl7V2Adapters.UnableToGetCodeItemFromCode, handler().buildCfgHierarchyInfo(), cse);
				} catch (Exception e) {
					throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
				} finally {
					trans.stl().stopActPart();
				}

				// CDAMapping is non-null from here on, since every failure above rethrows.
				EncompassingEncounter objEncompassingEncounter = CDAMapping.getEncompassingEncounter();

				//
				// Create CDA Object
				//
				String strVersionId = "1";
				String strLocale = CDAMapping.getLocale();
				//
				// Title
				// The translated report label plus optionally the Speciality
				//
				String strTitle = null;
				try {
					strTitle = Translation.translateLabel("cda.LaboratoryReport", strLocale);
					// A translation that comes back equal to its key counts as missing, and the
					// English default is used.
					if (strTitle.equals("cda.LaboratoryReport"))	{strTitle = "Laboratory Report";}
					
					// The speciality is added only when the content item includeSpecialityInTitle
					// exists with value true and a display is present; a display of Haematology
					// gives Laboratory Report (Haematology), built from the fixed English text.
					if((contentMap.ciExists("includeSpecialityInTitle")) && (contentMap.getCI("includeSpecialityInTitle").getAttrValBool("value").equals(true))) {
						if ((CDAMapping.getSpeciality() != null) && (CDAMapping.getSpeciality().getCode() !=null) && (CDAMapping.getSpeciality().getCode().getDisplay()!=null)) {
							strTitle = "Laboratory Report (" + CDAMapping.getSpeciality().getCode().getDisplay() + ")";
						} else 	{
							//No speciality set - Leave title to default value
							trans.stl().warn("No speciality code display, setting title to default = " + strTitle);
						}
					}				
				} catch (Exception e) {
					throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
				}
				Identifier objId = CDAMapping.getId();
				Date datEffectiveTime = CDAMapping.getEffectiveTime();
				ArrayList<MedicalPerson> objAuthorList = CDAMapping.getAuthorList();
				MedicalPerson objDataEnterer = CDAMapping.getDataEnterer();
				IOrganization objCustodian = CDAMapping.getCustodian();
				ArrayList<MedicalPerson> objInformationRecipientList = CDAMapping.getInformationRecipientList();
				ArrayList<MedicalPerson> objParticipantList = CDAMapping.getParticipantList();
				ArrayList<InFulfillmentOf> objInFulfillmentOfList = CDAMapping.getInFulfillmentOfList();
				List<String> SourceRecordTargetInfo = getSourceRecordTargetInfo(trans);
				String strCountryCode = CDAMapping.getCountryCode();
				DocumentationOf objDocumentationOf = CDAMapping.getDocumentationOf();
				String strPatientVisitScheme = CDAMapping.getPatientVisitScheme();
				String strLevel2Template = CDAMapping.getLevel2Template();
				String strConfidentialityCode = CDAMapping.getConfidentialityCode();
				String strFormatCode = CDAMapping.getFormatCode();
				String strClassCode = CDAMapping.getClassCode();
				String strHealthcareFacilityTypeCode = CDAMapping.getHealthcareFacilityTypeCode();
				String strPracticeSettingCode = CDAMapping.getPracticeSettingCode();
				String strOrganizationOID = CDAMapping.getOrganizationOID();
				String strSourceId = CDAMapping.getSourceId();
				List<String> objReferenceIdList = CDAMapping.getReferenceIdList();
				String strTypeCode = CDAMapping.getTypeCode();
				String strContentTypeCode = CDAMapping.getContentTypeCode();

				// Query for parent document (if ID is provided)
				DocumentItem objRelatedDocumentItem = null;
				String parentDocumentRelation = null;
				// The parent query and the relation lookup run only for a non-empty reference id
				// list; the list is copied into an array of the same size for the query.
				if (objReferenceIdList != null && objReferenceIdList.size()>0){
					String parentDocumentRefIds[] = new String[objReferenceIdList.size()];
					objReferenceIdList.toArray(parentDocumentRefIds);
					objRelatedDocumentItem = queryForParentDocumentByReferenceId(trans, parentDocumentRefIds);
					parentDocumentRelation = getParentDocumnentRelation(trans);
				}
				
				// Patient data comes from the inherited lookup, not from the mapping.
				EhrPatientClientDto objPatient = getPatientInformation(trans);
				
				Document xmlDocument = null;
				try {
					// All mapped header parts go into LabDocument in one call; getCda yields the
					// DOM that the stylesheet step and the submission work on.
					xmlDocument = new LabDocument(strCountryCode, objId, strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, 
								       strLocale, strVersionId, objPatient, CDAMapping.getAuthorDevice(), objAuthorList, objDataEnterer, 
								       objCustodian, objInformationRecipientList, objParticipantList, objInFulfillmentOfList, 
								       objDocumentationOf, objEncompassingEncounter, CDAMapping.getSpeciality(), strLevel2Template).getCda();
					
					//
					// Add Stylesheet
					//
					boolean bolSetStylsheet = CDAMapping.resolveCodeItem(contentMap, ContentMapKeySet.Stylesheet.getKey(), true);
					trans.stl().debug("CDAL1Adapter: setStylesheet=" + bolSetStylsheet);
					if (bolSetStylsheet)	{
						String strStylesheet = CDAMapping.resolveCodeItem(contentMap, ContentMapKeySet.StylesheetId.getKey(), "ELGA_Stylesheet_v1.0.xsl");
						// Inserting before the document element places the xml-stylesheet
						// instruction ahead of the root, with type text/xsl and the resolved href.
						xmlDocument.setXmlStandalone(true);
						ProcessingInstruction objStylesheetInstruction = xmlDocument.createProcessingInstruction("xml-stylesheet", "type=\"text/xsl\" href=\"" + strStylesheet + "\"");
						xmlDocument.insertBefore(objStylesheetInstruction, xmlDocument.getDocumentElement());
					}
				} catch (CodeSystemException cse) {
					throw new SException(SExceptionInfoHl7V2Adapters.UnableToGetCodeItemFromCode, handler().buildCfgHierarchyInfo(), cse);
				} catch (Exception e) {
					throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
				}
				
				//
				// Submit Document
				//
				try {
					// Generate EventCodes
					// If patient visit schema is set and encompassing encounter exists, build a list of IHEClassifications
					// containing each Encounter-Id stored in the encompassing encounter
					boolean bolSetEventCode = strPatientVisitScheme != null && !strPatientVisitScheme.equals("");
					ArrayList<IHEClassification> objEventCodeList = null;
					// Each encounter id yields one classification, with the id as the first two
					// arguments and the scheme as the third; two encounter ids give two codes,
					// while no encompassing encounter or no ids leaves the list null.
					if (bolSetEventCode == true && objEncompassingEncounter != null && objEncompassingEncounter.getEncounterIdList().size() > 0) {
						objEventCodeList = new ArrayList<>();
						for (Identifier objEncounterId : objEncompassingEncounter.getEncounterIdList())	{
							String strEncounterId = objEncounterId.getIdentifier();
							IHEClassification objEventCode = new IHEClassification(strEncounterId, strEncounterId, strPatientVisitScheme);
							objEventCodeList.add(objEventCode);
						}
					}

					// The parent UUID and relation are passed only when a parent document was
					// found, so a relation resolved without a found parent is dropped; null is
					// passed for three further arguments.
					submitCdaDocument(
								trans, 
								CDAMapping,
								xmlDocument,
								strContentTypeCode,
								strClassCode,
								strFormatCode,
								strHealthcareFacilityTypeCode,
								null,
								strPracticeSettingCode,
								objEventCodeList,
								objReferenceIdList,
								objRelatedDocumentItem != null?objRelatedDocumentItem.getUUID():null,
								objRelatedDocumentItem != null?parentDocumentRelation:null,
								null,
								strSourceId,
								getCustomSlot(trans),
								isUrnOidOrganizationID(),
								SourceRecordTargetInfo,
								strOrganizationOID);
				} catch (SException e) {
					// SException from submission passes through unchanged, so only other
					// exceptions are wrapped as UnexpectedError.
					throw e;
				} catch (Exception e) {
					throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
				}
			} finally {
				trans.stl().stopActPart();
			}
		}
		
		/**
		 * Returns the resolver's value unchanged, or null when no resolver is configured or the
		 * value is null or blank; a value of spaces only gives null, while one with surrounding
		 * spaces is returned with them.
		 */
		protected String getParentDocumnentRelation(V2AdpTransactionInstance trans) throws SException {
			String ret = null;
			trans.stl().startPart(this.getClass(), "getParentDocumnentRelation");
			try {
				if ( parentDocumentRelationshipResolver != null) {
					String relation= (String) parentDocumentRelationshipResolver.resolveValue(trans.data(), null, trans.stl());
					if( relation != null && relation.trim().length()>0 ){
						trans.stl().debug("getParentDocumnentRelation: parentDocRelation ["+relation+"]");
						ret = relation;
					}	
				}
				return ret;
			} finally {
				trans.stl().stopActPart();
			}
		}
	}
