/*
 * Portal view with a navigation panel beside the content panel. It builds the main menu from the
 * module list minus the patient-detail module, forwards module activation to the menu, and swaps
 * the content area's single widget, for example to a loading indicator. It injects stylesheets,
 * creates the navigation panel, binds the UiBinder template and re-lays out the content after each
 * browser resize. Its menu code needs a presenter set through setPresenter first.
 */
package com.lanbelor.patientportal.application.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.SimpleLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.resources.ResourcesFactoryGwtModuleBase;
import com.lanbelor.patientportal.application.client.gui.widget.loading.LoadingModuleIndicator;
import com.lanbelor.patientportal.application.client.gui.widget.navigationpanel.NavigationPanel;
import com.lanbelor.patientportal.application.client.gui.widget.navigationpanel.NavigationPanelItemCellImpl;
import com.lanbelor.patientportal.application.client.module.mvp.presenter.PatientPortalPresenter;
import com.lanbelor.patientportal.application.client.resources.ResourcesFactoryPatientPortal;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Base PatientPortal View
 */
public class PatientPortalViewImplBs extends Composite implements PatientPortalView {
    private static PatientPortalViewImplUiBinder uiBinder = GWT.create(PatientPortalViewImplUiBinder.class);
    protected static ResourcesFactoryGwtModuleBase RESOURCES_FACTORY_GWT_MODULE_BASE = GWT.create(ResourcesFactoryGwtModuleBase.class);
    protected static ResourcesFactoryPatientPortal RESOURCES_FACTORY_PATIENT_PORTAL = GWT.create(ResourcesFactoryPatientPortal.class);

    protected PatientPortalPresenter presenter;

    @UiField
    protected SimpleLayoutPanel contentPanel;
    /**
     * With provided = true the binder uses the instance already in this field instead of creating
     * one, so the constructor must assign it before createAndBindUi runs.
     */
    @UiField(provided = true)
    protected NavigationPanel navigationPanel;

    protected LoadingModuleIndicator imageLoadingIndicator = new LoadingModuleIndicator();

    public PatientPortalViewImplBs(Object moduleConfig) {
        // Resources
        RESOURCES_FACTORY_GWT_MODULE_BASE.getResourcesGwtModuleBase().css().ensureInjected();
        RESOURCES_FACTORY_PATIENT_PORTAL.getResourcesPatientPortal().gss().ensureInjected();

        // Init
        navigationPanel = new NavigationPanelItemCellImpl();
        // navigationPanel is assigned on the line above because the template takes it as provided;
        // swapping the two lines would hand the binder null.
        initWidget(uiBinder.createAndBindUi(this).asWidget());

        Window.addResizeHandler(new ResizeHandler() {
            @Override
            public void onResize(ResizeEvent event) {
                // The relayout is deferred until the resize event has finished, so the content
                // panel measures its new size.
                Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                    public void execute() {
                        contentPanel.onResize(); // trigger relayout after rendering
                    }
                });
            }
        });
    }

    public void setPresenter(PatientPortalPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public PatientPortalPresenter getPresenter() {
        return presenter;
    }

    public void setContent(Widget widget) {
        // Clearing first is required because SimpleLayoutPanel holds one child and add throws if
        // one is already present.
        contentPanel.clear();
        contentPanel.add(widget);
    }

    public void handleModuleActivation(Module<?> module) {
        // Only the navigation panel is told about the activation; the content area is left
        // unchanged here.
        navigationPanel.handleModuleActivation(module);
    }

    public void addMainMenuItems(List<Module<?>> modules) {
        // The lookup goes through the presenter's module manager, so presenter must already be
        // set; PatientPortalPresenterImpl calls bind, which sets it, before init builds the menu.
        Module<?> patientDetailModule = presenter.getModuleManager().getModule(ModuleResource.MODULE_PATIENT_DETAIL.getName());
        // Copying into a new list leaves the caller's list unmodified when the patient-detail
        // module is removed.
        List<Module<?>> modulesWithoutCertainViews = new ArrayList<>();
        modulesWithoutCertainViews.addAll(modules);
        if (patientDetailModule != null) {
            // remove(Object) drops only the first equal element, so modules [A, patientDetail, B]
            // become [A, B]; if the module is absent from the list, nothing changes.
            modulesWithoutCertainViews.remove(patientDetailModule);
        }


        navigationPanel.addAndSetMainMenuItems(modulesWithoutCertainViews);
    }

    public void showModuleLoading(Module<?> module) {
        // Every module shows the same indicator instance in place of the current content.
        setContent(imageLoadingIndicator);
    }

    @Override
    public EhrPatientClientDto getPatient() {
        return null;
    }

    @Override
    public void setPatient(EhrPatientClientDto patient) {

    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {

    }

    public void hideContent(boolean hiddenPanel) {

    }

    interface PatientPortalViewImplUiBinder extends UiBinder<IsWidget, PatientPortalViewImplBs> {
    }
}
