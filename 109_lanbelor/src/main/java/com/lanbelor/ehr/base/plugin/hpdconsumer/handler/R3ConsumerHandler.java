package com.lanbelor.ehr.base.plugin.hpdconsumer.handler;

import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.rest.gclient.IQuery;

import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.instance.model.api.IBaseBundle;

/**
 * Handles FHIR DSTU3 requests.
 */
public class R3ConsumerHandler extends ConsumerHandler {

	public static final String HANDLER_NAME = R3ConsumerHandler.class.getSimpleName();

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	@Override
	public FhirVersionEnum getFhirVersion() {
		return FhirVersionEnum.DSTU3;
	}

	/**
	 * Re-runs the query with the page size set to the total of the first bundle, so all matches
	 * come back at once. A bundle without a total re-runs the query as given, so the server's own
	 * page size applies.
	 */
	@Override
	public IBaseBundle getTotal(IQuery<IBaseBundle> query, IBaseBundle resourceBundle) {
		if (!((Bundle)resourceBundle).hasTotal()) {
			return query.execute();
		}
		int totalMatcheResources = ((Bundle)resourceBundle).getTotal();
		query.count(totalMatcheResources);
		return query.execute();
	}

	/**
	 * True when the bundle carries a link with this relation, for example "next".
	 */
	@Override
	public boolean isLinkExisting(IBaseBundle recreatedBundleFromClient, String link) {
		return (((Bundle)recreatedBundleFromClient).getLink(link) != null);
	}

}
