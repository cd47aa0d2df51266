package com.lanbelor.hl7.v2.adapter.handler.cda.mapping;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.constant.EnumClassCode;
import com.lanbelor.constant.EnumTypeCode;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtouser.IAddr;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.IPerson;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Date;

/**
 * Base for mappings that turn HL7 v2 person, name, address, telecom and organization fields into
 * MedicalPerson and organization objects. Each person gets a universal id from the message or,
 * failing that, the configured default. The same default can also serve as the organization OID.
 */
public class CDAPersonMappingBase extends CDAMappingBase {
	
	
	// ########################## Variables ###############################
	
	/** Default UniversalId to set into the person object if no UniversalId is given in the message.
	 * 
	 */
	protected String strDefaultUserUniversalId;
	
	/** True if a default organization should add to the person object with the default user universalId.
	 * 
	 */
	protected boolean bolAddDefaultOrganization;
	
	// ########################## Constructor ###############################
	
	public CDAPersonMappingBase(final STL log, 
								final Message objHL7Msg,
								final String strDefaultUserUniversalId,
								final boolean bolAddDefaultOrganization) {
		super(log, objHL7Msg);
		
		// The default universal id is used only when a field carries neither an author universal
		// id nor a facility id.
		this.strDefaultUserUniversalId = strDefaultUserUniversalId;
		// When true, a person that falls back to the default universal id also gets a login
		// organisation, looked up or built from that same id.
		this.bolAddDefaultOrganization = bolAddDefaultOrganization;
	}
	
	
	// ########################## Mapping methods ###############################
	
	/** map XCN segment fields to a MedicalPerson ArrayList.
	 * 
	 * @param objSeg: The segment object.
	 * @param intField: The field to map.
	 * @return The mapped data as an ArrayList.
	 * @throws Exception: If an error occurs.
	 */
	public ArrayList<MedicalPerson> mapXCN2MedicalPerson(Segment objSeg, int intField) throws Exception {
		// -1 for the time field means no effective time is read. Component 1 is the default time
		// component.
		return this.mapXCN2MedicalPerson(objSeg, intField, null, null, null, -1, 1);
	} // mapXCN2MedicalPerson(Segment, int)
	
	public ArrayList<MedicalPerson> mapXCN2MedicalPerson(Segment objSeg, int intField, int intFieldTime) throws Exception {
		return this.mapXCN2MedicalPerson(objSeg, intField, null, null, null, intFieldTime, 1);
	} // mapXCN2MedicalPerson(Segment, int, int)
	
	public ArrayList<MedicalPerson> mapXCN2MedicalPerson(Segment objSeg, int intField, int intFieldTime, int intComponentTime) throws Exception {
		return this.mapXCN2MedicalPerson(objSeg, intField, null, null, null, intFieldTime, intComponentTime);
	} // mapXCN2MedicalPerson(Segment, int, int, int)
	
	public ArrayList<MedicalPerson> mapXCN2MedicalPerson(Segment objSeg, int intField, int intFieldTime, String strTypeCode) throws Exception {
		return this.mapXCN2MedicalPerson(objSeg, intField, strTypeCode, null, null, intFieldTime, 1);
	} // mapXCN2MedicalPerson(Segment, int, int, String)
	
	public ArrayList<MedicalPerson> mapXCN2MedicalPerson(Segment objSeg, int intField, String strTypeCode, String strClassCode, ArrayList<Identifier> objTemplateIdList) throws Exception {
		return this.mapXCN2MedicalPerson(objSeg, intField, strTypeCode, strClassCode, objTemplateIdList, -1, 1);
	} // mapXCN2MedicalPerson(Segment, int, String, String, ArrayList<Identifier>)
	
	/**
	 * Maps every repetition of an XCN field to its own MedicalPerson, in repetition order. A null
	 * segment or absent field gives an empty list, never null. Type code, class code and template
	 * ids are set unchanged on every person of the field.
	 */
	public ArrayList<MedicalPerson> mapXCN2MedicalPerson(Segment objSeg, int intField, String strTypeCode, String strClassCode, ArrayList<Identifier> objTemplateIdList, int intFieldTime, int intComponentTime) throws Exception {
		ArrayList<MedicalPerson> objPersonList = new ArrayList<MedicalPerson>();
		
		if (objSeg == null || objSeg.getField(intField) == null) 
			return objPersonList;
		
		// loop over each repetitions
		for (int intRep = 0, intRepLen = objSeg.getField(intField).length; intRep < intRepLen; intRep++) {

			// get fields
			MedicalPerson objMedicalPerson = new MedicalPerson();
			SpiritUserClientDto objPerson = new SpiritUserClientDto();
			// Terser indices: the repetition is zero based, the component and subcomponent one
			// based. Components read are 1 (id), 2 (surname), 3 and 4 (given names) and 6 (title).
			// Component 5 is not mapped.
			String 	strUid = Terser.get(objSeg, intField, intRep, 1, 1),
					strSurname = Terser.get(objSeg, intField, intRep, 2, 1),
					strGivenname = Terser.get(objSeg, intField, intRep, 3, 1),
					strGivenname2 = Terser.get(objSeg, intField, intRep, 4, 1),
					strTitle = Terser.get(objSeg, intField, intRep, 6, 1);	
			// Component 9 supplies the author universal id and component 14 the facility. Together
			// they decide the universal id and login organisation below.
			String strAuthorUniversalID = mapHD2ID(objSeg, intField, intRep, 9);
			Identifier objFacilityID = mapHD2Identifier(objSeg, intField, intRep, 14);
			Date datEffectiveTime = null;
			try {
				// The time comes from repetition 0 of a separate field, so every person of this
				// field shares it. A parse failure only logs a warning and leaves the time null;
				// the person is still mapped. Example: intFieldTime 15 and intComponentTime 1 read
				// the first component of field 15.
				datEffectiveTime = (intFieldTime>-1)?(mapTS2Date(Terser.get(objSeg, intFieldTime, 0, intComponentTime, 1))):(null);
			} catch(Exception e) {
				log.warn("CDAPersonMappingBase.mapXCN2MedicalPerson: No effectiveTime available for medical person. " +
						 e.getMessage());
				datEffectiveTime = null;
			}
	
			// store in the person object
			String[] strGivenArray = null;
			// The second given name is kept only together with the first; a lone second given name
			// is dropped. Empty strings are treated like null and become null arrays.
			if (!(strGivenname==null || strGivenname.equals("")) && 
					!(strGivenname2==null || strGivenname2.equals(""))) {
				strGivenArray = new String[]{strGivenname, strGivenname2};
			} else {
				if (!(strGivenname==null || strGivenname.equals(""))) strGivenArray = new String[]{strGivenname};
			}
			objPerson.setUid((strUid==null || strUid.equals(""))?(null):(new String[]{strUid}));
			objPerson.setSurname((strSurname==null || strSurname.equals(""))?(null):(new String[]{strSurname}));
			objPerson.setGivenName(strGivenArray);
			objPerson.setTitle((strTitle==null || strTitle.equals(""))?(null):(new String[]{strTitle}));
	
			// store information about the current user that entered the data (during the visit)
			// and/or the assigning device
			boolean bolUseDefaultUniversalId = true; // to warn if no OID is set in the HL7 v2 message
			log.debug("CDAPersonMappingBase.mapXCN2MedicalPerson: AuthorUniversalID="+strAuthorUniversalID+", FacilityID="+objFacilityID);
			
			if (!(strAuthorUniversalID==null || strAuthorUniversalID.equals(""))) {
				objMedicalPerson.setUniversalId(strAuthorUniversalID);
				bolUseDefaultUniversalId = false;
			} // if author universal id is set
			
			// Organisation precedence: facility id first, looked up by its full identifier (root
			// and extension), then the author universal id, then the default. A facility without
			// an author id still suppresses the default, so the universal id of the person stays
			// unset in that case.
			if (!(objFacilityID==null || objFacilityID.getRoot()==null || objFacilityID.getRoot().equals(""))) {
				// retrieve the organization refering to the root and extension part of the identifer
				SpiritOrganisationClientDto objOrganization = ContentMapper.getInstance().getOrganization(objFacilityID.getIdentifier());
				if (objOrganization==null) {
					// no organization defined -> create a new organization with only the technical oid as identifier
					objOrganization = new SpiritOrganisationClientDto();
					objOrganization.setOid(objFacilityID.getRoot());
					objOrganization.setOidExt(objFacilityID.getExtension());
				}
				objPerson.setLoginOrganisation(objOrganization); 
				bolUseDefaultUniversalId = false;
			} else if (!(strAuthorUniversalID==null || strAuthorUniversalID.equals(""))) {
				// set the authorUniversalId as the root in the organization
				
				// retrieve the organization refering to the the root identifier
				SpiritOrganisationClientDto objOrganization = ContentMapper.getInstance().getOrganization(strAuthorUniversalID);
				if (objOrganization==null) {
					// no organization defined -> create a new organization with onl the technical oid as identifier
					objOrganization = new SpiritOrganisationClientDto();
					objOrganization.setOid(strAuthorUniversalID);
				}
				objPerson.setLoginOrganisation(objOrganization); 
				bolUseDefaultUniversalId = false;
			} // if FacilityId is set
			
			// use the default universal id if no id set
			if (bolUseDefaultUniversalId) {
				log.warn("CDAPersonMappingBase.mapXCN2MedicalPerson: No AuthorUniversalID is given in the HL7 v2 message. " +
							"Set default UniversalID '"+this.strDefaultUserUniversalId+"' for medical person.");
				objMedicalPerson.setUniversalId(this.strDefaultUserUniversalId);
				
				// set an organization
				if (this.bolAddDefaultOrganization) {
					log.warn("CDAPersonMappingBase.mapXCN2MedicalPerson: No FacilityID is given in the HL7 v2 message. " +
							"Set default OID '"+this.strDefaultUserUniversalId+"' for organization.");
					SpiritOrganisationClientDto objOrganization = ContentMapper.getInstance().getOrganization(this.strDefaultUserUniversalId);
					if (objOrganization==null) {
						// no organization defined -> create a new organization with onl the technical oid as identifier
						objOrganization = new SpiritOrganisationClientDto();
						objOrganization.setOid(this.strDefaultUserUniversalId);
					}
					objPerson.setLoginOrganisation(objOrganization);
				} // if organization default id set				
			}
			
			objMedicalPerson.setPerson(objPerson);
			objMedicalPerson.setEffectiveTime(datEffectiveTime);
			objMedicalPerson.setClassCode(strClassCode); // default null
			objMedicalPerson.setTypeCode(strTypeCode); // default null
			// A null template list leaves the template ids of the new MedicalPerson untouched.
			if (objTemplateIdList != null) objMedicalPerson.setTemplateIdList(objTemplateIdList);
			
			objPersonList.add(objMedicalPerson);
			
		} // for each repititions

		return objPersonList;		
	} // mapXCN2MedicalPerson(Segment, int, String, String, ArrayList<Identifier>, int, int)
	
	/**
	 * Same result shape and id precedence as the XCN mapping. NDL carries the name as
	 * subcomponents of component 1: 1 id, 2 surname, 3 and 4 given names, 6 title, 10 author
	 * universal id. The facility is an HD in component 7.
	 */
	public ArrayList<MedicalPerson> mapNDL2MedicalPerson(Segment objSeg, int intField, String strTypeCode, String strClassCode, ArrayList<Identifier> objTemplateIdList) throws Exception {
		ArrayList<MedicalPerson> objPersonList = new ArrayList<MedicalPerson>();
		
		if (objSeg == null || objSeg.getField(intField) == null) 
			return objPersonList;
		
		// loop over each repetitions
		for (int intRep = 0, intRepLen = objSeg.getField(intField).length; intRep < intRepLen; intRep++) {

			// get fields
			MedicalPerson objMedicalPerson = new MedicalPerson();
			SpiritUserClientDto objPerson = new SpiritUserClientDto();
			String 	strUid = Terser.get(objSeg, intField, intRep, 1, 1),
					strSurname = Terser.get(objSeg, intField, intRep, 1, 2),
					strGivenname = Terser.get(objSeg, intField, intRep, 1, 3),
					strGivenname2 = Terser.get(objSeg, intField, intRep, 1, 4),
					strTitle = Terser.get(objSeg, intField, intRep, 1, 6);	
			String strAuthorUniversalID = Terser.get(objSeg, intField, intRep, 1, 10);
			Identifier objFacilityID = mapHD2Identifier(objSeg, intField, intRep, 7);
			Date datEffectiveTime = null;
			try {
				// Unlike the XCN mapping, the time is always attempted, from component 2. A
				// failure logs a warning and leaves it null.
				datEffectiveTime = mapTS2Date(Terser.get(objSeg, intField, intRep, 2, 1));
			} catch(Exception e) {
				log.warn("CDAPersonMappingBase.mapNDL2MedicalPerson: No effectiveTime available for medical person. " +
						 e.getMessage());
				datEffectiveTime = null;
			}
	
			// store in the person object
			String[] strGivenArray = null;
			if (!(strGivenname==null || strGivenname.equals("")) && 
					!(strGivenname2==null || strGivenname2.equals(""))) {
				strGivenArray = new String[]{strGivenname, strGivenname2};
			} else {
				if (!(strGivenname==null || strGivenname.equals(""))) strGivenArray = new String[]{strGivenname};
			}
			objPerson.setUid((strUid==null || strUid.equals(""))?(null):(new String[]{strUid}));
			objPerson.setSurname((strSurname==null || strSurname.equals(""))?(null):(new String[]{strSurname}));
			objPerson.setGivenName(strGivenArray);
			objPerson.setTitle((strTitle==null || strTitle.equals(""))?(null):(new String[]{strTitle}));
	
			// store information about the current user that entered the data (during the visit)
			// and/or the assigning device
			boolean bolUseDefaultUniversalId = true; // to warn if no OID is set in the HL7 v2 message
			log.debug("CDAPersonMappingBase.mapNDL2MedicalPerson: AuthorUniversalID="+strAuthorUniversalID);
			
			if (!(strAuthorUniversalID==null || strAuthorUniversalID.equals(""))) {
				objMedicalPerson.setUniversalId(strAuthorUniversalID);
				bolUseDefaultUniversalId = false;
			} // if author universal id is set
			
			// Same precedence as the XCN mapping: facility, then author universal id, then the
			// default.
			if (!(objFacilityID==null || objFacilityID.getRoot()==null || objFacilityID.getRoot().equals(""))) {
				// retrieve the organization refering to the root and extension part of the identifer
				SpiritOrganisationClientDto objOrganization = ContentMapper.getInstance().getOrganization(objFacilityID.getIdentifier());
				if (objOrganization==null) {
					// no organization defined -> create a new organization with only the technical oid as identifier
					objOrganization = new SpiritOrganisationClientDto();
					objOrganization.setOid(objFacilityID.getRoot());
					objOrganization.setOidExt(objFacilityID.getExtension());
				}
				objPerson.setLoginOrganisation(objOrganization); 
				bolUseDefaultUniversalId = false;
			} else if (!(strAuthorUniversalID==null || strAuthorUniversalID.equals(""))) {
				// set the authorUniversalId as the root in the organization
				
				// retrieve the organization refering to the the root identifier
				SpiritOrganisationClientDto objOrganization = ContentMapper.getInstance().getOrganization(strAuthorUniversalID);
				if (objOrganization==null) {
					// no organization defined -> create a new organization with onl the technical oid as identifier
					objOrganization = new SpiritOrganisationClientDto();
					objOrganization.setOid(strAuthorUniversalID);
				}
				objPerson.setLoginOrganisation(objOrganization); 
				bolUseDefaultUniversalId = false;
			} // if FacilityId is set
			
			// use the default universal id if no id set
			if (bolUseDefaultUniversalId) {
				log.warn("CDAPersonMappingBase.mapNDL2MedicalPerson: No AuthorUniversalID is given in the HL7 v2 message. " +
							"Set default UniversalID '"+this.strDefaultUserUniversalId+"' for medical person.");
				objMedicalPerson.setUniversalId(this.strDefaultUserUniversalId);
				
				// set an organization
				if (this.bolAddDefaultOrganization) {
					log.warn("CDAPersonMappingBase.mapNDL2MedicalPerson: No FacilityID is given in the HL7 v2 message. " +
							"Set default OID '"+this.strDefaultUserUniversalId+"' for organization.");
					SpiritOrganisationClientDto objOrganization = ContentMapper.getInstance().getOrganization(this.strDefaultUserUniversalId);
					if (objOrganization==null) {
						// no organization defined -> create a new organization with onl the technical oid as identifier
						objOrganization = new SpiritOrganisationClientDto();
						objOrganization.setOid(this.strDefaultUserUniversalId);
					}
					objPerson.setLoginOrganisation(objOrganization);
				} // if organization default id set				
			}
			
			objMedicalPerson.setPerson(objPerson);
			objMedicalPerson.setEffectiveTime(datEffectiveTime);
			objMedicalPerson.setClassCode(strClassCode); // default null
			objMedicalPerson.setTypeCode(strTypeCode); // default null
			if (objTemplateIdList != null) objMedicalPerson.setTemplateIdList(objTemplateIdList);
			
			objPersonList.add(objMedicalPerson);
			
		} // for each repetitions

		return objPersonList;		
	} // mapNDL2MedicalPerson(Segment, int, String, String, ArrayList<Identifier>)
	
	/** Map XPN i.e. Name to the MedicalPerson object. The purpose of this method is to return a boolean if the mapping 
	 * was successfully or not.
	 * 
	 * @param objSeg: The segment containing the name information.
	 * @param intField: The field number that contains the name field.
	 * @param objMedicalPerson: An medical person object. The mapped name information is set into this object.
	 * @return True if the mapping wend good, otherwise false.
	 * @throws Exception: If an error occurs.
	 */
	public boolean mapXPN2Name(Segment objSeg, int intField, MedicalPerson objMedicalPerson) throws Exception {
		// Reads only the first repetition and needs a person already attached to objMedicalPerson.
		// Surname, given names and title are always overwritten, with null when empty, so earlier
		// values on the person are cleared. Returns true if at least one of them ends up set.
		boolean bolSetValue = false;
		
		if (objSeg.getField(intField) != null) {
			
			IPerson objPerson = objMedicalPerson.getPerson();			
			// XPN puts the surname in component 1, given names in 2 and 3 and the title in 5, one
			// position earlier than XCN.
			String 	strSurname = Terser.get(objSeg, intField, 0, 1, 1),
					strGivenname = Terser.get(objSeg, intField, 0, 2, 1),
					strGivenname2 = Terser.get(objSeg, intField, 0, 3, 1),
					strTitle = Terser.get(objSeg, intField, 0, 5, 1);

			// store in the name object
			String[] strGivenArray = null;
			if (!(strGivenname==null || strGivenname.equals("")) && 
					!(strGivenname2==null || strGivenname2.equals(""))) {
				strGivenArray = new String[]{strGivenname, strGivenname2};
			} else {
				if (!(strGivenname==null || strGivenname.equals(""))) strGivenArray = new String[]{strGivenname};
			}
			objPerson.setSurname((strSurname==null || strSurname.equals(""))?(null):(new String[]{strSurname}));
			objPerson.setGivenName(strGivenArray);
			objPerson.setTitle((strTitle==null || strTitle.equals(""))?(null):(new String[]{strTitle}));

			// check whether information found or not
			if (objPerson.getSurname() != null || objPerson.getGivenName() != null || objPerson.getTitle() != null) 
				bolSetValue = true;
		
		} // if field not null
		
		return bolSetValue;
	} // mapXPN2Name(Segment, int, MedicalPerson)
	
	/** Map XAD i.e. the address to the address object. The purpose of this method is to return a boolean if the address
	 * mapping was successfully or not.
	 * 
	 * @param objSeg: The segment containing the address information.
	 * @param intField: The field number that contains the address.
	 * @param objAddr: An address object to set the address information.
	 * @return True if the mapping wend good, otherwise false.
	 * @throws Exception: If an error occurs.
	 */
	public boolean mapXAD2Address(Segment objSeg, int intField, IAddr objAddr) throws Exception {
		// Reads only the first repetition. Every address part is overwritten, with null when
		// empty. Returns true if any part ends up set.
		boolean bolSetValue = false;
		
		if (objSeg.getField(intField) != null) {
			
			String 	strStreetAddress = Terser.get(objSeg, intField, 0, 1, 1),
					strStreetAddress2 = Terser.get(objSeg, intField, 0, 2, 1),
					strState = Terser.get(objSeg, intField, 0, 4, 1),
					strPostalCode = Terser.get(objSeg, intField, 0, 5, 1),
					strCity = Terser.get(objSeg, intField, 0, 3, 1);
			
			// Both street lines give a two-element array. A lone second line is still kept, unlike
			// a lone second given name.
			if (!(strStreetAddress==null || strStreetAddress.equals("")) && 
					!(strStreetAddress2==null || strStreetAddress2.equals(""))) {
				objAddr.setStreet(new String[] {strStreetAddress, strStreetAddress2});
			} else {
				if (!(strStreetAddress==null || strStreetAddress.equals("")))
					objAddr.setStreet(new String[] {strStreetAddress});
				else if (!(strStreetAddress2==null || strStreetAddress2.equals("")))
					objAddr.setStreet(new String[] {strStreetAddress2});
				else objAddr.setStreet(null);
			}
			objAddr.setLocality((strCity==null || strCity.equals(""))?(null):(new String[]{strCity}));
			objAddr.setState((strState==null || strState.equals(""))?(null):(new String[]{strState}));
			objAddr.setPostalCode((strPostalCode==null || strPostalCode.equals(""))?(null):(new String[]{strPostalCode}));
			
			// check whether information found or not
			if (objAddr.getLocality() != null || objAddr.getState() != null || objAddr.getPostalCode() != null ||
					objAddr.getStreet() != null) 
				bolSetValue = true;
		
		} // if field not null
		
		return bolSetValue;
	} // mapXAD2Address(Segment, int, IAddr)
	
	/** Map XTN i.e. the telecom string to the MedicalPerson object. The purpose of this method is to return a boolean if the 
	 * maping was successfully or not.
	 * 
	 * @param objSeg: The segment containing the telecom information.
	 * @param intField: The field number that contains the telecom field.
	 * @param bolIsBusiness: True if numbers without a specific use code should be stored as work numbers.
	 * @param objMedicalPerson: An medical person object. The mapped telecom information is set into this object.
	 * @return True if the mapping wend good, otherwise false.
	 * @throws Exception: If an error occurs.
	 */
	public boolean mapXTN2Telecom(Segment objSeg, int intField, boolean bolIsBusiness, MedicalPerson objMedicalPerson) throws Exception {
		// All repetitions are read. Email (component 4) is collected even when the repetition has
		// no number.
		boolean bolSetValue = false;
		
		if (objSeg.getField(intField) != null) {
			
			IPerson objPerson = objMedicalPerson.getPerson();
			ArrayList<String> objPhoneNumberList = new ArrayList<String>();
			ArrayList<String> objWorkNumberList = new ArrayList<String>();
			ArrayList<String> objMailList = new ArrayList<String>();
			ArrayList<String> objPagerList = new ArrayList<String>();
			
			for (int intRep = 0; intRep < objSeg.getField(intField).length; intRep++) {
				
				// collect email
				String strMail = Terser.get(objSeg, intField, intRep, 4, 1); 
				if (!(strMail==null || strMail.equals(""))) objMailList.add(strMail);
				
				String strPhoneNumber = Terser.get(objSeg, intField, intRep, 1, 1);
				if (!(strPhoneNumber==null || strPhoneNumber.equals(""))) {
					String strUseCode = Terser.get(objSeg, intField, intRep, 2, 1); // use code
					// A missing use code is treated as empty, so the comparisons below need no
					// null check.
					strUseCode = (strUseCode!=null)?(strUseCode):("");
					
					// The order matters: PRN and BPN win over the business flag. With
					// bolIsBusiness true, every other code, including none, goes to the work list.
					// Example: use code "ORN" lands in the home list when bolIsBusiness is false
					// and in the work list when it is true.
					if (strUseCode.equals("PRN"))
						objPhoneNumberList.add(strPhoneNumber); // primary residence number
					
					else if (strUseCode.equals("BPN"))
						objPagerList.add(strPhoneNumber); // Beeper number
					
					else if	(strUseCode.equals("WPN") ||
							bolIsBusiness)
						objWorkNumberList.add(strPhoneNumber); // work number
						
					else // put to the standard list (phone.numbers)
						objPhoneNumberList.add(strPhoneNumber);

				} // if phone number not null
						
			} // for each repetition

			// add the number to the medical person object						
			objPerson.setTelephoneNumber(CdaUtilities.list2Array(objWorkNumberList));
			// Like the work numbers set just above, these setters run even for empty lists,
			// replacing any earlier values on the person.
			objPerson.setHomePhone(CdaUtilities.list2Array(objPhoneNumberList));
			objPerson.setPager(CdaUtilities.list2Array(objPagerList));
			objPerson.setMail(CdaUtilities.list2Array(objMailList));
			
			// check whether telephone numbers found or not
			if (objPhoneNumberList.size() > 0 || objWorkNumberList.size() > 0 || objMailList.size() > 0 ||
					objPagerList.size() > 0) 
				bolSetValue = true;
		
		} // if field not null
		
		return bolSetValue;
	} // mapXTN2Telecom(Segment, int, boolean, MedicalPerson)
	
	/** Map XON i.e. the organization name string to the MedicalPerson object. The purpose of this method is to return a 
	 * boolean if the maping was successfully or not. If the organization identifier was set, then it will be used for 
	 * the values of: organization.oid, organization.oidExt
	 * 
	 * @param objSeg: The segment containing the organization name information.
	 * @param intField: The field number that contains the XON field.
	 * @param objOrganization: The organization object. The mapping data will be set in that object.
	 * @return True if the mapping wend good, otherwise false.
	 * @throws Exception: If an error occurs.
	 */
	public boolean mapXON2OrganizationName(Segment objSeg, int intField, IOrganization objOrganization) throws Exception {
		// Reads only the first repetition. The name comes from component 1, the assigning
		// authority and facility from subcomponent 2 of components 6 and 8, and the identifier
		// from component 10. Returns true if either the name or the identifier was set.
		boolean bolSetValue = false;
		
		if (objSeg.getField(intField) != null) {
			
			String strName = Terser.get(objSeg, intField, 0, 1, 1),
				   strAssigningAuthority = Terser.get(objSeg, intField, 0, 6, 2),
				   strFacilityID = Terser.get(objSeg, intField, 0, 8, 2),
				   strOrganizationIdentifier = Terser.get(objSeg, intField, 0, 10, 1);
			
			// set name and identifier
			if (!(strName==null || strName.equals(""))) {
				objOrganization.setOrganisationName(strName);
				bolSetValue = true; // at least set once the name
			}
			
			// The OID is the assigning authority, else the facility, else the identifier itself.
			// The identifier becomes oidExt only in the first two cases. Example: an empty
			// authority, facility "F" and identifier "42" give oid "F" and oidExt "42".
			if (!(strOrganizationIdentifier==null || strOrganizationIdentifier.equals(""))) {
				// priority to the assigning authority
				if (!(strAssigningAuthority==null || strAssigningAuthority.equals(""))) {
					objOrganization.setOid(strAssigningAuthority);
					objOrganization.setOidExt(strOrganizationIdentifier);
				} else {
					// priorty to the facility id, if assigning authority not available
					if (!(strFacilityID==null || strFacilityID.equals(""))) {
						objOrganization.setOid(strFacilityID);
						objOrganization.setOidExt(strOrganizationIdentifier);
					} else 
						objOrganization.setOid(strOrganizationIdentifier);
				}
				bolSetValue = true; // at least set once the ID
			} // organization id set
		
		} // if field not null
		
		return bolSetValue;
	} // mapXON2OrganizationName(Segment, int, IOrganization)
	
	/** This method returns a boolean if the maping was successfully or not.
	 * 
	 * @param objSeg: The segment containing the participation type field.
	 * @param intField: The field number that contains the participation type.
	 * @param objPerson: The medical person object.
	 * @return True if the mapping wend good, otherwise false.
	 * @throws Exception: If an error occurs.
	 */
	public boolean mapHL7ContactType(Segment objSeg, int intField, MedicalPerson objPerson) throws Exception {
		// Reads component 1 of the first repetition. The code is first translated through the L1
		// content map; its display replaces the code when found. It is then looked up in the
		// HL7ContactType scheme for the current language, and only a non-empty result sets the
		// class code.
		boolean bolSetValue = false;
		
		if (objSeg.getField(intField) != null) {
			// retrieve contact type & convert it in a cda conform way
			String strHL7ContactType = Terser.get(objSeg, intField, 0, 1, 1); // get ce.identifier	
			try {
				// Any failure here is rethrown as SException with RoleUnknownToMappingResource.
				// Failures of the scheme lookup below propagate unchanged.
				CodeObject objContactType = this.resolveFromCdaL1Mapping(ContentMapKeySet.HL7ContactType.getKey(), strHL7ContactType, log);
				if (objContactType != null) strHL7ContactType = objContactType.getDisplay(); // set the cda code if able
				log.info("mapHL7ContactType: " + objContactType);
			} catch (Exception e) {
				throw new SException(SExceptionInfoHl7V2Adapters.RoleUnknownToMappingResource, 
						e.getMessage(), 
						"CDAPersonMappingBase.mapHL7ContactType", 
						e);
			}
			String strContactType = CdaUtilities.getCode(SchemeSetDefinition.HL7ContactType, 
					this.strLanguageCode, 
					strHL7ContactType).getValue();

			if (!(strContactType==null || strContactType.equals(""))) {
				objPerson.setClassCode(strContactType);
				bolSetValue = true;
			}
		} // if field not null
		
		return bolSetValue;
	} // mapHL7ContactType(Segment, int, MedicalPerson)
	
	/** Map HL7 v2 role field to the MedicalPerson object. The purpose of this method is to return a boolean if the maping was
	 * successfully or not.
	 * 
	 * @param objSeg: The segment containing the role field.
	 * @param intField: The field number that contains the role field.
	 * @param objPerson: An medical person object. The mapped role is set into this object.
	 * @return True if the mapping wend good, otherwise false.
	 * @throws Exception: If an error occurs.
	 */
	public boolean mapHL7Relationship(Segment objSeg, int intField, MedicalPerson objPerson) throws Exception {
		// Reads the CE field, translates its code through the L1 content map and then resolves it
		// against code schemes. The result becomes either the function code or the role code of
		// the person.
		boolean bolSetValue = false;
		
		if (objSeg.getField(intField) != null) {
			// retrieve relationship & convert it in a cda conform way
			ConceptDescriptor objRoleCode = this.mapCE(objSeg, intField);
			// then: try to receive one of these concepts to set the right rolecode/functioncode
			String strRoleCode = (objRoleCode==null || objRoleCode.getCode().trim().equals(""))?(null):(objRoleCode.getCode());
			if (strRoleCode != null) {
				try {
					CodeObject objRelationship =  this.resolveFromCdaL1Mapping(ContentMapKeySet.HL7Relationship.getKey(), 
							strRoleCode, log);
					if (objRelationship != null) strRoleCode = objRelationship.getDisplay();
					log.info("mapHL7Relationship: " + objRelationship);
				} catch (Exception e) {
					throw new SException(SExceptionInfoHl7V2Adapters.RoleUnknownToMappingResource, 
							e.getMessage(), 
							"CDAPersonMappingBase.mapHL7Relationship", 
							e);
				} // try into inner
				
				objRoleCode = CdaUtilities.createConceptDescriptor(
						SchemeSetDefinition.HL7Relationship, 
						this.strLanguageCode, 
						strRoleCode);
				
				// if the relationship concept has code, display and code system, look the code up in further schemes
				if (!objRoleCode.getCode().equals("") && 
						!objRoleCode.getDisplay().equals("") && 
						!objRoleCode.getCodeSystem().equals("")) {
					if (objRoleCode==null || 
							(!objRoleCode.getCode().equals("") && 
							!objRoleCode.getDisplay().equals("") && 
							!objRoleCode.getCodeSystem().equals("")))
						objRoleCode = CdaUtilities.createConceptDescriptor(
								SchemeSetDefinition.RoleCode, 
								this.strLanguageCode, 
								strRoleCode);
					
					if (objRoleCode==null || 
							(!objRoleCode.getCode().equals("") && 
							!objRoleCode.getDisplay().equals("") && 
							!objRoleCode.getCodeSystem().equals("")))
						objRoleCode = CdaUtilities.createConceptDescriptor(
								SchemeSetDefinition.ParticipationFunction, 
								this.strLanguageCode, 
								strRoleCode);
				}
			}

			if (objRoleCode!=null && objRoleCode.hasValue()) {
				// check if the role belongs to rolecode or to participationfunction
				try {
					// A code found in ParticipationFunction becomes the function code; anything
					// else becomes the role code. A CodeSystemException also falls back to the
					// role code.
					if (CdaUtilities.getCode(SchemeSetDefinition.ParticipationFunction, null, objRoleCode.getCode())!=null)
						objPerson.setFunctionCode(objRoleCode);
					else
						objPerson.setCode(objRoleCode);
				} catch (CodeSystemException csE) {
					// if error is thrown, just set as code
					objPerson.setCode(objRoleCode);
				}
				
				bolSetValue = true;
			}
		} // if field not null
		
		return bolSetValue;
	} // mapHL7Relationship(Segment, int, MedicalPerson)
	
	/** Map CX i.e. the id of the user to the MedicalPerson object. The purpose of this method is to return a boolean if the maping
	 * was successfully or not.
	 * 
	 * @param objSeg: The segment containing the id information.
	 * @param intField: The field number that contains the CX field.
	 * @param objPerson: The medical person object. The id will be set into this object uid field.
	 * @return True if mapping successful.
	 * @throws Exception
	 */
	public boolean mapCX2UID(Segment objSeg, int intField, MedicalPerson objPerson) throws Exception {
		// Reads only the first repetition. Nothing changes unless component 1 holds an id. The
		// author universal id comes from component 4 and the facility from component 6. Unlike the
		// XCN mapping, an author id alone does not yield a login organisation.
		boolean bolSetValue = false;

		if (objSeg.getField(intField) != null) {
			String strUid = Terser.get(objSeg, intField, 0, 1, 1);
			
			if (!(strUid==null || strUid.equals(""))) { // also set universalId if ID given
				objPerson.getPerson().setUid(new String[]{strUid});
				bolSetValue = true;
				
				String strAuthorUniversalID = this.mapHD2ID(objSeg, intField, 0, 4);
				Identifier objFacilityID = this.mapHD2Identifier(objSeg, intField, 0, 6);
				
				// store information about the current user that entered the data (during the visit)
				// and/or the assigning device
				boolean bolUseDefaultUniversalId = true; // to warn if no OID is set in the HL7 v2 message
				if (!(strAuthorUniversalID==null || strAuthorUniversalID.equals(""))) {					
					objPerson.setUniversalId(strAuthorUniversalID);
					bolUseDefaultUniversalId = false;
				} // if author universal id is set
				
				if (!(objFacilityID==null || objFacilityID.getRoot()==null || objFacilityID.getRoot().equals(""))) {
					// retrieve the organization refering to the root and extension part of the identifer
					SpiritOrganisationClientDto objOrganization = ContentMapper.getInstance().getOrganization(objFacilityID.getIdentifier());
					if (objOrganization==null) {
						// no organization defined -> create a new organization with only the technical oid as identifier
						objOrganization = new SpiritOrganisationClientDto();
						objOrganization.setOid(objFacilityID.getRoot());
						objOrganization.setOidExt(objFacilityID.getExtension());
					}
					objPerson.getPerson().setLoginOrganisation(objOrganization); 
					bolUseDefaultUniversalId = false;
				} // if FacilityId is set
				
				// use the default universal id if no id set
				if (bolUseDefaultUniversalId) {
					log.warn("No AuthorUniversalID is given in the HL7 v2 message. " +
								"Set default UniversalID '"+this.strDefaultUserUniversalId+"' for medical person.");
					objPerson.setUniversalId(this.strDefaultUserUniversalId);
					
					// set an organization
					if (this.bolAddDefaultOrganization) {
						log.warn("No FacilityID is given in the HL7 v2 message. " +
								"Set default OID '"+this.strDefaultUserUniversalId+"' for organization.");
						SpiritOrganisationClientDto objOrganization = ContentMapper.getInstance().getOrganization(this.strDefaultUserUniversalId);
						if (objOrganization==null) {
							// no organization defined -> create a new organization with onl the technical oid as identifier
							objOrganization = new SpiritOrganisationClientDto();
							objOrganization.setOid(this.strDefaultUserUniversalId);
						}
						objPerson.getPerson().setLoginOrganisation(objOrganization);
					} // if organization default id set				
				}
			} // if uid set
		} // if field not null
		
		return bolSetValue;
	} // mapCX2UID(Segment, int, MedicalPerson)

	/** Map CX i.e. the OID of an organization to the organization object. The purpose of this method is to return a boolean if 
	 * the maping was successfully or not. Note, that organisation.oid and organisation.oidExt field will be set.
	 * 
	 * @param objSeg: The segment containing the id information.
	 * @param intField: The field number that contains the CX field.
	 * @param objOrganization: The organization object. The OID will be set into this object.
	 * @return True if mapping successful.
	 * @throws Exception
	 */
	public boolean mapCX2OID(Segment objSeg, int intField, IOrganization objOrganization) throws Exception {
		// Same OID precedence as the XON mapping. Here the authority and the facility come from
		// components 4 and 6 through mapHD2ID, not from a fixed subcomponent.
		boolean bolSetValue = false;

		if (objSeg.getField(intField) != null) {
			
			String strOrganizationIdentifier = Terser.get(objSeg, intField, 0, 1, 1),
				   strAssigningAuthority = this.mapHD2ID(objSeg, intField, 0, 4),
				   strFacilityID = this.mapHD2ID(objSeg, intField, 0, 6);
			
			// store the organization identifier in the organization object
			if (!(strOrganizationIdentifier==null || strOrganizationIdentifier.equals(""))) {
				// priority to the assigning authority
				if (!(strAssigningAuthority==null || strAssigningAuthority.equals(""))) {
					objOrganization.setOid(strAssigningAuthority);
					objOrganization.setOidExt(strOrganizationIdentifier);
				} else {
					// priorty to the facility id, if assigning authority not available
					if (!(strFacilityID==null || strFacilityID.equals(""))) {
						objOrganization.setOid(strFacilityID);
						objOrganization.setOidExt(strOrganizationIdentifier);
					} else 
						objOrganization.setOid(strOrganizationIdentifier);
				}
				bolSetValue = true; // at least set once the ID
			} // organization id set
		
		} // if field not null		
		
		return bolSetValue;
	} // mapCX2OID(Segment, int, IOrganization)
	
	/** Try to add a person object to a list of person. The person will be added only if the list does not contain this person.
	 * 
	 * @param objPersonList: An ArrayList of persons. The person will be tried to be inserted in this list.
	 * @param objPerson: The person that should be inserted into the list.
	 * @return True if the person has been inserted into the list, otherwise false.
	 * @throws Exception: If errors occurs. 
	 */
	public boolean addMedicalPersonToList(ArrayList<MedicalPerson> objPersonList, MedicalPerson objPerson) throws Exception {
		// Duplicates are decided by MedicalPerson.compareTo returning 0, and an existing entry is
		// never replaced. Returns true only when the person was added. Any exception is logged and
		// reported as false, not rethrown.
		try {
			// first: if empty list, simply add the person and return result
			if (objPersonList.size() == 0) {
				objPersonList.add(objPerson);
				return true;
			}
			
			// compare with each person in the list
			for (MedicalPerson objComparePerson : objPersonList) {
				// if equal, then return. We don't overwrite an already set person
				if (objComparePerson.compareTo(objPerson) == 0) return false;
			}
			
			// now, we add the person to the list, because it was not found in it
			objPersonList.add(objPerson);
			
		} catch (Exception e) {
			log.error("Error when try to insert person into the list. " + e.getMessage() + "\n" +
					 objPerson, e);
			return false;
		}
		
		return true;
	} // addMedicalPersonToList(ArrayList<MedicalPerson>, MedicalPerson)
	
	/** Map the orc field 10 data enterer to a person object. 
	 * 
	 * @param objORC: The ORC segment.
	 * @return The person i.e. data enterer object.
	 * @throws Exception: If an error occurs.
	 */
	public MedicalPerson mapORC2DataEnterer(Segment objORC) throws Exception {
		// Returns null when ORC-10 is absent or empty. Extra repetitions are logged and dropped.
		MedicalPerson objDataEnterer = null;
		
		// The cda document always adds the first occurrence. Ignore others.
		ArrayList<MedicalPerson> objDataEntererList = this.mapXCN2MedicalPerson(objORC, 10);
		if (objDataEntererList!=null && objDataEntererList.size()>0) {
			if (objDataEntererList.size()>1) {
				log.warn("mapORC2DataEnterer: There are "+objDataEntererList.size()+" dataEnterers available. " +
						"The CDA standard only can embedd the first one.");
			}
			objDataEnterer = objDataEntererList.get(0);
		} // if at least one data enterer available
		
		return objDataEnterer;
	} // mapORC2DataEnterer(Segment)
	
	/** Map a participant field of the PV1 segment and its subfields.
	 * 
	 * @param objPV1: The PV1 segment containing the participant information (XCN).
	 * @param intField: The field number pointing to the participant information.
	 * @param objEncounterParticipantList: An MedicalPerson ArrayList for storing and adding the mapped information.
	 * @param strTypeCode: The typecode to set for all participants of that field.
	 * @return An MedicalPerson ArrayList with the mapped information of that field.
	 * @throws Exception: If an error occurs. 
	 */
	public ArrayList<MedicalPerson> mapPV12EncounterParticipant(Segment objPV1, int intField, 
			ArrayList<MedicalPerson> objEncounterParticipantList, 
			String strTypeCode) throws Exception {		
		// Returns all persons of the field, including those left out of the shared list because an
		// equal one was already there.
		ArrayList<MedicalPerson> objParticipantList = this.mapXCN2MedicalPerson(objPV1, intField, strTypeCode, null, null); 
			
		for (MedicalPerson objEncounterParticipant : objParticipantList) 
			this.addMedicalPersonToList(objEncounterParticipantList, objEncounterParticipant);

		return objParticipantList;
	} // mapPV12EncounterParticipant(Segment, int, ArrayList<MedicalPerson>, String)
	
	/** Map the pv1.52 field to the performer list. This list is used especially for the 
	 * encompassing encounter in CDA.
	 * 
	 * @param objPV1: The PV1 segment containing the performer information (XCN) in field pv1.52.
	 * @param objPerformerList: An MedicalPerson ArrayList for storing and adding the mapped information.
	 * @return An MedicalPerson ArrayList with the mapped performers of that field.
	 * @throws Exception: If an error occurs. 
	 */
	public ArrayList<MedicalPerson> mapPV12Performer(Segment objPV1, ArrayList<MedicalPerson> objPerformerList) throws Exception {	
		// Returns every mapped performer, whether or not it was new to objPerformerList.
		ArrayList<MedicalPerson> objPersonList = this.mapPV12Performer(objPV1);
			
		for (MedicalPerson objPerson : objPersonList) 
			this.addMedicalPersonToList(objPerformerList, objPerson);

		return objPersonList;
	} // mapPV12Performer(Segment, ArrayList<MedicalPerson>)

	/** Map the pv1.52 field to a performer list. This list is used especially for the 
	 * encompassing encounter in CDA.
	 * 
	 * @param objPV1: The PV1 segment containing the performer information (XCN) in field pv1.52.
	 * @return An MedicalPerson ArrayList with the mapped performers.
	 * @throws Exception: If an error occurs. 
	 */
	public ArrayList<MedicalPerson> mapPV12Performer(Segment objPV1) throws Exception {
		// PV1-52 has no effective time, type code Performer and no class code.
		return this.mapXCN2MedicalPerson(objPV1, 52, -1, EnumTypeCode.Performer.toString());
	} // mapPV12Performer(Segment)
	
	/** Map ORC field 12 i.e. the ordering provider to the ReferralParticipant. The effective time is taken from orc.15.
	 * 
	 * @param objORC: The ORC segment.
	 * @param objParticipantList: The participant list. The mapped referral provider will be also added to this list.
	 * @return The mapped referral provider ArrayList.
	 * @throws Exception: If an error occurs. 
	 */
	public ArrayList<MedicalPerson> mapORC2ReferralParticipant(Segment objORC, ArrayList<MedicalPerson> objParticipantList) throws Exception {
		// create template identifier for CDA XML
		ArrayList<Identifier> objTemplateIdList = new ArrayList<Identifier>();
		// Every person mapped below gets this template id. Their effective time comes from ORC-15,
		// component 1.
		objTemplateIdList.add(new Identifier("1.3.6.1.4.1.19376.1.3.3.1.6"));
		
		ArrayList<MedicalPerson> objReferralParticipantList = 
				this.mapXCN2MedicalPerson(objORC, 12, EnumTypeCode.Referrer.toString(), 
						EnumClassCode.Provider.toString(), objTemplateIdList, 15, 1);
		
		for (MedicalPerson objReferralParticipant : objReferralParticipantList) 
			this.addMedicalPersonToList(objParticipantList, objReferralParticipant);
		
		return objReferralParticipantList;
	} // mapORC2ReferralParticipant(Segment, ArrayList<MedicalPerson>)
	
	/** Map ORC field 11 i.e. Verified By, to the authenticator in CDA (orc.11).
	 * 
	 * @param objORC: The ORC segment.
	 * @param objAuthenticatorList: The authenticator list. The mapped authenticators will be also added to this list.
	 * @return The given authenticator list with the mapped authenticators added.
	 * @throws Exception: If an error occurs. 
	 */
	public ArrayList<MedicalPerson> mapORC2Authenticator(Segment objORC, ArrayList<MedicalPerson> objAuthenticatorList) throws Exception {
		// Unlike the sibling methods, this returns the accumulated list passed in, not only the
		// persons mapped from ORC-11.
		ArrayList<MedicalPerson> objVerifiedByList = this.mapXCN2MedicalPerson(objORC, 11);
		
		for (MedicalPerson objAuthenticator : objVerifiedByList)
			this.addMedicalPersonToList(objAuthenticatorList, objAuthenticator);
		
		return objAuthenticatorList;
	} // mapORC2Authenticator(Segment, ArrayList<MedicalPerson>)
		
} // class CDAPersonMappingBase
