/*
 * Builds a collapsible whose first child is an add widget and whose later children are patient
 * identifier items. Identifiers go into two lists, removable ones as new and the rest as current.
 * Every add, remove or clear call gathers the domains of both lists and narrows the configured
 * creatable domains to the unused ones, which are handed to the add widget, so each domain can be
 * picked only once. Language events are cached and passed on to the add widget and to every
 * identifier, including those added later.
 */
package com.lanbelor.gwt.patient.data.pid;

import com.google.gwt.core.shared.GWT;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PatientIdData;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;

import gwt.material.design.client.base.MaterialWidget;
import gwt.material.design.client.ui.MaterialCollapsible;

import java.util.ArrayList;

public class SpiritMaterialPatientIdentifierCollapsible extends MaterialCollapsible implements LanguageListener{
    /**
     * Holds the removable identifiers; removePatientIdentifier takes items out of this list only.
     */
    protected ArrayList<PatientIdentifier> listNewPatientIdentifier = new ArrayList<PatientIdentifier>();
    /**
     * Holds the non-removable identifiers. Only clearPatientIdentifier empties this list, so their
     * domains stay counted as used until a clear.
     */
    protected ArrayList<PatientIdentifier> listCurrentPatientIdentifier = new ArrayList<PatientIdentifier>();
    protected PatientIdentifierAdd patientIdentifierAdd = null;
    protected PatientIdData patientIdDataConfig = null;
    /**
     * The same list object is cleared and refilled on each filter, so a reference from
     * getlistCreatableDomains sees later updates.
     */
    protected ArrayList<Domain> listCreatableDomains = null;
    /**
     * The last non-null language event, applied to identifiers added afterwards; it is null until
     * the first event arrives.
     */
    protected LanguageEvent language = null;

    public SpiritMaterialPatientIdentifierCollapsible() {
        this(null);
    }

    public SpiritMaterialPatientIdentifierCollapsible(PatientIdData patientIdDataConfig) {
        enableFeature(MaterialWidget.Feature.ONLOAD_ADD_QUEUE, false);

        this.patientIdDataConfig = patientIdDataConfig;
        this.patientIdentifierAdd = new PatientIdentifierAdd();
        this.patientIdentifierAdd.setPatientIdentifierAddHandler(new PatientIdentifierAdd.PatientIdentifierAddHandler() {
            @Override
            public void onAdd(PatientIdentifier patientIdentifierToAdd) {
                addPatientIdentifier(patientIdentifierToAdd);
            }
        });
        // Added first, so the add widget is child 0, and clearPatientIdentifier relies on that to
        // keep it.
        add(this.patientIdentifierAdd);
        // Starts empty because the constructor never filters; creatable domains are first computed
        // on an add, remove or clear call.
        listCreatableDomains = new ArrayList<Domain>();
    }

    public void addPatientIdentifier(PatientIdentifier patientIdentifier) {
        // A null argument adds nothing, but the domain filter below still reruns.
        if (patientIdentifier != null) {
            if (patientIdentifier.isRemovable()){
                listNewPatientIdentifier.add(patientIdentifier);
            }else{
                listCurrentPatientIdentifier.add(patientIdentifier);
            }

            // Passes the cached language, which may still be null if no event has arrived yet.
            patientIdentifier.onLanguageChange(language);
            add(patientIdentifier);
        }

        // Now that we added a pid, filter the available domains for the add widget using the used domain
        // Each domain can be used only once
        filterAvailableDomains(getUsedDomains());
    }

    public void removePatientIdentifier(PatientIdentifier patientIdentifier) {
        // Only the new list is updated, so a non-removable identifier passed here leaves the
        // widget while its domain stays counted as used.
        listNewPatientIdentifier.remove(patientIdentifier);
        remove(patientIdentifier);

        // Now that we removed a pid, filter the available domains for the add widget using the used domain
        // Each domain can be used only once
        filterAvailableDomains(getUsedDomains());
    }

    public void clearPatientIdentifier() {
        // Removes index 1 until only the add widget at index 0 is left; for example, four children
        // lead to three remove(1) calls.
        while (getChildrenList().size() > 1) {
            remove(1);
        }

        listNewPatientIdentifier.clear();
        listCurrentPatientIdentifier.clear();

        // Now that we cleared pids, filter the available domains for the add widget using the used domain
        // Each domain can be used only once
        filterAvailableDomains(getUsedDomains());
    }

    /**
     * Current identifiers come first, then new ones, and a domain used twice appears twice.
     */
    protected ArrayList<EhrDomainClientDto> getUsedDomains() {
        ArrayList<EhrDomainClientDto> listUsedDomains = new ArrayList<EhrDomainClientDto>();

        for (PatientIdentifier currentPatientIdentifier : listCurrentPatientIdentifier) {
            listUsedDomains.add(currentPatientIdentifier.getPid().getDomain());
        }

        for (PatientIdentifier currentPatientIdentifier : listNewPatientIdentifier) {
            listUsedDomains.add(currentPatientIdentifier.getPid().getDomain());
        }

        return listUsedDomains;
    }

    /**
     * Builds a fresh list, current identifiers first and then new ones, so changing it does not
     * touch this widget's lists.
     */
    public ArrayList<PatientIdentifier> getPatientIdentifier() {
        ArrayList<PatientIdentifier> listPatientIdentifier = new ArrayList<PatientIdentifier>();

        for (PatientIdentifier currentPatientIdentifier : listCurrentPatientIdentifier) {
            listPatientIdentifier.add(currentPatientIdentifier);
        }

        for (PatientIdentifier currentPatientIdentifier : listNewPatientIdentifier) {
            listPatientIdentifier.add(currentPatientIdentifier);
        }

        return listPatientIdentifier;
    }

    /**
     * Appends each new identifier's patient ID followed by a semicolon; for example, IDs a and b
     * give "a;b;".
     */
    protected String dumpNewPidList() {
        StringBuilder stringBuilder = new StringBuilder();
        for (PatientIdentifier currentPatientIdentifier : listNewPatientIdentifier) {
            stringBuilder.append(currentPatientIdentifier.getPatientId());
            stringBuilder.append(";");
        }
        return stringBuilder.toString();
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        // A null event is ignored, so the cached language and the children keep the previous one.
        if (languageEvent != null) {
            this.language = languageEvent;
            this.patientIdentifierAdd.onLanguageChange(languageEvent);

            for (PatientIdentifier currentPatientIdentifier : listNewPatientIdentifier) {
                currentPatientIdentifier.onLanguageChange(languageEvent);
            }

            for (PatientIdentifier currentPatientIdentifier : listCurrentPatientIdentifier) {
                currentPatientIdentifier.onLanguageChange(languageEvent);
            }
        }
    }

    public void filterAvailableDomains(ArrayList<EhrDomainClientDto> listUsedDomains){
        ArrayList<Domain> listFilteredDomains = new ArrayList<Domain>();

        // When any link of the config chain is null, the filtered list stays empty and the add
        // widget receives no domains.
        if (patientIdDataConfig != null && patientIdDataConfig.getPidsCreatable() != null && patientIdDataConfig.getPidsCreatable().getDomainsCreatable() != null){
            try{
                for (Domain currentAvailableDomain : patientIdDataConfig.getPidsCreatable().getDomainsCreatable().list()){
                    boolean alreadyUsed = false;
                    for (EhrDomainClientDto currentUsedDomain : listUsedDomains){
                        // A used domain's authUniversalID is compared to the configured domain().
                        // A null used domain or ID throws, and the catch below keeps only the
                        // domains collected before it.
                        if (currentUsedDomain.getAuthUniversalID().equals(currentAvailableDomain.domain())){
                            alreadyUsed = true;
                            break;
                        }
                    }

                    // For example, configured domains A, B and C with one used ID equal to B's
                    // domain leave A and C.
                    if (!alreadyUsed){
                        listFilteredDomains.add(currentAvailableDomain);
                    }
                }
            }catch (Exception e){
                GWT.log(e.getMessage());
                e.printStackTrace();
            }
        }

        // Clearing and refilling keeps the instance that getlistCreatableDomains hands out.
        listCreatableDomains.clear();
        listCreatableDomains.addAll(listFilteredDomains);

        // The add widget gets the local list object, which is separate from listCreatableDomains.
        patientIdentifierAdd.setDomains(listFilteredDomains);
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<Domain> getlistCreatableDomains(){
        return listCreatableDomains;
    }
}
