package com.lanbelor.hl7.v2.adapter.handler.cda.mapping;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.constant.EnumTypeCode;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.cldtouser.IOrganization;

import java.util.ArrayList;

/**
 * Maps the persons of a TXA segment to the {@link MedicalPerson} nodes of a CDA level 1 document.
 */
public class CDAL1PersonMapping extends CDAPersonMappingBase
{
	
	/**
	 * Constructor, see parent
	 * 
	 * @param log
	 * @param objHL7Msg
	 * @param strDefaultUniversalId
	 * @param bolAddDefaultOrganization
	 */
	public CDAL1PersonMapping(STL log, Message objHL7Msg, String strDefaultUniversalId, boolean bolAddDefaultOrganization)
	{
		super(log, objHL7Msg, strDefaultUniversalId, bolAddDefaultOrganization);
	}
	
	/**
	 * Creates the {@link MedicalPerson} list for the CDA record author node. (TXA-9/8)
	 * 
	 * @return The ArrayList<MedicalPerson> for the CDA record.
	 * @throws Exception
	 */
	public ArrayList<MedicalPerson> mapTXA2AuthorPerson(Segment objTXA) throws Exception
	{
		return this.mapXCN2MedicalPerson(objTXA, 9, 8);
	}
	
	/**
	 * Reads TXA-22 and returns only the first person found, logging a warning when there are more.
	 * Returns null when the field yields no one.
	 */
	public MedicalPerson mapTXA2LegalAuthenticator(Segment objTXA) throws Exception
	{
		MedicalPerson objLegalAuthenticator = null;
		ArrayList<MedicalPerson> objLegalAuthenticatorList = this.mapXCN2MedicalPerson(objTXA, 22, 22, 15);
		if(objLegalAuthenticatorList != null && objLegalAuthenticatorList.size() > 0)
		{
			if(objLegalAuthenticatorList.size() > 1)
			{
				this.log.warn("mapTXA2LegalAuthenticator: There are " + objLegalAuthenticatorList.size() + " legalAuthenticator available. The CDA only can embedd the first one.");
			}
			objLegalAuthenticator = objLegalAuthenticatorList.get(0);
		}
		
		return objLegalAuthenticator;
	}
	
	/**
	 * Reads every TXA-22 occurrence, which is the same field the legal authenticator comes from,
	 * and stamps each participant with the same templateId, typeCode and classCode. Returns the
	 * list unchanged when it is null or empty.
	 */
	public ArrayList<MedicalPerson> mapTXA2Participant(Segment objTXA, String strTemplateId, String strTypeCode, String strClassCode) throws Exception
	{
		//The -1 as 3rd parameter means, that all occuring R-Participiants should be mapped!
		ArrayList<MedicalPerson> objParticipantList = this.mapXCN2MedicalPerson(objTXA, 22, -1);
		if(objParticipantList != null && objParticipantList.size() > 0)
		{
			for(MedicalPerson objParticipant : objParticipantList)
			{
				// Each participant gets its own list instance, so the participants never share a
				// templateId list.
				ArrayList<Identifier> objTemplateIdList = new ArrayList<Identifier>();
				objTemplateIdList.add(new Identifier(strTemplateId));
				objParticipant.setTemplateIdList(objTemplateIdList);
				objParticipant.setTypeCode(strTypeCode);
				objParticipant.setClassCode(strClassCode);
				
				if(objParticipant.getPerson() != null && objParticipant.getPerson().getLoginOrganisation() != null)
				{
					IOrganization objOrganization = objParticipant.getPerson().getLoginOrganisation();
					// The login organisation's numbers replace the person's own only when the
					// organisation has at least one number.
					if(objOrganization.getTelephoneNumber() != null && objOrganization.getTelephoneNumber().length > 0)
					{
						objParticipant.getPerson().setTelephoneNumber(objOrganization.getTelephoneNumber());
					}
				}
			}
		}
		
		return objParticipantList;
	}
	/**
	 * Generates the ArrayList<MedicalPerson> of all Recipients of a CDADocument. (TXA-23)
	 * 
	 * @return The ArrayList<HI.MedicalPerson> for the CDADocument.
	 * @throws Exception
	 */
	public ArrayList<MedicalPerson> mapTXA2IntendedRecipient(Segment objTXA) throws Exception
	{
		//The -1 as 3rd parameter means, that all occuring TXA-23 should be mapped!
		return this.mapXCN2MedicalPerson(objTXA, 23, -1);
	}
	
	/**
	 * Generates the DataEnterer MedicalPerson of a CDA record. (TXA-11/7)
	 * 
	 * @return The HI.MedicalPerson for the CDA record.
	 * @throws Exception
	 */
	public MedicalPerson mapTXA2DataEnterer(Segment objTXA) throws Exception
	{
		MedicalPerson objDataEnterer = null;
		// Same pattern as the legal authenticator: only the first data enterer from TXA-11 is
		// kept, with a warning when there are more.
		ArrayList<MedicalPerson> objDataEntererList = this.mapXCN2MedicalPerson(objTXA, 11, 7);
		if(objDataEntererList != null && objDataEntererList.size() > 0)
		{
			if(objDataEntererList.size() > 1)
			{
				this.log.warn("mapTXA2DataEnterer: There are " + objDataEntererList.size() + " dataEnterer available. The CDA only can embedd the first one.");
			}
			objDataEnterer = objDataEntererList.get(0);
		}
		
		return objDataEnterer;
	}
	
	/**
	 * Generates the ArrayList<MedicalPerson> for all Performers of a CDADocument. (TXA-5)
	 * 
	 * @return The ArrayList<HI.MedicalPerson> for the CDADocument.
	 * @throws Exception
	 */
	public ArrayList<MedicalPerson> mapTXA2Performer(Segment objTXA) throws Exception
	{
		//The -1 as 3rd parameter means, that all occuring TXA-5 should be mapped!
		return this.mapXCN2MedicalPerson(objTXA, 5, -1, EnumTypeCode.Performer.toString());
	}
}
