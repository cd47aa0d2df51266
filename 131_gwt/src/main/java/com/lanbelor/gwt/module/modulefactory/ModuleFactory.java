package com.lanbelor.gwt.module.modulefactory;

import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.Collection;

/**
 * Provide an interface for getting all modules for the application.
 */
public interface ModuleFactory {

    /**
     * Get all entries for this version of the application.
     * These entries come with their presenters.
     *
     * @return Modules with their presenters.
     */
    Collection<? extends com.lanbelor.gwt.module.Module<? extends Presenter<?, ?>>> getModules();
}
