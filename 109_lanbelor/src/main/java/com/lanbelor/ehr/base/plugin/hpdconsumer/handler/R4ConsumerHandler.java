package com.lanbelor.ehr.base.plugin.hpdconsumer.handler;

import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.rest.gclient.IQuery;

import org.hl7.fhir.instance.model.api.IBaseBundle;
import org.hl7.fhir.r4.model.Bundle;

/**
 * Handles FHIR R4 requests.
 */
public class R4ConsumerHandler extends ConsumerHandler {

    public static final String HANDLER_NAME = R4ConsumerHandler.class.getSimpleName();

    @Override
    protected String getHandlerName() {
        return HANDLER_NAME;
    }

    @Override
    protected void afterInitHandler() throws Exception {
        super.afterInitHandler();
    }

    @Override
    public FhirVersionEnum getFhirVersion() {
        return FhirVersionEnum.R4;
    }

	/**
	 * Re-runs the query with the page size set to the total of the first bundle, so all matches
	 * come back at once; for example, a total of 250 sets count(250). A bundle without a total
	 * re-runs the query as given, so the server's own page size applies.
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
