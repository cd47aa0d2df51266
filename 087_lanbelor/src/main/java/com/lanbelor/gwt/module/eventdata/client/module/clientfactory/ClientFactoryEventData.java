package com.lanbelor.gwt.module.eventdata.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.eventdata.client.module.mvp.presenter.EventDataPresenter;
import com.lanbelor.gwt.module.eventdata.client.module.mvp.view.EventDataView;

/**
 * The ClientFactoryEventData provides the View/Presenter components of a module.
 */
public interface ClientFactoryEventData {
	/**
	 * Return view for the presenter.
	 * 
	 * @param context
	 * @return
	 */
	public EventDataView getView(ModuleContext<EventDataPresenter, SpiritGwtApplicationModuleConfig> context);
	
	/**
	 * Return presenter for the module.
	 * 
	 * @param context
	 * @return
	 */
	public EventDataPresenter getPresenter(ModuleContext<EventDataPresenter, SpiritGwtApplicationModuleConfig> context) throws Exception;

}
