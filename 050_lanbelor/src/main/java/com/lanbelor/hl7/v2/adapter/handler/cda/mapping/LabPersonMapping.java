package com.lanbelor.hl7.v2.adapter.handler.cda.mapping;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.constant.EnumClassCode;
import com.lanbelor.constant.EnumTypeCode;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

/**
* <p><b>Title:</b> LabPersonMapping</p>
* <p><b>Description:</b>
	* Realization of abstract pattern how to create general user information from HL7 v2 to CDA.
* </p>
*/
public class LabPersonMapping extends CDAPersonMappingBase{
	/**
	 * Used as the root OID when an organization that the lookup did not find is built from a
	 * facility ID or a producer organization ID. Null or empty means the message value is kept as
	 * the root.
	 */
	private String strDefaultOrganizationUniversalId = null; //!< The default organization universalID (OID) used for the creational of medical persons
	/**
	 * Used only when bolAddDefaultOrganization is set and a repetition carries no facility root.
	 */
	private IOrganization objDefaultOrganization = null; //!< The default organization used for the creational of medical persons

	//#########################################################################################################
	// Construction
	//#########################################################################################################
	/**
	* <b>Description:</b>
		* Standard constructor
	* </p>
	*
	* @param log Logging interface for TRANSLOG
	*/
	public LabPersonMapping(STL log, Message objHL7Msg, String strDefaultUserUniversalId, boolean bolAddDefaultOrganization, String strDefaultOrganizationUniversalId, IOrganization objDefaultOrganization){
		super(log, objHL7Msg, strDefaultUserUniversalId, bolAddDefaultOrganization);

		this.strDefaultOrganizationUniversalId	= strDefaultOrganizationUniversalId;
		this.objDefaultOrganization				= objDefaultOrganization;

		// The organization name is printed only when an organization is given, so a null default
		// organization does not stop construction.
		log.debug("LabPersonMapping: DefaultUserUniversalId=" + strDefaultUserUniversalId
					+ ", DefaultOrganizationUniversalId=" + strDefaultOrganizationUniversalId
					+ ", AddDefaultOrganization=" + bolAddDefaultOrganization
					+ ", DefaultOrganization=" + (objDefaultOrganization!=null?objDefaultOrganization.getOrganisationName():"NULL"));
	}

	//#########################################################################################################
	// Maping methods
	//#########################################################################################################
	/**
	* <b>Description:</b>
		* Map HL7 data type XCN -> MedicalPerson with default values
		*
	* @param objSeg			Parent HL7 segment of datatype
	* @param intField		Field number within segment
	* @param strTypeCode	Value for MedicalPerson attribute 'TypeCode'
	* @param strClassCode	Value for MedicalPerson attribute 'ClassCode'
	* @param objTemplateIdList ArrayList with medical person template IDs
	*
	* @throw Exception if any other technical error will occure
	*
	* @return Medical credentials including the person as subobject
	*/
	@Override
	public ArrayList<MedicalPerson> mapXCN2MedicalPerson(Segment objSeg, int intField, String strTypeCode, String strClassCode, ArrayList<Identifier> objTemplateIdList, int intFieldTime, int intComponentTime)
	throws Exception{
		// Delegates with no default date, so a person without a time from the message gets a null
		// effective time.
		return this.mapXCN2MedicalPerson(objSeg, intField, strTypeCode, strClassCode, objTemplateIdList, intFieldTime, intComponentTime, null);
	}

	/**
	* <b>Description:</b>
		* Map HL7 data type XCN -> MedicalPerson
		*
	* @param objSeg			Parent HL7 segment of datatype
	* @param intField		Field number within segment
	* @param strTypeCode	Value for MedicalPerson attribute 'TypeCode'
	* @param strClassCode	Value for MedicalPerson attribute 'ClassCode'
	* @param objTemplateIdList ArrayList with medical person template IDs
	* @param datDate		Default date if no time was given in XCN fields
	*
	* @throw Exception if any other technical error will occure
	*
	* @return Medical credentials including the person as subobject
	*/
	public ArrayList<MedicalPerson> mapXCN2MedicalPerson(Segment objSeg, int intField, String strTypeCode, String strClassCode, ArrayList<Identifier> objTemplateIdList, int intFieldTime, int intComponentTime, Date datDate)
	throws Exception{
		ArrayList<MedicalPerson> objPersonList = new ArrayList<MedicalPerson>();

		if(objSeg != null && objSeg.getField(intField) != null){
			/* Map all person informations
			*/
			int intRepLen = objSeg.getField(intField).length;
			// One MedicalPerson per repetition, in message order. A null segment or an absent
			// field returns an empty list, never null.
			for(int intRep=0;intRep<intRepLen;intRep++){
				MedicalPerson objMedicalPerson = new MedicalPerson();
				SpiritUserClientDto objPerson = new SpiritUserClientDto();

				// XCN components: 1 ID, 2 surname, 3 and 4 given names, 6 title, 9 assigning
				// authority and 15 display name via mapHD2ID, 14 facility via mapHD2Identifier.
				// Exceptions from these reads are not caught and end the whole mapping.
				String strUid 					= Terser.get(objSeg, intField, intRep, 1, 1);	//jedes Feld, jede Repetition, Komponete 1, Subkomponente 1
				String strSurname 				= Terser.get(objSeg, intField, intRep, 2, 1);
				String strGivenname 			= Terser.get(objSeg, intField, intRep, 3, 1);
				String strGivenname2 			= Terser.get(objSeg, intField, intRep, 4, 1);
				String strTitle 				= Terser.get(objSeg, intField, intRep, 6, 1);
				String strDisplayName 			= mapHD2ID(objSeg, intField, intRep, 15);
				String strAuthorUniversalID 	= mapHD2ID(objSeg, intField, intRep, 9);
				Identifier objFacilityID 		= mapHD2Identifier(objSeg, intField, intRep, 14);
				Date datEffectiveTime 			= null;
				try{
					// A negative intFieldTime means no time is read from the message, so the date
					// argument is used. Only the first repetition of the time field is read, and
					// every person of this call gets the same time. A parse failure is logged and
					// treated as no time, so the rest of the mapping goes on.
					datEffectiveTime = (intFieldTime > -1 ? mapTS2Date(Terser.get(objSeg, intFieldTime, 0, intComponentTime, 1)) : null);
				}
				catch(Exception e){
					log.warn("LabPersonMapping.mapXCN2MedicalPerson: No effectiveTime available for medical person. " + e.getMessage());
					datEffectiveTime = null;
				}

				// Use the given date if no time was given via HL7
				if(datEffectiveTime == null){
					// Only the effective time falls back to datDate. Through the seven-argument
					// overload datDate is null, so a missing time stays null.
					datEffectiveTime = datDate;
				}

				// Map given names
				String[] strGivenArray = null;
				// A second given name is kept only together with a first one. For example, given
				// "" and second given "Maria" leave the given names null.
				if(strGivenname != null && !strGivenname.equals("") && strGivenname2 != null && !strGivenname2.equals("")){
					strGivenArray = new String[]{strGivenname, strGivenname2};
				}
				else if(strGivenname != null && !strGivenname.equals("")){
					strGivenArray = new String[]{strGivenname};
				}

				// Fill person object
				objPerson.setUid(	(strUid != null && !strUid.equals("") ? new String[]{strUid}:null));
				// Empty components are treated like null ones and leave the attribute null, so
				// these arrays never hold an empty string.
				objPerson.setSurname(	(strSurname != null && !strSurname.equals("") ? new String[]{strSurname}:null));
				objPerson.setGivenName(	strGivenArray);
				objPerson.setTitle(	(strTitle != null && !strTitle.equals("") ? new String[]{strTitle}:null));
				objPerson.setDisplayName(strDisplayName);

				// Fill medical person object
				log.trace("LabPersonMapping.mapXCN2MedicalPerson: AuthorUniversalID=" + strAuthorUniversalID + ", FacilityID=" + objFacilityID);
				// Root ID priority for the person: the assigning authority from component 9, then
				// the configured default user ID. If both are empty, the universal ID is left
				// unset.
				if(strAuthorUniversalID != null && !strAuthorUniversalID.equals("")){
					objMedicalPerson.setUniversalId(strAuthorUniversalID);
				}
				else if(strDefaultUserUniversalId != null && !strDefaultUserUniversalId.equals("")){
					log.warn("LabPersonMapping.mapXCN2MedicalPerson: No AuthorUniversalID is given in the HL7 v2 message. Set default UniversalID '" + strDefaultUserUniversalId + "' for medical person.");
					objMedicalPerson.setUniversalId(strDefaultUserUniversalId);
				}

				// Check if organization is in the database
				if(objFacilityID != null && objFacilityID.getRoot() != null && !objFacilityID.getRoot().equals("")){
					SpiritOrganisationClientDto objOrganization = ContentMapper.getInstance().getOrganization(objFacilityID.getIdentifier());

					if(objOrganization == null){
						// Create a new organization
						objOrganization = new SpiritOrganisationClientDto();

						// Use the default organization OID as root and the facility ID as extension
						if(
							strDefaultOrganizationUniversalId != null && !strDefaultOrganizationUniversalId.equals("")
							&&
							objFacilityID.getRoot() != null && !objFacilityID.getRoot().equals("")
							&&
							(objFacilityID.getExtension() == null || objFacilityID.getExtension().equals(""))
						){
							// Only applies to an organization the lookup did not find. The
							// facility root moves into the extension and the configured default
							// OID becomes the root. For example, facility root "LAB7" with no
							// extension and default OID "1.2.3" gives OID "1.2.3" and extension
							// "LAB7". A facility that already has an extension keeps its own root.
							// The lookup above has already run with the unchanged identifier.
							objFacilityID.setExtension( objFacilityID.getRoot() );
							objFacilityID.setRoot( strDefaultOrganizationUniversalId );
						}

						objOrganization.setOid(objFacilityID.getRoot());
						objOrganization.setOidExt(objFacilityID.getExtension());
					}
					// This branch runs whenever the facility root is non-empty. In that case the
					// default organization is not used, even when it is configured.
					objPerson.setLoginOrganisation(objOrganization);
				}
				else if(this.bolAddDefaultOrganization == true && this.objDefaultOrganization != null){ // Add default organization in case there is no organization in the HL7 message
					log.warn("LabPersonMapping.mapXCN2MedicalPerson: No FacilityID is given in the HL7 v2 message. Set default organization.");
					objPerson.setLoginOrganisation((SpiritOrganisationClientDto)this.objDefaultOrganization);
				}

				objMedicalPerson.setPerson(objPerson);
				objMedicalPerson.setEffectiveTime(datEffectiveTime);
				objMedicalPerson.setClassCode(strClassCode);
				objMedicalPerson.setTypeCode(strTypeCode);

				// Fill medical person template IDs if given in method argument
				if(objTemplateIdList != null){
					// The same list object is passed to every person of this call. A null list
					// leaves the template IDs unset.
					objMedicalPerson.setTemplateIdList(objTemplateIdList);
				}

				objPersonList.add(objMedicalPerson);

				// The check keeps the long trace strings from being built when trace logging is
				// off.
				if(log.shouldLog().trace()){
					log.trace("-- LabPersonMapping.mapXCN2MedicalPerson.MedicalPerson: Surname=" + Arrays.toString(objPerson.getSurname())
								+ ", Given=" + Arrays.toString(objPerson.getGivenName())
								+ ", Title=" + Arrays.toString(objPerson.getTitle())
								+ ", Display=" + objPerson.getDisplayName()
								+ ", UID=" + Arrays.toString(objPerson.getUid())
								+ ", User Root ID=" + objMedicalPerson.getUniversalId()
								+ ", ClassCode=" + objMedicalPerson.getClassCode()
								+ ", TypeCode=" + objMedicalPerson.getTypeCode()
								+ ", Time=" + objMedicalPerson.getEffectiveTime());
					if(objPerson.getLoginOrganisation() != null){
						log.trace("-- LabPersonMapping.mapXCN2MedicalPerson.Organization: Root OID=" + objPerson.getLoginOrganisation().getOid()
									+ ", Ext OID=" + objPerson.getLoginOrganisation().getOidExt()
									+ ", Name=" + objPerson.getLoginOrganisation().getOrganisationName());
					}
				}
			}// END for(int intRep=0;intRep<intRepLen;intRep++)
		}

		return objPersonList;
	}

	/**
	* <b>Description:</b>
		* Map HL7 data type NDL -> MedicalPerson
		*
	* @param objSeg			Parent HL7 segment of datatype
	* @param intField		Field number within segment
	* @param strTypeCode	Value for MedicalPerson attribute 'TypeCode'
	* @param strClassCode	Value for MedicalPerson attribute 'ClassCode'
	* @param objTemplateIdList ArrayList with medical person template IDs
	*
	* @throw Exception if any other technical error will occure
	*
	* @return Medical credentials including the person as subobject
	*/
	@Override
	public ArrayList<MedicalPerson> mapNDL2MedicalPerson(Segment objSeg, int intField, String strTypeCode, String strClassCode, ArrayList<Identifier> objTemplateIdList)
	throws Exception{
		ArrayList<MedicalPerson> objPersonList = new ArrayList<MedicalPerson>();

		if(objSeg != null && objSeg.getField(intField) != null){
			/* Map all person informations
			*/
			int intRepLen = objSeg.getField(intField).length;
			for(int intRep=0;intRep<intRepLen;intRep++){
				MedicalPerson objMedicalPerson = new MedicalPerson();
				SpiritUserClientDto objPerson = new SpiritUserClientDto();

				/* NDL = [OBR.32/OBR.33].1-CN*
					1. Name
					2. Start date/time
					3. End date/time
					4. Point of care
					5. Room
					6. Bed
					7. Facility
					8. Location status
					9. Patient location type
					10. Building
					11. Floor
				*/
				String strUid 					= Terser.get(objSeg, intField, intRep, 1, 1);	//jedes Feld, jede Repetition, Komponete 1, Subkomponente 1
				// In NDL, component 1 is itself composite. Its subcomponents hold the ID (1),
				// surname (2), given names (3 and 4), display name (5), title (6) and the person's
				// root ID (10).
				String strSurname 				= Terser.get(objSeg, intField, intRep, 1, 2);
				String strGivenname 			= Terser.get(objSeg, intField, intRep, 1, 3);
				String strGivenname2 			= Terser.get(objSeg, intField, intRep, 1, 4);
				String strTitle 				= Terser.get(objSeg, intField, intRep, 1, 6);
				String strDisplayName 			= Terser.get(objSeg, intField, intRep, 1, 5);
				String strAuthorUniversalID 	= Terser.get(objSeg, intField, intRep, 1, 10);
				// The facility is taken from NDL component 7.
				Identifier objFacilityID 		= mapHD2Identifier(objSeg, intField, intRep, 7);
				// Unlike the XCN variant, there is no fallback date here. A missing or unparsable
				// time leaves the effective time null.
				Date datEffectiveTime = null;
				try{
					datEffectiveTime = mapTS2Date(Terser.get(objSeg, intField, intRep, 2, 1));
				}
				catch(Exception e){
					log.warn("LabPersonMapping.mapNDL2MedicalPerson: No effectiveTime available for medical person. " + e.getMessage());
					datEffectiveTime = null;
				}

				// Map given names
				String[] strGivenArray = null;
				if(strGivenname != null && !strGivenname.equals("") && strGivenname2 != null && !strGivenname2.equals("")){
					strGivenArray = new String[]{strGivenname, strGivenname2};
				}
				else if(strGivenname != null && !strGivenname.equals("")){
					strGivenArray = new String[]{strGivenname};
				}

				// Fill person object
				objPerson.setUid(	(strUid != null && !strUid.equals("") ? new String[]{strUid}:null));
				objPerson.setSurname(	(strSurname != null && !strSurname.equals("") ? new String[]{strSurname}:null));
				objPerson.setGivenName(	strGivenArray);
				objPerson.setTitle(	(strTitle != null && !strTitle.equals("") ? new String[]{strTitle}:null));
				objPerson.setDisplayName(strDisplayName);

				// Fill medical person object
				log.trace("LabPersonMapping.mapNDL2MedicalPerson: AuthorUniversalID=" + strAuthorUniversalID + ", FacilityID=" + objFacilityID);
				if(strAuthorUniversalID != null && !strAuthorUniversalID.equals("")){
					objMedicalPerson.setUniversalId(strAuthorUniversalID);
				}
				else if(strDefaultUserUniversalId != null && !strDefaultUserUniversalId.equals("")){
					log.warn("LabPersonMapping.mapNDL2MedicalPerson: No AuthorUniversalID is given in the HL7 v2 message. Set default UniversalID '" + strDefaultUserUniversalId + "' for medical person.");
					objMedicalPerson.setUniversalId(strDefaultUserUniversalId);
				}

				// Check if organization is in the database
				if(objFacilityID != null && objFacilityID.getRoot() != null && !objFacilityID.getRoot().equals("")){
					SpiritOrganisationClientDto objOrganization = ContentMapper.getInstance().getOrganization(objFacilityID.getIdentifier());

					if(objOrganization == null){
						// Create a new organization
						objOrganization = new SpiritOrganisationClientDto();

						// Use the default organization OID as root and the facility ID as extension
						if(
							strDefaultOrganizationUniversalId != null && !strDefaultOrganizationUniversalId.equals("")
							&&
							objFacilityID.getRoot() != null && !objFacilityID.getRoot().equals("")
							&&
							(objFacilityID.getExtension() == null || objFacilityID.getExtension().equals(""))
						){
							objFacilityID.setExtension( objFacilityID.getRoot() );
							objFacilityID.setRoot( strDefaultOrganizationUniversalId );
						}

						objOrganization.setOid(objFacilityID.getRoot());
						objOrganization.setOidExt(objFacilityID.getExtension());
					}
					objPerson.setLoginOrganisation(objOrganization);
				}
				else if(this.bolAddDefaultOrganization == true && this.objDefaultOrganization != null){ // Add default organization in case there is no organization in the HL7 message
					log.warn("LabPersonMapping.mapNDL2MedicalPerson: No FacilityID is given in the HL7 v2 message. Set default organization.");
					objPerson.setLoginOrganisation((SpiritOrganisationClientDto)this.objDefaultOrganization);
				}

				objMedicalPerson.setPerson(objPerson);
				objMedicalPerson.setEffectiveTime(datEffectiveTime);
				objMedicalPerson.setClassCode(strClassCode);
				objMedicalPerson.setTypeCode(strTypeCode);

				// Fill medical person template IDs if given in method argument
				if(objTemplateIdList != null){
					objMedicalPerson.setTemplateIdList(objTemplateIdList);
				}

				objPersonList.add(objMedicalPerson);

				if(log.shouldLog().trace()){
					log.trace("-- LabPersonMapping.mapNDL2MedicalPerson.MedicalPerson: Surname=" + Arrays.toString(objPerson.getSurname())
								+ ", Given=" + Arrays.toString(objPerson.getGivenName())
								+ ", Title=" + Arrays.toString(objPerson.getTitle())
								+ ", Display=" + objPerson.getDisplayName()
								+ ", UID=" + Arrays.toString(objPerson.getUid())
								+ ", User Root ID=" + objMedicalPerson.getUniversalId()
								+ ", ClassCode=" + objMedicalPerson.getClassCode()
								+ ", TypeCode=" + objMedicalPerson.getTypeCode()
								+ ", Time=" + objMedicalPerson.getEffectiveTime());
					if(objPerson.getLoginOrganisation() != null){
						log.trace("-- LabPersonMapping.mapNDL2MedicalPerson.Organization: Root OID=" + objPerson.getLoginOrganisation().getOid()
									+ ", Ext OID=" + objPerson.getLoginOrganisation().getOidExt()
									+ ", Name=" + objPerson.getLoginOrganisation().getOrganisationName());
					}
				}
			}// END for(int intRep=0;intRep<intRepLen;intRep++)
		}

		return objPersonList;
	}

	/**
	* <b>Description:</b>
		* Map HL7 OBR -> SpecimenCollector
	*
	* @param objOBR		HL7 OBR segment
	*
	* @throw Exception if any other technical error will occure
	*
	* @return Medical credentials of specimen collector including the person as subobject
	*/
	public MedicalPerson mapOBR2SpecimenCollector(Segment objOBR)
	throws Exception{
		MedicalPerson objSpecimenCollector = null;

		// Fill medical person template IDs
		ArrayList<Identifier> objTemplateIdList = new ArrayList<Identifier>();
		// The same template ID is used by mapOBX2Performer. The collector comes from OBR.10 with
		// type code Performer and no class code.
		objTemplateIdList.add(new Identifier("1.3.6.1.4.1.19376.1.3.3.1.7"));

		/* Process 'Collector identifier'
		*/
		ArrayList<MedicalPerson> objSpecimenCollectorList = mapXCN2MedicalPerson(objOBR, 10, EnumTypeCode.Performer.toString(), null, objTemplateIdList);

		if(objSpecimenCollectorList != null && objSpecimenCollectorList.size() > 0){
			// Only the first collector is kept; any others are logged and dropped. The method
			// returns null when OBR.10 has no repetitions.
			if(objSpecimenCollectorList.size() > 1){
				log.warn("mapOBR2SpecimenCollector: There are " + objSpecimenCollectorList.size() + " specimen collectors available. The LaboratoryReport only can embedd the first one.");
			}
			objSpecimenCollector = objSpecimenCollectorList.get(0);
		}

		return objSpecimenCollector;
	}

	/**
	* <b>Description:</b>
		* Map HL7 OBX -> Author
		* Adds every author also to the given header list
	*
	* @param objOBX				HL7 OBX segment
	* @param objHeaderAuthorList List with all known authors from the header
	*
	* @throw Exception if any other technical error will occure
	*
	* @return List with medical persons
	*/
	public ArrayList<MedicalPerson> mapOBX2AuthorPerson(Segment objOBX, ArrayList<MedicalPerson> objHeaderAuthorList)
	throws Exception{
		// Authors from OBX.16 are returned and are also passed one by one to
		// addMedicalPersonToList for the header list.
		ArrayList<MedicalPerson> objAuthorList = mapXCN2MedicalPerson(objOBX, 16, EnumTypeCode.Author.toString(), null, null);

		// Add every author also to the given list
		Iterator<MedicalPerson> it = objAuthorList.iterator();
		MedicalPerson objAuthor = null;
		while(it.hasNext()){
			objAuthor = it.next();
			addMedicalPersonToList(objHeaderAuthorList, objAuthor);
		}
		return objAuthorList;
	}
	
	/**
	* <b>Description:</b> 
		* Map HL7 OBR -> Author
		* Adds every author also to the given header list
	*
	* @param objOBR				HL7 OBR segment
	* @param objHeaderAuthorList List with all known authors from the header
	*
	* @throw Exception if any other technical error will occure
	*
	* @return List with medical persons
	*/
	public ArrayList<MedicalPerson> mapOBR2AuthorPerson(Segment objOBR, ArrayList<MedicalPerson> objHeaderAuthorList)
	throws Exception{
		// Principal result interpretor
		ArrayList<MedicalPerson> objPrincipalResultInterpreterList = mapNDL2MedicalPerson(objOBR, 32, EnumTypeCode.Author.toString(), null, null);

		// Add principal result interpreter to the list
		for (MedicalPerson objAuthor : objPrincipalResultInterpreterList) {
			addMedicalPersonToList(objHeaderAuthorList, objAuthor);
		}

		// Assistant result interpretor
		ArrayList<MedicalPerson> objAssistantResultInterpreterList = mapNDL2MedicalPerson(objOBR, 33, EnumTypeCode.Author.toString(), null, null);

		// Add assistant result interpreter to the list
		for (MedicalPerson objAuthor : objAssistantResultInterpreterList) {
			addMedicalPersonToList(objHeaderAuthorList, objAuthor);
		}
		for (MedicalPerson objAuthor : objAssistantResultInterpreterList) {
			addMedicalPersonToList(objPrincipalResultInterpreterList, objAuthor);
		}
		
		return objPrincipalResultInterpreterList;
	}

	/**
	* <b>Description:</b> 
		* Map HL7 OBR -> Intended recipient
		* Adds every intended recipient also to the given header list
	*
	* @param objOBR								HL7 OBR segment
	* @param objHeaderIntendedRecipientList 	List with all known intended recipients from the header
	*
	* @throw Exception if any other technical error will occure
	*
	* @return List with medical persons
	*/
	public ArrayList<MedicalPerson> mapOBR2IntendedRecipient(Segment objOBR, ArrayList<MedicalPerson> objHeaderIntendedRecipientList)
	throws Exception{
		// Fill medical person template IDs
		ArrayList<Identifier> objTemplateIdList = new ArrayList<Identifier>();
		objTemplateIdList.add(new Identifier("1.3.6.1.4.1.19376.1.3.3.1.4"));

		// Intended recipient
		ArrayList<MedicalPerson> objIntendedRecipientList = mapXCN2MedicalPerson(objOBR, 28, EnumTypeCode.PrimaryInformationRecipient.toString(), null, objTemplateIdList);

		// Add intended recipient also to list
		Iterator<MedicalPerson> it = objIntendedRecipientList.iterator();
		MedicalPerson objIntendedRecipient = null;
		while(it.hasNext()){
			objIntendedRecipient = it.next();
			addMedicalPersonToList(objHeaderIntendedRecipientList, objIntendedRecipient);
		}

		return objIntendedRecipientList;
	}

	/**
	* <b>Description:</b>
		* Map HL7 OBR -> Referral participant
		* Adds every referral participant also to the given header list
	*
	* @param objOBR								HL7 OBR segment
	* @param objHeaderParticipantList 			List with all known referral participants from the header
	* @param datOrderDateTime					Datetime when order was placed
	*
	* @throw Exception if any other technical error will occure
	*
	* @return List with medical persons
	*/
	public ArrayList<MedicalPerson> mapOBR2ReferralParticipant(Segment objOBR, ArrayList<MedicalPerson> objHeaderParticipantList, Date datOrderDateTime)
	throws Exception{
		// Fill medical person template IDs
		ArrayList<Identifier> objTemplateIdList = new ArrayList<Identifier>();
		objTemplateIdList.add(new Identifier("1.3.6.1.4.1.19376.1.3.3.1.6"));

		// Referral participant
		ArrayList<MedicalPerson> objReferralParticipantList = mapXCN2MedicalPerson(objOBR, 16, EnumTypeCode.Referrer.toString(), EnumClassCode.Provider.toString(), objTemplateIdList, -1, 1, datOrderDateTime); // Process 'Ordering provider'

		// Add referral participant also to list
		Iterator<MedicalPerson> it = objReferralParticipantList.iterator();
		MedicalPerson objReferralParticipant = null;
		while(it.hasNext()){
			objReferralParticipant = it.next();
			addMedicalPersonToList(objHeaderParticipantList, objReferralParticipant);
		}

		return objReferralParticipantList;
	}
	
	/**
	* <b>Description:</b>
		* Map HL7 OBX -> Performer
	*
	* @param objOBX				HL7 OBX segment
	*
	* @throw Exception if any other technical error will occure
	*
	* @return List with medical persons (performers) containing only producers informations
	*/
	public ArrayList<MedicalPerson> mapOBX2Performer(Segment objOBX)
	throws Exception{
		ArrayList<MedicalPerson> objPerformerList = new ArrayList<MedicalPerson>();

		/* Process 'Producer's ID'
		*/
		String strProducerID 		= Terser.get(objOBX, 15, 0, 1, 1);
		String strProducersFullName = Terser.get(objOBX, 15, 0, 2, 1);
		String strProducersOrgID 	= Terser.get(objOBX, 15, 0, 3, 1);

		log.trace("mapOBX2Performer: ProducerID=" + strProducerID + ", Producers Name=" + strProducersFullName + ", OrgID=" + strProducersOrgID);
		// A performer is created if any of the three components is non-empty. Otherwise an empty
		// list is returned.
		if(
			(strProducerID != null && !strProducerID.equals(""))
			||
			(strProducersFullName != null && !strProducersFullName.equals(""))
			||
			(strProducersOrgID != null && !strProducersOrgID.equals(""))
		){
			// Fill medical person template IDs
			ArrayList<Identifier> objTemplateIdList = new ArrayList<Identifier>();
			objTemplateIdList.add(new Identifier("1.3.6.1.4.1.19376.1.3.3.1.7"));

			// Fill MedicalPerson
			MedicalPerson objPerformer = new MedicalPerson();
			objPerformer.setTypeCode(EnumTypeCode.Performer.toString());
			objPerformer.setTemplateIdList(objTemplateIdList);

			// Fill person
			SpiritUserClientDto objPerson = new SpiritUserClientDto();
			objPerson.setUid(new String[]{strProducerID});
			objPerson.setDisplayName(strProducersFullName);

			objPerformer.setPerson(objPerson);
			// The universal ID is always the configured default and is never read from the
			// message. No effective time or class code is set for a performer.
			objPerformer.setUniversalId( strDefaultUserUniversalId );

			// Fill organization
			SpiritOrganisationClientDto objProducerOrg = ContentMapper.getInstance().getOrganization( strProducersOrgID );
			// A found organization is used as it is. A new one is built only when the lookup fails
			// and the producer organization ID is non-empty. With a default OID, the ID becomes
			// the extension; otherwise it becomes the root. The ID is also used as the name. For
			// example, ID "LABA" with default "1.2.3" gives OID "1.2.3", extension "LABA", name
			// "LABA". If the ID is empty and nothing is found, the person has no organization.
			if(objProducerOrg == null && strProducersOrgID != null && !strProducersOrgID.equals("")){
				objProducerOrg = new SpiritOrganisationClientDto();
				if(strDefaultOrganizationUniversalId != null && !strDefaultOrganizationUniversalId.equals("")){
					objProducerOrg.setOidExt( strProducersOrgID );
					objProducerOrg.setOid( strDefaultOrganizationUniversalId );
				}
				else{
					objProducerOrg.setOid( strProducersOrgID );
				}
				objProducerOrg.setOrganisationName( strProducersOrgID );
			}
			objPerson.setLoginOrganisation( objProducerOrg );
			objPerformerList = new ArrayList<MedicalPerson>();
			objPerformerList.add(objPerformer);

			if(log.shouldLog().trace()){
				log.trace("-- mapOBX2Performer.MedicalPerson: Surname=" + Arrays.toString(objPerson.getSurname())
							+ ", Given=" + Arrays.toString(objPerson.getGivenName())
							+ ", Title=" + Arrays.toString(objPerson.getTitle())
							+ ", Display=" + objPerson.getDisplayName()
							+ ", UID=" + Arrays.toString(objPerson.getUid())
							+ ", User Root ID=" + objPerformer.getUniversalId()
							+ ", ClassCode=" + objPerformer.getClassCode()
							+ ", TypeCode=" + objPerformer.getTypeCode()
							+ ", Time=" + objPerformer.getEffectiveTime());
				if(objPerson.getLoginOrganisation() != null){
					log.trace("-- mapOBX2Performer.Organization: Root OID=" + objPerson.getLoginOrganisation().getOid()
								+ ", Ext OID=" + objPerson.getLoginOrganisation().getOidExt()
								+ ", Name=" + objPerson.getLoginOrganisation().getOrganisationName());
				}
			}
		}
		return objPerformerList;
	}
}
