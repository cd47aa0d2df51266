/*
 * Builds the portal shell UI from a UiBinder template, with a main container that holds one
 * content widget at a time. The configuration-taking constructor also builds an optional footer
 * from configured hyperlink and label entries. It then removes the footer placeholder and
 * subscribes to language provide and change events. Each language code it receives is sent to the
 * server's user management service, and the outcome is ignored. The view stores the patient and
 * destination the presenter sets and returns them on request. External links marked "_window" open
 * through an event on the bus, not through the browser.
 */
package com.lanbelor.healthportal.application.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.base.plugin.user.gwt.remoting.client.EhrRS_UserManagement;
import com.lanbelor.gwt.application.ApplicationViewBase;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.events.language.LanguageChangeEvent;
import com.lanbelor.gwt.events.language.LanguageChangeEventHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.material.footer.SpiritMaterialFooter;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.application.general.ApplicationEntry;
import com.lanbelor.gwt.module.clientconfiguration.application.general.ApplicationHyperlink;
import com.lanbelor.gwt.module.clientconfiguration.application.general.ApplicationLabel;
import com.lanbelor.gwt.module.clientconfiguration.application.healthportal.SpiritHealthPortalConfig;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.intercommunication.client.events.global.ExternalContentWindowOpenEvent;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.resources.ResourcesFactoryGwtModuleBase;
import com.lanbelor.healthportal.application.client.gui.widget.loading.LoadingModuleIndicator;
import com.lanbelor.healthportal.application.client.module.mvp.presenter.HealthPortalPresenter;
import com.lanbelor.healthportal.application.client.resources.ResourcesFactoryHealthPortal;
import com.lanbelor.healthportal.application.client.resources.ResourcesHealthPortal;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialContainer;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.List;

public class HealthPortalViewImplRemote extends ApplicationViewBase<HealthPortalPresenter, ResourcesHealthPortal>
implements HealthPortalView
{
  protected HealthPortalPresenter presenter;

  /**
   * Created through GWT deferred binding once per class and shared by every instance to build the
   * template.
   */
  private static HealthPortalViewImplRemoteUiBinder uiBinder =
    GWT.create(HealthPortalViewImplRemoteUiBinder.class);

  protected static ResourcesFactoryGwtModuleBase RESOURCES_FACTORY_GWT_MODULE_BASE =
      GWT.create(ResourcesFactoryGwtModuleBase.class);

  protected static ResourcesFactoryHealthPortal RESOURCES_FACTORY_HEALTH_PORTAL =
      GWT.create(ResourcesFactoryHealthPortal.class);

  protected Widget currentActiveWidget = null;

  @UiField
  protected MaterialContainer containerMain;

  @UiField
  protected MaterialPanel panelRoot;

  @UiField
  protected MaterialPanel placeHolderFooter;

  protected SpiritMaterialFooter footerPage;

  protected LanguageEvent language = null;
  
  private SpiritUserClientDto user = null;
  
  private EhrPatientClientDto patient = null;
  
  private PatientSearchDestination destination = null;

  /**
   * One indicator instance is reused; showing it replaces the current content.
   */
  protected LoadingModuleIndicator imageLoadingIndicator =
      new LoadingModuleIndicator();

  /**
   * Stays null unless the configuration-taking constructor ran.
   */
  protected SpiritHealthPortalConfig applicationConfig = null;


  interface HealthPortalViewImplRemoteUiBinder extends
  UiBinder<IsWidget, HealthPortalViewImplRemote>
  {}

  public HealthPortalViewImplRemote(ModuleContext<HealthPortalPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
  {
    // This constructor hands resources and context to the base and binds the template; the
    // footer and the language handlers are set up only in the other constructor.
    super(RESOURCES_FACTORY_HEALTH_PORTAL.getResourcesHealthPortal(), moduleContext);
    RESOURCES_FACTORY_HEALTH_PORTAL.getResourcesHealthPortal().gss().ensureInjected();
    initWidget(uiBinder.createAndBindUi(this).asWidget());
  }
  
  public HealthPortalViewImplRemote(SpiritGwtApplicationConfig moduleApplicationClientConfig, SpiritGwtApplicationModuleConfig moduleClientConfig)
  {
    // The stylesheet is injected before the template is bound, so its styles exist when the
    // widgets are attached.
    RESOURCES_FACTORY_HEALTH_PORTAL.getResourcesHealthPortal().gss().ensureInjected();
    initWidget(uiBinder.createAndBindUi(this).asWidget());

    // The application config must be a SpiritHealthPortalConfig, or this cast throws. A null
    // config fails at the footer check below.
    applicationConfig = (SpiritHealthPortalConfig)moduleApplicationClientConfig;

    //set Footer
    if(applicationConfig.getApplicationFooter() != null &&
       applicationConfig.getApplicationFooter().isEnabled())
    {
      footerPage =  new SpiritMaterialFooter();
      // The footer is inserted at the placeholder's index so it takes the placeholder's place in
      // the root panel; the placeholder is removed afterwards.
      panelRoot.insert(footerPage, panelRoot.getWidgetIndex(placeHolderFooter));

      List<ApplicationEntry> applicationEntries = applicationConfig.getApplicationFooter().getApplicationEntries();
      if(applicationEntries != null)
      {
        // Only hyperlink and label entries produce widgets; any other entry type is skipped.
        for(ApplicationEntry currentEntry : applicationEntries)
        {
          if(currentEntry instanceof ApplicationHyperlink)
          {
            final ApplicationHyperlink currentHyperlink = (ApplicationHyperlink)currentEntry;
            final MaterialLink linkToAdd = new MaterialLink();

            final String display = currentHyperlink.getDisplay();
            final String href = currentHyperlink.getHref();
            String target = currentHyperlink.getTarget();
            String iconName = currentHyperlink.getIcon();

            // Decides whether the href is set. A "_window" target gets a click handler and no
            // href, so the browser does not navigate. A target such as "_blank" is set on the link
            // along with the href. A null or empty target leaves only the href.
            boolean commonLinkTarget = true;
            if(target != null &&
               !target.isEmpty()    )
            {
              //handling target window depending on the target
              if(target.equals("_window"))
              {
                //add onClick function to open extra target window in IFrame
                commonLinkTarget = false;
                linkToAdd.addClickHandler(new ClickHandler() {
                  @Override
                  public void onClick(ClickEvent event) {
                    openWindowIFrame(display, href);
                  }
                });
              }
              else
              {
                linkToAdd.setTarget(target);
              }
            }

            if(commonLinkTarget &&
               href != null &&
               !href.isEmpty()    )
            {
              linkToAdd.setHref(href);
            }

            // Falls back to the entry key when the display text is null or empty.
            if(display != null && !display.isEmpty())
            {
              linkToAdd.setText(display);
            }
            else
            {
              linkToAdd.setText(currentHyperlink.getKey());
            }
            
            if(iconName != null && !iconName.isEmpty())
            {
              // Names that resolve to null or to DEFAULT are ignored, so the link keeps no icon.
              IconType iconType = IconType.fromStyleName(iconName);
              
              if(iconType != null && iconType != IconType.DEFAULT)
              {
                linkToAdd.setIconType(iconType);
              }                   
            }
            
            
            //adding ApplicatonEntry to Footer
            footerPage.add(linkToAdd);
          }
          else if(currentEntry instanceof ApplicationLabel)
          {
            final ApplicationLabel currentLabel = (ApplicationLabel)currentEntry;

            // Labels with null or empty text add nothing to the footer.
            if(currentLabel.getLabel() != null &&
               !currentLabel.getLabel().isEmpty()  )
            {
              final MaterialLabel labelToAdd = new MaterialLabel(currentLabel.getLabel());
              //adding ApplicatonEntry to Footer
              footerPage.add(labelToAdd);
            }
          }
        }
      }
    }
     
    //remove the footer placeHolder
    placeHolderFooter.removeFromParent();
    
    ///---------------------------------language---------------
    EventBus eventBus = ((ClientFactory) GWT.create(ClientFactoryImpl.class)).getEventBus();
    
    //begin get language selected
    //language
    eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
      @Override
      public void onLanguageProvide(LanguageProvideEvent event) {
    	  // Only replies that carry language properties trigger the server update; this handler
    	  // fires only for replies sent back to this view as source.
    	  if (event.getLanguageProperties() != null)
    	  {
    		  provideLanguageToServer(event.getLanguageCode());
    	  }
      }
    });    
    // Fired after the handler is registered, so a reply sent during dispatch is caught and the
    // current language is pushed to the server once at startup.
    eventBus.fireEvent(new LanguageRequestEvent(this));
           
    
    // Not bound to a source, so every language change on the bus is forwarded to the server.
    eventBus.addHandler(LanguageChangeEvent.TYPE, new LanguageChangeEventHandler() {
      @Override
      public void onLanguageChange(LanguageChangeEvent event) {
    	  if (event.getLanguageProperties() != null)
    	  {
    		  provideLanguageToServer(event.getLanguageCode());
    	  }
      }
    });
  }
  
  /**
   * The view is built by its constructor.
   */
  @Override
  protected void initializeInternal(AsyncCallback<Boolean> callback)
  {
    callback.onSuccess(true);
  }

  /**
   * Sends a user DTO that carries only the preferred language code, wrapped in a UserRq, through
   * an asynchronous call.
   */
  private void provideLanguageToServer(String languageCode)
  {
	  SpiritUserClientDto user = new SpiritUserClientDto();
	  user.setPreferredLanguage(languageCode);
	  UserRq request = new UserRq(user);
	  EhrRS_UserManagement.Util.getInstance().setClientLanguage(request, new LanguageProvide());
  }
  
  
   /**
    * Both outcomes are ignored, so a failed language update leaves no trace here.
    */
   class  LanguageProvide implements AsyncCallback<Void> {
		@Override
		public void onFailure(Throwable caught) {
			//Do nothing
		}

		@Override
		public void onSuccess(Void result) {
			//Do nothing
		}
	}
  
   
  ///__________________Getter, Setter____________
  @Override
  public void setPresenter(HealthPortalPresenter presenter)
  {
    this.presenter = presenter;
  }

  /**
   * Clearing first keeps exactly one widget in the container. The window then scrolls to the top
   * so new content starts at its beginning.
   */
  public void setContent(Widget widget) {
    containerMain.clear();
    containerMain.add(widget);
    //Scrolling to the top
    Window.scrollTo(0, 0);
  }

  public void handleModuleActivation(Module<?> module) {
    // Not used
  }

  
  @Override
  public void addMainMenuItems(List<Module<? extends Presenter<?, ?>>> modules)
  {
    //Not used
  }
  
  @Override
  public void showModuleLoading(Module<?> module)
  {
    // The loading indicator goes through setContent, so the next setContent call replaces it.
    setContent(imageLoadingIndicator);
  }

  
  ///____________________Patient_____________________//
  @Override
  public void setUser(SpiritUserClientDto user)
  { 
  }
  
  @Override
  public SpiritUserClientDto getUser()
  { return this.user;
  }
  
  @Override
  public void setPatient(EhrPatientClientDto patient, PatientSearchDestination destination)
  { 
    // Both fields are assigned before the null check, so passing a null patient also clears the
    // destination.
    this.patient = patient;
    this.destination = destination;
    if(patient == null)
    {
      return;}
  }

  @Override
  public EhrPatientClientDto getPatient()
  { return this.patient;
  }
  
  @Override
  public PatientSearchDestination getPatientSearchDestination()
  { return this.destination;
  }
  
  
  
  
  //Editor Items
  @Override
  public void onLanguageChange(LanguageEvent languageEvent) {
    
	  // A null event is ignored and the previously stored language stays in place.
	  if(languageEvent != null) {
      this.language =languageEvent;
    }
  }


@Override
public void setPatientTreatmentType(String patientTreatmentType) {
	// NOP
}


/**
 * CSS hidden visibility keeps the container's space in the layout while hiding its content.
 */
public void hideContent (boolean hide)
{	
	GWT.log("hideContent");
	if(hide)
	{
		GWT.log("hideContent: true");
		containerMain.setVisibility(Style.Visibility.HIDDEN);
	}
	else
	{
		GWT.log("hideContent: false");
		containerMain.setVisibility(Style.Visibility.VISIBLE);
	}
}


/**
 * Fires an event with the title and URL and leaves the actual opening to whatever handles
 * ExternalContentWindowOpenEvent.
 */
public void openWindowIFrame(String title, String url) {
  eventBus.fireEvent(new ExternalContentWindowOpenEvent(title, url));
} 

@Override
public void initPatientStatusInfo() {
}

}
