/*
 * Builds and runs the main health portal page in GWT: a header with the patient profile, logo and
 * breadcrumbs, a side navigation, an optional footer, a patient status flag panel and a main
 * content container. initializeInternal does the setup in a fixed order. It injects the CSS,
 * creates the widgets the template expects to be provided, binds the UiBinder template, and then
 * runs init methods that each put a configured widget in place of a template placeholder, or just
 * remove the placeholder. After setup, the presenter drives the view through setContent,
 * handleModuleActivation, setPatient and onLanguageChange. setPatient and onLanguageChange share
 * the patient, the stored language event, the computed age and the formatted birthdate, so the
 * birthdate label is filled by whichever of the two runs once both a patient and a language are
 * known.
 */
package com.lanbelor.healthportal.application.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.base.plugin.user.gwt.remoting.client.EhrRS_UserManagement;
import com.lanbelor.gwt.application.ApplicationViewBase;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.navigation.SideNavPushPullEvent;
import com.lanbelor.gwt.executor.ModuleStatusExecutor;
import com.lanbelor.gwt.executor.ModuleStatusExecutorCreator;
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
import com.lanbelor.gwt.material.user.SpiritMaterialUserDropDown;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowAbout;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.application.general.ApplicationEntry;
import com.lanbelor.gwt.module.clientconfiguration.application.general.ApplicationFooter;
import com.lanbelor.gwt.module.clientconfiguration.application.general.ApplicationHyperlink;
import com.lanbelor.gwt.module.clientconfiguration.application.general.ApplicationLabel;
import com.lanbelor.gwt.module.clientconfiguration.application.healthportal.PatientStatusInfoEntry;
import com.lanbelor.gwt.module.clientconfiguration.application.healthportal.SpiritHealthPortalConfig;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.intercommunication.client.events.global.ExternalContentWindowOpenEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.GetPatientStatusFlagValueEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.GetPatientStatusFlagValueEventHandler;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.resources.ResourcesFactoryGwtModuleBase;
import com.lanbelor.healthportal.application.client.gui.widget.loading.LoadingModuleIndicator;
import com.lanbelor.healthportal.application.client.gui.widget.patient.profile.HeaderPatientProfile;
import com.lanbelor.healthportal.application.client.gui.widget.patientstatusinfo.PatientStatusFlag;
import com.lanbelor.healthportal.application.client.gui.widget.patientstatusinfo.PatientStatusInfoPanel;
import com.lanbelor.healthportal.application.client.module.mvp.presenter.HealthPortalPresenter;
import com.lanbelor.healthportal.application.client.resources.ResourcesFactoryHealthPortal;
import com.lanbelor.healthportal.application.client.resources.ResourcesHealthPortal;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.client.base.MaterialWidget;
import gwt.material.design.client.constants.Color;
import gwt.material.design.client.constants.Display;
import gwt.material.design.client.constants.HideOn;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.events.SideNavClosedEvent;
import gwt.material.design.client.events.SideNavOpenedEvent;
import gwt.material.design.client.ui.MaterialContainer;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Uses the inherited presenter, module, eventBus and languageEvent members throughout. Most
 * methods read applicationConfig, which is only set inside initializeInternal, so that method has
 * to run before the presenter calls the others.
 */
public class HealthPortalViewImpl extends ApplicationViewBase<HealthPortalPresenter, ResourcesHealthPortal> implements HealthPortalView {

	interface HealthPortalViewImplUiBinder extends UiBinder<IsWidget, HealthPortalViewImpl> {
	}

	private static HealthPortalViewImplUiBinder uiBinder = GWT.create(HealthPortalViewImplUiBinder.class);

	protected static ResourcesFactoryGwtModuleBase RESOURCES_FACTORY_GWT_MODULE_BASE = GWT.create(ResourcesFactoryGwtModuleBase.class);
	protected static ResourcesFactoryGwtMaterialBase RESOURCES_FACTORY_GWT_MATERIAL_BASE = GWT.create(ResourcesFactoryGwtMaterialBase.class);
	/**
	 * Supplies the portal's CSS, images such as the default and female patient icons, and the
	 * style names used for logos and the header.
	 */
	protected static ResourcesFactoryHealthPortal RESOURCES_FACTORY_HEALTH_PORTAL = GWT.create(ResourcesFactoryHealthPortal.class);

	protected Widget currentActiveWidget = null;

	@UiField
	protected MaterialPanel placeHolderBreadCrumbs;
	/**
	 * Only created when breadcrumbs are enabled in the config; otherwise it stays null, which
	 * handleModuleActivation checks before using it.
	 */
	protected SpiritMaterialBreadCrumbs breadCrumbs = null;
	/**
	 * Overwritten with the configured value by initBreadCrumbs, so the default of true only holds
	 * before initialization.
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
	 * Stays null unless the configured footer exists and is enabled.
	 */
	protected SpiritMaterialFooter footerPage;

	@UiField
	protected SpiritMaterialSideNavPush sideNavigation;

	@UiField
	protected SpiritMaterialNavBar navBar;

	/**
	 * The binder does not create provided fields itself, so initializeInternal must assign this
	 * before createAndBindUi, or the template would get null.
	 */
	@UiField(provided = true)
	protected SpiritMaterialUserDropDown userDropDown;

	protected SpiritMaterialMenuLanguageChooser menuLanguageChooser;

	/**
	 * The current user info
	 */
	private SpiritUserClientDto user = null;

	/**
	 * The currently selected patient.
	 */
	private EhrPatientClientDto patient = null;

	/**
	 * The Destination with which the current patient was selected
	 */
	private PatientSearchDestination destination = null;

	/**
	 * The age of the Patient ([YYYYMMDD - YYYYMMDD] /10000)
	 */
	private int patientAge = 0;

	/**
	 * String displayed when no patient is selected
	 */
	private String noPatientSelected = null;

	/**
	 * Formatted version of the patient's birthdate
	 */
	private String patientBirthdateFormatted = null;

	protected MaterialImage imageSideNavLogo = null;

	@UiField
	protected MaterialPanel placeHolderHeaderLogoLeft = null;
	@UiField
	protected MaterialPanel placeHolderHeaderLogoRight = null;
	protected MaterialPanel panelHeaderLogo = null;
	protected MaterialImage imageHeaderLogo = null;

	@UiField
	protected SpiritMaterialSideNavLogoContainer containerSideNavLogo = null;
	@UiField
	protected MaterialPanel placeHolderSideNavLogo = null;

	/***
	 * true, if the HealthPortalViewImpl is loaded inside the context of a remote client.
	 */
	protected boolean isRemote = false;

	/**
	 * A single indicator instance that showModuleLoading passes to setContent; the next setContent
	 * call clears it out of the main container again.
	 */
	protected LoadingModuleIndicator imageLoadingIndicator = new LoadingModuleIndicator();

	@UiField
	protected Label labelNavCustomLabel = null;

	/**
	 * The spirit healthportal configuration class
	 */
	protected SpiritHealthPortalConfig applicationConfig = null;

	/**
	 * placeholder to replace with the actual patientInfoPanel
	 */
	@UiField
	protected MaterialPanel patientStatusInfoPlaceHolder = null;

	/**
	 * Only created when initPatientStatusInfo builds at least one flag, so setPatient null-checks
	 * it before clearing or updating status.
	 */
	protected PatientStatusInfoPanel patientInfoPanel = null;

	/**
	 * The read-only patient profile that is displayed in the header section
	 */
	@UiField(provided = true)
	protected HeaderPatientProfile headerPatientProfile;

	/**
	 * The client factory used to manage client dependencies
	 */
	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);

	/**
	 * Represents the about window
	 */
	protected SpiritMaterialWindowAbout windowAbout;

	/**
	 * Hands the portal resources and the module context to the base class; widget construction is
	 * left to initializeInternal.
	 */
	public HealthPortalViewImpl(ModuleContext<HealthPortalPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
		super(RESOURCES_FACTORY_HEALTH_PORTAL.getResourcesHealthPortal(), moduleContext);
	}

	/**
	 * The order matters: the CSS must be injected and the provided widgets created before binding,
	 * and the template fields must be bound before the init methods insert widgets next to their
	 * placeholders. The callback is completed synchronously at the end, so setup has no
	 * asynchronous step.
	 */
	protected void initializeInternal(final AsyncCallback<Boolean> callback) {
		RESOURCES_FACTORY_HEALTH_PORTAL.getResourcesGwtMaterialBase().cssGwtMaterialBase().ensureInjected();

		RESOURCES_FACTORY_HEALTH_PORTAL.getResourcesHealthPortal().gss().ensureInjected();

		applicationConfig = getApplicationConfig();

		// Must be set before createAndBindUi because the template field is marked provided; the
		// config flag tells the profile whether to use a patient photo.
		headerPatientProfile = new HeaderPatientProfile(applicationConfig.isEnablePatientPhoto());

		// The dropdown delegates its two actions, sending the language choice to the server and
		// logging out, to this view.
		userDropDown = new SpiritMaterialUserDropDown(true) {
			@Override
			public void provideLanguageToServer(String languageCode) {
				// A fresh DTO that carries only the preferred language is sent. Success and
				// failure are both ignored, so a failed server update does not affect the
				// client-side language change.
				SpiritUserClientDto user = new SpiritUserClientDto();
				user.setPreferredLanguage(languageCode);
				EhrRS_UserManagement.Util.getInstance().setClientLanguage(new UserRq(user), new AsyncCallback<Void>() {
					@Override
					public void onFailure(Throwable caught) {
						//Do nothing
					}

					@Override
					public void onSuccess(Void o) {
						//Do nothing
					}
				});
			}

			@Override
			public void onLogout() {
				// Logout is handled by the presenter; the dropdown itself only triggers it.
				HealthPortalViewImpl.this.presenter.logout();
			}
		};

		// Binding fills every @UiField, including the placeholders that initHeader,
		// initSideNavigation and initApplicationFooter look up by index and then remove.
		initWidget(uiBinder.createAndBindUi(this).asWidget());

		initHeader();
		initSideNavigation();

		initApplicationFooter(applicationConfig.getApplicationFooter());

		// In a remote context the side navigation is not opened on attach, and setRemote switches
		// to the small header and hides the patient image.
		isRemote = this.module.getModuleManager().isRemote();
		if (isRemote) {
			sideNavigation.setShowOnAttach(false);
		}
		setRemote(isRemote);

		// Reports success unconditionally once every init step has returned.
		callback.onSuccess(true);
	}

	@Override
	public SpiritHealthPortalConfig getApplicationConfig() {
		// The base config is cast, so the module must be configured with a
		// SpiritHealthPortalConfig; any other config type fails here with a ClassCastException.
		return (SpiritHealthPortalConfig)super.getApplicationConfig();
	}

	protected void initHeader() {
		// Profile, logo, breadcrumbs and the custom label are set up in that order; each of the
		// logo and breadcrumb steps removes its placeholders afterwards.
		initHeaderPatientProfile();

		initHeaderLogo(applicationConfig.getShowHeaderLogo());

		initBreadCrumbs(applicationConfig.isEnableBreadCrumbs());

		//set custom text in nav bar
		if (applicationConfig != null && applicationConfig.getCustomText() != null && !applicationConfig.getCustomText().isEmpty()) {
			// Only a non-empty configured text replaces the label; otherwise the label keeps the
			// text from the template.
			labelNavCustomLabel.setText(applicationConfig.getCustomText());
		}
	}

	protected void initSideNavigation() {
		initSideNavLogo(applicationConfig.isEnableSideNavLogo());

		// The configured flag is passed to the side navigation, which handles showing or hiding
		// its powered-by element.
		sideNavigation.enablePoweredBy(applicationConfig.isEnablePoweredBy());

		// Closing and opening both fire the same SideNavPushPullEvent with no payload, so
		// listeners learn that the navigation moved but not in which direction.
		sideNavigation.addHandler(new SideNavClosedEvent.SideNavClosedHandler() {
			@Override
			public void onSideNavClosed(SideNavClosedEvent event) {
				eventBus.fireEvent(new SideNavPushPullEvent());
			}
		}, SideNavClosedEvent.TYPE);
		sideNavigation.addHandler(new SideNavOpenedEvent.SideNavOpenedHandler() {
			@Override
			public void onSideNavOpened(SideNavOpenedEvent event) {
				eventBus.fireEvent(new SideNavPushPullEvent());
			}
		}, SideNavOpenedEvent.TYPE);
	}

	protected void initHeaderPatientProfile() {
		if (headerPatientProfile != null) {
			// The profile may have no image widget, so the default icon, white background and
			// small-screen hiding are applied only when one exists.
			if (headerPatientProfile.getImagePatient() != null) {
				headerPatientProfile.getImagePatient().setBackgroundColor(Color.WHITE);
				headerPatientProfile.getImagePatient().setUrl(RESOURCES_FACTORY_HEALTH_PORTAL.getResourcesHealthPortal().images().userIcon().getSafeUri().asString());
				headerPatientProfile.getImagePatient().setHideOn(HideOn.HIDE_ON_SMALL_DOWN);
			}
			headerPatientProfile.getPanel().addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// Clicking the profile navigates to the patient detail history token only when
					// that module is available and a patient is selected; otherwise the click does
					// nothing.
					if (HealthPortalViewImpl.this.module.getModuleManager().isModuleAvailable(ModuleResource.MODULE_PATIENT_DETAIL.getName())) {
						if (getPatient() != null) {
							History.newItem(ModuleResource.MODULE_PATIENT_DETAIL.getName());
						}
					}
				}
			});
			// Shows the treatment type label, filled by setPatientTreatmentType, in bold.
			headerPatientProfile.getLabelPatientTreatmentType().getElement().getStyle().setFontWeight(Style.FontWeight.BOLD);
		}
	}

	protected void initHeaderLogo(String showHeaderLogo) {
		// A null value or "false" in any letter case means no logo. "left" in any case places the
		// logo at the left placeholder, and any other value, such as "true" or "right", places it
		// at the right one.
		if (showHeaderLogo != null && !showHeaderLogo.toLowerCase().equals("false")) {

			panelHeaderLogo = new MaterialPanel();
			panelHeaderLogo.addStyleName(RESOURCES_FACTORY_HEALTH_PORTAL.getResourcesHealthPortal().gss().panelHeaderLogo());

			MaterialImage imageHeaderLogoSmall = new MaterialImage();
			imageHeaderLogoSmall.addStyleName(RESOURCES_FACTORY_HEALTH_PORTAL.getResourcesHealthPortal().gss().headerLogo());
			imageHeaderLogoSmall.setUrl(GWT.getModuleBaseURL() + "webresource/images/logo/headerLogoSmall.svg");

			panelHeaderLogo.add(imageHeaderLogoSmall);

			if (showHeaderLogo.toLowerCase().equals("left")) { //left logo
				// Inserting at the placeholder's index puts the logo panel just before the
				// placeholder, which takes that slot in the nav wrapper once the placeholder is
				// removed below.
				navBar.getNavWrapper().insert(panelHeaderLogo, navBar.getNavWrapper().getWidgetIndex(placeHolderHeaderLogoLeft));
			} else { //right logo
				navBar.getNavWrapper().insert(panelHeaderLogo, navBar.getNavWrapper().getWidgetIndex(placeHolderHeaderLogoRight));
			}
		}

		//Remove unused place holders
		placeHolderHeaderLogoLeft.removeFromParent();
		// Both placeholders are removed in every case, so this method can only run once; a second
		// call would look up indexes of detached placeholders.
		placeHolderHeaderLogoRight.removeFromParent();
	}

	protected void initBreadCrumbs(boolean enableBreadCrumbs) {
		// Stored so handleModuleActivation can skip breadcrumb updates when the feature is off.
		this.enableBreadCrumbs = enableBreadCrumbs;
		if (enableBreadCrumbs) {
			breadCrumbs = new SpiritMaterialBreadCrumbs();
			// The new breadcrumbs take the placeholder's position in the header before the
			// placeholder is removed.
			headerPage.insert(breadCrumbs, headerPage.getWidgetIndex(placeHolderBreadCrumbs));
			// Adds a style class that marks the header as having breadcrumbs, applied only in the
			// enabled case.
			headerPage.addStyleName(RESOURCES_FACTORY_GWT_MATERIAL_BASE.getResourcesGwtMaterialBase().resourcesSpiritMaterialHeader().gss().enabledBreadCrumbs());
		}

		// Removed whether breadcrumbs are enabled or not, which also leaves no empty slot when
		// they are disabled.
		placeHolderBreadCrumbs.removeFromParent();
	}

	protected void initApplicationFooter(ApplicationFooter applicationFooter) {

		// No footer widget is created when the config has no footer or when it is disabled, but
		// the placeholder is still removed at the end.
		if (applicationFooter != null && applicationFooter.isEnabled()) {
			footerPage = new SpiritMaterialFooter();
			panelRoot.insert(footerPage, panelRoot.getWidgetIndex(placeHolderFooter));

			// The entries are read from applicationConfig's footer; initializeInternal passes that
			// same getter's result as the parameter.
			List<ApplicationEntry> applicationEntries = applicationConfig.getApplicationFooter().getApplicationEntries();
			if (applicationEntries != null) {

				for (ApplicationEntry currentEntry : applicationEntries) {

					if (currentEntry instanceof ApplicationHyperlink) {
						ApplicationHyperlink currentHyperlink = (ApplicationHyperlink)currentEntry;

						MaterialLink linkToAdd = new MaterialLink();

						final String display = currentHyperlink.getDisplay();
						final String href = currentHyperlink.getHref();
						final String target = currentHyperlink.getTarget();
						final String iconName = currentHyperlink.getIcon();

						// Stays true unless the target is one of the two special values, which
						// open windows through click handlers instead of following the href.
						boolean commonLinkTarget = true;
						if (target != null && !target.isEmpty()) {
							// "_window" fires an ExternalContentWindowOpenEvent carrying the
							// display text and href, so the link itself gets no href.
							if (target.equals("_window")) {
								commonLinkTarget = false;
								linkToAdd.addClickHandler(new ClickHandler() {

									@Override
									public void onClick(ClickEvent event) {
										openWindowIFrame(display, href);
									}
								});
							} else if (target.equals("_about")) {
								// A single about window is created the first time an "_about"
								// entry is met and is shared by every "_about" link;
								// openWindowAbout sets its title and URL on each click.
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
								// Any other non-empty target, for example "_blank", is passed to
								// the link as an ordinary target.
								linkToAdd.setTarget(target);
							}
						}
						// The href is set only for ordinary links. The special targets use it as
						// the content URL of the window they open.
						if (commonLinkTarget && href != null && !href.isEmpty()) {
							linkToAdd.setHref(href);
						}

						// If the display text is missing or empty, the entry's key is shown
						// instead.
						if (display != null && !display.isEmpty()) {
							linkToAdd.setText(display);
						} else {
							linkToAdd.setText(currentHyperlink.getKey());
						}

						if (iconName != null && !iconName.isEmpty()) {
							// The icon name is looked up as a style name; an unknown name that
							// yields null or DEFAULT adds no icon.
							IconType iconType = IconType.fromStyleName(iconName);

							if (iconType != null && iconType != IconType.DEFAULT) {
								linkToAdd.setIconType(iconType);
							}
						}

						// Hides the link's span element on small screens and below.
						linkToAdd.getSpan().setHideOn(HideOn.HIDE_ON_SMALL_DOWN);

						footerPage.add(linkToAdd);

					} else if (currentEntry instanceof ApplicationLabel) {
						ApplicationLabel currentLabel = (ApplicationLabel)currentEntry;

						// Label entries with a null or empty text add nothing to the footer;
						// entries that are neither hyperlinks nor labels are skipped as well.
						if (currentLabel.getLabel() != null && !currentLabel.getLabel().isEmpty()) {
							MaterialLabel labelToAdd = new MaterialLabel(currentLabel.getLabel());

							footerPage.add(labelToAdd);
						}
					}
				}
			}
		}

		//Remove unused place holders
		placeHolderFooter.removeFromParent();
	}

	protected void initSideNavLogo(boolean enableSideNavLogo) {
		// The logo is loaded as sideNavLogo.svg from the module base URL and takes the
		// placeholder's slot in the logo container.
		if (enableSideNavLogo) {
			imageSideNavLogo = new MaterialImage();
			imageSideNavLogo.addStyleName(RESOURCES_FACTORY_HEALTH_PORTAL.getResourcesHealthPortal().gss().topLeftLogo());

			imageSideNavLogo.setUrl(GWT.getModuleBaseURL() + "webresource/images/logo/sideNavLogo.svg");

			containerSideNavLogo.insert(imageSideNavLogo, containerSideNavLogo.getWidgetIndex(placeHolderSideNavLogo));
		}

		//Remove unused place holders
		placeHolderSideNavLogo.removeFromParent();
	}

	@Override
	public void setPresenter(HealthPortalPresenter presenter) {
		// Stores the presenter that the logout, navigation and status-executor lookups call back
		// into.
		this.presenter = presenter;
	}

	/**
	 * Overwrites the current content, specified by the given widget, of this container.
	 *
	 * @param widget the new contents
	 */
	public void setContent(Widget widget) {
		// Clears the container before adding, so the main area holds exactly one content widget,
		// then scrolls the window back to the top so new content starts in view.
		clientFactory.getLogger().debug("view.setContent.start");

		containerMain.clear();
		containerMain.add(widget);

		Window.scrollTo(0, 0);

		clientFactory.getLogger().debug("view.setContent.end");
	}

	public void handleModuleActivation(Module<?> module) {
		// The side navigation always marks the active module, while breadcrumbs are updated only
		// when they were enabled and created.
		sideNavigation.handleModuleActivation(module);
		if (enableBreadCrumbs && breadCrumbs != null) {
			breadCrumbs.setActiveModule(module);
		}
	}

	@Override
	public void addMainMenuItems(List<Module<? extends Presenter<?, ?>>> modules) {
		// The side navigation rebuilds its menu from the given modules rather than appending to
		// it.
		sideNavigation.reinitMenuItems(modules);
	}

	@Override
	public void showModuleLoading(Module<?> module) {
		// The module argument is not used; the shared loading indicator simply replaces whatever
		// content was shown.
		setContent(imageLoadingIndicator);
	}

	@Override
	public void setUser(SpiritUserClientDto user) {
	}

	@Override
	public SpiritUserClientDto getUser() {
		return user;
	}

	@Override
	public void setPatient(EhrPatientClientDto patient, PatientSearchDestination destination) {
		// Patient and destination are stored first, because the header click handler and
		// getPatientSearchDestination read them back.
		this.patient = patient;
		this.destination = destination;

		// The treatment type, status panel and patient ID are reset on every call, including for a
		// null patient, so nothing from the previous patient remains.
		clearPatientTreatmentType();

		if (patientInfoPanel != null) {
			// The panel is cleared before the null check, and the non-null case then calls
			// updateStatus further down.
			patientInfoPanel.clearStatus(patient);
		}

		setPatientId(patient);

		// With no patient, the header shows the localized "no patient" text and the default icon,
		// and age and birthdate are reset. noPatientSelected stays null until the first language
		// event arrives.
		if (patient == null) {
			if (headerPatientProfile != null) {
				headerPatientProfile.getLabelPatientName().setText(noPatientSelected);

				if (headerPatientProfile.getImagePatient() != null) {
					headerPatientProfile.getImagePatient().setResource(RESOURCES_FACTORY_HEALTH_PORTAL.getResourcesHealthPortal().images().userIcon());
				}

				headerPatientProfile.getLabelPatientBirthdate().setText("");
				patientAge = 0;
				patientBirthdateFormatted = null;
			}
			return;
		}

		if (patientInfoPanel != null) {
			patientInfoPanel.updateStatus(patient, true);
		}

		if (headerPatientProfile != null) {
			// Joins given and family name with a single space only when both are non-empty; with
			// just one of them present, only that part is shown.
			StringBuilder stringBuilderPatientName = new StringBuilder();
			if (patient.getGivenName() != null && !patient.getGivenName().isEmpty()) {
				stringBuilderPatientName.append(patient.getGivenName());
			}
			if (patient.getFamilyName() != null && !patient.getFamilyName().isEmpty()) {
				if (stringBuilderPatientName.length() > 0) {
					stringBuilderPatientName.append(" ");
				}
				stringBuilderPatientName.append(patient.getFamilyName());
			}
			headerPatientProfile.getLabelPatientName().setText(stringBuilderPatientName.toString());
			// The birthdate text, age and formatted date are reset before recomputing, so a
			// patient without a birthdate shows none.
			headerPatientProfile.getLabelPatientBirthdate().setText("");
			patientAge = 0;
			patientBirthdateFormatted = null;

			if (patient.getBirthdate() != null && !patient.getBirthdate().isEmpty()) {
				// Both dates become yyyyMMdd integers. Because month and day sit in the last four
				// digits, the difference reaches another multiple of 10000 only once the birthday
				// has passed in the current year.
				DateTimeFormat dateTimeFormat = DateTimeFormat.getFormat("yyyyMMdd");
				String nowString = dateTimeFormat.format(new Date(System.currentTimeMillis()));
				String birthdayString = dateTimeFormat.format(DateTimeFormater.parseDateString(patient.getBirthdate()));

				int birthday = Integer.parseInt(birthdayString);
				int now = Integer.parseInt(nowString);
				// Integer division drops the partial year, so a difference of 339995 gives 33, and
				// 340000 gives 34.
				patientAge = (now - birthday) / 10000;

				// Only stored here; setPatientBirthdate then adds the age and the translated year
				// abbreviation.
				patientBirthdateFormatted = DateFormater.formatDate(DateTimeFormater.parseDateString(patient.getBirthdate()));
				// Uses the last stored language event; while none has arrived, the label stays empty
				// until onLanguageChange formats it.
				setPatientBirthdate(languageEvent);
			}

			//Additionaly display patient sex in header if needed
			if (patient.getSex() != null && !patient.getSex().isEmpty() && applicationConfig.getShowPatientInfoPatientSex() != null && languageEvent != null) {
				// Runs only when the patient has a sex, the config option is set and a language
				// event has been stored. The raw sex value is used as the translation key.
				String patientSex = patient.getSex();
				String translatedSex = languageEvent.getLanguageProperties().getString(patientSex);

				//1 = short, 2 = long
				if (applicationConfig.getShowPatientInfoPatientSex().equals("1") || applicationConfig.getShowPatientInfoPatientSex().equals("2")) {
					// Option "1" appends the first character of the translation and "2" the whole
					// translation, after any birthdate text and a comma. Any other option value
					// leaves the label unchanged.
					String birthdate = headerPatientProfile.getLabelPatientBirthdate().getText();

					if (!birthdate.isEmpty()) {
						birthdate = birthdate + ", ";
					}

					if (applicationConfig.getShowPatientInfoPatientSex().equals("1")) { //short
						birthdate = birthdate + translatedSex.substring(0, 1);
					} else {
						birthdate = birthdate + translatedSex;
					}

					headerPatientProfile.getLabelPatientBirthdate().setText(birthdate);
				}
			}

			//Set Patient Image if we have one
			if (headerPatientProfile.getImagePatient() != null) {
				// A stored photo is shown as a PNG data URI. Without one, sex "F" selects the
				// female icon, and every other value, or no value, selects the default icon.
				String base64Photo = patient.getBase64Photo();
				if (base64Photo  != null) {
					headerPatientProfile.getImagePatient().setUrl("data:image/png;base64," + base64Photo);
				} else {
					if (patient != null && patient.getSex() != null && patient.getSex().equals("F")) { //Female avatar
						headerPatientProfile.getImagePatient().setResource(RESOURCES_FACTORY_HEALTH_PORTAL.getResourcesHealthPortal().images().patientIconFemale());
					} else { //Default avatar
						headerPatientProfile.getImagePatient().setResource(RESOURCES_FACTORY_HEALTH_PORTAL.getResourcesHealthPortal().images().userIcon());
					}
				}
			}
		}
	}

	@Override
	public EhrPatientClientDto getPatient() {
		return patient;
	}

	@Override
	public PatientSearchDestination getPatientSearchDestination() {
		return destination;
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		// A null event is ignored completely, keeping the previously stored language.
		if (languageEvent != null) {
			this.languageEvent = languageEvent;

			if (menuLanguageChooser != null) {
				menuLanguageChooser.onLanguageChange(languageEvent);
			}

			// Kept in a field so setPatient can show this text later, when the patient is cleared.
			noPatientSelected = languageEvent.getLanguageProperties().getString("general.no.patient");

			// With no patient the name label shows the translated placeholder; with a patient the
			// birthdate label is rebuilt in the new language.
			if (patient == null) {
				if (headerPatientProfile != null) {
					headerPatientProfile.getLabelPatientName().setText(noPatientSelected);
				}
			} else {
				setPatientBirthdate(languageEvent);
			}
			// The about window only exists if the footer config has an "_about" entry.
			if (windowAbout != null) {
				windowAbout.onLanguageChange(languageEvent);
			}
		}
	}

	/**
	 * Sets the birthdate label to the formatted birthdate and the patient's age
	 *
	 * @param language LanguageEvent to translate the year abbreviation
	 */
	protected void setPatientBirthdate(LanguageEvent language) {
		// Does nothing until both a language and a formatted birthdate exist, so the label fills
		// in from whichever of setPatient or onLanguageChange runs second.
		if (language != null && patientBirthdateFormatted != null && !patientBirthdateFormatted.isEmpty()) {
			String textYear = language.getLanguageProperties().getString("general.year.abbreviation");

			if (headerPatientProfile != null) {
				// Produces the formatted date followed by the age and abbreviation in parentheses,
				// for example "(33 y)" when the translation is "y".
				headerPatientProfile.getLabelPatientBirthdate().setText(patientBirthdateFormatted + " (" + patientAge + " " + textYear + ")");
			}
		}
	}

	@Override
	public void setPatientTreatmentType(String patientTreatmentType) {
		// Writes the text as given; the label exists only if the profile provides one.
		if (headerPatientProfile != null && headerPatientProfile.getLabelPatientTreatmentType() != null) {
			headerPatientProfile.getLabelPatientTreatmentType().setText(patientTreatmentType);
		}
	}

	/**
	 * Clears the current patient treatment type
	 */
	protected void clearPatientTreatmentType() {
		if (headerPatientProfile != null && headerPatientProfile.getLabelPatientTreatmentType() != null) {
			headerPatientProfile.getLabelPatientTreatmentType().setText("");
		}
	}

	public void hideContent(boolean hide) {
		clientFactory.getLogger().debug("hideContent");
		// Hiding sets the container's display to none, so its content stays attached and keeps its
		// state.
		if (hide) {
			clientFactory.getLogger().debug("hideContent: true");
			containerMain.setDisplay(Display.NONE);
		} else {
			clientFactory.getLogger().debug("hideContent: false");
			// Passing null clears the display setting, letting the container's normal styling
			// apply again.
			containerMain.setDisplay(null);
		}
	}

	@Override
	public void initPatientStatusInfo() {
		// Collects one flag per configured entry, or per inner entry for grouped ones, before
		// anything is added to the page.
		List<PatientStatusFlag> patientStatusFlags = new ArrayList<>(0);

		if (applicationConfig != null && applicationConfig.getPatientStatusInfoEntries() != null && applicationConfig.getPatientStatusInfoEntries().getPatientStatusInfoEntries() != null) {
			clientFactory.getLogger().debug("applicationConfig has patientSlotEntries");
			for (PatientStatusInfoEntry currentPatientStatusInfoEntry : applicationConfig.getPatientStatusInfoEntries().getPatientStatusInfoEntries()) {
				String executorId = currentPatientStatusInfoEntry.getExecutorId();

				clientFactory.getLogger().debug("current patientSlotEntry: " + currentPatientStatusInfoEntry.getKey());
				// The executor ID selects a status executor creator from the module manager;
				// entries whose ID has no creator are skipped without any flag.
				ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, HashMap<String, Boolean>>> executorCreator = presenter.getModuleManager().getModuleStatusExecutor(executorId);

				if (executorCreator != null) {
					clientFactory.getLogger().debug("found executor: " + executorId);
					clientFactory.getLogger().debug("properties from cfg: " + currentPatientStatusInfoEntry.getProperties());

					// A grouped entry gives one flag per inner entry. Each flag takes its own key,
					// group, result, name, default status, type, order and fallback status, but
					// shares the outer entry's executor, properties and action.
					if (currentPatientStatusInfoEntry.getPatientStatusInfoEntries() != null && !currentPatientStatusInfoEntry.getPatientStatusInfoEntries().isEmpty()) { //Handle grouped PSI entries
						clientFactory.getLogger().debug("Is a grouped PatientStatusInfoEntry");
						for (com.lanbelor.gwt.module.clientconfiguration.application.healthportal.PatientStatusInfoEntry currentPatientStatusInfoEntryInner : currentPatientStatusInfoEntry.getPatientStatusInfoEntries()) {
							clientFactory.getLogger().debug("Create PatientStatusInfoEntry for:" + currentPatientStatusInfoEntryInner.getKey());
							PatientStatusFlag newPatientStatusFlag = new PatientStatusFlag(
									currentPatientStatusInfoEntryInner.getKey(),
									currentPatientStatusInfoEntryInner.getGroupId(),
									currentPatientStatusInfoEntryInner.getResultId(),
									currentPatientStatusInfoEntryInner.getDisplayName(),
									currentPatientStatusInfoEntryInner.getDefaultStatus(),
									executorCreator,
									currentPatientStatusInfoEntry.getProperties(),
									currentPatientStatusInfoEntry.getAction(),
									currentPatientStatusInfoEntryInner.getFlagType(),
									currentPatientStatusInfoEntryInner.getOrder(),
									currentPatientStatusInfoEntryInner.getStatusIfNoResultAvailable()
							);
							patientStatusFlags.add(newPatientStatusFlag);
						}
					} else { //handle "simple" PSI entry
						clientFactory.getLogger().debug("Is a single PatientStatusInfoEntry");
						// A single entry supplies every flag field itself, along with the executor
						// found for its ID.
						PatientStatusFlag newPatientStatusFlag = new PatientStatusFlag(
								currentPatientStatusInfoEntry.getKey(),
								currentPatientStatusInfoEntry.getGroupId(),
								currentPatientStatusInfoEntry.getResultId(),
								currentPatientStatusInfoEntry.getDisplayName(),
								currentPatientStatusInfoEntry.getDefaultStatus(),
								executorCreator,
								currentPatientStatusInfoEntry.getProperties(),
								currentPatientStatusInfoEntry.getAction(),
								currentPatientStatusInfoEntry.getFlagType(),
								currentPatientStatusInfoEntry.getOrder(),
								currentPatientStatusInfoEntry.getStatusIfNoResultAvailable()
						);
						patientStatusFlags.add(newPatientStatusFlag);
					}
				}
			}
		}

		if (patientStatusFlags != null && !patientStatusFlags.isEmpty()) {
			//Sort patientStatusFlags list by order
			Comparator<PatientStatusFlag> lul = new Comparator<PatientStatusFlag>() {
				@Override
				public int compare(PatientStatusFlag o1, PatientStatusFlag o2) {
					if (o1.getOrder() < o2.getOrder()) {
						return -1;
					}
					if (o1.getOrder() > o2.getOrder()) {
						return 1;
					}
					return 0;
				}
			};

			// Sorts the flags in ascending order of their order value. Collections.sort is stable,
			// so flags with equal order keep their configuration order.
			Collections.sort(patientStatusFlags, lul);

			// The panel is created only when there are flags, and is hidden on small screens and
			// below.
			this.patientInfoPanel = new PatientStatusInfoPanel();
			this.patientInfoPanel.setHideOn(HideOn.HIDE_ON_SMALL_DOWN);

			//Insert at the position of the place holder
			MaterialWidget parent = (MaterialWidget) patientStatusInfoPlaceHolder.getParent();
			// Placed just before the placeholder in the placeholder's parent, which must be a
			// MaterialWidget for this cast.
			parent.insert(this.patientInfoPanel, parent.getWidgetIndex(patientStatusInfoPlaceHolder));

			for (PatientStatusFlag currentPatientStatusFlag : patientStatusFlags) {
				// Flags are added in sorted order, which sets their order in the panel.
				this.patientInfoPanel.addPatientStatusFlag(currentPatientStatusFlag);
			}
		}else{
			((ClientFactory) GWT.create(ClientFactory.class)).getEventBus().addHandler(GetPatientStatusFlagValueEvent.TYPE, new GetPatientStatusFlagValueEventHandler() {
				@Override
				public void onGet(GetPatientStatusFlagValueEvent event) {
					// With no flags configured, each GetPatientStatusFlagValueEvent on the client
					// factory's event bus is answered with null, so code waiting on the callback
					// still gets a reply.
					AsyncCallback<Boolean> callbackFromEvent = event.getCallback();
					callbackFromEvent.onSuccess(null);
				}
			});
		}

		//Remove unused place holder
		patientStatusInfoPlaceHolder.removeFromParent();
	}

	public void openWindowIFrame(String title, String url) {
		// Opening the window is left to whichever listener handles the event; this view only fires
		// it.
		eventBus.fireEvent(new ExternalContentWindowOpenEvent(title, url));
	}

	/**
	 * Opens the about window with the given title and url.
	 *
	 * @param title Title of the about window
	 * @param url   Url of the given file
	 */
	protected void openWindowAbout(String title, String url) {
		// Does nothing unless an "_about" footer entry created the window; otherwise it reuses the
		// one shared window with the new title and URL.
		if (windowAbout != null) {
			windowAbout.setTitle(title);
			windowAbout.setUrl(url);
			windowAbout.open();
		}
	}

	/**
	 * @param remote true, if HealthPortal is used in the context of a remote application.
	 */
	protected void setRemote(boolean remote) {
		if (remote) {
			// Remote mode uses the small header and hides the patient image; local mode restores
			// the default header and clears the inline display style.
			headerPage.setHeaderType(SpiritMaterialHeader.HeaderType.SMALL);
			if (headerPatientProfile != null && headerPatientProfile.getImagePatient() != null) {
				headerPatientProfile.getImagePatient().getElement().getStyle().setDisplay(Style.Display.NONE);
			}
		} else {
			headerPage.setHeaderType(SpiritMaterialHeader.HeaderType.DEFAULT);
			if (headerPatientProfile != null && headerPatientProfile.getImagePatient() != null) {
				headerPatientProfile.getImagePatient().getElement().getStyle().clearDisplay();
			}
		}
		// Stored after the widgets are adjusted; initializeInternal sets the same value just
		// before calling this.
		isRemote = remote;
	}

	/**
	 * Sets the patient id label to the first patient id of the configured domain
	 *
	 * @param patient Patient
	 */
	protected void setPatientId(EhrPatientClientDto patient) {
		if (headerPatientProfile != null && headerPatientProfile.getLabelPatientId() != null) {
			// The ID label is always emptied first, so a null patient, an unset domain or a failed
			// lookup all leave it blank.
			headerPatientProfile.getLabelPatientId().setText("");
		}

		if (headerPatientProfile != null && headerPatientProfile.getLabelPatientId() != null && patient != null) {
			// The config names the ID domain to show; when it is unset or empty, no ID is looked
			// up.
			String patientInfoDomainId = applicationConfig.getShowPatientInfoPatientId();
			clientFactory.getLogger().debug("ShowPatientInfoPatientId: " + patientInfoDomainId);
			if (patientInfoDomainId != null && !patientInfoDomainId.isEmpty()) {
				List<EhrPIDClientDto> foundIds = null;
				try {
					// An exception from the domain lookup is swallowed and leaves foundIds null,
					// so the label stays empty.
					foundIds = patient.getPIPIDForDomain(patientInfoDomainId);
				}catch (Exception e){
					//Ignored, no id is shown
				}

				if (foundIds != null && foundIds.size() > 0) {
					// When the domain has several IDs, only the first one in the list is shown.
					String foundPatientId = foundIds.get(0).getPatientID();
					clientFactory.getLogger().debug("foundPatientId: " + foundPatientId);
					headerPatientProfile.getLabelPatientId().setText(foundPatientId);
				}
			}
		}
	}
}
