/*
 * Defines the patient merge module: it supplies the module id, icon, authorization rule name and
 * display texts, and builds its presenter through a client factory made with GWT.create.
 * loadConfig asks the server for the module configuration. It copies the local working domain into
 * the client config, then reports success or failure to the given callback. createAsync passes
 * presenter creation to the inherited asynchronous path.
 */
package com.lanbelor.gwt.module.modules.patientmerge.client.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.LoadConfigRq;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.LoadConfigRsp;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.data.PatientMergeModuleServerConfig;
import com.lanbelor.ehr.base.plugin.patientmergegwtmodule.gwt.remoting.client.EhrRS_PatientMergeGwtModule;
import com.lanbelor.ehr.shared.util.UtilEhrResponseDetail;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.module.patientmerge.PatientMergeModuleConfig;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.module.modules.patientmerge.client.module.clientfactory.ClientFactoryPatientMerge;
import com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.presenter.PatientMergePresenter;
import com.lanbelor.gwt.module.modules.patientmerge.client.resources.PatientMergeResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class PatientMergeModule extends ModuleBase<PatientMergePresenter> {

    /**
     * The id is the name of the MODULE_PATIENT_MERGE resource entry, and getId returns this same
     * value.
     */
    public static final String ID = ModuleResource.MODULE_PATIENT_MERGE.getName();
    
    //factory for module components
    protected ClientFactoryPatientMerge clientFactoryModule = GWT.create(ClientFactoryPatientMerge.class);
    
    /**
     * Constructor.
     */
    public PatientMergeModule() {
        super();
        // Fixed display texts for this module; they are set after the base constructor runs, so
        // they replace any values it assigned.
        this.toolTip = "Tooltip of PatientMerge";
        this.description = "Description of PatientMerge";
        this.displayName = "PatientMerge";
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lanbelor.gwt.module.Module#getId()
     */
    @Override
    public String getId() {
        return ID;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanbelor.gwt.module.Module#getIconSvg()
     */
    @Override
    public SVGResource getIconSvg() {
        return PatientMergeResources.ACCESS.moduleIcon();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanbelor.gwt.module.Module#getAuthorizationRule()
     */
    @Override
    public String getAuthorizationRule() {
        return ModuleAuthorizationRule.ACCESS_MODULE_PATIENT_MERGE.name();
    }

    @Override
    protected PatientMergePresenter createPresenter() throws Exception {
        // The factory decides whether a new presenter is built; ClientFactoryPatientMergeImpl, for
        // one, returns a cached instance built with the first module context.
        return clientFactoryModule.getPresenter(getModuleContext());
    }
    
    /* (non-Javadoc)
     * @see com.lanbelor.gwt.module.ModuleBase#loadConfig(com.lanbelor.gwt.module.config.CallbackLoadConfig)
     */
    @Override
    protected void loadConfig(final CallbackLoadConfig callbackConfig) {
        
        // Sends an empty LoadConfigRq; the answer arrives asynchronously, so callbackConfig is
        // completed only from onSuccess or onFailure below, never by this method directly.
        EhrRS_PatientMergeGwtModule.Util.getInstance().loadConfig(new LoadConfigRq(), new AsyncCallback<LoadConfigRsp>() {
            
            @Override
            public void onSuccess(LoadConfigRsp result) {
                
                // A response carrying error details counts as a failure even though the remote
                // call itself succeeded.
                if (!UtilEhrResponseDetail.hasErrors(result)) {
                    PatientMergeModuleServerConfig serverConfig = result.getConfig();
                    
                    // A missing server config or missing domain is not an error: the client config
                    // keeps its current domain and success is still reported.
                    if(serverConfig != null) {
                        Domain localWorkingDomain = serverConfig.getLocalWorkingDomain();
                        if (localWorkingDomain != null) {
                            getModuleClientConfig().setDomainLocalWorkingDomain(localWorkingDomain);
                        }
                    }
                    
                    callbackConfig.onSuccess();
                } else {
                    // Only the first error text is passed on, cast to String and wrapped in a
                    // plain Exception.
                    callbackConfig.onFailure(new Exception((String) UtilEhrResponseDetail.getErrors(result).get(0)));
                }
            }
            
            @Override
            public void onFailure(Throwable caught) {
                // Transport and server exceptions are forwarded to the config callback unchanged.
                callbackConfig.onFailure(caught);
            }
        });
    }
    
    @Override
    public void createAsync(CallbackCreateAsync<Presenter<?,?>> callback) {
        // The caller's callback goes straight to the inherited createAsyncPresenter, which drives
        // presenter creation.
        createAsyncPresenter(callback);
    }

    /* (non-Javadoc)
     * @see com.lanbelor.gwt.module.Module#getModuleClientConfig()
     */
    @Override
    public PatientMergeModuleConfig getModuleClientConfig() {
        // The cast assumes the base class holds a PatientMergeModuleConfig; any other config type
        // throws ClassCastException here.
        return (PatientMergeModuleConfig)super.getModuleClientConfig();
    }

}
