package com.lanbelor.ehr.base.plugin.consentmanagement.core;

import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCaseQueryContext;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

import java.util.List;

/**
 * Lookup of healthcare providers and consent use cases. Every method takes the TransLog STLSoap
 * object as its last parameter.
 */
public interface HPDLoader {
	public List<HealthCareProvider> getHealthCareProviders(String organisationTag, STLSoap t) throws Exception;

	public List<HealthCareProvider> getHealthCareProviderForId(String organisationId, STLSoap t) throws Exception;

	/**
	 * Overload of the single-id lookup that takes the two flags in addition.
	 */
	public List<HealthCareProvider> getHealthCareProviderForId(String organisationId, boolean flagCaresPAParticipation,
			boolean flagNoCareRelationship, STLSoap t)
			throws Exception;

	/**
	 * Declares EhrException as well as Exception.
	 */
	public List<HealthCareProvider> getHealthCareProvidersAll(STLSoap t) throws EhrException, Exception;

	public List<HealthCareProvider> getHealthCareProvidersForId(List<String> organisationIds, STLSoap t)
			throws Exception;

	/**
	 * The list forms mirror the single-id forms, with and without the two flags.
	 */
	public List<HealthCareProvider> getHealthCareProvidersForId(List<String> organisationIds,
			boolean flagCaresPAParticipation, boolean flagNoCareRelationship, STLSoap t) throws Exception;

	public List<HealthCareProvider> getHealthCareProvidersForUseCase(String healthcareServiceUseCaseId, STLSoap t)
			throws Exception;

	/**
	 * Each use-case method has one form with a ConsentUseCaseQueryContext and one without it.
	 */
	public List<ConsentUseCase> getUseCasesParticipating(String organisationId, String healthcareServiceUseCaseId,
			STLSoap t)
			throws Exception;

	public List<ConsentUseCase> getUseCasesParticipating(String organisationId, String healthcareServiceUseCaseId,
			ConsentUseCaseQueryContext queryContext, STLSoap t)
			throws Exception;

	/**
	 * The use-case lookups declare no checked exceptions, unlike the provider lookups.
	 */
	public List<ConsentUseCase> getUseCasesAll(STLSoap t);

	public List<ConsentUseCase> getUseCasesAll(ConsentUseCaseQueryContext queryContext, STLSoap t);

	public List<ConsentUseCase> getUseCasesForId(List<String> healthcareServiceUseCaseIds, STLSoap t);

	public List<ConsentUseCase> getUseCasesForId(List<String> healthcareServiceUseCaseIds,
			ConsentUseCaseQueryContext queryContext, STLSoap t);

	/**
	 * Takes a single id but returns a list.
	 */
	public List<ConsentUseCase> getUseCaseForId(String healthcareServiceUseCaseId, STLSoap t);

	public List<ConsentUseCase> getUseCaseForId(String healthcareServiceUseCaseId, ConsentUseCaseQueryContext queryContext, STLSoap t);

	/**
	 * The recreate methods come in list and single forms, for both providers and use cases.
	 */
	public	List<HealthCareProvider>	recreateHealthCareProvidersForClientTransfer(List<HealthCareProvider> healthCareProviderList, STLSoap t) throws Exception;

	public	HealthCareProvider	recreateHealthCareProviderForClientTransfer(HealthCareProvider healthCareProvider, STLSoap t) throws Exception;

	public	List<ConsentUseCase>	recreateConsentUseCasesForClientTransfer(List<ConsentUseCase> consentUseCaseList, STLSoap t) throws Exception;

	public ConsentUseCase recreateConsentUseCaseForClientTransfer(ConsentUseCase consentUseCase, STLSoap t) throws Exception;

	/**
	 * Return the corresponding (static) use-case id for the given special use-case id.
	 * @param currentHealthcareServiceUseCaseId The healthcareServiceUseCase-id received from the HPD server.
	 * @param t Transition object over the TransLog system.
	 * @return Return a use-case id understandable by the Privacy Manager client.
	 * Return null, if a use-case related to the given healthcareServiceUseCase.id cannot be found
	 */
	public String getConsentUseCaseIdForHealthcareServiceUseCaseId(String currentHealthcareServiceUseCaseId, STLSoap t);

	/**
	 * Return the corresponding healthcareServiceUseCase-id for the given use-case id.
	 * @param currentConsentUseCaseId The use-case from the Privacy Manager client.
	 * @param t Transition object over the TransLog system.
	 * @return Return a healthcareServiceUseCase-id understandable by the HealthcareService server.
	 * Return null, if a healthcareServiceUseCase related to the given use-case.id cannot be found
	 */
	public String getHealthcareServiceUseCaseIdForConsentUseCaseId(String currentConsentUseCaseId, STLSoap t);

	/**
	 * Method filters the given {@link HealthCareProvider} using the given filter flags and returns a new filtered list.<br>
	 * <b>WARNING:</b> The given providers are NOT removed from the given list.
	 * @param healthCareProviders Providers, which should be filtered.
	 * @param keepCarePaParticipation Should the HCPs, which has participated in the CarePA system, be keept.
	 * @param keepNoCareRelationship Should the HCPs, which has no Healthcare-Service relation be keept
	 * @param useWhitelistFilter Should a whitelist filter be applied.
	 * @param t Transition object over the TransLog system.
	 * @return A new List with other values as the given list.
	 */
	public List<HealthCareProvider>	filterHealthCareProvders(List<HealthCareProvider> healthCareProviders, boolean keepCarePaParticipation, boolean keepNoCareRelationship, boolean useWhitelistFilter, STLSoap t);
}
