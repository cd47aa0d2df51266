package com.lanbelor.gwt.module.modules.startpage.client.module.mvp.view;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.modules.startpage.client.module.mvp.presenter.StartPagePresenter;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.view.View;

import java.util.List;

/**
 * The presenter drives the start page through this contract. setModules replaces every entry,
 * addModule appends one, and clearModules empties the view.
 */
public interface StartPageView
extends View<StartPagePresenter>
{
    // ================================================================================================================
    /**
     * Set the list of modules
     *
     * Clear the actual enumeration of modules
     * Construct items for the modules
     *
     * @param listModules
     */
    public void setModules(List<Module<? extends Presenter<?, ?>>> listModules);

    /**
     * Add module to the listModules
     *
     * @param module
     */
    public void addModule(Module<? extends Presenter<?, ?>> module);

    /**
     * Clear all module items
     */
    public void clearModules();

    // ================================================================================================================
}
