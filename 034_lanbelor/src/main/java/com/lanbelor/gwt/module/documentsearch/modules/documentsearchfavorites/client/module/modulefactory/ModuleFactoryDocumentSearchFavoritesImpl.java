/*
 * Supplies the module list for this package: each call to getModules returns a new list holding
 * exactly one newly constructed DocumentSearchFavoritesModule.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfavorites.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfavorites.client.module.DocumentSearchFavoritesModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryDocumentSearchFavoritesImpl implements ModuleFactoryDocumentSearchFavorites
{
	public Collection <Module < ? extends Presenter < ?, ? > > > getModules( )
	{
		// A capacity of 1 fits the single module added below.
		final ArrayList <Module < ? extends Presenter < ?, ? > > > modules = new ArrayList <Module < ? extends Presenter < ?, ? > > >( 1 );

		modules.add( new DocumentSearchFavoritesModule( ) );

		return modules;
	}
}
