/*
 * Runs the care-provider search screen: it sends search and paging requests to the HPD consumer
 * service asynchronously, then filters the returned FHIR bundle on the client.
 * searchHealthcareService moves location- and organization-prefixed parameters out of the request
 * into filterValueList before sending. filterCareProviders later applies them through filterEntry
 * to each HealthcareService entry and caches accepted entries in healthcareEntries for lookup by
 * id. Non-refresh searches and every page request show the loader and disable the view, and both
 * callbacks of every request hide the loader and re-enable the view. Language events on the bus
 * are forwarded to the view.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdBundleResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdCodeValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdIdentifierValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdPagingRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdStringValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.gwt.remoting.client.EhrRS_HpdConsumer;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.view.CareProviderSearchView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;

import gwt.material.design.client.ui.MaterialLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CareProviderSearchPresenterImpl extends PresenterBase<CareProviderSearchPresenter, CareProviderSearchView> implements CareProviderSearchPresenter {
    /**
     * Holds the same view handed to the superclass and is used by the callbacks and by the
     * productive-only check in filterEntry.
     */
    protected CareProviderSearchView view = null;
    /**
     * Accepted containers keyed by their id, rebuilt by each filterCareProviders call that gets
     * past the empty-data and zero-total checks; null until then. A duplicate id replaces the
     * earlier container.
     */
    private HashMap<String, CareProviderHPDContainer> healthcareEntries = null;
    /**
     * Maps a search parameter name to the values withheld from the server request. filterEntry
     * iterates this map, so searchHealthcareService must run before filterCareProviders filters
     * any entry.
     */
    private HashMap<String, List<HpdSearchValue>> filterValueList = null;

    /**
     * The view gets this presenter through bind before init runs and before any language event is
     * handled.
     */
    public CareProviderSearchPresenterImpl(EventBus eventBus, Module<CareProviderSearchPresenter> module, SpiritGwtApplicationModuleConfig moduleClientConfig, CareProviderSearchView view) throws Exception {
        super(eventBus, module, moduleClientConfig, view);

        this.view = view;
        bind();

        init();

        // Registered only for events whose source is this presenter, and before the request below
        // is fired, so an answer to that request can reach this handler.
        eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
            @Override
            public void onLanguageProvide(LanguageProvideEvent event) {
                if (view != null) {
                    view.onLanguageChange(event);
                }
            }
        });

        eventBus.fireEvent(new LanguageRequestEvent(this));
    }

    // These are generic PRESENTER methods...
    @Override
    public CareProviderSearchView getView() {
        return view;
    }

    public void bind() throws Exception {
        view.setPresenter(this);
    }

    public void onFirstActivate() {
    }

    public void onActivate() {
        // Each activation schedules its own one-shot timer, so two activations within the delay
        // lead to two searches.
        Timer timer = new Timer() {
            @Override
            public void run() {
                // Passes false, so this is treated as a first search rather than a refresh.
                view.search(false);

            }
        };
        // Schedule the timer to run once in delay milliseconds.
        timer.schedule(500);
    }

    public void onPassivate() {
    }

    protected void init() {
    }

    // These are NON generic SPECIFIC methods...
    @Override
    public void searchHealthcareService(HpdSearchRequest searchRequest, final boolean isRefresh) {
        // With isRefresh true the loader, reset and disable steps are skipped, but both callbacks
        // still hide the loader and enable the view.
        GWT.log("CareProviderSearchPresenterImpl.searchHealthcareService.start");

        if (!isRefresh) {
            MaterialLoader.progress(true);

            view.reset(); // Defensive call...
            view.setEnabled(false);
        }

        // Cleared on every search, so filtering always uses only the most recent request's
        // client-side parameters.
        if (filterValueList == null) {
            filterValueList = new HashMap<String, List<HpdSearchValue>>();
        } else {
            filterValueList.clear();
        }

        // Location and organization parameters are filtered on the client side
        List<String> keysToRemove = new ArrayList<>();
        // Matching is case-insensitive on the prefix, so keys such as "Location.name" and
        // "organization.name" are both withheld. Keys are collected first and removed in a second
        // loop so the map is not changed while its key set is being iterated.
        for (String key : searchRequest.getParameterMap().keySet()) {
            if (key.toLowerCase().startsWith("location") || key.toLowerCase().startsWith("organization")) {
                filterValueList.put(key, searchRequest.getParameterMap().get(key));
                keysToRemove.add(key);
                // Only the first value of the parameter is logged, though every value is kept for
                // filtering.
                SpiritGwtApplicationAccess.get().log().debug("searchHealthcareService : Chaining-filter found, removing from filterparameters and adding to clientfiltering: " + searchRequest.getParameterMap().get(key).get(0));
            }
        }

        for (String keyToRemove : keysToRemove) {
            searchRequest.getParameterMap().remove(keyToRemove);
        }

        // find active entries only
        searchRequest.addParameter("active", new HpdStringValue("true"));

        EhrRS_HpdConsumer.Util.getInstance().search(searchRequest, new EhrPortalCallback<HpdBundleResponse>(new AsyncCallback<HpdBundleResponse>() {
            @Override
            public void onSuccess(HpdBundleResponse response) {
                // A null response leaves the view as it was reset, yet it still gets re-enabled
                // below.
                if (response != null) {
                    // Unlike page results, a search result also hands over the include map, the
                    // related resources returned with the bundle.
                    view.setSearchResult(response.getBundle(), response.getIncludeResourceMap());
                }

                MaterialLoader.progress(false);
                view.setEnabled(true);
            }

            @Override
            public void onFailure(Throwable e) {
                GWT.log("CareProviderSearchPresenterImpl.searchHealthcareService.onFailure", e);

                MaterialLoader.progress(false);
                view.setEnabled(true);
            }
        }));

        GWT.log("CareProviderSearchPresenterImpl.searchHealthcareService.end");
    }

    @Override
    public void nextPage(String bundle) {
        // Set State
        MaterialLoader.progress(true);
        view.reset(); // Defensive call...
        view.setEnabled(false);

        EhrRS_HpdConsumer.Util.getInstance().next(new HpdPagingRequest(bundle), new EhrPortalCallback<HpdBundleResponse>(new AsyncCallback<HpdBundleResponse>() {
            @Override
            public void onSuccess(HpdBundleResponse response) {
                if (response != null) {
                    // Only the bundle is passed here; no include map is supplied for a page.
                    view.setPageResult(response.getBundle());
                }

                MaterialLoader.progress(false);
                view.setEnabled(true);
            }

            @Override
            public void onFailure(Throwable e) {
                // TODO Show errorMsg
                GWT.log("CareProviderSearchPresenterImpl.nextPage.onFailure", e);

                MaterialLoader.progress(false);
                view.setEnabled(true);
            }
        }));
    }

    @Override
    public void previousPage(String bundle) {
        // Set UI State
        MaterialLoader.progress(true);
        view.reset(); // Defensive call...
        view.setEnabled(false);

        EhrRS_HpdConsumer.Util.getInstance().previous(new HpdPagingRequest(bundle), new EhrPortalCallback<HpdBundleResponse>(new AsyncCallback<HpdBundleResponse>() {
            @Override
            public void onSuccess(HpdBundleResponse response) {
                if (response != null) {
                    view.setPageResult(response.getBundle());
                }

                MaterialLoader.progress(false);
                view.setEnabled(true);
            }

            @Override
            public void onFailure(Throwable e) {
                // TODO Show errorMsg
                GWT.log("CareProviderSearchPresenterImpl.previousPage.onFailure", e);

                MaterialLoader.progress(false);
                view.setEnabled(true);
            }
        }));
    }

    @Override
    public FhirObjectWrapper filterCareProviders(String xmlData, boolean ignoreRootOrg, HashMap<String, String> includedResource, CodeItem hcsBundleModel, CodeItem hcsModel, CodeItem orgModel, CodeItem locModel, CodeItem edpModel) throws Exception {
        if ((xmlData != null) && (!xmlData.isEmpty())) {
            FhirObjectWrapper bundleObject = new FhirObjectWrapper(xmlData, hcsBundleModel);

            // The "total" value must parse as an integer, or the Integer constructor throws
            // NumberFormatException out of this method.
            int totalRows = new Integer(bundleObject.getValue("total")).intValue();
            if (totalRows == 0) {
                // Returning here, before the clear below, leaves the previous search's cached
                // containers in place.
                return null;
            }

            // Clear search results map...
            if (healthcareEntries == null) {
                healthcareEntries = new HashMap<String, CareProviderHPDContainer>();
            } else {
                healthcareEntries.clear();
            }

            List<FhirObjectWrapper> filteredEntryList = new ArrayList<FhirObjectWrapper>();
            List<FhirObjectWrapper> hspList = bundleObject.get("entry");
            for (FhirObjectWrapper entry : hspList) {
                // Only extract HealthcareService attribute data
                List<FhirObjectWrapper> hspObject = entry.get("HealthcareService", false);
                if (hspObject == null) {
                    // Entries without HealthcareService data are skipped, so they stay in the
                    // returned bundle untouched.
                    continue;
                }

                CareProviderHPDContainer container = new CareProviderHPDContainer(bundleObject, entry, includedResource, hcsBundleModel, hcsModel, orgModel, locModel, edpModel);
                boolean hasValidData = filterEntry(container, ignoreRootOrg);
                if (hasValidData) {
                    healthcareEntries.put(container.getId(), container);
                } else {
                    filteredEntryList.add(entry);
                }
            }

            if ((healthcareEntries == null) || healthcareEntries.isEmpty()) {
                // When nothing passes, null is returned before any entry is removed.
                return null;
            }

            // TODO USE EVENT or Callback in order to add this to the GUI asynchronously...
            for (FhirObjectWrapper entry : filteredEntryList) {
                entry.remove();
            }

            GWT.log("Returning '" + healthcareEntries.size() + "' entries after filtering from a total of '" + totalRows + "' entries.");

            return bundleObject;
        }

        return null;
    }

    /**
     * Accepts only if the container and its organization exist, the productive check passes when
     * requested, "active" is present and not "false", partOf references pass, and every string
     * filter value matches. Code and identifier filter values never reject.
     */
    private boolean filterEntry(CareProviderHPDContainer container, boolean ignoreRootOrg) throws Exception {
        if ((container != null) && (container.getOrganization() != null)) {
            // Do not show non-productive organizations...
            if (view.productiveOnly()) {
                FhirObjectWrapper fhirObject = container.getOrganization().getXPathSelect("extensionOrganizationProductive");
                String value = fhirObject.getValue("valueBoolean");
                // Only a case-insensitive "false" rejects; any other value lets the organization
                // through.
                if (value.equalsIgnoreCase("false")) {
                    GWT.log("1 Not active");
                    return false;
                }
            }
            
            // Do not show non-active organizations...
            String isActiveOrg = container.getOrganization().getValue("active", false);
            // A missing "active" value rejects the entry, just like "false".
            if ((isActiveOrg != null) && !isActiveOrg.equalsIgnoreCase("false")) {
                // In case this is a sub-Organization, only show if
                // it is related to the Root-Organization
                List<FhirObjectWrapper> includedResources = container.getOrganization().get("partOf");
                if (includedResources != null){
                    for (FhirObjectWrapper includedResource : includedResources) {
                        String reference = includedResource.getValue("reference");
                        // A reference such as "Organization/123" yields the id "123"; any
                        // reference that is null or empty rejects the entry only when
                        // ignoreRootOrg is set.
                        String id = (reference != null) ? reference.replace("Organization/", "") : null;
                        
                        if ((reference != null) && (id != null) && (reference.length() != 0) && (id.length() != 0)) {
                            GWT.log("filterCareProviders: This is a SubOrganization, found at least one reference to a ManagingOrganization.");
                            SpiritGwtApplicationAccess.get().log().debug("filterCareProviders: This is a SubOrganization, found at least one reference to a ManagingOrganization.");     
                        } else if (ignoreRootOrg) {
                            GWT.log("ignoreRootOrg ignoreRootOrg ignoreRootOrg");
                            return false;
                        }
                    }
                }
                
                // Filter data
                for (String filterKey : filterValueList.keySet()) {
                    // Every string-valued filter must match. The first one that does not match
                    // rejects the entry.
                    for (HpdSearchValue filterEntry : filterValueList.get(filterKey)) {
                        if ((Object) filterEntry instanceof HpdCodeValue) {
                            String code = ((HpdCodeValue) (Object) filterEntry).getCode();
                            String system = ((HpdCodeValue) (Object) filterEntry).getSystem();

                            GWT.log("Most likely not needed right now or ever ! filterEntry = " + filterEntry);
                        } else if (filterEntry instanceof HpdStringValue) {
                            String value = ((HpdStringValue) filterEntry).getValue();

                            if (filterKey.toLowerCase().startsWith("location")) {
                                // Location filters are delegated to the container with both the
                                // value and the full filter key.
                                if (!container.checkLocationData(value, filterKey)) {
                                    return false;
                                }
                            } else {
                                // Takes the text after the first dot, so "organization.name" gives
                                // "name"; a key with no dot has indexOf -1, giving index 0 and the
                                // whole key.
                                String parameter = filterKey.substring(filterKey.indexOf(".") + 1);

                                GWT.log("parameter " + parameter);
                                GWT.log("value " + value);
                                GWT.log("container.getOrganization() != null " + (container.getOrganization() != null));

                                if (container.getOrganization() != null) {
                                    // Wildcard: the text before the first and after the last '*' must match the start and end
                                    if (value.contains("*")) {
                                        String before = value.substring(0, value.indexOf("*"));
                                        String after = value.substring(value.lastIndexOf("*")+1,value.length());
                                        String orgValue = container.getOrganization().getValue(parameter);

                                        GWT.log("before>" + before + "<");
                                        GWT.log("after>" + after + "<");
                                        
                                        if ((before != null) && !before.trim().isEmpty() && ((orgValue == null) || !orgValue.toLowerCase().startsWith(before.toLowerCase()))) {
                                            GWT.log("1 return ");

                                            return false;
                                        }
                                        
                                        if ((after != null) && !after.trim().isEmpty() && ((orgValue == null) || !orgValue.toLowerCase().endsWith(after.toLowerCase()))) {
                                            GWT.log("2 return ");

                                            return false;
                                        }

                                        // Only the text between the first and last '*' must still
                                        // be contained below.
                                        value = value.substring(value.indexOf("*"), value.lastIndexOf("*")).replace("*", "");
                                    } 
                                    
                                    String containerValue = container.getOrganization().getValue(parameter);
                                    
                                    GWT.log("containerValue " + containerValue);
                                    
                                    // The organization value is fetched again for the contains
                                    // check. A null or blank value rejects even when the remaining
                                    // filter text is empty, such as for a bare "*". The comparison
                                    // ignores case.
                                    if ((containerValue == null) || containerValue.trim().isEmpty() || !containerValue.toLowerCase().contains(value.toLowerCase())) {
                                        GWT.log("3 return ");
   
                                        return false;
                                    } else {
                                        // A match moves on to the next value; the entry is
                                        // accepted only after all keys and values are checked.
                                        continue;
                                    }
                                } else {
                                    GWT.log("3 return ");

                                    return false;
                                }
                            }
                        } else if ((Object) filterEntry instanceof HpdIdentifierValue) {
                            String system = ((HpdIdentifierValue) (Object) filterEntry).getSystem();
                            String identifier = ((HpdIdentifierValue) (Object) filterEntry).getIdentifier();

                            GWT.log("Most likely not needed right now or ever ! filterEntry = " + filterEntry);
                        }
                    }
                }

                return true;
            }
            // Reached when the organization's "active" value is missing or "false".
            GWT.log("2 Not active");
        } else {
            GWT.log("NO container");
        }

        return false;
    }

    @Override
    public CareProviderHPDContainer getCareProviderContainer(String id) {
        // Returns null for an unknown id. Before any filtering the map is still null, and the
        // resulting exception is caught, logged, and null returned.
        try {
            return healthcareEntries.get(id);
        } catch (Exception e) {
            SpiritGwtApplicationAccess.get().log().debug("Unable to retrieve entry with ID=" + id);
            GWT.log("Unable to retrieve entry with ID=" + id);
        }

        return null;
    }

    @Override
    public HashMap<String, CareProviderHPDContainer> getCareProviderContainerMap() {
        return healthcareEntries;
    }
}
