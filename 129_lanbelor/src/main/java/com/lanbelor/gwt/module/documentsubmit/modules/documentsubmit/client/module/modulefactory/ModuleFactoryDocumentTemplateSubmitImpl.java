/*
 * Supplies this factory's modules. Each call to getModules builds a new list that holds one newly
 * created DocumentTemplateSubmitModule.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.DocumentTemplateSubmitModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryDocumentTemplateSubmitImpl implements ModuleFactoryDocumentTemplateSubmit
{

	@Override
	public Collection< Module< ? extends Presenter< ?, ? > >> getModules()
	{
		// The initial capacity of 1 matches the single module added below, and every call returns
		// its own new list.
		final ArrayList< Module< ? extends Presenter< ?, ? > > > modules = new ArrayList< Module< ? extends Presenter< ?, ? > > >( 1 );

		modules.add( new DocumentTemplateSubmitModule() );
		
		return modules;
	}

}
