/*
 * Abstract base for document-search modules: it ties ModuleBase to DocumentSearchBasePresenter and
 * narrows the configuration getter to DocumentSearchBaseModuleConfig so subclasses need no cast.
 */
package com.lanbelor.gwt.module.documentsearch.base.client;

import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchBaseModuleConfig;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;

/**
 * Basis-Modul für Document-Such-Module
 */
public abstract class DocumentSearchModuleBase extends ModuleBase<DocumentSearchBasePresenter>
{
	/**
	 * Liefert die Konfiguration.
	 * @return Konfiguration
	 */
	@Override
	public DocumentSearchBaseModuleConfig getModuleClientConfig()
	{
		// The cast throws ClassCastException if the inherited configuration is any other type.
		return (DocumentSearchBaseModuleConfig)super.getModuleClientConfig();
	}

}
