/*
 * Builds the material-design shell of the patient portal: a side navigation, a top nav bar,
 * breadcrumbs, a patient profile and a content container into which module widgets are swapped.
 * The constructor injects the style sheets, binds the UiBinder template and then wires three
 * handlers: a profile click that pushes a history token, a side-nav push that resizes the nav bar
 * and fires a pull event after the transition, and a logout link in the user dropdown. The push
 * and logout handlers read the presenter, so setPresenter must be called before they fire. Patient
 * data arrives either through setPatient or through the PdqQuery callback, which keeps the first
 * patient of a response.
 */
package com.lanbelor.patientportal.application.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.pdqconsumer.gwt.remoting.client.EhrRS_Pdq;
import com.lanbelor.ehr.shared.transfer.base.PoTType;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.navigation.SideNavPushPullEvent;
import com.lanbelor.gwt.material.user.SpiritMaterialUserDropDown;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.resources.ResourcesFactoryGwtModuleBase;
import com.lanbelor.gwt.rpc.client.LoggingCallback;
import com.lanbelor.patientportal.application.client.gui.widget.breadcrumbs.NavigationHistoryPanel;
import com.lanbelor.patientportal.application.client.gui.widget.loading.LoadingModuleIndicator;
import com.lanbelor.patientportal.application.client.gui.widget.navigationpanel.NavigationItemFolder;
import com.lanbelor.patientportal.application.client.gui.widget.navigationpanel.NavigationItemLink;
import com.lanbelor.patientportal.application.client.gui.widget.navigationpanel.NavigationItemMaterial;
import com.lanbelor.patientportal.application.client.gui.widget.navigationpanel.NavigationSideNav;
import com.lanbelor.patientportal.application.client.module.mvp.presenter.PatientPortalPresenter;
import com.lanbelor.patientportal.application.client.resources.ResourcesFactoryPatientPortal;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.IPerson;

import gwt.material.design.addins.client.sideprofile.MaterialSideProfile;
import gwt.material.design.client.events.SideNavPushEvent;
import gwt.material.design.client.ui.MaterialContainer;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialNavBar;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.List;

public class PatientPortalViewImplMat extends Composite implements PatientPortalView

{
    interface PatientPortalViewImplUiBinder extends UiBinder<IsWidget, PatientPortalViewImplMat> 
    {
    }
    
    /**
     * Stays null until setPresenter runs after construction; the timer and logout handlers
     * dereference it when they fire.
     */
    protected PatientPortalPresenter presenter;
    
    /**
     * Static, so every instance shares one generated binder.
     */
    private static PatientPortalViewImplUiBinder uiBinder = GWT.create(PatientPortalViewImplUiBinder.class);
    
    /**
     * Factories obtained by deferred binding; the constructor uses them to inject style sheets
     * before the template is bound.
     */
    protected static ResourcesFactoryGwtModuleBase RESOURCES_FACTORY_GWT_MODULE_BASE = (ResourcesFactoryGwtModuleBase)GWT.create(ResourcesFactoryGwtModuleBase.class);   
    protected static ResourcesFactoryPatientPortal   RESOURCES_FACTORY_PATIENT_PORTAL  = (ResourcesFactoryPatientPortal)GWT.create(ResourcesFactoryPatientPortal.class);
    
    
    protected Widget currentActiveWidget = null;
    
    @UiField
    protected NavigationHistoryPanel breadCrumbsPanel;
    
    @UiField
    protected MaterialContainer container;
    
    @UiField
    protected MaterialPanel materialPanel;
    
    @UiField
    protected NavigationSideNav sideNavigation;
    
    @UiField
    protected MaterialNavBar navBar;
    
    @UiField
    protected MaterialSideProfile patientProfile;
    
    @UiField
    protected MaterialImage patientProfileImage;
    
    @UiField 
    protected Label patientProfileGivenName;
    
    @UiField 
    protected Label patientProfileFamiliyName;
  
    @UiField 
    protected SpiritMaterialUserDropDown userDropDown;
    
    /**
     * One indicator instance, reused by showModuleLoading each time a module starts loading.
     */
    protected LoadingModuleIndicator imageLoadingIndicator = new LoadingModuleIndicator();
    
    /**
     * Null until setPatient is called or PdqQuery receives a non-empty response.
     */
    private EhrPatientClientDto patient = null;
    
    /**
     * On success only the first patient of the response is kept, replacing the stored one, and its
     * photo is shown if present; the name labels are not refreshed here. A failure leaves the view
     * unchanged.
     */
    public class PdqQuery implements AsyncCallback<EhrPatientRsp>
    {
        public void onFailure(Throwable caught) 
        {
        }

        @Override
        public void onSuccess(EhrPatientRsp result) 
        {
            // A null response, a null list or an empty list all leave the previous patient in
            // place.
            if((result != null) && (result.getResponseData() != null) && (result.getResponseData().size() != 0))
            {
                PatientPortalViewImplMat.this.patient = result.getResponseData().get(0);
                
                String base64Photo = PatientPortalViewImplMat.this.patient.getBase64Photo();
                
                if(base64Photo != null)
                {
                    // The data URL always declares PNG; for a photo string "abc" the URL becomes
                    // "data:image/png;base64,abc".
                    PatientPortalViewImplMat.this.patientProfileImage.setUrl("data:image/png;base64," + base64Photo);
                }
            }
        
        }
        
    }
    
    
    public PatientPortalViewImplMat(Object moduleConfig,IPerson user)
    {
        RESOURCES_FACTORY_GWT_MODULE_BASE.getResourcesGwtModuleBase().css().ensureInjected();
        RESOURCES_FACTORY_PATIENT_PORTAL.getResourcesPatientPortal().gss().ensureInjected();
        
        initWidget(uiBinder.createAndBindUi(this).asWidget());
        
        patientProfile.addClickHandler(new ClickHandler()
        {
             public void onClick(ClickEvent event)
             {
                 // Navigation goes through a history token named after the patient-detail module,
                 // so the step is recorded for back and forward.
                 History.newItem(ModuleResource.MODULE_PATIENT_DETAIL.getName());
             }
        });
        
        this.sideNavigation.addHandler(new SideNavPushEvent.SideNavPushHandler()
		{
			public void onPush(SideNavPushEvent event) 
			{
				// Transition length in milliseconds; the same value delays the pull event so
				// listeners run once the nav bar has finished animating.
				final int duration = 200;
				
				int width = event.getWidth();
				
				Style style = PatientPortalViewImplMat.this.navBar.getElement().getStyle();
				
				// The transition is set under the standard name and two vendor-prefixed names.
				style.setProperty("transition", duration+"ms");
				style.setProperty("mozTransition", duration+"ms");
				style.setProperty("webkitTransition", duration+"ms");
								
				// Set width according to pushMargin
				PatientPortalViewImplMat.this.navBar.getElement().getStyle().setProperty("width", "calc(100% - " + width + "px)");
						
				Timer timer = new Timer()
				{
	                public void run() 
                    {
	                	// Runs once, 200 ms after the push, and notifies other parts of the page
	                	// through the presenter's event bus.
	                	PatientPortalViewImplMat.this.presenter.getEventBus().fireEvent(new SideNavPushPullEvent());
                    }
				};
	            
				// Schedule the timer
				timer.schedule(duration);
		}
        }, SideNavPushEvent.TYPE);
        
        
        // The logout entry is built in code rather than in the template and appended to the user
        // dropdown after the bound items.
        MaterialLink dropDownUserLogout = new MaterialLink();            
		dropDownUserLogout.setSeparator(true);
        dropDownUserLogout.setText("Logout");
        
        dropDownUserLogout.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event) 
			{
				PatientPortalViewImplMat.this.presenter.logout();
			}
        });
        
        this.userDropDown.addToDropDown(dropDownUserLogout);
        
    }
    
    @Override
    public void setPresenter(PatientPortalPresenter presenter)
    {
        this.presenter = presenter;        
    }

    @Override
    public PatientPortalPresenter getPresenter()
    {
        return presenter;
    }
    
    
    /**
     * Clearing first keeps at most one content widget in the container.
     */
    public void setContent(Widget widget)
    {
        this.container.clear();
        this.container.add(widget);
    }
    
    /**
     * The side navigation and the breadcrumbs receive the same module, so both stay in step with
     * the active module.
     */
    public void handleModuleActivation(Module<?> module)
    {
        GWT.log("PatientPortalView-HandleModuleActivation:" + module.getDisplayName());
        this.sideNavigation.handleModuleActivation(module);
        
        this.breadCrumbsPanel.setActiveModule(module);
        
    }

    @Override
    public void addMainMenuItems(List<Module<?>> modules)
    {
        // Folders become folder items and every other module becomes a link item; items are added
        // in list order.
        for(Module<?> currentModule:modules)
        {
            
            NavigationItemMaterial navItem = null;
                    
            if(!currentModule.isFolder())
            {
                navItem = new NavigationItemLink(currentModule);
            }
            else
            {
                navItem = new NavigationItemFolder(currentModule);
            }
            
            this.sideNavigation.addMainModule(navItem);
        }
    }

    @Override
    public void showModuleLoading(Module<?> module)
    {
        // The indicator replaces the current content until setContent is called with the module's
        // own widget.
        this.setContent(this.imageLoadingIndicator);
    }
    
    @Override
    protected void onLoad()
    {
        super.onLoad();
    }
    
    // Queries the PDQ service for a fixed test patient
    private void patientSearch(IPerson user)
    {
        // The profile is filled from this example before the query runs, so it shows these names
        // while the response is pending; PdqQuery later replaces the stored patient but not the
        // labels.
        EhrPatientClientDto patient = new EhrPatientClientDto();
        patient.setFamilyName("Sample");
        patient.setGivenName("Jana");
        
        this.setPatientProfile(patient);
        
        EhrPatientRq request = new EhrPatientRq();
        
        request.setRequestData(patient);
        request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindPatients));
        
        // PdqQuery is wrapped in LoggingCallback before being passed to the shared PDQ service
        // instance, so the wrapper receives the result before PdqQuery does.
        EhrRS_Pdq.Util.getInstance().queryForPatients(request, (AsyncCallback)new LoggingCallback(new PdqQuery()));
    }
    
    
    @Override
    public EhrPatientClientDto getPatient() {
        return this.patient;
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
    }

    @Override
    public void setPatient(EhrPatientClientDto patient) {
        // The patient must be non-null, because setPatientProfile reads its fields without a null
        // check.
        this.patient = patient;
        
        this.setPatientProfile(patient);
    }

    public void hideContent(boolean hide) {
        // not implemented in material
    }
    
    /**
     * A null name becomes an empty label, while a null photo leaves whatever image was shown
     * before.
     */
    private void setPatientProfile(EhrPatientClientDto patient)
    {
        if(patient.getFamilyName() == null)
        {
            this.patientProfileGivenName.setText("");
        }
        else
        {
            this.patientProfileGivenName.setText(patient.getFamilyName());            
        }
        
        if(patient.getGivenName() == null)
        {
            this.patientProfileFamiliyName.setText("");
        }
        else
        {
            this.patientProfileFamiliyName.setText(patient.getGivenName());
        }
        
        String base64Photo = patient.getBase64Photo();
        
        if(base64Photo != null)
        {
            this.patientProfileImage.setUrl("data:image/png;base64," + base64Photo);
        }

    }
}
