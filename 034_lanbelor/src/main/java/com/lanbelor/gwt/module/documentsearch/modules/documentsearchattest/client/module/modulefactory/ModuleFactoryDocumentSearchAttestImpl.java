/*
 * Supplies the module loader with the attest document search module, as a one-element list.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchattest.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchattest.client.module.DocumentSearchAttestModule;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryDocumentSearchAttestImpl implements ModuleFactoryDocumentSearchAttest
{
    public Collection<Module<?>> getModules()
    {
        ArrayList<Module<?>> modules = new ArrayList<Module<?>>();
        // A new module instance on every call; nothing is cached here.
        modules.add( new DocumentSearchAttestModule() );
        return modules;
    }
}
