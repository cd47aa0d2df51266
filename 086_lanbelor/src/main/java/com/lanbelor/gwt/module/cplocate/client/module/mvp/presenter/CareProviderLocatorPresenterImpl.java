/*
 * Runs care-provider searches against the HPD consumer service and shows the results, the next and
 * previous pages, and the code scheme sets in the view. search can first strip Location and
 * HealthcareService parameters from the organization request and query those resources in turn,
 * one after the other, through asynchronous callbacks. Each query yields the ids of the
 * organizations it references, and updateOrgIdList intersects them into the shared orgIdList.
 * processedOrganizationHpdSearch then limits the organization query to those ids. The callbacks
 * that end a search, or that fail, turn the MaterialLoader off and enable the view again.
 */
package com.lanbelor.gwt.module.cplocate.client.module.mvp.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.gwt.remoting.client.EhrRS_ValueSet;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdBundleResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdPagingRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdStringValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdStringValueList;
import com.lanbelor.ehr.base.plugin.hpdconsumer.gwt.remoting.client.EhrRS_HpdConsumer;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.cplocate.client.module.mvp.view.CareProviderLocatorView;
import com.lanbelor.gwt.module.cplocate.client.module.mvp.view.CareProviderLocatorViewImpl;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;

import gwt.material.design.client.ui.MaterialLoader;

import java.util.ArrayList;
import java.util.List;

public class CareProviderLocatorPresenterImpl extends PresenterBase<CareProviderLocatorPresenter, CareProviderLocatorView> implements CareProviderLocatorPresenter {
	protected CareProviderLocatorView view = null;
	/**
	 * Shared state between the pre-queries and the organization search. Null means no pre-filter
	 * has run, so the organization search is not restricted. An empty list means the pre-filters
	 * matched no organization. A non-empty list holds the only ids the organization search may
	 * return.
	 */
	private List<String> orgIdList = null;
	

	/**
	 * The view is bound before init runs, and the language handler is registered before the
	 * LanguageRequestEvent is fired, so a reply to that request reaches the handler.
	 */
	public CareProviderLocatorPresenterImpl(final EventBus pEventBus, final Module<CareProviderLocatorPresenter> pModule, final SpiritGwtApplicationModuleConfig pModuleClientConfig, final CareProviderLocatorView pView) throws Exception {
		super(pEventBus, pModule, pModuleClientConfig, pView);
		
		this.view = pView;
		
		this.bind();
		this.init();
		
		// The handler is registered for this presenter as the source, so it only receives
		// LanguageProvideEvents fired from this presenter. It forwards them to the view while a
		// view is set.
		pEventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
			@Override
			public void onLanguageProvide(final LanguageProvideEvent pEvent) {
				if(view != null) {
					view.onLanguageChange((LanguageProvideEvent)pEvent);
				}
			}
		});
		
		
		pEventBus.fireEvent(new LanguageRequestEvent(this));
	}
	
	@Override
	public CareProviderLocatorView getView() {
		return this.view;
	}
	
	@Override
	public void bind() throws Exception {
		this.view.setPresenter(this);
	}
	
	@Override
	public void onFirstActivate() {
	}
	@Override
	public void onActivate() {
	}
	@Override
	public void onPassivate() {
	}
	
	protected void init() {
	}
	
	
	@Override
	public void search(final HpdSearchRequest searchRequest, final boolean isRefresh) {
		GWT.log("CareProviderLocatorPresenterImpl.searchOrganization.start");
		// Cleared so that ids left over from an earlier search are not intersected with this
		// search's pre-query results.
		this.orgIdList = null;
		
		try {
			// On a refresh the view keeps its current content and stays enabled, and no loader is
			// shown. The completion callbacks still switch the loader off and enable the view.
			if(!isRefresh) {
				MaterialLoader.progress(true);
				this.view.reset();
				this.view.setEnabled(false);
			}
				// The helper removes the location and healthcareservice parameters from
				// searchRequest and may start asynchronous pre-queries. When it returns true, a
				// callback starts the organization search later, so it must not also be started
				// here.
				if(!hasLocationOrHealthcareServiceInHpdRq(searchRequest, isRefresh)) {
					GWT.log("CareProviderLocatorPresenterImpl.search: Default organizationHpdRq - No preQuery for Locations or HealthcareServices necessary.");
					processedOrganizationHpdSearch(searchRequest, isRefresh);
				} else {
					GWT.log("CareProviderLocatorPresenterImpl.search: Query included parameters for Locations and/or HealthcareServices - replacing with resulting OrgId's");
				}
			
			GWT.log("CareProviderLocatorPresenterImpl.search.end");
		} catch (Exception e) {
			GWT.log("CareProviderLocatorPresenterImpl.search : Error while querying for Organizations...", e);
			e.printStackTrace();
			this.view.setSearchResult(null, null);
			MaterialLoader.progress(false);
			this.view.setEnabled(true);
		}
	}
	
	private boolean hasLocationOrHealthcareServiceInHpdRq(final HpdSearchRequest searchRequest, final boolean isRefresh) {
		
		HpdSearchRequest locationSearchRq = new HpdSearchRequest("Location", 0);
		boolean hasLocation = false;
		
		// Matching keys are removed only after the loop, rather than changing the map while its
		// key set is being iterated.
		List<String> keysToRemove = new ArrayList<String>();
		for(String key : searchRequest.getParameterMap().keySet()) {
			// The prefix check ignores case. The text after the first dot becomes the parameter
			// name, for example "location.address-city" becomes "address-city". If a key has no
			// dot, indexOf returns -1, so substring(0) keeps the whole key.
			if(key.toLowerCase().startsWith("location")) {
				hasLocation = true;
				
				locationSearchRq.getParameterMap().put(key.substring(key.indexOf(".")+1), searchRequest.getParameterMap().get(key));
				keysToRemove.add(key);
				
				GWT.log("CareProviderLocatorPresenterImpl.hasLocationOrHealthcareServiceInHpdRq: Adding SearchParameter='"+key.substring(key.indexOf(".")+1)+"' to locationRq..");
			}
		}
		for(String keyToRemove : keysToRemove) {
			searchRequest.getParameterMap().remove(keyToRemove);
		}
		
		// Returns true as soon as the Location query is sent. The rest of the chain runs in
		// onSuccess: first any HealthcareService pre-query, then the organization search. Running
		// the two pre-queries one after the other means the location ids are in orgIdList before
		// the service ids are intersected with them.
		if(hasLocation) { // enforce search for LocationBundle first
			EhrRS_HpdConsumer.Util.getInstance().search(locationSearchRq, new EhrPortalCallback<HpdBundleResponse>(new AsyncCallback<HpdBundleResponse>() {
				@Override
				public void onFailure(Throwable caught) {
					GWT.log("CareProviderLocatorPresenterImpl.hasLocationOrHealthcareServiceInHpdRq.onFailure", caught);
					SpiritGwtApplicationAccess.get().log().error("CareProviderLocatorPresenterImpl.hasLocationOrHealthcareServiceInHpdRq.onFailure", caught);
					MaterialLoader.progress(false);
					view.setEnabled(true);
				}
				
				@Override
				public void onSuccess(HpdBundleResponse response) {
					GWT.log("CareProviderLocatorPresenterImpl.hasLocationOrHealthcareServiceInHpdRq.onSuccess");
					
					if(response != null && response.getBundle() != null) {
						List<String> idList = new ArrayList<String>();
						String id = null;
						
						try {
							FhirObjectWrapper bundle = new FhirObjectWrapper(response.getBundle(), view.getHpdModel(CareProviderLocatorViewImpl.HpdModelCollection.LOCBundle));
							
							for(FhirObjectWrapper entry : bundle.get("entry")) {
								List<FhirObjectWrapper> locEntry = entry.get("Location", false);
								if(locEntry != null && !locEntry.isEmpty()) {
									FhirObjectWrapper location = locEntry.get(0);
									location.setDataModel(view.getHpdModel(CareProviderLocatorViewImpl.HpdModelCollection.LOC));
									
									for(FhirObjectWrapper manOrg : location.get("managingOrganization")) {
										String orgReference = manOrg.getValue("reference");
										// A reference such as "Organization/123" yields "123". A
										// reference without a slash is kept whole, because indexOf
										// returns -1.
										id = orgReference == null ? null : orgReference.substring(orgReference.indexOf("/")+1);
										
										// Empty and repeated ids are skipped, so idList holds each
										// organization only once.
										if(id != null && !id.isEmpty() && !idList.contains(id)) {
											GWT.log("CareProviderLocatorPresenterImpl.hasLocationOrHealthcareServiceInHpdRq.onSuccess: Adding OrgID="+id);
											idList.add(id);
										}
									}
								}
							}
							// Because search reset orgIdList to null, this first pre-filter result
							// becomes orgIdList itself.
							updateOrgIdList(idList);
						} catch (Exception e) {
							GWT.log("CareProviderLocatorPresenterImpl.hasLocationOrHealthcareServiceInHpdRq.onSuccess: Error while filtering OrgIDs from Locations!", e);
							SpiritGwtApplicationAccess.get().log().error("CareProviderLocatorPresenterImpl.hasLocationOrHealthcareServiceInHpdRq.onSuccess: Error while filtering OrgIDs from Locations!", e);
							e.printStackTrace();
							MaterialLoader.progress(false);
							view.setEnabled(true);
							return;
						}
						// If HealthcareService parameters remain, that method starts the
						// organization search after its own query finishes. Otherwise it is
						// started here.
						if(!hasHealthcareServicesInHpdRq(searchRequest, isRefresh)) {
							processedOrganizationHpdSearch(searchRequest, isRefresh);
						}
					} else {
						// A missing bundle ends the whole search with an empty result. Neither the
						// HealthcareService query nor the organization query runs.
						GWT.log("CareProviderLocatorPresenterImpl.hasLocationOrHealthcareServiceInHpdRq.onSuccess: No result given, 0 entries found!");
						view.setSearchResult(null, null);
						MaterialLoader.progress(false);
						view.setEnabled(true);
					}
				}
			}));
			return true;
		} else {
			return hasHealthcareServicesInHpdRq(searchRequest, isRefresh);
		}
	}
	
	/**
	 * Works like the location step, for keys starting with "healthcareservice", and reads the
	 * organization ids from providedBy. It returns true when a query was sent, and false when
	 * there were no such keys. In the false case the organization search is left to the caller.
	 */
	private boolean hasHealthcareServicesInHpdRq(final HpdSearchRequest searchRequest, final boolean isRefresh) {
		HpdSearchRequest healthcareSearchRq = new HpdSearchRequest("HealthcareService", 0);
		boolean hasHealthcareService = false;
		List<String> keysToRemove = new ArrayList<String>();
		for(String key : searchRequest.getParameterMap().keySet()) {
			if(key.toLowerCase().startsWith("healthcareservice")) {
				hasHealthcareService = true;
				healthcareSearchRq.getParameterMap().put(key.substring(key.indexOf(".")+1), searchRequest.getParameterMap().get(key));
				keysToRemove.add(key);
				GWT.log("CareProviderLocatorPresenterImpl.hasHealthcareServicesInHpdRq: Adding SearchParameter='"+key.substring(key.indexOf(".")+1)+"' to healthcareRq..");
			}
		}
		for(String keyToRemove : keysToRemove) {
			searchRequest.getParameterMap().remove(keyToRemove);
		}
		
		if(hasHealthcareService) {
			GWT.log("CareProviderLocatorPresenterImpl.search : adding 'active' only to healthcareservice resource.");
			// The active=true filter is added only to the HealthcareService query, not to the
			// organization query.
			healthcareSearchRq.addParameter("active", new HpdStringValue("true"));
			
			EhrRS_HpdConsumer.Util.getInstance().search(healthcareSearchRq, new EhrPortalCallback<HpdBundleResponse>(new AsyncCallback<HpdBundleResponse>() {
				@Override
				public void onFailure(Throwable caught) {
					GWT.log("CareProviderLocatorPresenterImpl.hasHealthcareServicesInHpdRq.onFailure", caught);
					SpiritGwtApplicationAccess.get().log().error("CareProviderLocatorPresenterImpl.hasHealthcareServicesInHpdRq.onFailure", caught);
					MaterialLoader.progress(false);
					view.setEnabled(true);
				}
				
				@Override
				public void onSuccess(HpdBundleResponse response) {
					GWT.log("CareProviderLocatorPresenterImpl.hasHealthcareServicesInHpdRq.onSuccess");
					
					if(response != null && response.getBundle() != null) {
						List<String> idList = new ArrayList<String>();
						String id = null;
						
						try {
							FhirObjectWrapper bundle = new FhirObjectWrapper(response.getBundle(), view.getHpdModel(CareProviderLocatorViewImpl.HpdModelCollection.HCSBundle));
							
							for(FhirObjectWrapper entry : bundle.get("entry")) {
								List<FhirObjectWrapper> hcsEntry = entry.get("HealthcareService", false);
								if(hcsEntry != null && !hcsEntry.isEmpty()) {
									FhirObjectWrapper healthcareService = hcsEntry.get(0);
									healthcareService.setDataModel(view.getHpdModel(CareProviderLocatorViewImpl.HpdModelCollection.HCS));
									
									for(FhirObjectWrapper refOrg : healthcareService.get("providedBy")) {
										String orgReference = refOrg.getValue("reference");
										id = orgReference == null ? null : orgReference.substring(orgReference.indexOf("/")+1);
										
										if(id != null && !id.isEmpty() && !idList.contains(id)) {
											GWT.log("CareProviderLocatorPresenterImpl.hasHealthcareServicesInHpdRq.onSuccess: Adding OrgID="+id);
											idList.add(id);
										}
									}
								}
							}
							// The ids are intersected with any location ids. For example, location
							// ids [A, B] and service ids [B, C] leave orgIdList as [B].
							updateOrgIdList(idList);
						} catch (Exception e) {
							GWT.log("CareProviderLocatorPresenterImpl.hasHealthcareServicesInHpdRq.onSuccess: Error while filtering OrgIDs from HealthcareServices!", e);
							SpiritGwtApplicationAccess.get().log().error("CareProviderLocatorPresenterImpl.hasHealthcareServicesInHpdRq.onSuccess: Error while filtering OrgIDs from HealthcareServices!", e);
							e.printStackTrace();
							MaterialLoader.progress(false);
							view.setEnabled(true);
							return;
						}
						
						// Runs even when no location step took place. In that case orgIdList holds
						// only the service ids.
						processedOrganizationHpdSearch(searchRequest, isRefresh);
					} else {
						GWT.log("CareProviderLocatorPresenterImpl.hasHealthcareServicesInHpdRq.onSuccess: No result given, 0 entries found!");
						view.setSearchResult(null, null);
						MaterialLoader.progress(false);
						view.setEnabled(true);
					}
				}
			}));
			return true;
		}
		
		return false;
	}
	
	private void processedOrganizationHpdSearch(final HpdSearchRequest searchRequest, final boolean isRefresh) {
		GWT.log("CareProviderLocatorPresenterImpl.search : adding 'active' only to organization resource.");
		// If no OrgId's were found - give up immediately!
		if(orgIdList != null) {
			if(orgIdList.size() <= 0) {
				view.setSearchResult(null, null);
				MaterialLoader.progress(false);
				view.setEnabled(true);
				return;
			}
			
			// take OrgId's from first pre-filter and set to top level organization..
			searchRequest.addParameter("_id", new HpdStringValueList(this.orgIdList));
		}
		
		EhrRS_HpdConsumer.Util.getInstance().search(searchRequest, new EhrPortalCallback<HpdBundleResponse>(new AsyncCallback<HpdBundleResponse>() {
			@Override
			public void onSuccess(final HpdBundleResponse pResult) {
				GWT.log("CareProviderLocatorPresenterImpl.processedOrganizationHpdSearch.onSuccess");
				if(pResult != null) {
					// Passes the bundle together with the include-resource map from the response,
					// so the view can use resources the server returned alongside the
					// organizations.
					view.setSearchResult(pResult.getBundle(), pResult.getIncludeResourceMap());
				} else {
					view.setSearchResult(null, null);
				}
				MaterialLoader.progress(false);
				view.setEnabled(true);
			}
			
			@Override
			public void onFailure(final Throwable pThrowable) {
				GWT.log("CareProviderLocatorPresenterImpl.processedOrganizationHpdSearch.onFailure", pThrowable);
				
				SpiritGwtApplicationAccess.get().log().error("CareProviderLocatorPresenterImpl.processedOrganizationHpdSearch.onFailure", pThrowable);
				MaterialLoader.progress(false);
				view.setEnabled(true);
			}
		}));
	}
	
	/**
	 * Merges a pre-query result into orgIdList. A null input empties the list, which later forces
	 * an empty result. The first non-null input is taken over as the list itself. Later inputs are
	 * intersected with it.
	 */
	private synchronized void updateOrgIdList(List<String> orgIdsFromRq) {
		if(orgIdsFromRq == null) {
			orgIdList = new ArrayList<String>();
		} else {
			if(orgIdList == null) {
				orgIdList = orgIdsFromRq;
			} else {
				// Once either side is empty, the list stays empty. For example, [A] combined with
				// [] gives [], and later inputs cannot refill it.
				if(orgIdList.size() == 0 || orgIdsFromRq.size() == 0) {
					orgIdList.clear();
				} else {
					orgIdList.retainAll(orgIdsFromRq);
				}
			}
		}
	}
	
	@Override
	public void nextPage(final String pNextRq) {
		MaterialLoader.progress(true);
		this.view.setEnabled(false);
		EhrRS_HpdConsumer.Util.getInstance().next(new HpdPagingRequest(pNextRq), new EhrPortalCallback<HpdBundleResponse>(new AsyncCallback<HpdBundleResponse>() {
			@Override
			public void onSuccess(final HpdBundleResponse pResult) {
				if(pResult != null) {
					view.reset();
					view.setPageResult(pResult.getBundle());
				}
				
				MaterialLoader.progress(false);
				view.setEnabled(true);
			}
			
			@Override
			public void onFailure(final Throwable pThrowable) {
				SpiritGwtApplicationAccess.get().log().error("CareProviderSearchPresenterImpl.nextPage.onFailure", pThrowable);
				MaterialLoader.progress(false);
				view.setEnabled(true);
			}
		}));
	}
	
	@Override
	public void previousPage(final String pPreviousRq) {
		MaterialLoader.progress(true);
		this.view.setEnabled(false);
		EhrRS_HpdConsumer.Util.getInstance().previous(new HpdPagingRequest(pPreviousRq), new EhrPortalCallback<HpdBundleResponse>(new AsyncCallback<HpdBundleResponse>() {
			@Override
			public void onSuccess(final HpdBundleResponse pResult) {
				if(pResult != null){
					view.reset();
					view.setPageResult(pResult.getBundle());
				}
				
				MaterialLoader.progress(false);
				view.setEnabled(true);
			}
			
			@Override
			public void onFailure(final Throwable pThrowable) {
				GWT.log("CareProviderSearchPresenterImpl.previousPage.onFailure", pThrowable);
				SpiritGwtApplicationAccess.get().log().error("CareProviderSearchPresenterImpl.previousPage.onFailure", pThrowable);
				MaterialLoader.progress(false);
				view.setEnabled(true);
			}
		}));
	}
	
	
	@Override
	public void requestHpdSchemeSets(final CSDefinition csDefinition, final String[] schemeSetKeys, final String lang) {
		GWT.log("CareProviderSearchPresenterImpl.hpdSchemeSets: csDefinition="+csDefinition+" : schemeSetKeys="+schemeSetKeys+" : LanguageCode="+lang);
		
		EhrRS_ValueSet.Util.getInstance().getSchemeSet(new SchemeSetRq(csDefinition, null, schemeSetKeys, null, lang), new EhrPortalCallback<SchemeSetRsp>(new AsyncCallback<SchemeSetRsp>() {
			@Override
			public void onFailure(Throwable pThrowable) {
				GWT.log("CareProviderSearchPresenterImpl.hpdSchemeSets.onFailure: Error!", pThrowable);
			}

			@Override
			public void onSuccess(SchemeSetRsp result) {
				if(result == null) return;
				
				GWT.log("CareProviderSearchPresenterImpl.hpdSchemeSets.onSuccess: Found '"+result.getSchemeSet().size()+"' SchemeSet(s) for CodeSystem="+result.getCodeSystem());
				view.setHpdUseCaseSchemeSets(result.getSchemeSet());
			}
		}));
	}
}
