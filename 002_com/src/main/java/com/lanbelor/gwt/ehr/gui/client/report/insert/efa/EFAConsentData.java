package com.lanbelor.gwt.ehr.gui.client.report.insert.efa;

import com.lanbelor.ehr.base.plugin.pap.data.EFAPermission;

import java.util.List;

/**
 * Plain holder for one consent. Every field starts as null, and no setter checks its argument.
 */
public class EFAConsentData 
{
	/**
	 * a consent objekt to edit/set the health record management
	 */
	private EFAPermission healthRecordManagement = null;
	/**
	 * the consent text
	 */
	private String consentDescription = null;
	/**
	 * a consent list, to edit/set the consent stakeholder
	 */
	private List<EFAPermission> stakeholder = null;
	
	/**
	 * Default Consructor
	 */
	public EFAConsentData()
	{
		
	}//default Consructor
	
	/**
	 * 
	 * @param healthRecordManagementConsent
	 * @param consentDescription
	 * @param stakeholderConsents
	 */
	public EFAConsentData(EFAPermission healthRecordManagementConsent, String consentDescription, List<EFAPermission> stakeholderConsents)
	{
		// Going through the setters means a setter override also applies to construction.
		this.setHealthRecordManagement(healthRecordManagementConsent);
		this.setConsentDescription(consentDescription);
		this.setStakeholder(stakeholderConsents);
	}//Consructor

	/**
	 * @return the healthRecordManagement
	 */
	public EFAPermission getHealthRecordManagement() 
	{
		return healthRecordManagement;
	}

	/**
	 * @param healthRecordManagement the healthRecordManagement to set
	 */
	public void setHealthRecordManagement(EFAPermission healthRecordManagement) 
	{
		this.healthRecordManagement = healthRecordManagement;
	}

	/**
	 * @return the consentDescription
	 */
	public String getConsentDescription() 
	{
		return consentDescription;
	}

	/**
	 * @param consentDescription the consentDescription to set
	 */
	public void setConsentDescription(String consentDescription) 
	{
		this.consentDescription = consentDescription;
	}

	/**
	 * @return the stakeholder
	 */
	public List<EFAPermission> getStakeholder() 
	{
		return stakeholder;
	}

	/**
	 * @param stakeholder the stakeholder to set
	 */
	public void setStakeholder(List<EFAPermission> stakeholder) 
	{
		// The list reference is stored without a copy. Later changes by the caller show through
		// getStakeholder.
		this.stakeholder = stakeholder;
	}
	
	
	
}//end of class EFAConsentData
