/*
 * Declares the synchronous GWT RPC contract for fetching a list of organisations. A single request
 * type yields a multi-organisation response. Util lazily creates and shares the one generated
 * EhrRS_OrganisationManagementAsync proxy, bound to the relative path
 * EhrRS_OrganisationManagement.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.organisation.plugin.request.SpiritOrganisationRequest;
import com.lanbelor.organisation.plugin.response.SpiritOrganisationMultiResponse;

/**
 * The GWT RPC service of the organisation management: the organisations of the directory.
 */
@RemoteServiceRelativePath("EhrRS_OrganisationManagement")
public interface EhrRS_OrganisationManagement extends RemoteService {
	/**
	 * Failures come back as EhrException rather than as an error flag inside the response.
	 */
	SpiritOrganisationMultiResponse getOrganisationList(SpiritOrganisationRequest rq) throws EhrException;

	public static class Util {
		private static EhrRS_OrganisationManagementAsync instance;

		/**
		 * The shared proxy, made on first use.
		 */
		public static EhrRS_OrganisationManagementAsync getInstance() {
			// The proxy is created on the first call only; later callers get the same instance.
			if (instance == null)
				instance = (EhrRS_OrganisationManagementAsync) GWT.create(EhrRS_OrganisationManagement.class);
			return instance;
		}
	}
}
