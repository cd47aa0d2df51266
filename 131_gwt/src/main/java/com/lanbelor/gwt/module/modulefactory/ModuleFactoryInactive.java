/*
 * Supplies a ModuleFactory that yields no modules: each getModules call returns a new, empty list.
 */
package com.lanbelor.gwt.module.modulefactory;

import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Implementation of the <code>ModuleFactory</code> that does nothing.
 */
public class ModuleFactoryInactive implements ModuleFactory {

    @Override
    public Collection<com.lanbelor.gwt.module.Module<? extends Presenter<?, ?>>> getModules() {
        // Each call builds a new list, so a caller that adds to one result never changes a later
        // result.
        return new ArrayList<>();
    }
}
