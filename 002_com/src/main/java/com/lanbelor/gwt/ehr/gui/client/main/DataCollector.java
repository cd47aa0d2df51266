/*
 * Gathers portal reference data through a chain of asynchronous service calls. The chain fetches
 * users related to the current user's organisation, then the organisation list, then ADT domain
 * information, and finally patient identifiers for the configured ID domains. Each callback stores
 * its result, or null on failure, and then starts the next step, so a failed step does not stop
 * the chain. Listeners get onCodeMapResponse(null) when collect() starts and finish() when the
 * chain ends. The chain can end with a patient identifier response, with no configured ID domains,
 * or with an exception in createPids. Getters return whatever the latest run stored, so a field is
 * null until its step has completed.
 */
package com.lanbelor.gwt.ehr.gui.client.main;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.common.cs.EhrDomain;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrAdtInfoRsp;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrAdtPidRq;
import com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.client.EhrRS_AdtSource;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_OrganisationManagement;
import com.lanbelor.ehr.base.plugin.user.gwt.remoting.client.EhrRS_UserManagement;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.gwt.configuration.client.access.ConfigEntry;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.rpc.client.MessagePopupCallback;
import com.lanbelor.organisation.plugin.request.SpiritOrganisationRequest;
import com.lanbelor.organisation.plugin.response.SpiritOrganisationMultiResponse;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.base.plugin.user.data.UserMultiRsp;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.List;

public class DataCollector {
	/**
	 * Only one instance exists; the configuration passed on the first getInstance call is the one
	 * kept.
	 */
	private static DataCollector instance = null;

	private Configuration portalConfiguration = null;

	private SpiritUserClientDto[] users = null;
	private SpiritOrganisationClientDto[] organisations = null;

	/**
	 * Stays null until the ADT info step completes, and is set to null again if that step fails.
	 */
	private List<EhrDomain> availableDomains = null;
	/**
	 * Set from the ADT response and then reduced by createPids, which removes every domain that is
	 * configured as a patient ID domain.
	 */
	private List<EhrDomain> editableDomains = null;
	private List<EhrPIDClientDto> pids = null;

	private List<DataCollectorListener> listeners = null;

	public static DataCollector getInstance(
			Configuration portalConfiguration) {
		// On later calls the portalConfiguration argument is ignored.
		if (instance == null)
			instance = new DataCollector(portalConfiguration);

		return instance;
	}

	private DataCollector(Configuration portalConfiguration) {
		this.listeners = new ArrayList<>();

		this.portalConfiguration = portalConfiguration;
	}

	public void addDataCollectorListener(DataCollectorListener listener) {
		listeners.add(listener);
	}

	public void removeDataCollectorListener(DataCollectorListener listener) {
		listeners.remove(listener);
	}

	public Configuration getConfiguration() {
		return portalConfiguration;
	}

	public SpiritOrganisationClientDto[] getOrganizationList() {
		return this.organisations;
	}

	public SpiritUserClientDto[] getUserList() {
		return this.users;
	}

	public List<EhrDomain> getAvailableDomains() {
		return this.availableDomains;
	}

	public List<EhrDomain> getEditableDomains() {
		return this.editableDomains;
	}

	public List<EhrPIDClientDto> getPatientIdentifier() {
		return this.pids;
	}

	/**
	 * Loads users, then organisations, ADT domain info and patient
	 * identifiers one after another; listeners get finish() at the end.
	 */
	public void collect() {
		// Listeners are told before any request is sent, with a null code mapper.
		for (DataCollectorListener listener : this.listeners)
			listener.onCodeMapResponse(null);

		UserRq request = new UserRq(PortalMainPanel
				.getInstance().getUser());
		// Limits the attributes returned for each user to this fixed set.
		request.setReturnAttributes(new String[] { "cn", "sn", "givenName",
				"displayName", "title", "uid", "employeeType",
				"businessCategory", "o", "mail" });

		// The raw AsyncCallback cast lets the MessagePopupCallback wrapper be passed where the
		// service expects its own callback type.
		EhrRS_UserManagement.Util.getInstance()
				.getUsersRelatedToOrganization(
						request,
						(AsyncCallback) new MessagePopupCallback(
								new UserListRequest()));
	}

	class UserListRequest implements AsyncCallback<UserMultiRsp> {
		/**
		 * The organisation request is built once in the constructor, so the success and failure
		 * paths both send the same query.
		 */
		private SpiritOrganisationRequest request = null;

		public UserListRequest() {
			this.request = new SpiritOrganisationRequest();
			// An LDAP-style filter that restricts which organisations are returned.
			this.request.setFilter("(description=*displayable*)");
			this.request.setReturnAttributes(new String[] { "o",
					"description", "businessCategory" });
		}

		@Override
		public void onFailure(Throwable caught) {
			// A failed user lookup leaves users null but still moves on to the organisation step.
			DataCollector.this.users = null;

			EhrRS_OrganisationManagement.Util
					.getInstance()
					.getOrganisationList(
							request,
							(AsyncCallback) new MessagePopupCallback(
									new OrganisationListRequest()));
		}

		@Override
		public void onSuccess(UserMultiRsp result) {
			DataCollector.this.users = result.getUsers();

			EhrRS_OrganisationManagement.Util
					.getInstance()
					.getOrganisationList(
							request,
							(AsyncCallback) new MessagePopupCallback(
									new OrganisationListRequest()));
		}
	}

	class OrganisationListRequest implements
			AsyncCallback<SpiritOrganisationMultiResponse> {
		@Override
		public void onFailure(Throwable caught) {
			// A failed organisation lookup leaves organisations null but still moves on to the ADT
			// info step.
			DataCollector.this.organisations = null;

			EhrRS_AdtSource.Util.getInstance().getAdtInfo(
					new EhrRpcWrapper(null, new EhrPortalCallback(
							new RequestAddRemoveDomains())));
		}

		@Override
		public void onSuccess(SpiritOrganisationMultiResponse result) {
			DataCollector.this.organisations = result.getOrganisations();

			EhrRS_AdtSource.Util.getInstance().getAdtInfo(
					new EhrRpcWrapper(null, new EhrPortalCallback(
							new RequestAddRemoveDomains())));
		}
	}

	class RequestAddRemoveDomains implements AsyncCallback<EhrAdtInfoRsp> {
		@Override
		public void onFailure(Throwable caught) {
			DataCollector.this.availableDomains = null;
			DataCollector.this.editableDomains = null;

			// The patient identifier step still runs when the domain info fails; only editable
			// domains can no longer be filtered.
			try {
				DataCollector.this.createPids();
			} catch (Exception e) {
				e.printStackTrace();

				new SpiritMessagePopup(true).showError("Error on DataCollector!",
						SpiritMessagePopup.convertStackTraceToString(e));

				// createPids threw before any request was sent, so finish() is fired here to end
				// the chain.
				for (DataCollectorListener listener : DataCollector.this.listeners)
					listener.finish();
			}
		}

		@Override
		public void onSuccess(EhrAdtInfoRsp result) {
			DataCollector.this.availableDomains = result.getAvailableDomains();
			DataCollector.this.editableDomains = result.getMapAddRemDoms();

			try {
				DataCollector.this.createPids();
			} catch (Exception e) {
				e.printStackTrace();

				new SpiritMessagePopup(true).showError("Error on DataCollector!",
						SpiritMessagePopup.convertStackTraceToString(e));

				for (DataCollectorListener listener : DataCollector.this.listeners)
					listener.finish();
			}
		}
	}

	/**
	 * Collects the non-empty ID values of the configuration entries under "Patient Registration" /
	 * "Patient ID Classification" that have an "ID Name" key. It removes those IDs from
	 * editableDomains and then requests identifiers for them. For example, configured IDs [A, B]
	 * and editable domains [A, C] leave editable as [C] and send a request for [A, B].
	 */
	private void createPids() throws ConfigurationException {
		EhrAdtPidRq pid_request = new EhrAdtPidRq();
		List<String> domains = new ArrayList<>();

		ConfigEntry[] entries = portalConfiguration
				.getConfigEntriesContainingConfigElementWithKey(
						new String[] { "Patient Registration",
								"Patient ID Classification" }, "ID Name");
		for (int i = 0; i < entries.length; i++) {
			String id = entries[i].getStringValue("ID");

			if (id != null && id.length() != 0)
				domains.add(id);
		}

		// With no configured ID domains there is nothing to request, so the chain ends here.
		if (domains.size() == 0) {
			for (DataCollectorListener listener : this.listeners)
				listener.finish();
		} else {
			for (String domainID : domains) {
				EhrDomain classifiedDomain = null;

				if (this.editableDomains != null) {
					// If several editable domains share an ID, the last match is picked and only
					// that one is removed.
					for (EhrDomain domain : this.editableDomains) {
						if (domain.getDomain().equals(domainID))
							classifiedDomain = domain;
					}
				}

				// The editable domain list is changed in place, so getEditableDomains reflects the
				// removal.
				if (classifiedDomain != null)
					this.editableDomains.remove(classifiedDomain);
			}

			pid_request.setPidReqDoms(domains.toArray(new String[0]));

			EhrRS_AdtSource.Util.getInstance().createPID(pid_request,
					new EhrRpcWrapper(pid_request, new EhrPortalCallback(
							new CreatePatientIdentifier())));
		}
	}

	class CreatePatientIdentifier implements AsyncCallback<EhrPatIdRsp> {

		public CreatePatientIdentifier() {
		}

		@Override
		public void onFailure(Throwable caught) {
			DataCollector.this.pids = null;

			// A failed identifier request still ends the chain, with pids left null.
			for (DataCollectorListener listener : DataCollector.this.listeners)
				listener.finish();
		}

		@Override
		public void onSuccess(EhrPatIdRsp result) {
			DataCollector.this.pids = result.getResponseData();

			for (DataCollectorListener listener : DataCollector.this.listeners)
				listener.finish();
		}
	}
}
