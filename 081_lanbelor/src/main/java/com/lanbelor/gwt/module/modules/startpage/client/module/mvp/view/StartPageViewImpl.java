package com.lanbelor.gwt.module.modules.startpage.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.modules.startpage.client.gui.widget.entry.ModuleEntry;
import com.lanbelor.gwt.module.modules.startpage.client.module.mvp.presenter.StartPagePresenter;
import com.lanbelor.gwt.module.modules.startpage.client.module.mvp.view.resources.ResourcesStartPageView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Each module shown gets one ModuleEntry. The entry is kept both in listEntries and in panelBody,
 * so language changes can reach every displayed entry.
 */
public class StartPageViewImpl
extends Composite
implements StartPageView
{
    // ================================================================================================================
    protected StartPagePresenter presenter = null;
    // ================================================================================================================
    private static StartPageViewImplUiBinder uiBinder = GWT.create(StartPageViewImplUiBinder.class);
    /**
     * The template root is typed IsWidget, so the constructor calls asWidget before passing it to
     * initWidget.
     */
    interface StartPageViewImplUiBinder extends UiBinder<IsWidget, StartPageViewImpl>{}
    // ================================================================================================================
    @UiField(provided = true)
    protected ResourcesStartPageView resources = null;

    @UiField
    protected MaterialPanel panel;
    @UiField
    protected MaterialPanel panelContent;

    @UiField
    protected MaterialPanel  panelHeader;
    @UiField
    protected MaterialLabel  labelHeader;
    @UiField
    protected MaterialImage  imageHeader;

    @UiField
    protected MaterialPanel panelBody;

    // ================================================================================================================
    protected List<ModuleEntry> listEntries;

    /**
     * Create a component with the default resources file
     */
    public StartPageViewImpl()
    {
        // This uses the generated default bundle. Pass another bundle to the second constructor
        // for different styles or images.
        this(GWT.create(ResourcesStartPageView.class)); // Call the initialisation with the default resources
    }
    /**
     * Create a component with the provide resource file
     * @param resources
     */
    public StartPageViewImpl(ResourcesStartPageView resources)
    {
        this.resources = resources;
        // The stylesheet is injected before the widgets are built, so its classes apply on the
        // first render. ensureInjected does not inject twice when several views are created.
        this.resources.gss().ensureInjected(); // Apply the style sheet (gss)

        // The @UiField widgets are only bound here. The header setup below would fail on null
        // fields if it ran before this line.
        initWidget(uiBinder.createAndBindUi(this).asWidget()); // Complete UI initialization

        // Initialize list of module entries
        this.listEntries = new ArrayList<>(0);
        // Enrich the header
        // > Set the header image
        imageHeader.setUrl( resources.images().headerGN().getSafeUri().asString() );
        // > Mark the label border with a color
        labelHeader.addStyleName("themeColorB");
    }

    // ================================================================================================================

    @Override
    public void setPresenter(StartPagePresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public StartPagePresenter getPresenter()
    {
        return this.presenter;
    }

    /**
     * The widget is built in the constructor, so there is nothing left to build here.
     */
    @Override
    public void initialize(AsyncCallback<Boolean> callback)
    {
        callback.onSuccess(true);
    }

    // ================================================================================================================

    public void onLanguageChange(LanguageEvent languageEvent)
    {
        // A null event is ignored, so the header and entries keep their current text.
        if (languageEvent != null)
        {
            // The header text comes from the language properties under this key.
            labelHeader.setText(
                    languageEvent.getLanguageProperties().getString("ModuleStartPage.welcome.to")
                    );

            // For all entries
            for (ModuleEntry moduleEntry : listEntries)
            {
                // Forward the notification of the LanguageEvent
                moduleEntry.onLanguageChange(languageEvent);
            }
        }
    }

    // ================================================================================================================

    @Override
    public void setModules(List<Module<? extends Presenter<?, ?>>> listModules)
    {
        // Clear the list of modules
        clearModules();

        // Iterate
        for (Module<? extends Presenter<?, ?>> currentModule : listModules)
        {
            // Is the module visible
            if ( currentModule.isHidden() == false)
            {
                // Visible modules will be added
                addModule(currentModule);
            }
        }
    }

    /**
     * No hidden check or duplicate check is made here. Only setModules skips hidden modules, so a
     * direct call adds any module. setModules clears first, so a null list leaves the view empty
     * before it fails.
     */
    @Override
    public void addModule(Module<? extends Presenter<?, ?>> module)
    {
        // Create a new module entry with the provided module
        ModuleEntry moduleEntry = new ModuleEntry(module);
        // Add module entry to the list
        listEntries.add(moduleEntry);
        // Add widget to the body
        panelBody.add(moduleEntry);
    }

    /**
     * The list and the panel are cleared together, so listEntries always matches what panelBody
     * shows.
     */
    @Override
    public void clearModules()
    {
        // Clear list
        listEntries.clear();
        // Clear panel holder
        panelBody.clear();
    }

    // ================================================================================================================
}
