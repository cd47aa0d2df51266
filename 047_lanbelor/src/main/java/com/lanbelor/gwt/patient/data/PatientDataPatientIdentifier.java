package com.lanbelor.gwt.patient.data;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PatientIdData;
import com.lanbelor.gwt.patient.data.pid.PatientIdentifier;
import com.lanbelor.gwt.patient.data.pid.PatientIdentifierAddCollapsible;
import com.lanbelor.gwt.patient.data.pid.PatientIdentifierCollapseBehavior;
import com.lanbelor.gwt.patient.data.pid.SpiritMaterialPatientIdentifierDataTable;
import com.lanbelor.gwt.patient.data.resources.PatientDataResource;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;

/**
 * The Class PatientDataPatientIdentifier.
 *
 */
public class PatientDataPatientIdentifier extends Composite implements LanguageListener {
    
    /**
     * UiBinder interface for this composite.
     */
    interface PatientDataPatientIdentifierUiBinder extends UiBinder<IsWidget, PatientDataPatientIdentifier> {
    }
    
    /** UI binder for this page. */
    protected static PatientDataPatientIdentifierUiBinder uiBinder = GWT.create(PatientDataPatientIdentifierUiBinder.class);

    /** Resources of this composite. */
    protected PatientDataResource resources;
    
    /** The data table PID. */
    @UiField(provided = true)
    protected SpiritMaterialPatientIdentifierDataTable dataTablePid;
    
    /**
     * This object contains the patient id configuration
     * This normally influences what can be selected in the data table
     */
    protected PatientIdData patientIdDataConfig;
    
    /** properties to indicate the behavior of the table **/
    protected PatientIdentifierCollapseBehavior tableCollapsBehavior = PatientIdentifierCollapseBehavior.NEVER;
    
    /**
     * Instantiates a new patient data patient identifier.
     */
    public PatientDataPatientIdentifier() {
        this((PatientDataResource) GWT.create(PatientDataResource.class), null, 
                PatientIdentifierCollapseBehavior.NEVER);
    }
    
    /**
     * Instantiates a new patient data patient identifier.
     *
     * @param tablePidCollapseBehavior  the collapse behavior of the table
     */
    public PatientDataPatientIdentifier(PatientIdentifierCollapseBehavior tablePidCollapseBehavior) {
        this((PatientDataResource) GWT.create(PatientDataResource.class), null, tablePidCollapseBehavior);
    }
    
    /**
     * Instantiates a new patient data patient identifier.
     *
     * @param patientIdDataConfig  the patient id data configuration
     */
    public PatientDataPatientIdentifier(PatientIdData patientIdDataConfig) {
        this((PatientDataResource) GWT.create(PatientDataResource.class), patientIdDataConfig, 
                PatientIdentifierCollapseBehavior.NEVER);
    }
    
    /**
     * Instantiates a new patient data patient identifier.
     *
     * @param patientIdDataConfig  the patient id data configuration
     * @param tablePidCollapseBehavior  the collapse behavior of the table
     */
    public PatientDataPatientIdentifier(PatientIdData patientIdDataConfig, 
            PatientIdentifierCollapseBehavior tablePidCollapseBehavior) {
        this((PatientDataResource) GWT.create(PatientDataResource.class), patientIdDataConfig, tablePidCollapseBehavior);
    }
    
    /**
     * Instantiates a new patient data patient identifier.
     *
     * @param resources the resources
     * @param patientIdDataConfig  the patient id data configuration
     * @param tablePidCollapseBehavior  the collapse behavior of the table
     */
    public PatientDataPatientIdentifier(PatientDataResource resources, PatientIdData patientIdDataConfig,
            PatientIdentifierCollapseBehavior tablePidCollapseBehavior) {

        this.patientIdDataConfig = patientIdDataConfig;
        
        // Initialize pages resources
        this.resources = resources;
        this.resources.gss().ensureInjected();

        // Inject the shared resources
        PatientDataResource.INSTANCE.gss().ensureInjected();
        
        // A null behavior keeps the default NEVER.
        if(tablePidCollapseBehavior != null) {
            this.tableCollapsBehavior = tablePidCollapseBehavior;
        }
        
        // The table is declared provided = true, so it must exist before createAndBindUi. It is
        // built from patientIdDataConfig, which is null when the shorter constructors are used.
        dataTablePid = new SpiritMaterialPatientIdentifierDataTable(patientIdDataConfig);
        dataTablePid.setCollapsable(true);
        
        initWidget(uiBinder.createAndBindUi(this).asWidget());
        
        // ONCE collapses a single time here, at construction. ALWAYS collapses in onLoad on every
        // attach, and ON_PATIENT_CHANGE collapses in setPatient for each non-null patient. This
        // runs after initWidget, so the table is already part of the bound widget tree.
        if(tableCollapsBehavior == PatientIdentifierCollapseBehavior.ONCE) {
            dataTablePid.collapse(false);
        }
        
    }

    /**
     * Adds the pids.
     *
     * @param pids the pids to be shown
     */
    public void addPids(ArrayList<EhrPIDClientDto> pids) {
        // For a non-empty list, each pid is passed to addToCollapsible before the table receives
        // the whole list. For null or empty input only the domain filter is refreshed, so the
        // selectable options still match the configuration.
        if(pids != null && !pids.isEmpty()) {
            // go through all pids and create an entry for the collapsible
            for(EhrPIDClientDto currentPid : pids) {
                addToCollapsible(currentPid);
            }
            
            dataTablePid.addPids(pids);
        } else {
            // also when no pids are added we have to filter the options
            dataTablePid.filterAvailableDomains();
        }
    }
    
    /**
     * Adds the pid.
     *
     * @param pid the pid
     */
    public void addPid(EhrPIDClientDto pid) {
        // Null pids are ignored by both addPid variants.
        if(pid != null) {
            dataTablePid.addPid(pid);
        }
    }
    
    /**
     * Adds the pid.
     *
     * @param pid the pid
     * @param removable whether the pid can be removed
     */
    public void addPid(EhrPIDClientDto pid, boolean removable) {
        if(pid != null) {
            dataTablePid.addPid(pid, removable);
        }
    }
    
    /**
     * Adds to collapsible.
     *
     * @param pid the pid
     */
    protected void addToCollapsible(EhrPIDClientDto pid) {
        // create a list patient identifier entry
        PatientIdentifier patientIdentifier = new PatientIdentifier();
        patientIdentifier.setPid(pid);

    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lanbelor.gwt.events.language.LanguageListener#onLanguageChange(com.lanbelor.gwt.events.language.LanguageEvent)
     */
    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        if(languageEvent != null) {
            dataTablePid.onLanguageChange(languageEvent);
        }
    }

    /**
     * Clear all fields.
     */
    public void clearData() {
        dataTablePid.clearData();
    }

    /**
     * Populate patient.
     *
     * @param patient the patient
     */
    public void populatePatient(EhrPatientClientDto patient) {
        ArrayList<EhrPIDClientDto> listPids = dataTablePid.getPids();
        
        if(patient == null) {
            return;
        }
        
        // Each table pid is added only if no pid already on the patient has the same patient ID
        // and the same domain universal ID. For example, if the patient has (123, domain A) and
        // the table holds (123, domain A) and (123, domain B), only the second is added. Every
        // compared pid needs a non-null patient ID and domain, or the comparison throws.
        if(patient.getPid() != null) {
            for(EhrPIDClientDto pidToAdd : listPids) {
                boolean alreadyAdded = false;
                // check if the pid is not already in the list
                for(EhrPIDClientDto pid : patient.getPid()) {
                    String existingID = pid.getPatientID();
                    String existingDomain = pid.getDomain().getAuthUniversalID();
                    String addingID = pidToAdd.getPatientID();
                    String addingDomain = pidToAdd.getDomain().getAuthUniversalID();
                    
                    if(existingID.equals(addingID) && existingDomain.equals(addingDomain)) {
                        alreadyAdded = true;
                        break;
                    }
                }
                
                if(!alreadyAdded) {
                    patient.addPid(pidToAdd);
                }
            }
        } else {
            // When the patient has no list yet, every table pid is added without any duplicate
            // check.
            for(EhrPIDClientDto pidToAdd : listPids) {
                patient.addPid(pidToAdd);
            }
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.google.gwt.user.client.ui.Widget#onLoad()
     */
    @Override
    protected void onLoad() {
        super.onLoad();
        
        // This runs on each attach, so the table collapses again whenever the widget is
        // reattached.
        if(tableCollapsBehavior == PatientIdentifierCollapseBehavior.ALWAYS) {
            dataTablePid.collapse(false);
        }
    }

    /**
     * Has no effect.
     *
     * @param patientIdentifierCreator the patient identifier creator, ignored
     */
    public void setPatientIdentifierCreator(
            PatientIdentifierAddCollapsible.PatientIdentifierCreator patientIdentifierCreator) {
    }

    /**
     * Sets the patient.
     *
     * @param patient the patient
     */
    public void setPatient(EhrPatientClientDto patient) {
        // The table is cleared first so pids of a previous patient are not kept, including when
        // the patient is null.
        clearData();
        if(patient != null) {
            
            // The collapse happens before the new pids are added.
            if(tableCollapsBehavior == PatientIdentifierCollapseBehavior.ON_PATIENT_CHANGE) {
                dataTablePid.collapse(false);
            }
            addPids(patient.getPid());
        } else {
            // also when no pids are added we have to filter the options
            dataTablePid.filterAvailableDomains();
        }
    }
    
    /**
     * Enable.
     *
     * @param enable if set to <code>true</code> the screen will be enabled, otherwise disabled
     */
    public void enable(boolean enable) {
        dataTablePid.setEnabled(enable);
    }
    
    /**
     * Read only.
     *
     * @param readOnly if set to <code>true</code> the screen will be read only
     */
    public void readOnly(boolean readOnly) {
        // Read-only is expressed through the enabled state. So readOnly(false) enables the table
        // even after enable(false), and whichever call comes last wins.
        dataTablePid.setEnabled(!readOnly);
    }

    /**
     * @return the dataTablePid
     */
    public SpiritMaterialPatientIdentifierDataTable getDataTablePid() {
        return dataTablePid;
    }

    /**
     * @return the tableCollapsBehavior
     */
    public PatientIdentifierCollapseBehavior getTableCollapsBehavior() {
        return tableCollapsBehavior;
    }

    /**
     * Used to prefill add patient id dialog
     */
    public void preFillAddPatientId(String patientId, String domainId) {
        // Domains are filtered before the add dialog is filled in.
        dataTablePid.filterAvailableDomains();
        dataTablePid.getPatientIdentifierAddCollapsible().
                                preFillAddPatientId(patientId, domainId);
    }

    /**
     * Validates the identifier table and returns true only when its own validation passes.
     */
    public boolean validateData() {
        boolean isValid = true;
        
        // validateData is called before the && so it always runs.
        isValid = dataTablePid.validateData() && isValid;
        
        return isValid;
    }
}
