package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

/**
 * Request for a printable patient agreement. Whether consentUseCase and healthCareProviders matter
 * depends on agreementType, as described on AgreementType.
 */
public class GetPatientAgreementToPrintRq extends EhrRequestBase
{
	private static final long serialVersionUID = -3130625398209129885L;

	/**
	 * The agreement type to generate the pdf document.
	 */
	public static enum AgreementType
	{
		/**
		 * The USE_CASE is used to print the agreement for a specific use case.
		 */
		USE_CASE,
		
		/**
		 * The ON_BOARDING is used to print the agreement for all use cases for the patient.
		 */
		ON_BOARDING,

		/**
		 * The HEALTH_CARE_PROVIDER is used to print the agreement for all use cases for the patient and for a specific health care provider.
		 */		
		HEALTH_CARE_PROVIDER
	}
	
	/**
	 * All fields start null. The four-argument constructor sets every field except
	 * healthCareProviders.
	 */
	protected EhrPatientClientDto patient = null;
	protected ConsentUseCase consentUseCase = null;
	protected AgreementType agreementType = null;
	/**
	 * Passed through as given, for example 'de'; nothing here checks the value.
	 */
	protected String languageCode = null;
	/**
	 * No constructor takes this, so setHealthCareProviders is the only way to fill it.
	 */
	protected List<HealthCareProvider> healthCareProviders = null;

    //-----------------------------------------------------------------------------------------------------------

	/**
	 * Creates a new Instance of the query.
	 */
	public GetPatientAgreementToPrintRq()
	{
		super();
	}

    //-----------------------------------------------------------------------------------------------------------

	/**
	 * Creates a new instance of the query.
	 * 
	 * @param patient The patient.
	 * @param consentUseCase The consent use case.
	 * @param agreementType The indicator for the agreemenet type.
	 * @param languageCode The selected languagecode. e.g. 'de'
	 */
	public GetPatientAgreementToPrintRq(EhrPatientClientDto patient, ConsentUseCase consentUseCase, AgreementType agreementType, String languageCode)
	{
		this.patient = patient;
		this.consentUseCase = consentUseCase;
		this.agreementType = agreementType;
		this.languageCode = languageCode;
	}

	//-----------------------------------------------------------------------------------------------------------

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("Patient: " + this.patient);sb.append("\n");
		sb.append("ConsentUseCase: " + this.consentUseCase);sb.append("\n");
		// agreementType is null-checked because calling name() on null throws
		// NullPointerException. The other fields are concatenated directly and print "null" on
		// their own.
		sb.append("AgreementType: " + (this.agreementType != null ? this.agreementType.name() : "null"));sb.append("\n");
		sb.append("LanguageCode: " + this.languageCode);sb.append("\n");
		sb.append("HealthCareProviders: " + this.healthCareProviders);sb.append("\n");
		return sb.toString();
	}

	public EhrPatientClientDto getPatient()
	{
		return this.patient;
	}

	public void setPatient(EhrPatientClientDto patient)
	{
		this.patient = patient;
	}

	public ConsentUseCase getConsentUseCase()
	{
		return this.consentUseCase;
	}

	public void setConsentUseCase(ConsentUseCase consentUseCase)
	{
		this.consentUseCase = consentUseCase;
	}

	public AgreementType getAgreementType()
	{
		return this.agreementType;
	}

	public void setAgreementType(AgreementType agreementType)
	{
		this.agreementType = agreementType;
	}

	public String getLanguageCode()
	{
		return this.languageCode;
	}

	public void setLanguageCode(String languageCode)
	{
		this.languageCode = languageCode;
	}

	//-----------------------------------------------------------------------------------------------------------
	
	/**
	 * Returns the list of selected health care providers for the patient.
	 * The healthCareProviders filter the health care provider for the use case.
	 * 
	 * @return The list of selected health care providers.
	 */
	public List<HealthCareProvider> getHealthCareProviders()
	{
		return this.healthCareProviders;
	}

	//-----------------------------------------------------------------------------------------------------------
	
	/**
	 * Sets the list of selected health care providers for the patient.
	 * The healthCareProviders filter the health care provider for the use case.
	 * 
	 * @param healthCareProviders The healthCareProviders.
	 */
	public void setHealthCareProviders(List<HealthCareProvider> healthCareProviders)
	{
		this.healthCareProviders = healthCareProviders;
	}
}
