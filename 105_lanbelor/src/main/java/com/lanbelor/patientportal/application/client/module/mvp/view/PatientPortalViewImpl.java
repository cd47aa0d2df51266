/*
 * Builds the patient portal's main page shell around a UiBinder template and fills it from the
 * application config. The constructor injects CSS, binds the template, then runs the header,
 * side-navigation and footer setup. Each optional widget is inserted at the index of a template
 * placeholder, and that placeholder is then removed whether or not the widget was built. The
 * presenter feeds in module content, menu items, the selected patient and language changes. Those
 * inputs update the patient header, the breadcrumbs and the language-dependent labels, which share
 * the stored patient, the age and the last language event.
 */
package com.lanbelor.patientportal.application.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.pdqconsumer.gwt.remoting.client.EhrRS_Pdq;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.base.plugin.user.gwt.remoting.client.EhrRS_UserManagement;
import com.lanbelor.ehr.shared.transfer.base.PoTType;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.buildversion.client.VersionRequestService;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.events.language.LanguageChangeEvent;
import com.lanbelor.gwt.events.language.LanguageChangeEventHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.events.navigation.SideNavPushPullEvent;
import com.lanbelor.gwt.gui.client.widget.date.DateFormater;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.material.footer.SpiritMaterialFooter;
import com.lanbelor.gwt.material.language.SpiritMaterialMenuLanguageChooser;
import com.lanbelor.gwt.material.navigation.breadcrumbs.SpiritMaterialBreadCrumbs;
import com.lanbelor.gwt.material.navigation.header.SpiritMaterialHeader;
import com.lanbelor.gwt.material.navigation.navbar.SpiritMaterialNavBar;
import com.lanbelor.gwt.material.navigation.sidenav.SpiritMaterialSideNavLogoContainer;
import com.lanbelor.gwt.material.navigation.sidenav.SpiritMaterialSideNavPush;
import com.lanbelor.gwt.material.resources.ResourcesFactoryGwtMaterialBase;
import com.lanbelor.gwt.material.user.SpiritMaterialPersonDropDown;
import com.lanbelor.gwt.material.user.SpiritMaterialUserDropDown;
import com.lanbelor.gwt.material.user.SpiritMaterialUserMenuBar;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowAbout;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.application.general.ApplicationEntry;
import com.lanbelor.gwt.module.clientconfiguration.application.general.ApplicationFooter;
import com.lanbelor.gwt.module.clientconfiguration.application.general.ApplicationHyperlink;
import com.lanbelor.gwt.module.clientconfiguration.application.general.ApplicationLabel;
import com.lanbelor.gwt.module.clientconfiguration.application.patientportal.SpiritPatientPortalConfig;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.intercommunication.client.events.global.ExternalContentWindowOpenEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.GetPatientStatusFlagValueEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.GetPatientStatusFlagValueEventHandler;
import com.lanbelor.gwt.rpc.client.LoggingCallback;
import com.lanbelor.patientportal.application.client.gui.widget.loading.LoadingModuleIndicator;
import com.lanbelor.patientportal.application.client.gui.widget.patient.profile.HeaderPatientProfile;
import com.lanbelor.patientportal.application.client.module.mvp.presenter.PatientPortalPresenter;
import com.lanbelor.patientportal.application.client.resources.ResourcesFactoryPatientPortal;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.IPerson;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.client.base.MaterialWidget;
import gwt.material.design.client.constants.Color;
import gwt.material.design.client.constants.HideOn;
import gwt.material.design.client.constants.IconPosition;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.events.SideNavClosedEvent;
import gwt.material.design.client.events.SideNavOpenedEvent;
import gwt.material.design.client.ui.MaterialContainer;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialNavSection;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.html.ListItem;

import java.util.Date;
import java.util.List;

public class PatientPortalViewImpl extends Composite implements PatientPortalView {
    protected PatientPortalPresenter presenter;

    private static PatientPortalViewImplUiBinder uiBinder = GWT.create(PatientPortalViewImplUiBinder.class);

    /**
     * Resource factories are created once per class and shared by every view instance; this one
     * supplies the header style used when breadcrumbs are enabled.
     */
    protected static ResourcesFactoryGwtMaterialBase RESOURCES_FACTORY_GWT_MATERIAL_BASE = GWT.create(ResourcesFactoryGwtMaterialBase.class);
    protected static ResourcesFactoryPatientPortal RESOURCES_FACTORY_PATIENT_PORTAL = GWT.create(ResourcesFactoryPatientPortal.class);

    protected Widget currentActiveWidget = null;
    
    /**
     * Assigned once in the constructor before any init method runs, because every init method
     * reads its flags.
     */
    protected SpiritPatientPortalConfig applicationConfig = null;
    
    @UiField
    protected MaterialPanel placeHolderBreadCrumbs;
    /**
     * Created only when breadcrumbs are enabled, so it stays null otherwise and
     * handleModuleActivation checks both it and the flag.
     */
    protected SpiritMaterialBreadCrumbs breadCrumbs;
    /**
     * Overwritten by initBreadCrumbs with the configured value, so the default only holds until
     * the constructor finishes.
     */
    protected boolean enableBreadCrumbs = true;
    
    @UiField
    protected MaterialContainer containerMain;
    
    @UiField
    protected MaterialPanel panelRoot;
    
    @UiField
    protected SpiritMaterialHeader headerPage;
    
    @UiField
    protected MaterialPanel placeHolderFooter;
    /**
     * Built only for an enabled footer config; the footer links and labels are added to it.
     */
    protected SpiritMaterialFooter footerPage;
    
    @UiField
    protected SpiritMaterialSideNavPush sideNavigation;
    
    @UiField
    protected SpiritMaterialNavBar navBar;

    /**
     * Exists only when the header user menu is enabled; setPatient null-checks it before using it.
     */
    protected SpiritMaterialUserDropDown userDropDown;
    
    /**
     * Taken from the user drop-down, so it is null whenever the user menu is disabled and
     * onLanguageChange has to skip it.
     */
    protected SpiritMaterialMenuLanguageChooser menuLanguageChooser;

    /**
     * LanguageEvent
     */
    protected LanguageEvent language = null;

    protected LoadingModuleIndicator imageLoadingIndicator = new LoadingModuleIndicator();

    /**
     * patient - store the currently selected patient
     */
    private EhrPatientClientDto patient = null;
    
    /**
     * patientAge - store the currently selected patients age
     */
    private int patientAge = 0;
    
    /**
     * noPatientSelected - store the no patient selected
     */
    private String noPatientSelected = null;
    
    /**
     * patientBirthdateFormatted - store the patient birthdate formatted
     */
    private String patientBirthdateFormatted = null;
    
    @UiField
    protected SpiritMaterialSideNavLogoContainer containerSideNavLogo = null;
    protected MaterialImage imageSideNavLogo = null;

    /**
     * Placeholder side nav logo
     */
    @UiField
    protected MaterialPanel placeHolderSideNavLogo = null;
    
    /**
     * Placeholder header logo left
     */
    @UiField
    protected MaterialPanel placeHolderHeaderLogoLeft = null;
    
    /**
     * Placeholder header logo right
     */
    @UiField
    protected MaterialPanel placeHolderHeaderLogoRight = null;

    /**
     * Panel Header logo
     */
    protected MaterialPanel panelHeaderLogo = null;

    /**
     * Image Logo
     */
    protected MaterialImage imageHeaderLogo = null;

    /**
     * Custom text
     */
    @UiField
    protected Label labelNavCustomLabel = null;

    /**
     * Header patient profile
     */
    protected HeaderPatientProfile headerPatientProfile = null;

    /**
     * Placeholder header patient profile
     */
    @UiField
    protected MaterialPanel placeHolderHeaderPatientProfile;
    
    /**
     * Placeholder header user menu
     */
    @UiField
    protected MaterialPanel placeHolderHeaderUserMenu;
    protected SpiritMaterialUserMenuBar menuBarUser;

    /**
     * Created lazily by the first footer hyperlink with the _about target and shared by all such
     * links; it stays null if no such link exists.
     */
    protected SpiritMaterialWindowAbout windowAbout;

    /**
     *
     * @param moduleApplicationClientConfig
     * @param moduleClientConfig
     * @param user
     */
    public PatientPortalViewImpl(SpiritGwtApplicationConfig moduleApplicationClientConfig, SpiritGwtApplicationModuleConfig moduleClientConfig, IPerson user) {
        // Inject the needed css resources
        RESOURCES_FACTORY_PATIENT_PORTAL.getResourcesGwtMaterialBase().cssGwtMaterialBase().ensureInjected();
        // Both style sheets are injected before the template is bound so its style names are
        // already defined when the widgets first render.
        RESOURCES_FACTORY_PATIENT_PORTAL.getResourcesPatientPortal().gss().ensureInjected();

        // The cast throws a ClassCastException if a different config subtype is passed; the field
        // must be set before the init calls below read it.
        applicationConfig = (SpiritPatientPortalConfig) moduleApplicationClientConfig;
        
        // Binding fills all @UiField members, so every init method below can only run after this
        // line.
        initWidget(uiBinder.createAndBindUi(this).asWidget());

        initHeader();

        initSideNavigation();

        // The footer is set up last; like the other init methods, it removes its placeholder
        // whether or not the footer is enabled.
        initApplicationFooter(applicationConfig.getApplicationFooter());

    }

    protected void initHeader() {
        // Each header part checks its own config flag, builds its widget if enabled and then
        // removes its template placeholder.
        initHeaderPatientProfile(applicationConfig.isEnableHeaderPatientProfile());

        initHeaderLogo(applicationConfig.getShowHeaderLogo());

        initUserMenu(applicationConfig.isEnableHeaderUserMenu());

        initBreadCrumbs(applicationConfig.isEnableBreadCrumbs());

        if (applicationConfig != null) {
            // The label keeps its template text unless the config provides a non-empty custom
            // text.
            if (applicationConfig.getCustomText() != null && 
                    !applicationConfig.getCustomText().isEmpty()) {
                labelNavCustomLabel.setText(applicationConfig.getCustomText());
            }
        }

        // The status-flag handler is registered on the client factory's event bus, not on the
        // presenter's bus used elsewhere in this view.
        ClientFactory clientFactory = GWT.create(ClientFactory.class);
        EventBus eventBus = clientFactory.getEventBus();

        // Every GetPatientStatusFlagValueEvent seen on that bus is answered at once, without a
        // server call.
        eventBus.addHandler(GetPatientStatusFlagValueEvent.TYPE, new GetPatientStatusFlagValueEventHandler() {

            @Override
            public void onGet(GetPatientStatusFlagValueEvent event) {
                // Unchecked cast: the event's callback must accept a Boolean, and it always
                // receives null through onSuccess.
                AsyncCallback<Boolean> callbackFromEvent = (AsyncCallback<Boolean>) event.getCallback();
                callbackFromEvent.onSuccess(null);
            }
        });
    }
    
    protected void initSideNavigation() {
        initSideNavLogo(applicationConfig.isEnableSideNavLogo());

        sideNavigation.enablePoweredBy(applicationConfig.isEnablePoweredBy());
        
        // Closing and opening both fire the same SideNavPushPullEvent, so listeners react to
        // either change; presenter must be set before the side nav is toggled.
        sideNavigation.addHandler(new SideNavClosedEvent.SideNavClosedHandler() {
            @Override
            public void onSideNavClosed(SideNavClosedEvent event) {
                // send event for side nav push push/pull
                presenter.getEventBus().fireEvent(new SideNavPushPullEvent());

            }
        }, SideNavClosedEvent.TYPE);
        

        sideNavigation.addHandler(new SideNavOpenedEvent.SideNavOpenedHandler() {
            @Override
            public void onSideNavOpened(SideNavOpenedEvent event) {
                // send event for side nav push push/pull
                presenter.getEventBus().fireEvent(new SideNavPushPullEvent());
            }
        }, SideNavOpenedEvent.TYPE);
    }

    /**
     * Builds the header patient profile when enabled and places it where the placeholder sat in
     * the template.
     */
    protected void initHeaderPatientProfile(boolean enableHeaderPatientProfile) {
        if (enableHeaderPatientProfile) {
            headerPatientProfile = new HeaderPatientProfile(applicationConfig.isEnablePatientPhoto());

            // The profile's image can be null, so the default user icon is set only when an image
            // exists.
            if (headerPatientProfile.getImagePatient() != null) {
                headerPatientProfile.getImagePatient().setBackgroundColor(Color.WHITE);
                headerPatientProfile.getImagePatient().setUrl(RESOURCES_FACTORY_PATIENT_PORTAL.getResourcesPatientPortal().images().userIcon().getSafeUri().asString());
            }

            /*
             * Add Click Handler to patient profile
             */
            headerPatientProfile.getPanel().addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // Clicks do nothing until setPatient has stored a patient.
                    if (getPatient() == null) {
                        return;
                    }
                    // navigate to the patient detail module
                    History.newItem(ModuleResource.MODULE_PATIENT_DETAIL.getName());
                }

            });

            // Inserting at the placeholder's index in its own parent keeps the profile at the
            // template position; the parent must be a MaterialWidget for the cast.
            MaterialWidget parent = (MaterialWidget) placeHolderHeaderPatientProfile.getParent();
            parent.insert(headerPatientProfile, parent.getWidgetIndex(placeHolderHeaderPatientProfile));
        }
            
        // The placeholder is removed in both cases, so this method relies on being called once
        // while the placeholder is still attached.
        placeHolderHeaderPatientProfile.removeFromParent();
    }

    /**
     * A null footer config or a disabled one leaves no footer at all; otherwise hyperlinks and
     * labels are added in the order of the config entries.
     */
    protected void initApplicationFooter(ApplicationFooter applicationFooter) {
        if (applicationFooter != null && applicationFooter.isEnabled()) {
            footerPage = new SpiritMaterialFooter();
            panelRoot.insert(footerPage, panelRoot.getWidgetIndex(placeHolderFooter));

            // Entries are read from the config's footer, which is the same object the constructor
            // passes in as the parameter.
            List<ApplicationEntry> applicationEntries = applicationConfig.getApplicationFooter().getApplicationEntries();

            if (applicationEntries != null) {
                for (ApplicationEntry currentEntry : applicationEntries) {
                    if (currentEntry instanceof ApplicationHyperlink) {
                        ApplicationHyperlink currentHyperlink = (ApplicationHyperlink) currentEntry;

                        MaterialLink linkToAdd = new MaterialLink();

                        final String display = currentHyperlink.getDisplay();
                        final String href = currentHyperlink.getHref();
                        String target = currentHyperlink.getTarget();

                        String iconName = currentHyperlink.getIcon();

                        /*
                            Check the target
                            default = self
                                _blank  =   Opens the linked document in a new window or tab
                                _self   =   Opens the linked document in the same frame as it was clicked (this is default)
                                _parent =   Opens the linked document in the parent frame
                                _top    =   Opens the linked document in the full body of the window
                                framename   =   Opens the linked document in a named frame
                            also for the next options we need to add a click handler
                                _window =       Opens the linked document into internal application iframe
                                _about  =       Shows the About dialog
                         */
                        boolean commonLinkTarget = true;
                        // A null or empty target leaves the link as a plain link with only an
                        // href, which opens in the same frame.
                        if (target != null && !target.isEmpty()) {
                            // _window and _about links get a click handler and no href, so
                            // clicking runs the handler instead of navigating.
                            if (target.equals("_window")) {
                                commonLinkTarget = false;
                                linkToAdd.addClickHandler(new ClickHandler() {
                                    @Override
                                    public void onClick(ClickEvent event) {
                                        openWindowIFrame(display, href);
                                    }

                                });
                            } else if (target.equals("_about")) {
                                // One about window is created for the first _about link and reused
                                // by any later ones.
                                if (windowAbout == null) {
                                    windowAbout = new SpiritMaterialWindowAbout();
                                }

                                commonLinkTarget = false;
                                linkToAdd.addClickHandler(new ClickHandler() {
                                    @Override
                                    public void onClick(ClickEvent event) {
                                        openWindowAbout(display, href);
                                    }

                                });
                            } else {
                                // Any other target string, such as _blank or a frame name, is
                                // passed on unchanged as the link's target attribute.
                                linkToAdd.setTarget(target);
                            }
                        }
                        // An empty or null href leaves a regular link with no href at all.
                        if (commonLinkTarget && href != null && !href.isEmpty()) {
                            linkToAdd.setHref(href);
                        }

                        if (display != null && !display.isEmpty()) {
                            linkToAdd.setText(display);
                        } else {
                            // Without a display text, the entry's key is shown so the link is
                            // never blank.
                            linkToAdd.setText(currentHyperlink.getKey());
                        }

                        if (iconName != null && !iconName.isEmpty()) {
                            // The icon name is looked up as a GWT Material style name;
                            // IconType.DEFAULT is skipped so it adds no icon.
                            IconType iconType = IconType.fromStyleName(iconName);
                            if (iconType != null && iconType != IconType.DEFAULT) {
                                linkToAdd.setIconType(iconType);
                            }
                        }

                        // The link text span is hidden on small screens and up to that size,
                        // leaving only the icon visible there.
                        linkToAdd.getSpan().setHideOn(HideOn.HIDE_ON_SMALL_DOWN);

                        // Entry types other than hyperlink and label are skipped without error.
                        footerPage.add(linkToAdd);
                    } else if (currentEntry instanceof ApplicationLabel) {
                        ApplicationLabel currentLabel = (ApplicationLabel) currentEntry;

                        // Labels with null or empty text are skipped, so they add no empty
                        // element.
                        if (currentLabel.getLabel() != null
                                && !currentLabel.getLabel().isEmpty()) {
                            MaterialLabel labelToAdd = new MaterialLabel(currentLabel.getLabel());
                            footerPage.add(labelToAdd);
                        }
                    }
                }
            }
        }
                    
        // As with the other placeholders, this one is removed even when the footer is not built.
        placeHolderFooter.removeFromParent();
    }
    
    protected void initSideNavLogo(boolean enableSideNavLogo) {
        if (enableSideNavLogo) {
            imageSideNavLogo = new MaterialImage();
            imageSideNavLogo.addStyleName(RESOURCES_FACTORY_PATIENT_PORTAL.getResourcesPatientPortal().gss().topLeftLogo());
            // The logo URL is built from the module base URL, so the SVG must be served under the
            // module's webresource path.
            imageSideNavLogo.setUrl(GWT.getModuleBaseURL() + "webresource/images/logo/sideNavLogo.svg");
            
            // The logo is inserted where the side-nav placeholder sat inside the logo container.
            containerSideNavLogo.insert(imageSideNavLogo, containerSideNavLogo.getWidgetIndex(placeHolderSideNavLogo));
        }
        
        placeHolderSideNavLogo.removeFromParent();
    }

    protected void initHeaderLogo(String showHeaderLogo) {
        if (showHeaderLogo != null) {
            panelHeaderLogo = new MaterialPanel();
            panelHeaderLogo.addStyleName(RESOURCES_FACTORY_PATIENT_PORTAL.getResourcesPatientPortal().gss().panelHeaderLogo());
            
            //imageHeaderLogoSmall
            MaterialImage imageHeaderLogoSmall = new MaterialImage();
            imageHeaderLogoSmall.addStyleName(RESOURCES_FACTORY_PATIENT_PORTAL.getResourcesPatientPortal().gss().headerLogo());
            imageHeaderLogoSmall.setUrl(GWT.getModuleBaseURL() + "webresource/images/logo/headerLogoSmall.svg");
            panelHeaderLogo.add(imageHeaderLogoSmall);
            
            // Only the exact value left places the logo on the left; any other non-null value
            // places it at the right placeholder.
            if (showHeaderLogo.equals("left")) {
                navBar.getNavWrapper().insert(panelHeaderLogo, navBar.getNavWrapper().getWidgetIndex(placeHolderHeaderLogoLeft));
            } else {
                navBar.getNavWrapper().insert(panelHeaderLogo, navBar.getNavWrapper().getWidgetIndex(placeHolderHeaderLogoRight));
            }
        }
        
        // Both logo placeholders are removed even when no logo is shown or only one of them is
        // used.
        placeHolderHeaderLogoLeft.removeFromParent();
        placeHolderHeaderLogoRight.removeFromParent();
    }

    protected void initBreadCrumbs(boolean enableBreadCrumbs) {
        // The flag is kept for handleModuleActivation, which updates the breadcrumbs only when it
        // is true.
        this.enableBreadCrumbs = enableBreadCrumbs;
        if (enableBreadCrumbs) {
            breadCrumbs = new SpiritMaterialBreadCrumbs();
            headerPage.insert(breadCrumbs, headerPage.getWidgetIndex(placeHolderBreadCrumbs));
            // The extra header style is added only with breadcrumbs, so the header layout can
            // leave room for them.
            headerPage.addStyleName(RESOURCES_FACTORY_GWT_MATERIAL_BASE.getResourcesGwtMaterialBase().resourcesSpiritMaterialHeader().gss().enabledBreadCrumbs());
        }

        placeHolderBreadCrumbs.removeFromParent();
    }

    protected void initUserMenu(boolean enableHeaderUserMenu) {
        if (enableHeaderUserMenu) {
            MaterialNavSection navSectionUserMenu = new MaterialNavSection();
            navSectionUserMenu.setHideOn(HideOn.NONE);

            // initUserDropDown must run before menuBarUser.add, because it creates the
            // userDropDown that is added here.
            menuBarUser = new SpiritMaterialUserMenuBar();
            
            // init user drop down
            initUserDropDown();
            menuBarUser.add(userDropDown);

            navSectionUserMenu.add(menuBarUser);
            
            MaterialWidget parent = (MaterialWidget) placeHolderHeaderUserMenu.getParent();
            // The nav section goes into the placeholder's parent at the placeholder's index,
            // keeping the template position.
            parent.insert(navSectionUserMenu, parent.getWidgetIndex(placeHolderHeaderUserMenu));
        }
                
        placeHolderHeaderUserMenu.removeFromParent();
    }
    
    /**
     * initUserDropDown
     */
    protected void initUserDropDown() {
        // The drop-down holds the language chooser, the logout link and the version itself; the
        // view answers its logout and hands the chosen language to the server.
        userDropDown = new SpiritMaterialUserDropDown() {

            @Override
            public void onLogout() {
                // Logout is handed to the presenter, so setPresenter must have been called before
                // the user can log out.
                presenter.logout();
            }

            @Override
            public void provideLanguageToServer(String languageCode) {
                PatientPortalViewImpl.this.provideLanguageToServer(languageCode);
            }
        };
        // The language chooser reference is kept so later language events can reach it directly.
        menuLanguageChooser = userDropDown.getMenuLanguageChooser();
    }
    
    /**
     * Only the preferred language is set on the sent user DTO; the server reply is handled by
     * LanguageProvide.
     */
    private void provideLanguageToServer(String languageCode) {
        // call provide language to server
        SpiritUserClientDto user = new SpiritUserClientDto();
        user.setPreferredLanguage(languageCode);
        
        UserRq request = new UserRq(user);

        EhrRS_UserManagement.Util.getInstance().setClientLanguage(request, new LanguageProvide());
    }
    
    class LanguageProvide implements AsyncCallback<Void> {
        
        @Override
        public void onFailure(Throwable caught) {
            
        }
        
        @Override
        public void onSuccess(Void o) {
        }
    }
    
    @Override
    public void setPresenter(PatientPortalPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public PatientPortalPresenter getPresenter() {
        return presenter;
    }

    @Override
    public SpiritPatientPortalConfig getApplicationConfig() {
        return applicationConfig;
    }
    
    /**
     * Clearing first keeps exactly one module widget in the main container; the page scrolls back
     * to the top for each new content.
     */
    public void setContent(Widget widget) {
        containerMain.clear();
        containerMain.add(widget);
        Window.scrollTo(0, 0);
    }
    
    /**
     * The side navigation always gets the active module; the breadcrumbs get it only when they
     * were enabled and built.
     */
    public void handleModuleActivation(Module<?> module) {
        sideNavigation.handleModuleActivation(module);

        //handle the breadcrumb support
        if (enableBreadCrumbs && breadCrumbs != null) {
            breadCrumbs.setActiveModule(module);
        }
    }

    @Override
    public void addMainMenuItems(List<Module<?>> modules) {
        sideNavigation.reinitMenuItems((List) modules);
    }
    
    @Override
    public void showModuleLoading(Module<?> module) {
    	
    }

    @Override
    protected void onLoad() {
        super.onLoad();
    }
    
    /**
     * patientSearch PDQ
     */
    private void patientSearch(IPerson user) {
        EhrPatientClientDto patient = new EhrPatientClientDto();
        patient.setFamilyName("Sample");
        patient.setGivenName("Jane");
        
        EhrPatientRq request = new EhrPatientRq();
        request.setRequestData(patient);
        request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindPatients));
        EhrRS_Pdq.Util.getInstance().queryForPatients(request, new LoggingCallback(new PdqQuery()));
    }

    /**
     * PdqQuery
     */
    public class PdqQuery implements AsyncCallback<EhrPatientRsp> {

        @Override
        public void onFailure(Throwable caught) {
        }

        @Override
        public void onSuccess(EhrPatientRsp ehrPatientRsp) {
            // Only the first matching patient in a non-empty response is taken and passed to
            // setPatient.
            if (ehrPatientRsp != null && ehrPatientRsp.getResponseData() != null
                    && ehrPatientRsp.getResponseData().size() != 0) {
                patient = ehrPatientRsp.getResponseData().get(0);
                if (patient != null) {
                    setPatient(patient);
                }
            }
        }
    }

    @Override
    public EhrPatientClientDto getPatient() {
        return patient;
    }

    @Override
    public void setPatient(EhrPatientClientDto patient) {
        // The field is set before setPatientId and before the null check, so getPatient reflects
        // the new value even when the header is cleared.
        this.patient = patient;
        
        // The id label is cleared and refilled first, for both null and non-null patients.
        setPatientId(patient);

        /**
         * If the patient = null, clear the content
         */
        if (this.patient == null) {
            // A null patient resets the name label, the image, the birthdate label and the stored
            // age and birthdate, but only if the profile header exists.
            if (headerPatientProfile != null) {
                headerPatientProfile.getLabelPatientName().setText(noPatientSelected);
                
                if (headerPatientProfile.getImagePatient() != null) {
                    headerPatientProfile.getImagePatient().setResource(RESOURCES_FACTORY_PATIENT_PORTAL.getResourcesPatientPortal().images().userIcon());
                }
                headerPatientProfile.getLabelPatientBirthdate().setText("");
                
                patientAge = 0;
                patientBirthdateFormatted = null;
            }
            
            // The early return means the user drop-down is not updated when the patient is
            // cleared.
            return;
        }

        //set the patients name, sex icon and age
        if (headerPatientProfile != null) {
            
            // setPatientName
            StringBuilder stringBuilderPatientName = new StringBuilder();
            // The name is given name, then family name, with a space only when both are present;
            // if both are missing the label becomes empty.
            if ((patient.getGivenName() != null) && !patient.getGivenName().isEmpty()) {
                stringBuilderPatientName.append(patient.getGivenName());
            }
            
            if ((patient.getFamilyName() != null) && !patient.getFamilyName().isEmpty()) {
                if (stringBuilderPatientName.length() > 0) {
                    stringBuilderPatientName.append(" ");
                }
                
                stringBuilderPatientName.append(patient.getFamilyName());
            }
            
            headerPatientProfile.getLabelPatientName().setText(stringBuilderPatientName.toString());
            
            //set Patient Age
            patientBirthdateFormatted = null;
            headerPatientProfile.getLabelPatientBirthdate().setText("");
            // The birthdate label and stored formatted value are reset above, so a patient without
            // a birthdate shows no old birthdate.
            if (patient.getBirthdate() != null && !patient.getBirthdate().isEmpty()) {
                // GWT DateTimeFormat.parse throws IllegalArgumentException when the stored
                // birthdate does not match yyyyMMdd, and the exception leaves this method.
                DateTimeFormat dateTimeFormat = DateTimeFormat.getFormat("yyyyMMdd");
                String nowString = dateTimeFormat.format(new Date(System.currentTimeMillis()));
                String birthdayString = dateTimeFormat.format(dateTimeFormat.parse(patient.getBirthdate()));
                int birthday = Integer.parseInt(birthdayString);
                // Both dates become integers of the form year*10000 + monthday; e.g. 40 years
                // apart with the birthday five days later in the year gives 399995, which divides
                // to 39 because the birthday has not yet come.
                int now = Integer.parseInt(nowString);

                // date is YYYYMMDD, so divide by 10,000 to get the age in years
                patientAge = (now - birthday) / 10000;
                
                //set Patient Birthdate
                patientBirthdateFormatted = DateFormater.formatDate(DateTimeFormater.parseDateString(patient.getBirthdate()));
                
                // The birthdate text needs a language event for the year abbreviation; if none has
                // arrived yet the label stays empty until onLanguageChange fills it.
                setPatientBirthdate(language);
            }

            //set Patient Photo/Avatar/Male/Female Icon
            if (headerPatientProfile.getImagePatient() != null) {
                String base64Photo = patient.getBase64Photo();
                if (base64Photo != null) {
                    // A non-null photo string is used as a PNG data URL, even when it is empty,
                    // and takes priority over the sex-based icons.
                    headerPatientProfile.getImagePatient().setUrl("data:image/png;base64," + base64Photo);
                } else if (patient != null && patient.getSex() != null && patient.getSex().equals("F")) {
                    // Only the exact sex value F selects the female icon; any other value, or
                    // null, falls back to the generic user icon.
                    headerPatientProfile.getImagePatient().setResource(RESOURCES_FACTORY_PATIENT_PORTAL.getResourcesPatientPortal().images().patientIconFemale());
                } else {
                    headerPatientProfile.getImagePatient().setResource(RESOURCES_FACTORY_PATIENT_PORTAL.getResourcesPatientPortal().images().userIcon());
                }
            }
        }
        
        // The drop-down's person name is refreshed after each non-null patient change.
        if (userDropDown != null) {
            userDropDown.getAndSetPersonName();
        }
    }
    
    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        // A null event is ignored and leaves the last stored language in place.
        if (languageEvent != null) {
            // The event is stored so later setPatient calls can format the birthdate text in this
            // language.
            this.language = languageEvent;
            
            if (menuLanguageChooser != null) {
                menuLanguageChooser.onLanguageChange(this.language);
            }
            
            //set Patient Age
            if (patient != null && headerPatientProfile != null) {
                // The birthdate line is rebuilt so its year abbreviation follows the new language.
                setPatientBirthdate(languageEvent);
            }
            
            // The about window exists only if a footer link used the _about target.
            if (this.windowAbout != null) {
                this.windowAbout.onLanguageChange(languageEvent);
            }
        }
    }
    
    protected void setPatientBirthdate(LanguageEvent language) {
        // Nothing is written when no language has arrived yet or the patient has no parsed
        // birthdate.
        if (language != null && patientBirthdateFormatted != null && !patientBirthdateFormatted.isEmpty()) {
            String textYear = language.getLanguageProperties().getString("general.year.abbreviation");
            
            if (headerPatientProfile != null) {
                // The label reads as the formatted birthdate followed by the age and the
                // abbreviation in parentheses, e.g. the date then (39 plus the abbreviation).
                headerPatientProfile.getLabelPatientBirthdate().setText(patientBirthdateFormatted + " (" + patientAge + " " + textYear + ")");
            }
        }
    }
    
    /**
     * Open an internal iframe in a Dialog
     *
     * @param title
     * @param url
     */
    public void openWindowIFrame(String title, String url) {
        // The iframe window is opened by whoever handles ExternalContentWindowOpenEvent on the
        // presenter's event bus, so presenter must be set.
        presenter.getEventBus().fireEvent(new ExternalContentWindowOpenEvent(title, url));
    }
    
    /**
     * Open About Dialog
     *
     */
    protected void openWindowAbout(String title, String url) {
        // Calls are ignored when no _about footer link created the window.
        if (this.windowAbout != null) {
            this.windowAbout.setTitle(title);
            this.windowAbout.setUrl(url);
            this.windowAbout.open();
        }
    }

    /**
     * Set the visibility of the content
     *
     */
    public void hideContent(boolean hide) {
        // Visibility hidden keeps the container's layout space, unlike removing it, so the page
        // does not reflow when content is hidden.
        GWT.log("hideContent");
        if (hide) {
            GWT.log("hideContent: true");
            // set the visibility off the whole content in MainWindow
            containerMain.setVisibility(Style.Visibility.HIDDEN);
            
        } else {
            GWT.log("hideContent: false");
            // set the visibility on the whole content in MainWindow
            containerMain.setVisibility(Style.Visibility.VISIBLE);
            
        }
    }

    /**
     * Set the patient id in the header
     *
     */
    protected void setPatientId(EhrPatientClientDto patient) {
        // The id is only shown when the header profile exists and has an id label.
        if (headerPatientProfile != null && headerPatientProfile.getLabelPatientId() != null) {
            // clear the old patient id
            headerPatientProfile.getLabelPatientId().setText("");
            
            if (patient != null) {
                // The config names the identifier domain whose patient id is shown; without it the
                // label stays empty.
                String patientInfoDomainId = applicationConfig.getShowPatientInfoPatientId();
                GWT.log("ShowPatientInfoPatientId: " + patientInfoDomainId);
                if (patientInfoDomainId != null && !patientInfoDomainId.isEmpty()) {
                    List<EhrPIDClientDto> foundIds = null;
                    // Any exception from the domain lookup is discarded, leaving foundIds null and
                    // the label empty.
                    try {
                        foundIds = patient.getPIPIDForDomain(patientInfoDomainId);
                    } catch (Exception ex) {
                        
                    }
                    
                    if (foundIds != null && foundIds.size() > 0) {
                        // When several ids exist for the domain, only the first one is shown.
                        String foundPatientId = foundIds.get(0).getPatientID();
                        GWT.log("foundPatientId: " + foundPatientId);
                        headerPatientProfile.getLabelPatientId().setText(foundPatientId);
                    }
                }
            }
        }
    }
    
    /**
     * PatientPortal UiBinder
     */
    interface PatientPortalViewImplUiBinder extends UiBinder<IsWidget, PatientPortalViewImpl> {
    }
}
