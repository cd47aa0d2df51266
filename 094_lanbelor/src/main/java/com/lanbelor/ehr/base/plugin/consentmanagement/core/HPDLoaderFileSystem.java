/*
 * Reads health-care providers from the "HealthCareProviders" item of the same "ConsentManagement"
 * code system and links them to consent use cases from the base class. Provider lookups by id
 * funnel into the four-argument getHealthCareProvidersForId, which keeps children whose key is in
 * the requested list. Use-case searches fetch all providers and filter them in memory by their
 * use-case entry keys. Participation lookups resolve one provider, collect its entry keys and pass
 * them to getUseCasesForId. Client copies get their logos from the "HealthCareProviderLogos"
 * directory through the shared getLogo cache.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.core;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCaseEntry;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCaseQueryContext;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.translog.soap.STLSoap;

import java.util.ArrayList;
import java.util.List;

public class HPDLoaderFileSystem extends HPDLoaderBase {

	@Override
	public List<HealthCareProvider> getHealthCareProvidersForId(
			List<String> healthCareProviderIdsToGet, STLSoap stlSoap)
					throws Exception {
		// Both the mustBeActive and mustBeGenParticipant flags default to true.
		return getHealthCareProvidersForId(healthCareProviderIdsToGet, true, true, stlSoap);
	}

	@Override
	public List<HealthCareProvider> getHealthCareProvidersAll(STLSoap stlSoap)
			throws Exception {
	    System.out.println("getHealthCareProvidersAll");
		// A null id list means no id filter, so every child of the provider item is returned.
		return getHealthCareProvidersForId(null, stlSoap);
	}

	@Override
	public List<HealthCareProvider> getHealthCareProviderForId(
			String healthCareProviderIdToGet, STLSoap stlSoap) throws Exception {
		return getHealthCareProviderForId(healthCareProviderIdToGet, true, true, stlSoap);
	}

	@Override
	public List<HealthCareProvider> getHealthCareProvidersForUseCase(
			String useCaseId, STLSoap stlSoap) throws Exception {
	    System.out.println("getHealthCareProvidersForUseCase");
		List<HealthCareProvider> healthCareProvidersAvailable = new ArrayList<HealthCareProvider>(0);
		// Every provider is loaded and filtering happens in memory, so the cost grows with the
		// total number of providers.
		healthCareProvidersAvailable.addAll(getHealthCareProvidersAll(stlSoap));

		System.out.println("healthCareProvidersAvailable.size: " + healthCareProvidersAvailable.size());

		List<HealthCareProvider> healthCareProvidersToReturn = new ArrayList<HealthCareProvider>(0);
		if ( healthCareProvidersAvailable != null &&
				!healthCareProvidersAvailable.isEmpty() ) {
		    System.out.println("healthCareProviders != null && !healthCareProviders.isEmpty()");

			for ( HealthCareProvider currentHealthCareProvider : healthCareProvidersAvailable ) {
				List<ConsentUseCaseEntry> consentUseCaseEntries = currentHealthCareProvider.getConsentUseCases();
				System.out.println("consentUseCaseEntries-size: " + consentUseCaseEntries.size());
				if ( consentUseCaseEntries != null &&
						!consentUseCaseEntries.isEmpty() ) {
					System.out.println("consentUseCaseEntries != null && !consentUseCaseEntries.isEmpty()");

					for ( ConsentUseCaseEntry currentConsentUseCaseEntry : consentUseCaseEntries ) {
					    System.out.println(currentConsentUseCaseEntry.getKey() + " || " + useCaseId);
						// The match ignores case, so "uc1" matches entry "UC1". A null useCaseId
						// matches any entry, but providers without entries are still left out. The
						// break stops a provider from being added once per matching entry.
						if (useCaseId == null ||
								currentConsentUseCaseEntry.getKey().equalsIgnoreCase(useCaseId)) {
							healthCareProvidersToReturn.add(currentHealthCareProvider);
							break;
						}
					}
				}
			}
		}

		return healthCareProvidersToReturn;
	}

	@Override
	public List<HealthCareProvider> getHealthCareProviders(
			String consentUseCaseId, STLSoap stlSoap) throws Exception {
		stlSoap.info("getHealthCareProviders for ConsentUseCaseId:" + consentUseCaseId);

		List<HealthCareProvider> healthCareProvidersToReturn = new ArrayList<HealthCareProvider>(0);

		// The empty list created above is replaced by the result of this call.
		healthCareProvidersToReturn = getHealthCareProvidersForUseCase(consentUseCaseId, stlSoap);

		System.out.println("healthCareProvidersToReturn.size: " + healthCareProvidersToReturn.size());

		return healthCareProvidersToReturn;
	}

	@Override
	public List<ConsentUseCase> getUseCasesParticipating(
			String healthCareProviderId, String healthcareServiceUseCaseId,
			STLSoap stlSoap) throws Exception {

		// A null context makes getUseCasesForId use READABLE.
		return getUseCasesParticipating(healthCareProviderId, healthcareServiceUseCaseId, null, stlSoap);
	}
	
	@Override
	public List<ConsentUseCase> getUseCasesParticipating(
			String healthCareProviderId, String healthcareServiceUseCaseId,
			ConsentUseCaseQueryContext queryContext, STLSoap stlSoap) throws Exception {
		// startPart is paired with stopActPart in the finally block, so the trace part is closed
		// even when the provider lookup throws.
		stlSoap.startPart(getClass(), "getUseCasesParticipating");
		stlSoap.info("Getting UseCases the HealthCareProvider with ID '" + healthCareProviderId + "' participates");

		List<ConsentUseCase> foundUserCases = new ArrayList<ConsentUseCase>(0);

		try {

			// Exactly one provider is required; duplicate keys give several matches and end in the
			// warning branch with an empty result.
			List<HealthCareProvider> foundHealthCareProvider = getHealthCareProviderForId(healthCareProviderId, stlSoap);
			if ( foundHealthCareProvider != null &&
					foundHealthCareProvider.size() == 1 ) {
				HealthCareProvider healthCareProviderToGetUseCasesFor = foundHealthCareProvider.get(0);
				List<ConsentUseCaseEntry> useCasesHealthCareProviderParticipatesIn = healthCareProviderToGetUseCasesFor.getConsentUseCases();
				stlSoap.info("HealthCareProvider participates in '" + useCasesHealthCareProviderParticipatesIn.size() + "' UseCases");

				// If the provider has no entries, this list stays empty, and getUseCasesForId
				// treats an empty list as "no id filter", returning every active use case for the
				// context.
				List<String> useCaseIdsToGet = new ArrayList<String>(0);
				if ( useCasesHealthCareProviderParticipatesIn != null &&
						!useCasesHealthCareProviderParticipatesIn.isEmpty() ) {
					for ( ConsentUseCaseEntry currentUseCaseParticipating : useCasesHealthCareProviderParticipatesIn ) {
						String useCaseId = currentUseCaseParticipating.getKey();
						stlSoap.info("UseCaseId: " + useCaseId);
						useCaseIdsToGet.add(useCaseId);
					}
				}

				foundUserCases.addAll(getUseCasesForId(useCaseIdsToGet, queryContext, stlSoap));

			} else {
				stlSoap.warn("HealthCareProvider not found -> can't get UseCases");
			}
		} finally {
			stlSoap.stopActPart();
		}

		// This logging runs after the trace part is closed, so it is not recorded inside that
		// part.
		stlSoap.info("Found UseCases: " + foundUserCases.size());
		for ( ConsentUseCase currentFoundUseCase : foundUserCases ) {
			stlSoap.info("UseCase: " + currentFoundUseCase.getKey() + " || " + currentFoundUseCase.getName());
		}

		return foundUserCases;
	}

	@Override
	public List<HealthCareProvider> recreateHealthCareProvidersForClientTransfer(
			List<HealthCareProvider> healthCareProviders, STLSoap stlSoap)
					throws Exception {
		// The base copy does not set provider logos, so they are added here on each copy.
		List<HealthCareProvider> healthCareProviderRecreated = super.recreateHealthCareProvidersForClientTransfer(healthCareProviders, stlSoap);

		for ( HealthCareProvider currentHealthCareProviderRecreated : healthCareProviderRecreated ) {
			currentHealthCareProviderRecreated.setLogo(getLogo("HealthCareProviderLogos", currentHealthCareProviderRecreated.getPathLogo(), stlSoap));
		}

		return healthCareProviderRecreated;
	}

	/**
	 * Hook that subclasses can override to read providers from another code item.
	 */
	protected CodeItem getAvailableHealthCareProviders(
			SpiritCodeSystem codeSystem) throws CodeSystemException {
		return codeSystem.getCI("HealthCareProviders");
	}

	@Override
	public List<HealthCareProvider> getHealthCareProviderForId(
			String healthCareProviderIdToGet, boolean mustBeActive,
			boolean mustBeGenParticipant, STLSoap stlSoap) throws Exception {
	    System.out.println("getHealthCareProviderForId");
		// A null id becomes [null], which is not empty, so only providers with a null key match.
		List<String> healthCareProviderIdsToGet = new ArrayList<String>(1);
		healthCareProviderIdsToGet.add(healthCareProviderIdToGet);

		return getHealthCareProvidersForId(healthCareProviderIdsToGet, mustBeActive, mustBeGenParticipant , stlSoap);
	}

	@Override
	public List<HealthCareProvider> getHealthCareProvidersForId(
			List<String> healthCareProviderIdsToGet, boolean mustBeActive,
			boolean mustBeGenParticipant, STLSoap stlSoap) throws Exception {
	    System.out.println("getHealthCareProvidersForId");
		List<HealthCareProvider> healthCareProvidersToReturn = new ArrayList<HealthCareProvider>(0);

		try {

			@SuppressWarnings("unchecked")
			CSAccess<SpiritCodeSystem> csAccess = new CSAccess<SpiritCodeSystem>(
					"ConsentManagement", null);
			SpiritCodeSystem codeSystem = csAccess.cs();

			CodeItem codeItemHealthCareProviders = getAvailableHealthCareProviders(codeSystem);
			System.out.println("codeItemHealthCareProviders: " + codeItemHealthCareProviders);
			if ( codeItemHealthCareProviders != null ) {
			    System.out.println("HealthCareProviders != null");

				List<CodeObject> healthCareProviders = codeItemHealthCareProviders.getChilds();
				if ( healthCareProviders != null &&
						!healthCareProviders.isEmpty() ) {
					for ( int i = 0; i < healthCareProviders.size(); i++) {
						// A child that is not a HealthCareProvider throws ClassCastException. The
						// exception is printed below and passed on to the caller.
						HealthCareProvider currentHealthCareProvder = (HealthCareProvider) healthCareProviders.get(i);

						System.out.println("currentHealthCareProvder-getConsentUseCases-size" + currentHealthCareProvder.getConsentUseCases().size());

						// Only the key is compared, using the list's equals, so the match is
						// case-sensitive. For ids ["P1"], a provider with key "P1" is kept and one
						// with key "p1" is skipped.
						if ( healthCareProviderIdsToGet != null &&
								!healthCareProviderIdsToGet.isEmpty() &&
								!healthCareProviderIdsToGet.contains(currentHealthCareProvder.getKey()) ) {
						    System.out.println("HealthCareProviders SKIP");
						} else {
							// no ids requested or id matches
							healthCareProvidersToReturn.add(currentHealthCareProvder);
						}
					}
				}
			}
		}catch(Exception e ) {
			// Exceptions are printed and rethrown, so the caller never gets a partial list.
			e.printStackTrace();
			throw e;
		}

		return healthCareProvidersToReturn;
	}

	/**
	 * Returns the same list instance it was given, so later changes by the caller also affect the
	 * input list.
	 */
	@Override
	public List<HealthCareProvider> filterHealthCareProvders(List<HealthCareProvider> healthCareProvidersToFilter,
	        boolean mustBeActive, boolean mustBeProductive, boolean mustBeGenParticipant, STLSoap stlSoap) {
		// no filtering on file system level

		return healthCareProvidersToFilter;
	}
}
