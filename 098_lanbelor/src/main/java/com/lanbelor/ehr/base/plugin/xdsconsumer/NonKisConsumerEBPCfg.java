/*
 * Holds the plugin's configuration node and picks one of its FhirClient children. When a name is
 * given, the child with that name is chosen. Otherwise the single child whose name is empty is
 * chosen; it is cached after the first successful lookup and cleared whenever afterInitCS runs.
 * The static block registers the class with the class model, and init() lets callers trigger that
 * registration.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterAttribute;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.fhir.client.FhirClient;

import java.util.List;

public class NonKisConsumerEBPCfg extends EhrConfigBaseCS {

	private static final long serialVersionUID = 8944473078560744133L;

	static {
		COBClassModel.instance().addClassDef("NonKisConsumerEBP", NonKisConsumerEBPCfg.class, "NonKisConsumerEBPCfg");
	}

	public static void init() {
		// dummy init which instead of the empty static block
		// forces the class to be initialized
	}

	private FhirClient defaultFhirClient = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// Dropping the cached default after reinitialization makes the next nameless lookup scan
		// the children again, since they may have changed.
		defaultFhirClient = null;
	}

	public FhirClient getFhirClientForName(final String consumerName) throws CodeSystemException {
		if (consumerName != null) {
			// Lookups by name are not cached, so each one walks the children again; zero matches
			// or more than one match both throw.
			List<FhirClient> FhirClients = new IteratorCOBImpl<FhirClient>(getChilds(), new COBIteratorFilter[] {
					new COBIteratorFilterClass(FhirClient.class),
					new COBIteratorFilterAttribute("name", consumerName, false) }).getList();
			if (FhirClients == null || FhirClients.size() == 0) {
				throw new CodeSystemException("Found no configured FhirClient with name: " + consumerName);
			} else if (FhirClients.size() > 1) {
				throw new CodeSystemException("Missconfiguration: found multiple FhirClient with the same name: " + consumerName);
			}
			return FhirClients.get(0);
		} else {
			if (defaultFhirClient == null) {
				List<FhirClient> allFhirClients = new IteratorCOBImpl<FhirClient>(getChilds(), new COBIteratorFilter[] {
						new COBIteratorFilterClass(FhirClient.class) }).getList();
				int defaultClientCount = 0;
				if (allFhirClients == null || allFhirClients.size() == 0) {
					throw new CodeSystemException("Found no configured FhirClient!");
				}
				for (FhirClient fhirClient : allFhirClients) {
					// A client counts as default when its name is null or only whitespace; for
					// example, " " trims to length 0.
					if (fhirClient.getClientName() == null || fhirClient.getClientName().trim().length() == 0) {
						defaultFhirClient = fhirClient;
						defaultClientCount++;
					}
				}
				if (defaultClientCount == 0) {
					throw new CodeSystemException(
							"Found no configured default FhirClient! Default FhirClient contains no 'name' attribute or 'name' has an empty value.");
				} else if (defaultClientCount > 1) {
					// With two defaults, the loop has left the last one in the field; clearing it
					// makes the next call scan again and fail again, instead of returning that
					// client.
					defaultFhirClient = null;
					throw new CodeSystemException(
							"Found more than 1 configured default FhirClient! Default FhirClient contains no 'name' attribute or 'name' has an empty value.");
				}
			}
			return defaultFhirClient;
		}
	}
}
