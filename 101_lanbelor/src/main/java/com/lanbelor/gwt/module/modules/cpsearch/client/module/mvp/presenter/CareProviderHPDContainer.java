/*
 * Gathers one FHIR HealthcareService with the Organization that provides it and its Locations and
 * Endpoints, and answers name and address questions about that group. The constructor first
 * extracts the HealthcareService resource and its id. If the id is not blank, it resolves
 * references either at once, from an include map against the given bundle, or through a remote
 * request whose callback fills the fields later. On the remote path, organization, locations and
 * endpoints are still null when the constructor returns. Both paths end in
 * loadIncludedResourcesFromMap, which matches each reference to a bundle entry by id.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.presenter;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdBundleResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdResourceRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.gwt.remoting.client.EhrRS_HpdConsumer;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CareProviderHPDContainer {

    /**
     * Set by setHealthcareService from the resource's id and name; they stay null when no
     * HealthcareService or model is given.
     */
    private String id                                   = null;
    private String healthcareServiceName                = null;
    private FhirObjectWrapper healthcareService         = null;
    /**
     * Created on the first matching reference, so they stay null, not empty, when the
     * HealthcareService references none.
     */
    private List<FhirObjectWrapper> locations           = null;
    private List<FhirObjectWrapper> endpoints           = null;
    private FhirObjectWrapper organization              = null;
    private String organizationName                     = null;

    /**
     * Exceptions thrown while extracting the HealthcareService or sending the remote request
     * propagate. Failures while reading the bundle are only logged, which leaves the related
     * fields null.
     */
    public CareProviderHPDContainer(FhirObjectWrapper bundleObject, FhirObjectWrapper healthcareService, HashMap<String, String> includedResource, CodeItem hcsBundleModel, CodeItem hcsModel, CodeItem orgModel, CodeItem locModel, CodeItem edpModel) throws Exception {

        setHealthcareService(healthcareService, hcsModel);

        // Resolution needs the HealthcareService id. A null or blank id skips it, so the container
        // then holds only the service itself.
        if(this.healthcareService != null && this.healthcareService.getValue("id") != null && !this.healthcareService.getValue("id").trim().isEmpty()) {

            // A non-empty include map takes precedence over the remote lookup. hcsBundleModel
            // alone triggers the asynchronous request, and with neither, no references are
            // resolved.
            if(includedResource != null && !includedResource.isEmpty()) {

                loadIncludedResourcesFromMap(bundleObject, includedResource, locModel, orgModel, edpModel);
            }
            else if (hcsBundleModel != null) {

                //Load references from a Bundle_HealthcareService bundle
                loadReferencedResources(hcsBundleModel, locModel, orgModel, edpModel);
            }
            else {

                GWT.log("CareProviderHPDContainer: Unable to resolve bundle!");
            }
        }
    }

    /**
     * Returns the ID of the HealthcareService
     * @return The ID of the HealthcareService
     */
    public String getId() { return this.id; }

    /**
     * Returns the FMO of the HealthcareService, if any
     * @return The FMO of the HealthcareService
     */
    public FhirObjectWrapper getHealthcareService() { return this.healthcareService; }

    /**
     * Returns a List of Endpoints (FMO), if any
     * @return List of Endpoints (FMO)
     */
    public List<FhirObjectWrapper> getEndpoints() { return this.endpoints; }

    /**
     * Returns a List of Locations (FMO), if any
     * @return List of Locations (FMO)
     */
    public List<FhirObjectWrapper> getLocations() { return this.locations; }

    /**
     * Returns the organization the HealthcareService is provided by (FMO), if any
     * @return Organization the HealthcareService is provided by (FMO)
     */
    public FhirObjectWrapper getOrganization() { return this.organization; }

    /**
     * Returns the name of the Organization or the HealthcareService (if the Organization name is null or empty).
     * @return String name of the Organization or the HealthcareService
     */
    public String getOrgName() {

        // Example: organizationName "" with healthcareServiceName "Cardiology" gives "Cardiology";
        // if both are missing, the result is null.
        return ((this.organizationName == null || this.organizationName.isEmpty()) ? this.healthcareServiceName : this.organizationName);
    }

    /**
     * Needs both arguments. The first "HealthcareService" element of the wrapper becomes the
     * resource, and if that list is empty, get(0) throws out of the constructor.
     */
    private void setHealthcareService(FhirObjectWrapper healthcareService, CodeItem hcsModel) throws Exception {

        if(healthcareService != null && hcsModel != null) {

            FhirObjectWrapper resource  = (FhirObjectWrapper)healthcareService.get("HealthcareService").get(0);
            resource.setDataModel(hcsModel);
            this.healthcareService      = resource;
            this.id                     = resource.getId();
            this.healthcareServiceName  = this.healthcareService.getValue("name");
        }
        else {

            GWT.log("No HealthcareService given, stopping...");
        }
    }

    /**
     * Asks the HPD consumer service for the resources this HealthcareService references and
     * returns at once. The callback later resolves them from the response bundle, wrapped with
     * hcsBundleModel, using the include map that the response carries.
     */
    private void loadReferencedResources(final CodeItem hcsBundleModel, final CodeItem locModel, final CodeItem orgModel, final CodeItem edpModel) throws Exception {

        HashMap<String, String> includeResourceMap = new HashMap<>();
        includeResourceMap.put("organization",  "Organization");
        includeResourceMap.put("location",      "Location");
        includeResourceMap.put("endpoint",      "Endpoint");

        HpdResourceRequest request = new HpdResourceRequest("HealthcareService", healthcareService.getObjectType(), healthcareService.getValue("id"), includeResourceMap);

        EhrRS_HpdConsumer.Util.getInstance().getResourceReferencedBy(request, new AsyncCallback<HpdBundleResponse>() {

            @Override
            public void onFailure(Throwable caught) {

                // A failed request is only logged, so organization, locations and endpoints stay
                // null and the caller gets no signal.
                GWT.log("Unable to load referenced resources from HealthcareService : " + healthcareServiceName, caught);
            }

            @Override
            public void onSuccess(HpdBundleResponse result) {


                HashMap<String, String> resourceMap = result.getIncludeResourceMap();

                // An absent or empty include map in the response means there is nothing to
                // resolve, and the fields keep their current values.
                if(resourceMap != null && !resourceMap.isEmpty()) {

                    // Exceptions from wrapping the bundle are logged and swallowed, because the
                    // callback cannot throw to the constructor's caller.
                    try {

                        loadIncludedResourcesFromMap(new FhirObjectWrapper(result.getBundle(), hcsBundleModel), resourceMap, locModel, orgModel, edpModel);
                    }
                    catch (Exception e){

                        GWT.log("Unable to load bundle : " + e.getMessage());
                    }
                }
                else {

                    GWT.log("No references found in HealthcareService : " + healthcareServiceName);
                }

            }
        });
    }

    /**
     * For each pair of include name and resource type, reads the HealthcareService's reference
     * elements under that name and turns each reference into an id. It then pulls the matching
     * resource out of bundleObject with an XPath on entry/resource/<type>/id. Any exception ends
     * the whole loop: resources gathered so far are kept, and the remaining pairs are skipped.
     * HashMap order is unspecified, so which pairs were done before a failure can vary.
     */
    private void loadIncludedResourcesFromMap(FhirObjectWrapper bundleObject, HashMap<String, String> resourceMap, CodeItem locModel, CodeItem orgModel, CodeItem edpModel) {

        try {

            Iterator<Map.Entry<String, String>> it    = resourceMap.entrySet().iterator();

            while(it.hasNext()) {

                Map.Entry<String, String> includedResourceEntry = it.next();

                String include  = includedResourceEntry.getKey();
                String resource = includedResourceEntry.getValue();

                //The organization the HCS is provided by is referenced via "providedBy"
                List<FhirObjectWrapper> includedResources = this.healthcareService.get(((include.equals("organization")) ? "providedBy" : include));

                if(includedResources != null) {

                    for(FhirObjectWrapper includedResource : includedResources) {

                        String reference = includedResource.getValue("reference");
                        // Example: reference "Location/42" with resource "Location" gives id "42".
                        // A reference without that prefix keeps its full text as the id.
                        String id        = (reference == null) ? null : reference.replace(resource +"/", "");

                        if(reference == null || id == null || reference.length() == 0 || id.length() == 0) {

                            //Skip "empty" values
                            continue;
                        }

                        // Resource types are compared case-insensitively, and any type other than
                        // location, organization or endpoint is ignored.
                        if(resource.equalsIgnoreCase("location")) {

                            if(locations == null) {

                                locations = new ArrayList<>();
                            }

                            // The XPath selects the id element whose value attribute equals the
                            // id, then its parent, which is the whole resource; the result is
                            // wrapped with locModel.
                            FhirObjectWrapper location = bundleObject.getXPathSelect("//Bundle/entry/resource/"+ resource +"/id[@value='"+ id +"']/..", locModel);
                            locations.add(location);
                        }
                        else if (resource.equalsIgnoreCase("organization")) {

                            // Each organization reference overwrites the previous one, so when
                            // there are several, the last one processed wins and also supplies the
                            // name used by getOrgName().
                            organization        = bundleObject.getXPathSelect("//Bundle/entry/resource/"+ resource +"/id[@value='"+ id +"']/..", orgModel);
                            organizationName    = organization.getValue("name");
                        }
                        else if (resource.equalsIgnoreCase("endpoint")) {

                            if(endpoints == null) {

                                endpoints = new ArrayList<>();
                            }

                            FhirObjectWrapper endpoint = bundleObject.getXPathSelect("//Bundle/entry/resource/"+ resource +"/id[@value='"+ id +"']/..", edpModel);
                            endpoints.add(endpoint);
                        }

                    }
                }
            }
        }
        catch (Exception e) {

            GWT.log("CareProviderHPDContainer.loadIncludedResourcesFromMap : " + e.getMessage());
        }
    }

    /**
     * Returns an empty string, so printing or concatenating a container shows nothing of its
     * contents.
     */
    @Override
    public String toString() {
        return "";
    }

    /**
     * Check if the first Location (or the Organization, if there is no Location) has the given address data.
     * @param value the value (String) to check against the field (parameter)
     * @param parameter the field of Location (or Organization) to use to check the value (e.g. address-city)
     * @return true if the address data of the Location (or Organization) equals the given value or if neither is available, false if not.
     */
    public boolean checkLocationData(String value, String parameter) throws Exception {

        // With no locations, the organization decides; an organization whose value does not match
        // falls through to return false.
        if(locations == null || locations.isEmpty()) {

            GWT.log("No location in HealthcareService, checking in Organization..");

            if(organization == null) {

                GWT.log("No Organization referenced in HealthcareService : " + healthcareServiceName);

                // No location and no organization leaves nothing to compare, so the entry passes.
                return true;
            }

            try {

                if(value.equalsIgnoreCase(organization.getValue(parameter))) {

                    return true;
                }
            }
            catch (Exception e) {

                // Example: parameter "address-city" splits into "address" and "city", and the
                // retry reads "city"; a parameter without a hyphen is retried unchanged.
                GWT.log("Unable to use full parameter (" + parameter + "), using only last part (THIS IS A QUICKFIX for the Model). Exception=" + e.getMessage());
                String[] parameters = parameter.split("-");
                if(value.equalsIgnoreCase(organization.getValue(parameters[parameters.length - 1]))) {

                    return true;
                }
            }
        }
        else {

            // The list is non-empty here, so only its first element is read and the method returns
            // inside this if.
            Iterator iterator = locations.iterator();

            if(iterator.hasNext()) {

                FhirObjectWrapper location = (FhirObjectWrapper)iterator.next();

                try {
                    // Returns directly, so a mismatch on the first location is final and later
                    // locations are never checked.
                    if(value.equalsIgnoreCase(location.getValue(parameter))) {

                        return true;
                    }
                    return false;
                }
                catch (Exception e) {

                    GWT.log("Unable to use full parameter (" + parameter + "), using only last part (THIS IS A QUICKFIX for the Model). Exception=" + e.getMessage());
                    String[] parameters = parameter.split("-");
                    if(value.equalsIgnoreCase(location.getValue(parameters[parameters.length - 1]))) {

                        return true;
                    }
                    return false;
                }
            }
            return true;
        }


        return false;
    }
}
